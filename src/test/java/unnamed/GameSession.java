package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Starts the game the way the phone does: GameMidlet in MicroEmulator (headless, record stores in
 * memory), once per JVM. Scripts (classes of this package under src/test) run inside the MIDlet's
 * class loader, so they reach the game's classes and resources as the game itself does.
 */
public final class GameSession {
   private static ClassLoader loader;

   private GameSession() {
   }

   private static synchronized ClassLoader start() throws Exception {
      if (loader == null) {
         Thread phone = new Thread(new Runnable() {
            public void run() {
               Headless.main(new String[]{"--rms", "memory", "com.hf.base.GameMidlet"});
            }
         });
         phone.setDaemon(true);
         phone.start();
         for (int i = 0; i < 300 && loader == null; i++) {
            Thread.sleep(100);
            ClassLoader cl = MIDletResourceLoader.classLoader;
            if (cl != null && cl.loadClass("com.hf.base.GameMidlet").getField("canvas").get(null) != null) {
               loader = cl;
            }
         }
         if (loader == null) {
            throw new AssertionError("GameMidlet did not start");
         }
      }
      return loader;
   }

   /** Whether the emulator's current MIDlet is still the game (the launcher follows an exit). */
   public static boolean gameRuns() {
      MIDlet current = MIDletBridge.getCurrentMIDlet();
      return current != null && current.getClass().getName().equals("com.hf.base.GameMidlet");
   }

   /** Runs the static method of a script class inside the game; its failures fail the test. */
   public static void play(String script, String method) throws Throwable {
      Method m = start().loadClass("unnamed." + script).getMethod(method);
      try {
         m.invoke(null);
      } catch (InvocationTargetException e) {
         throw e.getCause();
      }
   }
}
