package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J23 the bag and J24 the shops (buying with gold, refused without). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuBagTest {
   @Test
   public void j23_sellAndStarSand() throws Throwable {
      GameSession.play("MenuScript", "bag");
   }

   @Test
   public void j24_shopAndNpcShop() throws Throwable {
      GameSession.play("MenuScript", "shop");
   }
}
