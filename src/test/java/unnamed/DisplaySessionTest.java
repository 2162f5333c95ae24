/*
 * Runs each Display check from DisplayScript inside the emulated game through GameSession.play,
 * which starts the phone once per JVM and rethrows a script's own failure so that the test fails
 * with it.
 */
package unnamed;

import org.junit.Test;

/** Display's rules played inside the game (record store, animations). */
public class DisplaySessionTest {
   @Test
   public void slotNamesFollowTheRecordStore() throws Throwable {
      // The script method is looked up by name, so renaming a DisplayScript method without
      // changing this string makes the test fail with NoSuchMethodException.
      GameSession.play("DisplayScript", "slotNamesFollowTheRecordStore");
   }

   @Test
   public void animationBoxesFollowTheirPlayers() throws Throwable {
      GameSession.play("DisplayScript", "boxesFollowTheirPlayers");
   }

   @Test
   public void choiceOfOneOption() throws Throwable {
      GameSession.play("DisplayScript", "choiceOfOneOption");
   }

   @Test
   public void narrowTextTakesAGlyphALine() throws Throwable {
      GameSession.play("DisplayScript", "narrowTextTakesAGlyphALine");
   }

   @Test
   public void revealEndsOnALineBreak() throws Throwable {
      GameSession.play("DisplayScript", "revealEndsOnALineBreak");
   }

   @Test
   public void whiteTransitionEnds() throws Throwable {
      GameSession.play("DisplayScript", "whiteTransitionEnds");
   }

   @Test
   public void curtainLeavesTheMiddleClear() throws Throwable {
      GameSession.play("DisplayScript", "curtainLeavesTheMiddleClear");
   }
}
