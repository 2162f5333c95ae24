package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J29 the world map, J30 the drop viewer, J31 the paid shop and gifts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuMapTest {
   @Test
   public void j29_worldMap() throws Throwable {
      GameSession.play("MenuScript", "worldMap");
   }

   @Test
   public void j30_dropViewer() throws Throwable {
      GameSession.play("MenuScript", "drops");
   }

   @Test
   public void j31_paidShopRefusesAndGiftsStayLocked() throws Throwable {
      GameSession.play("MenuScript", "paidShop");
   }
}
