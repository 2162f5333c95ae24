/*
 * Loads a map resource into an ordered array of layers and, each frame, draws those layers, then
 * ticks and draws the battle sprites, a boss health bar, the hit count, the cursor and screen
 * effects. update moves the camera. It picks a focus point, either following focusSprite (view
 * mode 0) or a fixed point (mode 1). It eases the shared static Layer.offsetX/Y toward centring
 * that point by at most 15 pixels per axis per call, clamps the offset to the map's pixel size
 * from TileLayer, and only then updates each layer. loadMap has to run before paint or update,
 * since layers is null until it does and again after unloadMap.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameMap {

    public static GameMap instance;

    /**
     * Indexed by the layer type byte only for logging; a type outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException in loadMap's log call, before the switch is reached.
     */
    private static String[] layerTypeNames = new String[]{"切片", "格子", "事件", "精灵"};
    private String mapName;
    public int mapVersion;
    public static String currentMapName;
    public static int spawnX,spawnY,spawnAction;

    /**
     * Kept in file order; paint and update both walk it from index 0, so a later layer draws over
     * an earlier one.
     */
    private Layer[] layers;
    public static boolean scrollOk = true;
    public boolean waitForScroll = false;

    /**
     * Map-space point the camera eases toward; static, so it is shared by every GameMap instance
     * and is not reset by unloadMap.
     */
    private static int viewFocusX, viewFocusY;
    public static Actor focusSprite;
    /**
     * In mode 0, update copies focusSprite's position into the focus point on every call; in mode
     * 1 the focus point stays fixed. Starts at 0.
     */
    private byte viewMode;

    /**
     * Tileset images keyed by path, filled by TileLayer.loadFromStream; cleared together with
     * cacheD and frameImages on every unloadMap.
     */
    public static ImageTable mapImages = new ImageTable();
    public static ImageTable persistentImages = new ImageTable();
    public static ImageTable frameImages = new ImageTable();
    public static ImageTable cacheD = new ImageTable();
    public static ImageTable cacheE = new ImageTable();

    public static boolean hideOverlay = false;  // 去掉具体天气的显示

    public GameMap() {}

    public final void paint(Graphics g) {
        // The clip is reset to the full display because TileLayer.drawTileRegion leaves it at its
        // own canvas size; the black fill then clears the previous frame.
        g.setClip(0, 0, Display.width, Display.height);
        g.setColor(0);
        g.fillRect(0, 0, Display.width, Display.height);
        if (ScreenEffects.shaking) {
            ScreenEffects.applyShake(g);
        }
        int layerCount = layers.length;
        for(int i=0;i<layerCount;i++){
            layers[i].paint(g);
        }
        // The count is read once, so sprites added while this loop runs are not drawn until the
        // next frame. Dead sprites are neither updated, ticked nor painted, and sprite logic
        // advances once per paint call.
        for(int ii = 0,spriteCount = Battle.sprites.size(); ii < spriteCount; ii++){
            Actor sprite = (Actor) Battle.sprites.elementAt(ii);
            if (sprite.dead) continue;
            sprite.update();
            sprite.tick();
            sprite.paint(g);
        }

        // This pass runs after every sprite has been painted, so a health bar sits above all
        // sprites.
        for(int ii = 0; ii < Battle.sprites.size(); ++ii) {
            Actor actor = (Actor)Battle.sprites.elementAt(ii);
            // The bar appears only for visible, boss, living actors, and only once
            // GameMenu.combatEnabled is nonzero.
            if (!actor.hidden && GameMenu.combatEnabled != 0 && actor.isBoss() && !actor.dead) {
                GameMenu.drawItemBox(g, 10, 20, 150, 7, 0, false);
                // The ratio of property 0 current to maximum becomes a whole percent, then a width
                // out of 150 pixels. For example, 30 of 120 gives 25 percent, and 25 * 150 / 100 =
                // 37 pixels. Because the percent is truncated first, the bar moves in steps of 1.5
                // pixels.
                int barWidth = actor.getProperty(0, true) * 100 / actor.getProperty(0, false) * 150 / 100;
                int[] colors = new int[]{15047464, 15624219, 16072464, 16071182, 15047464};

                // Rows j = 1 to 7 lie at y 20 to 26. Only j = 1, 2 and 3 set a colour (colors[0]
                // to colors[2]), so rows 4 to 7 keep the third colour.
                for(int j = 1; j < 8; j++) {
                    if (j < colors.length - 1) {
                        g.setColor(colors[j - 1]);
                    }

                    g.drawLine(10, j + 20 - 1, barWidth + 10 - 1, j + 20 - 1);
                }
            }
        }

        // Hit count, cursor and effects are drawn after the sprites so they appear over them.
        Battle.drawHitCount(g);
        if (Battle.cursor.visible) {
            // The cursor image is centred on its point.
            g.drawImage(Battle.cursorImage, Battle.cursor.getScreenX(), Battle.cursor.getScreenY(),
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        // With hideOverlay set, neither the effect layer nor the light glow is drawn.
        if (!hideOverlay) {
            ScreenEffects.draw(g);
            if (ScreenEffects.overlayVisible) {
                ScreenEffects.drawLightGlow(g);
            }
        }

    }

    public final void update(long tick) {
        // In mode 0, a null focusSprite leaves the last focus point in place; mode 1 falls through
        // with no change.
        switch(this.viewMode) {
            case 0:
                if (focusSprite != null) {
                    viewFocusX = focusSprite.sprite.x;
                    viewFocusY = focusSprite.sprite.y;
                }
                break;
            case 1:
        }
        // Largest camera step per axis per call, in pixels.
        int smoothStep = 15;

        // Focus point converted to screen coordinates using the current offset.
        int focusScreenX = viewFocusX + Layer.offsetX;
        int focusScreenY = viewFocusY + Layer.offsetY;
        int mapW = TileLayer.getTotalWidth(), mapH = TileLayer.getTotalHeight();
        int halfW = Display.width >> 1;
        int halfH = Display.height >> 1;
        // Cleared while a step moves the camera short of a map edge; it stays true once the camera
        // rests on the focus or is held at an edge, which is what ord 705 waits for.
        scrollOk = true;

        int dx, dy;

        // The two tests on each axis are complementary, so exactly one branch runs per axis.
        // Example: on a 240-wide display, focusScreenX 200 gives dx = 80, capped to 15, so offsetX
        // drops by 15 and the focus moves 15 pixels toward the centre.
        if (focusScreenX > halfW) {
            dx = focusScreenX - halfW;
            if (dx > 0) {
                if (dx > smoothStep) {
                    dx = smoothStep;
                }
                Layer.offsetX -= dx;
                if (Layer.offsetX >= Display.width - mapW) {
                    scrollOk = false;
                }
            }
        }

        if (focusScreenX <= halfW) {
            dx = halfW - focusScreenX;
            if (dx > 0) {
                if (dx > smoothStep) {
                    dx = smoothStep;
                }

                Layer.offsetX += dx;
                if (Layer.offsetX <= 0) {
                    scrollOk = false;
                }
            }
        }

        if (focusScreenY > halfH) {
            dy = focusScreenY - halfH;
            if (dy > 0) {
                if (dy > smoothStep) {
                    dy = smoothStep;
                }

                Layer.offsetY -= dy;
                if (Layer.offsetY >= Display.height - mapH) {
                    scrollOk = false;
                }
            }
        }

        if (focusScreenY <= halfH) {
            dy = halfH - focusScreenY;
            if (dy > 0) {
                if (dy > smoothStep) {
                    dy = smoothStep;
                }

                Layer.offsetY += dy;
                if (Layer.offsetY <= 0) {
                    scrollOk = false;
                }
            }
        }

        // These clamps keep offsetX within [Display.width - mapW, 0]; a 960-pixel map on a
        // 240-pixel display gives -720 to 0. Because the upper clamp runs second, a map narrower
        // than the display pins the offset to 0.
        if (Layer.offsetX <= Display.width - mapW) {
            Layer.offsetX = Display.width - mapW;
        }

        if (Layer.offsetX >= 0) {
            Layer.offsetX = 0;
        }

        if (Layer.offsetY <= Display.height - mapH) {
            Layer.offsetY = Display.height - mapH;
        }

        if (Layer.offsetY >= 0) {
            Layer.offsetY = 0;
        }

        // dy is reused as the layer count. Layers update only after the offset is final, so
        // TileLayer sees the clamped value.
        dy = layers.length;

        for(int ii = 0; ii < dy; ii++) {
            layers[ii].update();
        }


    }

    /**
     * Binds the camera to the sprite with id -100. If no such sprite exists, the mode still
     * switches to 0 and the previous focusSprite stays bound.
     */
    public final void focusMainRole() {
        viewMode = 0;

        Actor actor;
        if ((actor = Battle.findSprite(-100)) != null) {
            System.out.println("qweqwewqe");
            focusSprite = actor;
        } else {
            Display.log("Map.setViewRole(屏幕滚动绑定主角 时  没找到 id 为：-100的精灵)");
        }

    }

    /**
     * Works like focusMainRole but for any id; a miss is logged and leaves focusSprite unchanged
     * while the mode still becomes 0.
     */
    public final void focusSpriteById(int id) {
        viewMode = 0;

        Actor actor;
        if ((actor = Battle.findSprite(id)) != null) {
            focusSprite = actor;
        } else {
            Display.log("Map.setViewSpriteXY(屏幕滚动绑定给指定di精灵 时  没有找到  id为：[" + id + "]的精灵)");
        }

    }

    /**
     * The camera eases to this map point at update's step rate and stays there until the mode
     * changes.
     */
    public final void setViewPoint(int x, int y) {
        this.viewMode = 1;
        viewFocusX = x;
        viewFocusY = y;
    }

    /**
     * Takes the sprite's position once, so later moves of that sprite are not followed. On a miss,
     * neither the mode nor the focus changes.
     */
    public final void moveViewToSprite(int id) {
        Actor actor;
        if ((actor = Battle.findSprite(id)) != null) {
            this.viewMode = 1;
            viewFocusX = actor.sprite.x;
            viewFocusY = actor.sprite.y;
        } else {
            Display.log("Map.setViewSpriteXY(屏幕滚动 移动到指定一个精灵坐标 时  没有找到  id为：[" + id + "]的精灵)");
        }

    }

    public final void loadMap(String name) {
        // Reads /engine/mapGameData/<name>.M, which holds a UTF name, a short version, one skipped
        // short and a short layer count. Then each layer has a type byte, an int id and that
        // layer's own data. Each loader must consume exactly its own bytes, because the next
        // layer's header follows directly. If the resource is missing, getResourceAsStream returns
        // null and the first read throws NullPointerException, which this method does not catch.
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/engine/mapGameData/" + name + ".M"));
        Display.log("reading map:" + name);

        try {
            // The old map is unloaded before anything is read, so its images and layers are gone
            // even if reading then fails.
            this.unloadMap();

            this.mapName = dataInputStream.readUTF();
            this.mapVersion = dataInputStream.readShort();
            dataInputStream.readShort();

            short layerCount = dataInputStream.readShort();
            this.layers = new Layer[layerCount];

            // An IOException ends this loop, leaving the remaining entries of layers null.
            for (int i1 = 0; i1 < layerCount; i1++) {
                // 图层类型 0：切片 1：格子 2：事件 3：精灵
                byte layerType = dataInputStream.readByte();
                int layerId = dataInputStream.readInt();
                Display.log("正在加载地图的名字为：[" + mapName + "]          层类型：[" + layerTypeNames[layerType] + "]"
                        + "             层id:[" + layerId + "]");
                switch (layerType) {
                    case 0:
                        FrameSprites frameSprites;
                        layers[i1] = frameSprites = new FrameSprites();
                        layers[i1].layerType = 0;
                        frameSprites.load(dataInputStream);
                        break;
                    case 1:
                        TileLayer tileLayer;
                        layers[i1] = tileLayer = new TileLayer();
                        layers[i1].layerType = 1;
                        tileLayer.loadFromStream(dataInputStream);
                        break;
                    case 2:
                        EntryList entryList;
                        layers[i1] = entryList = new EntryList();
                        layers[i1].layerType = 2;
                        entryList.load(dataInputStream);
                        break;
                    case 3:
                        // Type 3 stores a Battle object as the layer, while its sprites are read
                        // through the static Battle.loadSprites.
                        layers[i1] = new Battle();
                        layers[i1].layerType = 3;
                        Battle.loadSprites(dataInputStream);
                }

                // Set after the switch, so every layer gets its id whatever its type.
                layers[i1].layerId = layerId;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after the stream is closed, once layer loading has finished or stopped.
        EventManager.INSTANCE.runType3Events();
    }

    /**
     * Scans in load order and returns the first layer whose layerType is 1, or logs and returns
     * null when there is none.
     */
    public final Layer getTileLayer(byte type) {
        int length = layers.length;
        for (int idx = 0; idx < length; idx++) {
            if (layers[idx].layerType == 1) {
                return layers[idx];
            }
        }
        Display.log("Map.getLayteID(xxxxxxxxxxxx没有找到 你输入的 类型   的格子层)");
        return null;
    }

    /**
     * The byte id is widened to int before comparing, so a layer whose id is outside -128 to 127
     * can never be returned here.
     */
    public final Layer getLayerById(byte id) {
        int length = layers.length;
        for (int t = 0; t < length; t++) {
            if (layers[t].layerId == id) {
                return layers[t];
            }
        }
        Display.log("xxxxxxxxxxxxMap.getLayteID(没有找到 你输入的 id" +  "的格子层)");
        return null;
    }

    /**
     * Works when layers is null, as on the first load. Each layer is disposed and its slot cleared
     * before the array itself is dropped.
     */
    public final void unloadMap() {
        // persistentImages and cacheE survive a map change.
        mapImages.clear();
        cacheD.clear();
        frameImages.clear();

        if (this.layers != null) {
            for (int t = 0; t < this.layers.length; t++) {
                if (this.layers[t] != null) {
                    this.layers[t].dispose();
                    this.layers[t] = null;
                }
            }
        }

        this.layers = null;
        System.gc();
    }

    // offsetX:  屏幕拖动的x坐标
    public static void centerViewOn(int x, int y) {
        // Sets the offset at once, without easing, so (x, y) lands at the screen centre: x = 300
        // on a 240-wide display gives offsetX = -180. Clamping matches update, lower bound first,
        // so a map narrower than the display ends at 0.
        Layer.offsetX = -(x - Display.width / 2);
        Layer.offsetY = -(y - Display.height / 2);
        if (Layer.offsetX < Display.width - TileLayer.getTotalWidth()) {
            Layer.offsetX = Display.width - TileLayer.getTotalWidth();
        }
        if (Layer.offsetX > 0) {
            Layer.offsetX = 0;
        }
        if (Layer.offsetY < Display.height - TileLayer.getTotalHeight()) {
            Layer.offsetY = Display.height - TileLayer.getTotalHeight();
        }
        if (Layer.offsetY > 0) {
            Layer.offsetY = 0;
        }
    }


    // 通过 xy 判断是否允许通过
    public final boolean isPixelPassable(int x, int y) {
        // Negative pixels are rejected first because integer division truncates toward zero: x =
        // -5 with 24-pixel tiles would give column 0.
        if (x >= 0 && y >= 0) {
            return isTilePassable(y / TileLayer.getTileH(), x / TileLayer.getTileW());
        } else {
            return false;
        }
    }

    /**
     * Takes the row first, then the column. A cell with a positive id is passable; a zero,
     * negative or out-of-grid cell is not.
     */
    public final boolean isTilePassable(int row, int col) {
        if (col < TileLayer.getMapWidth() && row < TileLayer.getMapHeight() && col >= 0 && row >= 0) {
            return TileLayer.getTileIds()[TileLayer.mapWidth * row + col] > 0;
        }
        return false;
    }
}
