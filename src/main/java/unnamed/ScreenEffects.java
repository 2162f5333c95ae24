package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScreenEffects {
    private short[] xs; // x坐标
    private short[] ys; // y坐标
    private short[] kinds;  // 各个粒子的类型(雪点形状)或移动速度
    private static Random rng = new Random();
    public static boolean active = false;  //是否绘制粒子,也就是要不要绘制雨雪雾云等。
    private int mode;  //  粒子种类
    public static ScreenEffects instance;

    private static Image yunyingImage = null;//高处的云影img
    private static Image wuImage = null;//雾气img

    public static Image guangImage = null;//光线img
    private static Image yunImage = null;//高处的云img
    public static boolean overlayVisible = false;
    private static int fillColor;       //  闪烁填充色
    private static int colorIndexA;     //  闪烁色A(0,1,2,3,4)
    private static int colorIndexB;     //  闪烁色B(0,1,2,3,4)
    private static int flashFrames;      //  闪烁剩余帧数
    private static boolean flashing;    //  闪烁标志
    public static boolean shaking;//是否抖动屏幕
    public static boolean particlesActive = false;//要不要绘制上升的云
    public static short shakeTime;//抖动时间
    private static int waveAmplitude = 80;
    private static Image snapshot = null;
    private static boolean waveActive = false;
    private static int fadePhase;
    private static int[] blurPixels = null;
    private static boolean blurActive = false;
    public static boolean rainEnabled = false;
    private static int timer = 0;
    private static int limit = 300;
    private static byte direction = -1;
    private static int[] rowBuffer = null;
    public static int alphaStep = 0;
    private static int alphaMask = 0;

    // 每朵云: [0]图片索引 [1]x [2]y [3]上升速度 [4]延迟帧数
    private static int[][] clouds = new int[20][5];

    public static Image[] cloudImages = new Image[3];

    public static int originX;

    public static int originY;

    public static int areaWidth;

    public static int areaHeight;

    private static short bannerHeight;

    private static short bannerFrames = 0;

    public static boolean bannerActive = false;

    private static Image blackImage = null;

    public static boolean topDone = false;

    public static boolean bottomDone = false;

    private static short[] curtainOffsets = null;

    // Set by the first updateCurtain, which puts the curtain straight into place.
    public static boolean curtainStarted = false;



    //  构造函数
    public ScreenEffects(int mode, int count) {
        this.initParticles(count, mode);
    }


    //初始化 参数
    private void initParticles(int count, int mode) {
        this.mode = mode;
        this.xs = new short[count];
        this.ys = new short[count];
        this.kinds = new short[count];
        switch(this.mode) {
            //下雪
            case 0:
                for(int i = 0; i < this.xs.length; ++i) {
                    this.xs[i] = (short)Math.abs(rng.nextInt() % Display.width);
                    this.ys[i] = (short)Math.abs(rng.nextInt() % Display.height);
                    this.kinds[i] = (short)(Math.abs(rng.nextInt() % 10) > 5 ? 0 : 1);
                }

                return;
            //雾气
            case 1:
                if (wuImage == null) {
                    wuImage = Display.loadImage("/engine/systemimg/wu.png");
                }

                for(int i = 0; i < this.xs.length; ++i) {
                    this.xs[i] = (short)Math.abs(rng.nextInt() % (TileLayer.getMapHeight() * 24));
                    this.ys[i] = (short)Math.abs(rng.nextInt() % (TileLayer.getMapWidth() * 24));
                    this.kinds[i] = (short)(Math.abs(rng.nextInt() % 10) > 5 ? 2 : 4);
                }
                return;
            /* 下雨 */
            case 2:
                for(int i = 0; i < this.xs.length; ++i) {
                    this.xs[i] = (short)Math.abs(rng.nextInt() % Display.width);
                    this.ys[i] = (short)Math.abs(rng.nextInt() % Display.height);
                }

                return;
            case 3:
                return;
            /* 天空云 */
            case 4:
                if (yunyingImage == null) {
                    yunyingImage = Display.loadImage("/engine/systemimg/yunying.png");
                }

                if (yunImage == null) {
                    yunImage = Display.loadImage("/engine/systemimg/yun.png");
                }

                for(int i = 0; i < this.xs.length; ++i) {
                    this.xs[i] = (short)Math.abs(rng.nextInt() % (TileLayer.getMapHeight() * 24));
                    this.ys[i] = (short)(Layer.offsetY + 10 + i * 100);
                    this.kinds[i] = (short) Display.random(1, 2);
                }
                break;
            case 5:
                if (guangImage == null) {
                    guangImage = Display.loadImage("/engine/systemimg/guang.png");
                    return;
                }
                break;
            default:
                break;
        }
    }

    //绘制 光
    public static void drawLightGlow(Graphics graphics) {
        graphics.drawImage(guangImage, -GameCanvas.frameCounter, -GameCanvas.frameCounter, 20);
    }

    private static int randomRange(boolean nonNegative, int bound) {
        if(nonNegative) {
            return (rng.nextInt() << 1 >>> 1) % bound;
        } else {
            // 负数总能通过, 正数中舍弃0到3
            int value = 0;
            while((value = rng.nextInt() % bound) << 1 >>> 1 < 4) {
            }

            return value;
        }
    }
    //  屏幕闪烁
    public static void startFlash(int frames, int colorA, int colorB) {
        colorIndexA = colorA;
        colorIndexB = colorB;
        flashFrames = frames;
        flashing = true;
    }

    private static int colorForIndex(int index) {
        return index == 0 ? 0 : (index == 1 ? -1 : (index == 2 ? 16711680 : (index == 3 ? 0xFF00 : (index == 4 ? 255 : 0))));
    }


    public static void draw(Graphics graphics) {
        if (bannerActive) {
            if ((bannerHeight += 2) > 50) {
                bannerHeight = 50;
            }

            if (bannerHeight > 30) {
                graphics.setClip(0, (Display.height - 30) / 2 - (bannerHeight - 30) / 2, Display.width, bannerHeight - 30);
                graphics.setColor(0);
                graphics.fillRect(0, (Display.height - 30) / 2 - (bannerHeight - 30) / 2, Display.width, 20);
                NpcInfo mapInfo;
                if ((mapInfo = NpcInfo.find(GameScreen.game.mainScene.mapName)) != null) {
                    Display.drawText(graphics, mapInfo.getTitle(), Display.width >> 1, (Display.height >> 1) - 22, 17, 16560415, 65535);
                } else {
                    Display.drawText(graphics, "没找到地图名字", Display.width >> 1, (Display.height >> 1) - 22, 17, -1, 65535);
                }

                graphics.setClip(0, 0, Display.width, Display.height);
            }

            if (bannerFrames++ > 40) {
                bannerHeight = 0;
                bannerFrames = 0;
                bannerActive = false;
            }
        }

        if (flashing) {
            graphics.setColor(fillColor);
            graphics.fillRect(0, 0, Display.width, Display.height);
            switch(flashFrames % 2) {
                case 0:
                    fillColor = colorForIndex(colorIndexA);
                    break;
                case 1:
                    fillColor = colorForIndex(colorIndexB);
                    break;
                default:
                    break;
            }

            if (flashFrames > 0) {
                --flashFrames;
            } else {
                flashFrames = 0;
                flashing = false;
            }
        }

        if (instance != null) {
            ScreenEffects effect = instance;
            if (active) {
                switch(effect.mode) {
                    case 0:
                        graphics.setColor(0xFFFFFF);

                        for(int i = 0; i < effect.xs.length; ++i) {
                            if (effect.kinds[i] == 0) {
                                graphics.fillRect(effect.xs[i], effect.ys[i], 2, 2);
                            } else {
                                graphics.drawLine(effect.xs[i], effect.ys[i], effect.xs[i], effect.ys[i]);
                            }
                        }

                        if (!GameMenu.menuOpen) {
                            for(int i = 0; i < effect.xs.length; ++i) {
                                effect.xs[i] = (short)(effect.xs[i] + rng.nextInt() % 3);
                                effect.ys[i] = (short)(effect.ys[i] + 1 + Math.abs(rng.nextInt() % 3));
                                if (effect.ys[i] >= Display.height || effect.ys[i] <= 0 || effect.xs[i] >= Display.width) {
                                    effect.xs[i] = (short)Math.abs(rng.nextInt() % Display.width);
                                    effect.ys[i] = (short)Math.abs(rng.nextInt() % Display.height);
                                    effect.kinds[i] = (short)(Math.abs(rng.nextInt() % 10) > 5 ? 0 : 1);
                                }
                            }
                        }
                        break;
                    case 1:
                        for(int i = 0; i < effect.xs.length; ++i) {
                            graphics.drawImage(wuImage, effect.xs[i] + Layer.offsetX, effect.ys[i] + Layer.offsetY, 0);
                        }

                        if (!GameMenu.menuOpen) {
                            for(int i = 0; i < effect.xs.length; ++i) {
                                effect.xs[i] = (short)(effect.xs[i] - effect.kinds[i]);
                                if (effect.xs[i] + wuImage.getWidth() < 0) {
                                    effect.xs[i] = (short)(TileLayer.getMapHeight() * 24);
                                    effect.ys[i] = (short)Math.abs(rng.nextInt() % TileLayer.getMapHeight() * 24);
                                    effect.kinds[i] = (short)(Math.abs(rng.nextInt() % 10) > 5 ? 2 : 4);
                                }
                            }
                        }
                        break;
                    case 2:
                        graphics.setColor(0xFFFFFF);

                        for(int i = 0; i < effect.xs.length; ++i) {
                            graphics.drawLine(effect.xs[i], effect.ys[i], effect.xs[i] + 6, effect.ys[i] + 6);
                        }

                        // 随机闪电
                        if (Display.random(0, 20) == 5) {
                            startFlash(2, 1, 0);
                            int[][] bolt;
                            (bolt = new int[5][3])[0][0] = 1;
                            bolt[0][1] = randomRange(true, 240) + 16;
                            bolt[0][2] = 2;
                            bolt[1][0] = 1;
                            bolt[1][1] = bolt[0][1] + randomRange(false, 8);
                            bolt[1][2] = 250 + randomRange(false, 5);
                            bolt[2][0] = randomRange(true, 2);
                            bolt[2][1] = bolt[1][1] + randomRange(false, 8);
                            bolt[2][2] = 300 + randomRange(false, 5);
                            bolt[3][0] = randomRange(true, 2);
                            bolt[3][1] = bolt[2][1] + randomRange(false, 8);
                            bolt[3][2] = 340 + randomRange(false, 5);
                            bolt[4][0] = randomRange(true, 2);
                            bolt[4][1] = bolt[3][1] + randomRange(false, 8);
                            bolt[4][2] = 427 + randomRange(false, 5);

                            for(int i = 1; i < bolt.length && bolt[i][0] != 0; ++i) {
                                graphics.setColor(0xFFFFFF);
                                graphics.drawLine(bolt[i - 1][1], bolt[i - 1][2], bolt[i][1], bolt[i][2]);
                                graphics.setColor(128);
                                if (randomRange(true, 3) == 0) {
                                    graphics.drawLine(bolt[i - 1][1] - 1, bolt[i - 1][2], bolt[i][1] - 1, bolt[i][2]);
                                }

                                if (randomRange(true, 3) == 2) {
                                    graphics.drawLine(bolt[i - 1][1] + 1, bolt[i - 1][2], bolt[i][1] + 1, bolt[i][2]);
                                }
                            }
                        }

                        if (!GameMenu.menuOpen) {
                            for(int i = 0; i < effect.xs.length; ++i) {
                                effect.xs[i] = (short)Math.abs(rng.nextInt() % Display.width);
                                effect.ys[i] = (short)Math.abs(rng.nextInt() % Display.height);
                            }
                        }
                        break;
                    case 4:
                        for(int i = 0; i < effect.xs.length; ++i) {
                            graphics.drawImage(yunyingImage, effect.xs[i] + Layer.offsetX, effect.ys[i] + Layer.offsetY, 0);
                        }

                        for(int i = 0; i < effect.xs.length; ++i) {
                            graphics.drawImage(yunImage, effect.xs[i] + Layer.offsetX - 50, effect.ys[i] + Layer.offsetY - 120, 0);
                        }

                        if (!GameMenu.menuOpen) {
                            for(int i = 0; i < effect.xs.length; ++i) {
                                effect.xs[i] = (short)(effect.xs[i] - effect.kinds[i]);
                                if (effect.xs[i] + yunyingImage.getWidth() < 0) {
                                    effect.xs[i] = (short)(Display.width - Layer.offsetX);
                                    effect.ys[i] = (short)Math.abs(rng.nextInt() % (TileLayer.getMapHeight() * 24));
                                    effect.kinds[i] = (short) Display.random(1, 2);
                                }
                            }
                        }
                        break;
                    case 5:
                        drawLightGlow(graphics);
                        break;
                    default:
                        break;
                }
            }
        }

        // 波浪扭曲效果
        if (waveActive) {
            if (waveActive) {
                Image image = snapshot;
                int width = image.getWidth();
                int height = image.getHeight();
                int angle = 0;

                for(int row = 0; row < height; ++row) {
                    angle += 10;
                    if (angle >= 360) {
                        angle = 0;
                    }

                    int amplitude = waveAmplitude;
                    int degrees = angle;
                    // 0到90度的正弦值, 乘以1000
                    int[] sineTable = new int[]{0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 997, 998, 999, 999, 1000};
                    if (degrees > 360) {
                        degrees %= 360;
                    }
                    int offset = amplitude * (degrees >= 0 && degrees <= 90 ? sineTable[degrees]
                            : degrees > 90 && degrees <= 180 ? sineTable[180 - degrees]
                            : degrees > 180 && degrees <= 270 ? -sineTable[degrees - 180] : -sineTable[360 - degrees]) / 1000;

                    graphics.setClip(offset, row, width, 1);
                    graphics.drawImage(image, offset, 0, 0);
                }

                graphics.setClip(0, 0, Display.width, Display.height);
            }

            switch(fadePhase) {
                case 0:
                    waveAmplitude += 2;
                    if (waveAmplitude == 80) {
                        fadePhase = 1;
                    }
                    break;
                case 1:
                    waveAmplitude -= 2;
                    if (waveAmplitude == 0) {
                        snapshot = null;
                        waveActive = false;
                    }
                    break;
                default:
                    break;
            }
        }
//模糊效果
        if (blurActive) {
            if (blurPixels != null) {
                graphics.drawRGB(blurPixels, 0, Display.width, 0, 0, Display.width, Display.height, false);
            }

            if (fadePhase > 0) {
                --fadePhase;
                int[] pixels = blurPixels;

                for(int p = 1; p < Display.width * Display.height; ++p) {
                    int current = pixels[p];
                    int previous = pixels[p - 1];
                    // 与左边像素按红绿蓝通道取平均
                    pixels[p] = (current & 16711680) + (previous & 16711680) >> 1 & 16711680 | (current & 0xFF00) + (previous & 0xFF00) >> 1 & 0xFF00 | (current & 255) + (previous & 255) >> 1 & 255;
                }
            } else {
                blurActive = false;
                snapshot = null;
                blurPixels = null;
                fadePhase = 20;
            }
        }

        //有无 上升的云
        if (particlesActive) {
            respawnClouds(originX, originY, areaWidth, areaHeight);
            updateClouds();
            drawClouds(graphics);
        }

    }

    // 开始抖动屏幕
    public static void startShake(short time) {
        shakeTime = time;
        shaking = true;
    }

    public static void applyShake(Graphics graphics) {
        if (shakeTime > 0) {
            shakeTime--;
            graphics.translate(rng.nextInt() % 3, rng.nextInt() % 4);
            return;
        }
        shakeTime = 0;
        shaking = false;
    }

    public static void reset() {
        instance = null;
        snapshot = null;
        flashing = false;
        active = false;
        shaking = false;
        waveActive = false;
        blurActive = false;
        blurPixels = null;
        rowBuffer = null;
        alphaStep = 0;
        alphaMask = 0;
        resetBanner();
        System.gc();
    }

    // 截取当前画面, 开始波浪效果
    public static void startWave(int phase) {
        waveActive = true;
        waveAmplitude = 0;
        fadePhase = phase;
        if (snapshot == null) {
            snapshot = Image.createImage(Display.width, Display.height);
        }
        Graphics graphics = snapshot.getGraphics();
        GameMap.instance.paint(graphics);
        switch (fadePhase) {
            case 0:
                waveAmplitude = 0;
                return;
            case 1:
                waveAmplitude = 80;
                break;
            default:
                break;
        }
    }

    // 截取当前画面, 开始模糊效果
    public static void startBlur(int frames) {
        fadePhase = frames;
        if (snapshot == null) {
            snapshot = Image.createImage(Display.width, Display.height);
        }
        Graphics graphics = snapshot.getGraphics();
        GameMap.instance.paint(graphics);
        blurActive = true;
        blurPixels = new int[Display.width * Display.height];
        snapshot.getRGB(blurPixels, 0, Display.width, 0, 0, Display.width, Display.height);
    }

    // 逐步变黑, 结束后切换状态
    public static void drawFadeOut(Graphics graphics, byte nextState, boolean switchWhenDone) {
        if (rowBuffer == null) {
            rowBuffer = new int[Display.width];
        }
        if (!switchWhenDone || GameCanvas.frameCounter % 2 == 0) {
            alphaStep++;
        }
        switch (alphaStep) {
            case 0:
                alphaMask = 285212672;
                break;
            case 1:
                alphaMask = 570425344;
                break;
            case 2:
                alphaMask = 855638016;
                break;
            case 3:
                alphaMask = 1140850688;
                break;
            case 4:
                alphaMask = 1426063360;
                break;
            case 5:
                alphaMask = 1711276032;
                break;
            case 6:
                alphaMask = 1996488704;
                break;
            case 7:
                alphaMask = -2013265920;
                break;
            case 8:
                alphaMask = -1728053248;
                break;
            case 9:
                alphaMask = -1442840576;
                break;
            case 10:
                alphaMask = -1157627904;
                break;
            case 11:
                alphaMask = -872415232;
                break;
            case 12:
                alphaMask = -587202560;
                break;
            case 13:
                alphaMask = -301989888;
                break;
            default:
                break;
        }
        for (int i = rowBuffer.length - 1; i >= 0; i--) {
            rowBuffer[i] = alphaMask;
        }
        // 行跨度为0, 同一行重复画满全屏
        if (rowBuffer != null) {
            Display.drawRGB(graphics, rowBuffer, 0, 0, 0, 0, Display.width, Display.height, true);
        }
        if (switchWhenDone && alphaStep > 14) {
            GameMenu.setMode(nextState);
        }
    }

    public static void drawDeathFade(Graphics graphics, PlayerActor actor, byte state) {
        if (actor != null && actor.isDead() && actor.state == 7 && !actor.hidden && actor.getProperty(0, true) <= 0) {
            drawFadeOut(graphics, (byte) 20, true);
        }
    }

    public static void drawClouds(Graphics graphics) {
        for (int i = 0; i < clouds.length; i++) {
            if (clouds[i][2] >= 0) {
                if (clouds[i][4] >= 0) {
                    clouds[i][4]--;
                } else {
                    int y = clouds[i][2];
                    int x = Display.sin(clouds[i][2] * 200) / (30 + clouds[i][2] == 0 ? 1 : 30 + clouds[i][2]) + clouds[i][1];
                    graphics.drawImage(cloudImages[clouds[i][0]], x + Layer.offsetX, y + Layer.offsetY, 3);
                }
            }
        }
    }

    public static void initClouds(int x, int y, int width, int height) {
        int localX = x - Layer.offsetX;
        int localY = y - Layer.offsetY;
        originX = localX;
        originY = localY;
        areaWidth = width;
        areaHeight = height;
        for (int i = 0; i < clouds.length; i++) {
            clouds[i][0] = Display.randomInt(cloudImages.length);
            clouds[i][1] = Display.random(localX, localX + width);
            clouds[i][2] = Display.random(localY, localY + height);
            clouds[i][3] = Display.randomInt(3) + 1;
            clouds[i][4] = Display.randomInt(30);
        }
    }

    public static void respawnClouds(int x, int y, int width, int height) {
        for (int i = 0; i < clouds.length; i++) {
            if (clouds[i][2] <= 0) {
                clouds[i][0] = Display.randomInt(cloudImages.length);
                clouds[i][1] = Display.random(x, x + width);
                clouds[i][2] = Display.random(y, y + height);
                clouds[i][3] = Display.randomInt(3) + 1;
                clouds[i][4] = Display.randomInt(30);
            }
        }
    }

    public static void updateClouds() {
        if (GameMenu.menuOpen) {
            return;
        }
        for (int i = 0; i < clouds.length; i++) {
            if (clouds[i][4] >= 0) {
                clouds[i][4]--;
            } else if (clouds[i][2] >= 0) {
                clouds[i][2] -= clouds[i][3];
            }
        }
    }

    public static void resetBanner() {
        bannerHeight = 0;
        bannerFrames = 0;
        bannerActive = false;
    }

    // 载入黑边图片
    public static void loadCurtain() {
        if (curtainOffsets == null) {
            try {
                blackImage = Image.createImage("/engine/systemimg/black.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            (curtainOffsets = new short[4])[0] = 0;
            curtainOffsets[1] = (short) (Display.height - blackImage.getHeight());
            curtainOffsets[2] = 0;
            curtainOffsets[3] = (short) (Display.width - blackImage.getHeight());
        }
    }

    public static void releaseCurtain() {
        curtainOffsets = null;
        topDone = false;
        bottomDone = false;
        blackImage = null;
    }

    public static void updateCurtain() {
        if (!curtainStarted) {
            curtainStarted = true;
            curtainOffsets[0] = (short) (blackImage.getHeight() << 2);
            curtainOffsets[1] = (short) (Display.height - blackImage.getHeight() - (blackImage.getHeight() << 2));
            curtainOffsets[2] = (short) (blackImage.getHeight() << 2);
            curtainOffsets[3] = (short) (Display.width - blackImage.getHeight() - (blackImage.getHeight() << 2));
            topDone = true;
            bottomDone = true;
        }
        if (!DialogPanel.showOverlay) {
            return;
        }
        if (!topDone) {
            if (curtainOffsets[0] < blackImage.getHeight() << 2) {
                curtainOffsets[0] += 8;
                curtainOffsets[1] -= 8;
            } else {
                topDone = true;
            }
        }
        if (!bottomDone) {
            if (curtainOffsets[2] < blackImage.getHeight() << 2) {
                curtainOffsets[2] += 6;
                curtainOffsets[3] -= 6;
                return;
            }
            bottomDone = true;
        }
    }

    // 绘制四边的黑幕
    public static void drawCurtain(Graphics graphics) {
        if (!DialogPanel.showOverlay) {
            return;
        }
        graphics.drawImage(blackImage, 0, curtainOffsets[0], 0);
        int topEdge = -blackImage.getHeight() + curtainOffsets[0];
        for (int i = 0; i < 8; i++) {
            graphics.setColor(0);
            graphics.fillRect(0, topEdge - i * blackImage.getHeight(), Display.width, blackImage.getHeight());
        }
        Display.drawRegion(graphics, blackImage, 0, 0, blackImage.getWidth(), blackImage.getHeight(), 0, curtainOffsets[1], Sprite.TRANS_MIRROR_ROT180);
        int bottomEdge = blackImage.getHeight() + curtainOffsets[1];
        for (int i = 0; i < 8; i++) {
            graphics.setColor(0);
            graphics.fillRect(0, bottomEdge + i * blackImage.getHeight(), Display.width, blackImage.getHeight());
        }
        Display.drawRegion(graphics, blackImage, 0, 0, blackImage.getWidth(), blackImage.getHeight(), curtainOffsets[2], 0, Sprite.TRANS_ROT270);
        int leftEdge = -blackImage.getHeight() + curtainOffsets[2];
        for (int i = 0; i < 8; i++) {
            graphics.setColor(0);
            graphics.fillRect(leftEdge - i * blackImage.getHeight(), 0, blackImage.getHeight(), Display.height);
        }
        Display.drawRegion(graphics, blackImage, 0, 0, blackImage.getWidth(), blackImage.getHeight(), curtainOffsets[3], 0, Sprite.TRANS_ROT90);
        int rightEdge = blackImage.getHeight() + curtainOffsets[3];
        for (int i = 0; i < 8; i++) {
            graphics.setColor(0);
            graphics.fillRect(rightEdge + i * blackImage.getHeight(), 0, blackImage.getHeight(), Display.height);
        }
    }
}
