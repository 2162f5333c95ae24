package unnamed;

import com.hf.base.GameMidlet;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

/** J33: the title's and the map's MIDI tracks play through MicroEmulator's player. */
public final class MusicScript {
   private MusicScript() {
   }

   /** Whether track id is playing: the game's player started and the emulator's sequencer running. */
   static boolean playing(int id) {
      MidiPlayer music = GameMidlet.canvas.musicPlayer;
      Player p = (Player) Phone.get(MidiPlayer.class, music, "m_Player");
      if (p == null || p.getState() != Player.STARTED || music.m_CurrentMidi != id) {
         return false;
      }
      Sequencer s = (Sequencer) Phone.get(p.getClass(), p, "sequencer");
      return s != null && s.isRunning();
   }

   public static void titleAndMapMusic() {
      Phone.startToTitle(true);
      Phone.check(playing(0), "the title music (0.mid) does not play");
      TitleScript.choose(0);
      Phone.press(Phone.FIRE);
      Phone.waitForScene(GameMenu.class, 15000);
      Phone.sleep(500);
      Phone.check(playing(1), "the map's music (1.mid) does not play");
   }
}
