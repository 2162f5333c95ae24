package unnamed;

import org.junit.Test;

/** J33: music through MicroEmulator's MIDI player. */
public class MusicTest {
   @Test
   public void titleAndMapTracksPlay() throws Throwable {
      GameSession.play("MusicScript", "titleAndMapMusic");
   }
}
