/*
 * Runs WorldFightScript's map-2 fights through GameSession.play in name order j14 to j17. Only
 * fight starts a new game; defeat finds the ChaseAi (sprite 101) on the map fight left, and death
 * ends on the title.
 */
package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The fights of map 2, in one game: fight, defeat and reward, skills, death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldFightTest {
   @Test
   public void j14_fight() throws Throwable {
      GameSession.play("WorldFightScript", "fight");
   }

   @Test
   public void j15_defeat() throws Throwable {
      GameSession.play("WorldFightScript", "defeat");
   }

   @Test
   public void j16_skills() throws Throwable {
      GameSession.play("WorldFightScript", "skills");
   }

   @Test
   public void j17_death() throws Throwable {
      GameSession.play("WorldFightScript", "death");
   }
}
