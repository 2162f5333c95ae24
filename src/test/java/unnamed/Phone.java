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

   /** A condition on the running game, polled by await. */
   abstract static class Until {
      abstract boolean met();
   }

   static void await(Until until, long ms, String message) {
      for (long end = System.currentTimeMillis() + ms; !until.met(); sleep(15)) {
         check(System.currentTimeMillis() < end, message);
      }
   }

   /** From the start (or the title) a new game in slot 1: the start map, the opening event done. */
   static void newGame() {
      if (state() != 3) {
         startToTitle(true);
      }
      TitleScript.choose(0);
      press(FIRE);
      if (scene() instanceof TitleScreen && ((Boolean) get(TitleScreen.class, scene(), "overwriteConfirm")).booleanValue()) {
         press(FIRE);
      }
      waitForScene(GameMenu.class, 15000);
      idle();
   }

   /** Waits until no event runs and no dialog is open. */
   static void idle() {
      await(new Until() {
         boolean met() {
            return !EventManager.hasRunningEvent() && !EventManager.INSTANCE.messageBox.focus;
         }
      }, 5000, "an event does not end");
   }

   static int x() {
      return Battle.player.sprite.x;
   }

   static int y() {
      return Battle.player.sprite.y;
   }

   /** Walks the player with the arrows: across to x, then along to y (within a step), or to a wall. */
   static void walkTo(int x, int y) {
      walk(x, true);
      walk(y, false);
   }

   /** walkTo, again while something (a hit, a revive) holds the player up on the way. */
   static void reach(int x, int y) {
      for (int i = 0; i < 20 && (Math.abs(x() - x) >= 8 || Math.abs(y() - y) >= 8); i++) {
         walkTo(x, y);
      }
      check(Math.abs(x() - x) < 8 && Math.abs(y() - y) < 8, "cannot reach " + x + "," + y);
   }

   private static void walk(int to, boolean across) {
      int from = across ? x() : y();
      if (Math.abs(to - from) < 8) {
         return;
      }
      int key = across ? (to > from ? RIGHT : LEFT) : (to > from ? DOWN : UP);
      GameMidlet.canvas.keyPressed(key);
      long still = System.currentTimeMillis();
      for (int last = from, at = from; Math.abs(to - at) >= 8 && System.currentTimeMillis() - still < 500; sleep(5)) {
         at = across ? x() : y();
         if (at != last) {
            last = at;
            still = System.currentTimeMillis();
         }
      }
      GameMidlet.canvas.keyReleased(key);
      sleep(150);
   }
}
