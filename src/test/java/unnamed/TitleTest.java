/*
 * Runs the start-up and title jobs as JUnit tests, each passing a TitleScript method name to
 * GameSession.play, which runs it inside the game. NAME_ASCENDING runs them as j3, j6, j7, j8, j9,
 * so start-up reaches the title before the title's options are tried, and exit comes last.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up to the title, and the title's help, about, sound and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
   @Test
   public void j3_soundPromptLogoLoadingTipTitle() throws Throwable {
      GameSession.play("TitleScript", "startUp");
   }

   @Test
   public void j6_helpScrollsAndCloses() throws Throwable {
      GameSession.play("TitleScript", "help");
   }

   @Test
   public void j7_aboutScrollsAndCloses() throws Throwable {
      GameSession.play("TitleScript", "about");
   }

   @Test
   public void j8_soundOffStopsAndOnResumesTheMusic() throws Throwable {
      GameSession.play("TitleScript", "soundSettings");
   }

   @Test
   public void j9_exitEndsTheGame() throws Throwable {
      GameSession.play("TitleScript", "exit");
      // After the exit script, GameSession.gameRuns must report false.
      assertFalse("the game still runs after exit", GameSession.gameRuns());
   }
}
