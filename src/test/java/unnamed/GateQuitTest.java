package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The activation gate's way out: a fresh game, still on the pay screen, quits on right soft. */
public class GateQuitTest {
   @Test
   public void rightSoftOnThePayScreenEndsTheGame() throws Throwable {
      GameSession.play("GateScript", "rightSoftQuits");
      assertFalse("the game still runs after right soft on the pay screen", GameSession.gameRuns());
   }
}
