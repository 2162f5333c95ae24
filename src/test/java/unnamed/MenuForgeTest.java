package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J25 the forge (the rate decides) and J26 the inlay. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuForgeTest {
   @Test
   public void j25_forgeSucceedsAndFailsByRate() throws Throwable {
      GameSession.play("MenuScript", "forge");
   }

   @Test
   public void j26_inlayAStone() throws Throwable {
      GameSession.play("MenuScript", "inlay");
   }
}
