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
         javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
         canvas.startLoop();
      } else {
         // A resume (MicroEmulator's restore after a minimize): the canvas is shown again, so its
         // showNotify opens the system menu and plays the stored track.
         canvas.showNotify();
      }
   }

   /** MicroEmulator's minimize: the canvas is hidden, so its hideNotify releases the music and clears the keys. */
   protected void pauseApp() {
      canvas.hideNotify();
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
