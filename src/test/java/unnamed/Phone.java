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

   /** Holds a key down for ms, as a player does to scroll or walk. */
   static void hold(int keyCode, long ms) {
      GameMidlet.canvas.keyPressed(keyCode);
      sleep(ms);
      GameMidlet.canvas.keyReleased(keyCode);
      sleep(150);
   }

   /** A field of the game, private or not (target null for a static one). */
   static Object get(Class type, Object target, String name) {
      try {
         Field f = type.getDeclaredField(name);
         f.setAccessible(true);
         return f.get(target);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   /** GameCanvas's state (7 pay screen, 5 sound prompt, 0 logo, 1/2 loading, 3 a scene). */
   static int state() {
      return ((Integer) get(GameCanvas.class, null, "gameState")).intValue();
   }

   /** The scene state 3 shows: a TitleScreen or the GameMenu (the map). */
   static Object scene() {
      return get(GameCanvas.class, null, "currentScene");
   }

   static void waitForScene(Class type, long ms) {
      for (long end = System.currentTimeMillis() + ms; state() != 3 || !type.isInstance(scene()); sleep(50)) {
         check(System.currentTimeMillis() < end, type.getName() + " not shown, state " + state());
      }
   }

   /** From the pay screen to the title: a paid copy (set from test code), sound on or off. */
   static void startToTitle(boolean sound) {
      waitForState(7, 10000);
      PayDialog.answersPaid = true;
      press(FIRE);
      waitForState(5, 3000);
      press(sound ? SOFT_LEFT : SOFT_RIGHT);
      waitForScene(TitleScreen.class, 15000);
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
