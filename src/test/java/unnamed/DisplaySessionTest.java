package unnamed;

import org.junit.Test;

/** Display's rules played inside the game (record store, animations). */
public class DisplaySessionTest {
   @Test
   public void slotNamesFollowTheRecordStore() throws Throwable {
      GameSession.play("DisplayScript", "slotNamesFollowTheRecordStore");
   }

   @Test
   public void animationBoxesFollowTheirPlayers() throws Throwable {
      GameSession.play("DisplayScript", "boxesFollowTheirPlayers");
   }
}
