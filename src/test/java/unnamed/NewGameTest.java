package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game from the title, then a save loaded back from the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
   @Test
   public void j4_newGameReachesTheStartMap() throws Throwable {
      GameSession.play("NewGameScript", "newGame");
   }

   @Test
   public void j5_loadGameBringsTheSaveBack() throws Throwable {
      GameSession.play("NewGameScript", "loadGame");
   }
}
