package unnamed;

import org.junit.Test;

/** J12: screen effects that events start on the map. */
public class EffectsTest {
   @Test
   public void resetEndsABlur() throws Throwable {
      GameSession.play("EffectsScript", "resetEndsABlur");
   }
}
