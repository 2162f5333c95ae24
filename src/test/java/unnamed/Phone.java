package unnamed;

import com.hf.base.GameMidlet;

import java.lang.reflect.Field;

/** What a player does to the running game: keys and waiting. Used by the scripts inside the game. */
final class Phone {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   private Phone() {
   }

   /** Presses and releases a key as MicroEmulator sends it, leaving the game a few frames. */
   static void press(int keyCode) {
      GameMidlet.canvas.keyPressed(keyCode);
      sleep(150);
      GameMidlet.canvas.keyReleased(keyCode);
      sleep(150);
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   /** GameCanvas's state (7 pay screen, 5 sound prompt, 0 logo, 1/2 loading, 3 a scene). */
   static int state() {
      try {
         Field f = GameCanvas.class.getDeclaredField("gameState");
         f.setAccessible(true);
         return f.getInt(null);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   static void waitForState(int wanted, long ms) {
      for (long end = System.currentTimeMillis() + ms; state() != wanted; sleep(50)) {
         check(System.currentTimeMillis() < end, "state " + wanted + " not reached, still " + state());
      }
   }

   static void check(boolean condition, String message) {
      if (!condition) {
         throw new AssertionError(message);
      }
   }
}
