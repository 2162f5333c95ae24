package unnamed;

import org.junit.Test;

/** Rules the menu pages rest on (besides those the job tests check: level, gold, forge rate, skill slots). */
public class MenuRulesTest {
   @Test
   public void spareWeaponSaleAndShopPaging() throws Throwable {
      GameSession.play("MenuScript", "rules");
   }
}
