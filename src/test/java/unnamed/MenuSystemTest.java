package unnamed;

import org.junit.Test;

/** J21: the system menu (sound, help, back to the title). */
public class MenuSystemTest {
   @Test
   public void j21_soundHelpAndBackToTheTitle() throws Throwable {
      GameSession.play("MenuScript", "system");
   }
}
