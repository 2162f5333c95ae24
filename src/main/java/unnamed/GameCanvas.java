/*
 * Drives the game's one canvas: a background thread runs a fixed-rate loop that advances a static
 * state machine, and paint draws whatever the current state shows. Start-up runs from the
 * activation screen (state 7) through the sound prompt (5) and a timed logo (0), then loading (2),
 * into a running scene (3) that gets logic and tick calls each frame. While scenes are swapped,
 * loading draws a progress bar, moving sprites and a random tip. The first load also prepares the
 * record stores, the suit table, events and data tables. Keys are queued into KeyFlags and read by
 * the loop, and startLoading and the static fields let other classes change state.
 */
package unnamed;

import com.hf.base.GameMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Created when the purchase key is pressed in state 7 and used only for that purchase.
    */
   private PayDialog payDialog;
   /**
    * Passed to PayDialog.create as the third argument, after productIdB.
    */
   private String productIdA = "YOUR_CHARGE_ID";
   private String productIdB = "YOUR_APP_ID";
   public GameMenu mainScene;
   private TitleScreen menuScene;
   /**
    * Filled on first load from property.bin, item.bin and magic.bin.
    */
   private ActionTable dataTables = new ActionTable();
   public final MidiPlayer musicPlayer = new MidiPlayer();
   private AniPlayer catAnimation;
   /**
    * True from beginFade until endFade sees fadeComplete; while set, paint draws the loading
    * overlay over the transition.
    */
   private boolean fading = false;
   private boolean fadeOutRequested = false;
   private boolean fadeComplete = false;
   /**
    * Loading percentage, shown as text and as the bar width. Paint raises it by 2 per frame and
    * holds it at 96 until endFade asks to finish, then sets it to 100 and marks fadeComplete.
    */
   private byte fadeAlpha = 0;
   private Image spareImage = null;
   private Image logoImage = null;
   private Image loadingImage1 = null;
   private Image loadingImage2 = null;
   private static GameScreen currentScene;
   private static int targetScene;
   /**
    * Read by run and paint: 0 logo, 1 request title load, 2 loading, 3 scene running, 5 sound
    * prompt, 7 activation screen; 4 and 6 have no loop logic.
    */
   private static int gameState = 0;
   /**
    * Rows parsed from taozhuang.bin during first load, 20 cells per row; null until then.
    */
   public static String[][] suitTable = null;
   private Thread loopThread = null;
   /**
    * When false, key events are dropped instead of queued.
    */
   public static boolean inputEnabled = true;
   private boolean setupDone = false;
   /**
    * Cycles 0 through 7, one step per loop frame.
    */
   public static int frameCounter;
   private static String[] tips = new String[]{"当某人头上出现橙色问号的时候，与之对话可以接到任务。", "福音可以开启及升级自身技能，精灵草可以开启及升级精灵树。", "拥有龙翔之翼可以无视地形，想去哪里去哪里，畅通无阻。", "使用炼化石能够提升武器的炼化几率。", "升级技能之后，不要忘记绑定快捷键哦。", "有一些地图是不可以使用龙翔之翼的，所以要小心谨慎。", "说出口的话要小心谨慎，否则很可能得罪女士们哟。", "善用自身技能可以达到事半功倍的效果。", "技能并非越多越好，学会选择适合自己的技能，也是取胜之道。", "敌人并非都是擅长近身攻击，有的敌人也会使用魔法。", "杀死敌人除了可以获得经验值外，还可获得金钱和其他奖励。", "对付强敌总是需要策略的，硬碰硬一定不是什么明智之举。", "强敌都有自己独特的属性，若武器与其属性以致，是无法造成伤害的。", "特殊镶嵌孔只有在雅辛城内的存盘点才可以开启。", "为武器镶嵌特殊灵魂石可以改变该武器的属性。", "在镶嵌时，合理的搭配灵魂石可以提升你的综合能力。", "镶嵌过灵魂石的武器是无法再次镶嵌的，除非使用散华星沙。", "提亚之水与妖精之血，在你危难的时候会自动为你补充能量。", "武器会随着炼化等级的提升而越来越强。"};
   /**
    * Lines of the tip picked by startLoading, wrapped to the screen width minus 24.
    */
   private static String[] currentTip = null;
   private int logoIndex = 0;
   /**
    * Single slot holding the time the current logo appeared; its start value of 0 makes the first
    * check time out at once.
    */
   private long[] logoTimes = new long[1];

   /**
    * Starts at most one loop thread. run keeps looping only while loopThread is the running
    * thread, so replacing or clearing the field ends that loop after its current frame.
    */
   public final void startLoop() {
      if (this.loopThread == null) {
         this.loopThread = new Thread(this);
         this.loopThread.start();
      }

   }

   public GameCanvas() {
      // The logical screen is fixed at 240x320; layout here and in paint relies on these values.
      this.setFullScreenMode(true);
      Display.width = 240;
      Display.height = 320;

      try {
         // The font and the cloud images are static data and are loaded only when not yet present.
         if (!FontLoader.loaded) {
            FontLoader.load("/engine/systemdata/Font12.dat");
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      if (this.loadingImage1 == null) {
         try {
            this.loadingImage1 = Image.createImage("/engine/systemimg/loading1.png");
            this.loadingImage2 = Image.createImage("/engine/systemimg/loading2.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      }

      if (ScreenEffects.cloudImages[0] == null) {
         ScreenEffects.cloudImages[0] = Display.loadImage("/engine/systemimg/dian1.png");
      }

      if (ScreenEffects.cloudImages[1] == null) {
         ScreenEffects.cloudImages[1] = Display.loadImage("/engine/systemimg/dian2.png");
      }

      if (ScreenEffects.cloudImages[2] == null) {
         ScreenEffects.cloudImages[2] = Display.loadImage("/engine/systemimg/dian3.png");
      }

      // Start on the activation screen; run moves to the sound prompt once the first purchase flag
      // is 1.
      gameState = 7;
      if (this.catAnimation == null) {
         this.catAnimation = AniPlayer.create("npc-cat.ani", (byte)0);
      }

      // Runs before the loop starts, and the loop's first state checks ShopMenu.purchaseFlags[0].
      ShopMenu.loadRecord();
   }

   /**
    * Only queues the key; run reads it through KeyFlags after advanceFrame at the start of the
    * next frame.
    */
   protected final void keyPressed(int keyCode) {
      if (inputEnabled) {
         KeyFlags.queuePressed(keyCode);
      }

   }

   protected final void keyReleased(int keyCode) {
      if (inputEnabled) {
         KeyFlags.queueReleased(keyCode);
      }

   }

   protected final void pointerPressed(int x, int y) {
   }

   protected final void pointerReleased(int x, int y) {
   }

   /**
    * Draws in layers: the screen transition in state 2, then the loading overlay while fading,
    * then the state's own screen.
    */
   public final void paint(Graphics graphics) {
      if (gameState == 2) {
         ScreenTransition.render(graphics);
      }

      // Baseline 50 pixels above the bottom; the percentage text sits 22 pixels higher, at y 248
      // on a 320 screen.
      int barY = Display.height - 50;
      int catOffset;
      int textY;
      if (this.fading) {
         // Pixels per percent. With a 240 width this is 2, so at 50% the player sprite is drawn at
         // x 100 and the cat 50 pixels further right.
         final int PERCENT_WIDTH = Display.width / 100;
         if (!this.fadeComplete) {
            // The counter advances in paint, so loading speed follows the loop's repaint rate, 2%
            // per 67 ms frame.
            this.fadeAlpha = (byte)(this.fadeAlpha + 2);
            if (this.fadeAlpha >= 96 && !this.fadeOutRequested) {
               this.fadeAlpha = 96;
            } else if (this.fadeOutRequested && this.fadeAlpha >= 96) {
               this.fadeAlpha = 100;
               this.fadeComplete = true;
            }
         }

         graphics.setClip(0, 0, Display.width, Display.height);
         graphics.setColor(0);
         graphics.fillRect(0, 0, Display.width, Display.height);
         if (Battle.player != null) {
            Battle.player.sprite.advance();
         }

         if (this.catAnimation != null) {
            this.catAnimation.advance();
         }

         // The empty bar is centered 25 pixels above the bottom. The second image is clipped over
         // it to fadeAlpha percent of its width; 48% of a 200-pixel image shows 96 pixels.
         graphics.drawImage(this.loadingImage1, Display.width - this.loadingImage1.getWidth() >> 1, Display.height - 25, 0);
         graphics.drawRegion(this.loadingImage2, 0, 0, this.loadingImage2.getWidth() * this.fadeAlpha / 100, this.loadingImage2.getHeight(), 0, Display.width - this.loadingImage2.getWidth() >> 1, Display.height - 25, 0);
         textY = barY - 22;
         // Four copies, offset one pixel up, right, down and left in the first colour, form an
         // outline under the final copy.
         Display.setTextColors(65535, 0);
         Display.drawText(graphics, new StringBuffer("载入中：").append(this.fadeAlpha).append("%").toString(), Display.width / 2, textY - 1, 17);
         Display.drawText(graphics, new StringBuffer("载入中：").append(this.fadeAlpha).append("%").toString(), Display.width / 2 + 1, textY, 17);
         Display.drawText(graphics, new StringBuffer("载入中：").append(this.fadeAlpha).append("%").toString(), Display.width / 2, textY + 1, 17);
         Display.drawText(graphics, new StringBuffer("载入中：").append(this.fadeAlpha).append("%").toString(), Display.width / 2 - 1, textY, 17);
         Display.setTextColors(16773515, -1);
         Display.drawText(graphics, new StringBuffer("载入中：").append(this.fadeAlpha).append("%").toString(), Display.width / 2, textY, 17);
         catOffset = 0;
         if (Battle.player != null) {
            catOffset = 50;
            Battle.player.sprite.draw(graphics, this.fadeAlpha * PERCENT_WIDTH, Display.height - 16);
         }

         if (this.catAnimation != null) {
            this.catAnimation.draw(graphics, this.fadeAlpha * PERCENT_WIDTH + catOffset, Display.height - 15);
         }
      }

      switch(gameState) {
      case 0:
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, Display.width, Display.height);
         if (this.logoImage != null) {
            graphics.drawImage(this.logoImage, Display.width >> 1, Display.height >> 1, 3);
         }

         // Logos 0 and 1 stay 1000 ms, later ones 3000 ms.
         int waitMs = this.logoIndex == 0 ? 1000 : (this.logoIndex == 1 ? 1000 : 3000);
         int timeUp;
         // logoTimes[0] starts at 0, so the first frame times out at once, loads logo_0 and stamps
         // the time. About 1000 ms later logoIndex is 1, so the logo is dropped and state 1 begins
         // loading the title scene.
         if (this.logoTimes[0] + waitMs > System.currentTimeMillis()) {
            timeUp = 0;
         } else {
            this.logoTimes[0] = 0L;
            timeUp = 1;
         }

         if (timeUp != 0) {
            if (this.logoIndex > 0) {
               this.logoImage = null;
               this.logoIndex = 0;
               gameState = 1;
               System.gc();
               return;
            }

            this.logoTimes[0] = System.currentTimeMillis();
            this.logoImage = Display.loadImage(new StringBuffer("/engine/systemimg/logo_").append(this.logoIndex).append(".png").toString());
            this.logoIndex++;
            if (this.logoIndex != 1) {
               return;
            }
         }

         return;
      case 1:
         return;
      case 2:
         // Tips appear only while the transition is at step 1 and the overlay is running;
         // otherwise state 2 draws nothing more here.
         if (ScreenTransition.step == 1 && this.fading) {
            drawTips(graphics, Display.width >> 1, 60);
            return;
         }
         break;
      case 3:
         // The running scene draws over a white background with the Display font set.
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, Display.width, Display.height);
         graphics.setFont(Display.font);
         currentScene.render(graphics);
         return;
      case 4:
         return;
      case 5:
         graphics.setColor(0);
         graphics.fillRect(0, 0, Display.width, Display.height);
         Display.setTextColors(16776960, -1);
         // run handles this prompt: BIT_5 unmutes and BIT_6 mutes, and both then go to the logo
         // state.
         Display.drawText(graphics, "是否开启声音？", Display.width >> 1, (Display.height >> 1) - 20, 17);
         Display.drawText(graphics, "是", 0, Display.height - 12 - 2, 0);
         Display.drawText(graphics, "否", Display.width - 12, Display.height - 12 - 2, 0);
         return;
      case 6:
         graphics.setColor(0);
         graphics.fillRect(0, 0, Display.width, Display.height);
         Display.setTextColors(16776960, -1);
         Display.drawText(graphics, "请支持正版谢谢谢谢谢谢谢谢！", Display.width >> 1, (Display.height >> 1) - 20, 17);
         Display.drawText(graphics, "上真机。。^oo^", Display.width >> 1, (Display.height >> 1) + 40, 17);
         return;
      case 7:
         TextRenderer.drawMenuImages(graphics);
      }

   }

   /**
    * Returns true only on the call that starts a fade, so callers that call it every frame run
    * their scene swap once. The player and cat are given action 4 with argument 1 at that moment.
    */
   private boolean beginFade() {
      if (this.fading) {
         return false;
      } else {
         this.fadeAlpha = 0;
         this.fading = true;
         this.fadeOutRequested = false;
         this.fadeComplete = false;
         if (Battle.player != null) {
            Battle.player.setAction((byte)4, (byte)1);
         }

         if (this.catAnimation != null) {
            this.catAnimation.setAction(4, 1);
         }

         return true;
      }
   }

   /**
    * Records the request on every call. It returns true only once paint has pushed fadeAlpha to
    * 100, and it clears fading then so the overlay stops and a later beginFade can start again.
    */
   private boolean endFade() {
      this.fadeOutRequested = true;
      if (!this.fadeComplete) {
         return false;
      } else {
         this.fading = false;
         return true;
      }
   }

   /**
    * Id 1 picks the title scene and id 2 the main scene; any other id leaves currentScene
    * unchanged.
    */
   private void selectScene(int sceneId) {
      switch(sceneId) {
      case 1:
         currentScene = this.menuScene;
         break;
      case 2:
         currentScene = this.mainScene;
      }

   }

   /**
    * The loop swaps scenes on its next frames in state 2. The id is stored as a byte value, and
    * the random tip is wrapped to 216 pixels on a 240-wide screen.
    */
   public static void startLoading(int sceneId) {
      targetScene = (byte)sceneId;
      gameState = 2;
      currentTip = Display.splitText(tips[Display.random(0, tips.length - 1)], Display.width - 24, 0);
   }

   /**
    * Battle.dispose calls this after the map caches are cleared, with the sprite name of the actor
    * it keeps for the next scene: that actor's animation data goes back into cacheD under its name,
    * and its current images back into mapImages.
    */
   public static void recacheSprite(String name) {
      // Every actor whose sprite name matches is recached, not just the first; actors without a
      // sprite are skipped.
      for(int i = 0; i < Battle.sprites.size(); ++i) {
         AniPlayer sprite = ((Actor)Battle.sprites.elementAt(i)).sprite;
         if (sprite != null && name.equals(sprite.name)) {
            GameMap.cacheD.put(name, sprite.data);
            AniData.loadImages(sprite.data);
         }
      }

   }

   /**
    * Music is released and held keys are cleared, so no key stays pressed when the canvas comes
    * back.
    */
   public final void hideNotify() {
      try {
         this.musicPlayer.release();
      } catch (MediaException ex) {
         ex.printStackTrace();
      }

      KeyFlags.clearAll();
   }

   public final void showNotify() {
      // On return to a running scene with no event and no focused message box, and unless the menu
      // is in mode 30, the menu switches to mode 7 at entry 0 with background action 11.
      if (gameState == 3 && !EventManager.hasRunningEvent() && !EventManager.INSTANCE.messageBox.focus && GameMenu.getMode() != 30) {
         GameMenu.setMode((byte)7);
         this.mainScene.selectedIndex = 0;
         GameMenu.background.setAction(11, 0);
      }

      // Restarts the remembered track with its loop count unless sound was muted at the prompt.
      if (!this.musicPlayer.m_Muted) {
         this.musicPlayer.play(this.musicPlayer.m_CurrentMidi, this.musicPlayer.m_LoopCount);
      }

      KeyFlags.clearAll();
   }

   /**
    * Each pass is one frame: advance keys, run the state's logic, repaint synchronously, then
    * sleep out the rest of 67 ms. Any exception that escapes a frame ends the loop.
    */
   public final void run() {
      try {
         while(this.loopThread == Thread.currentThread()) {
            long frameStart = System.currentTimeMillis();
            // Comes before the state logic so KeyFlags.isPressed sees this frame's keys.
            KeyFlags.advanceFrame();
            GameCanvas self = this;
            switch(gameState) {
            case 1:
               // State 1 only requests the title scene; startLoading moves the loop to state 2.
               startLoading(1);
               break;
            case 2:
               // Entering the main scene from any scene but the title scene runs a screen
               // transition first. Loading from or to the title scene takes the plain fade path
               // below.
               if (targetScene == 2 && currentScene != self.menuScene) {
                  switch(ScreenTransition.step) {
                  case 0:
                     // Step 0 starts the transition and moves to step 1; step 1 waits until it has
                     // finished.
                     ScreenTransition.start(0, true);
                     ScreenTransition.step = 1;
                     break;
                  case 1:
                     if (!ScreenTransition.isRunning()) {
                        if (self.beginFade()) {
                           if (currentScene != null) {
                              currentScene.exit();
                           }

                           self.selectScene(targetScene);
                        }

                        // Checked every frame after the swap. Once the bar reaches 100, the new
                        // scene enters, a transition in the mapped style plays with fadeFrames 1,
                        // and play begins.
                        if (self.endFade()) {
                           currentScene.enter();
                           ScreenTransition.fadeFrames = 1;
                           ScreenTransition.start(ScreenTransition.mapStyle(ScreenTransition.style), false);
                           gameState = 3;
                           ScreenEffects.bannerActive = true;
                        }
                     }
                  }
                  break;
               }

               // Plain path: the first frame of the fade does the swap, and on the first load it
               // also does the one-time setup.
               if (self.beginFade()) {
                  if (!self.setupDone) {
                     self.setupDone = true;

                     try {
                        RecordStore store;
                        // Ensures "record" holds at least three records; new ones are empty.
                        if ((store = RecordStore.openRecordStore("record", true)).getNumRecords() < 3) {
                           store.addRecord(null, 0, 0);
                           store.addRecord(null, 0, 0);
                           store.addRecord(null, 0, 0);
                        }

                        store.closeRecordStore();
                        RecordStore mapStore;
                        // When maprecord has fewer than 100 records, 100 more empty ones are
                        // added, so a new store holds records 1 to 100.
                        if ((mapStore = RecordStore.openRecordStore("maprecord", true)).getNumRecords() < 100) {
                           for(int i = 1; i <= 100; ++i) {
                              mapStore.addRecord(null, 0, 0);
                           }
                        }

                        mapStore.closeRecordStore();
                     } catch (Exception ex) {
                        ex.printStackTrace();
                     }

                     String path = "/engine/systemdata/taozhuang.bin";

                     try {
                        InputStream resourceAsStream;
                        if ((resourceAsStream = self.getClass().getResourceAsStream(path)) == null) {
                           Display.showError(new StringBuffer().append(path).append("文件缺失").toString());
                        }

                        // A single read of up to 2048 bytes; the data must fit, and its first zero
                        // byte marks the end.
                        byte[] buffer = new byte[2048];

                        try {
                           resourceAsStream.read(buffer);
                           resourceAsStream.close();
                           StringBuffer textBuffer = new StringBuffer();
                           // Rows start at 1 because the last line needs no CRLF; "a b \r\nc d "
                           // gives 2 rows.
                           int row = 1;
                           int col = 0;

                           // count CRLF-separated lines
                           for(int pos = 0; pos < buffer.length && buffer[pos] != 0; ++pos) {
                              if (buffer[pos] == 13 && buffer[pos + 1] == 10) {
                                 ++row;
                                 ++pos;
                              }
                           }

                           // Each row holds at most 20 cells.
                           suitTable = new String[row][20];
                           int line = 0;

                           // cells are space-terminated; a leading UTF-8 BOM is skipped
                           for(int pos = 0; pos < buffer.length; ++pos) {
                              // Skipping 2 here plus the loop's own step passes all three BOM
                              // bytes.
                              if (buffer[pos] == -17 && buffer[pos + 1] == -69 && buffer[pos + 2] == -65) {
                                 pos += 2;
                              } else {
                                 if (buffer[pos] == 0) {
                                    break;
                                 }

                                 // CRLF moves to the next row and to column 0; the extra pos step
                                 // passes the LF.
                                 if (buffer[pos] == 13 && buffer[pos + 1] == 10) {
                                    ++line;
                                    col = 0;
                                    ++pos;
                                 } else if (buffer[pos] == 32) {
                                    // A cell is stored only when a space follows it; "a b \r\n"
                                    // fills row 0 with "a" and "b".
                                    suitTable[line][col] = textBuffer.toString();
                                    textBuffer.delete(0, textBuffer.length());
                                    ++col;
                                 } else {
                                    // Each byte becomes one char with no UTF-8 decoding, so only
                                    // single-byte text reads as written.
                                    textBuffer.append((char)buffer[pos]);
                                 }
                              }
                           }
                        } catch (Exception ex) {
                           System.err.println(new StringBuffer("readUTF Error:").append(ex.toString()).toString());
                        } finally {
                           resourceAsStream.close();
                        }
                     } catch (Exception ex) {
                        System.err.println(new StringBuffer("help:").append(ex.toString()).toString());
                     }

                     // Events, tasks, NPC names and NPC info are loaded before the scenes are
                     // built, and EventManager keeps this canvas for later use.
                     EventManager.loadEvents();
                     EventManager.loadTasks();
                     EventManager.loadNpcNames();
                     NpcInfo.loadAll();
                     EventManager.gameCanvas = self;
                     self.mainScene = new GameMenu();
                     self.menuScene = new TitleScreen();
                     self.dataTables.load("/engine/systemdata/property.bin");
                     self.dataTables.loadItems("/engine/systemdata/item.bin");
                     self.dataTables.loadMagic("/engine/systemdata/magic.bin");
                     Display.init();
                  }

                  if (currentScene != null) {
                     currentScene.exit();
                  }

                  self.selectScene(targetScene);
               }

               // Called every frame of state 2 on this path; it returns false until paint has
               // filled the bar, so the scene enters only after the loading screen shows 100%.
               if (self.endFade()) {
                  currentScene.enter();
                  gameState = 3;
               }
               break;
            case 3:
               // Scene logic pauses while an event runs or a message box holds focus, but tick
               // still runs every frame.
               if (!EventManager.hasRunningEvent() && !EventManager.INSTANCE.messageBox.focus) {
                  currentScene.logic();
               }

               currentScene.tick(0L);
               break;
            case 5:
               if (KeyFlags.isPressed(KeyFlags.BIT_5)) {
                  self.musicPlayer.m_Muted = false;
                  gameState = 0;
               } else if (KeyFlags.isPressed(KeyFlags.BIT_6)) {
                  self.musicPlayer.m_Muted = true;
                  gameState = 0;
               }
               break;
            case 7:
               // Already activated, so the purchase screen is skipped.
               if (ShopMenu.purchaseFlags[0] == 1) {
                  gameState = 5;
                  break;
               }

               // A press matching the BIT_5 | BIT_4 mask starts the purchase. Success stores the
               // flag, goes to the sound prompt and drops the activation screen images.
               if (KeyFlags.isPressed(KeyFlags.BIT_5 | KeyFlags.BIT_4)) {
                  self.payDialog = PayDialog.create(GameMidlet.app, self.productIdB, self.productIdA);
                  self.payDialog.show();
                  if (self.payDialog.purchase(self, "激活游戏，同时开启游戏所有关卡", 8, false)) {
                     System.out.println("付费成功");
                     ShopMenu.purchaseFlags[0] = 1;
                     ShopMenu.saveRecord();
                     gameState = 5;
                     TextRenderer.backImage = null;
                     TextRenderer.payImage = null;
                     TextRenderer.confirmImage = null;
                  } else {
                     System.out.println("付费失败");
                  }
               } else if (KeyFlags.isPressed(KeyFlags.BIT_6)) {
                  GameMidlet.quit();
               }
               break;
            default:
               break;
            }

            // serviceRepaints waits until paint returns, so fadeAlpha and scene drawing keep in
            // step with this frame.
            this.repaint();
            this.serviceRepaints();
            // The post-increment happens before the assignment: an old value of 0 to 6 leaves
            // frameCounter one higher, and an old value of 7 resets it to 0, so it cycles 0 to 7.
            frameCounter = frameCounter++ > 6 ? 0 : frameCounter;
            long elapsed;
            // Pads each frame to 67 ms, about 15 frames per second; slow frames are not made up.
            if (67L > (elapsed = System.currentTimeMillis() - frameStart)) {
               Thread.sleep(67L - elapsed);
            }
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Title at y 60 and tip lines from y 80, 12 pixels apart; currentTip must have been set by
    * startLoading.
    */
   private static void drawTips(Graphics graphics, int centerX, int centerY) {
      Display.setTextColors(16761805, -1);
      Display.drawText(graphics, "游戏小提示", centerX, 60, 17);
      Display.setTextColors(6144973, -1);

      for(int i = 0; i < currentTip.length; ++i) {
         Display.drawText(graphics, currentTip[i], centerX, 80 + i * 12, 17);
      }

   }
}
