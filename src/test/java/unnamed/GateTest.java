package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The activation gate: only a paid answer passes it, and it is remembered. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GateTest {
   @Test
   public void a_unpaidAnswerKeepsThePayScreen() throws Throwable {
      GameSession.play("GateScript", "unpaidStays");
   }

   @Test
   public void b_paidAnswerGoesToTheSoundPromptAndIsSaved() throws Throwable {
      GameSession.play("GateScript", "paidGoesOnAndIsRemembered");
   }
}
