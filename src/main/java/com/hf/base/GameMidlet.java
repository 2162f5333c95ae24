package com.hf.base;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet the phone (MicroEmulator here) starts. It builds the game canvas once, shows it and
 * starts its loop.
 */
public class GameMidlet extends MIDlet {
   /** Set before the loop starts: GameScreen.game copies it once. */
   public static GameCanvas canvas;
   public static GameMidlet app;
   public static GameMidlet instance;

   public GameMidlet() {
      app = this;
      instance = this;
   }

   protected void startApp() {
      if (canvas == null) {
         canvas = new GameCanvas();
      }
      // Also on a resume: showing the canvas again hides and shows it (hideNotify, showNotify),
      // which stops the music and pauses the game into its system menu.
      javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
      canvas.startLoop();
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public static void quit() {
      exitGame();
   }

   public static void exitGame() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }
}
