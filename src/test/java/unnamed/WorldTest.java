package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world's jobs on the maps, in one game: walk, talk, events, doors, tasks, save, pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
   @Test
   public void j10_walk() throws Throwable {
      GameSession.play("WorldScript", "walk");
   }

   @Test
   public void j11_talk() throws Throwable {
      GameSession.play("WorldScript", "talk");
   }

   @Test
   public void j12_events() throws Throwable {
      GameSession.play("WorldScript", "events");
   }

   /**
    * Shares the j12 prefix with j12_events, and name order still runs this one second because
    * events sorts before scriptOrds.
    */
   @Test
   public void j12_scriptOrds() throws Throwable {
      GameSession.play("WorldScript", "scriptOrds");
   }

   @Test
   public void j13_changeMap() throws Throwable {
      GameSession.play("WorldScript", "changeMap");
   }

   @Test
   public void j18_tasks() throws Throwable {
      GameSession.play("WorldScript", "tasks");
   }

   @Test
   public void j19_savePoint() throws Throwable {
      GameSession.play("WorldScript", "savePoint");
   }

   @Test
   public void j20_pause() throws Throwable {
      GameSession.play("WorldScript", "pause");
   }
}
