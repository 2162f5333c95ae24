package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J22 equipment and J32 the cheat codes typed on the equipment page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuEquipTest {
   @Test
   public void j22_equipWithTheLevelCheckAndUnequip() throws Throwable {
      GameSession.play("MenuScript", "equip");
   }

   @Test
   public void j32_cheatCodes() throws Throwable {
      GameSession.play("MenuScript", "cheats");
   }
}
