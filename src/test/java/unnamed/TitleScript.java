package unnamed;

import com.hf.base.GameMidlet;

import javax.microedition.lcdui.Image;

/** J3 and the title's own jobs (J6-J9), played inside the game. */
public final class TitleScript {
   private TitleScript() {
   }

   /** J3: sound prompt, logo, the loading bar (no tip: only a map's load shows one), the title. */
   public static void startUp() {
      Phone.waitForState(7, 10000);
      PayDialog.answersPaid = true;
      Phone.press(Phone.FIRE);
      Phone.waitForState(5, 3000);
      Phone.press(Phone.SOFT_LEFT);
      Phone.check(!GameMidlet.canvas.musicPlayer.m_Muted, "\"yes\" to sound left it muted");
      Phone.waitForState(0, 1000);
      Phone.check(!loadingTip(), "a tip on the start-up load");
      Phone.waitForScene(TitleScreen.class, 10000);
   }

   /** Waits for the next load's bar, then whether a tip is drawn on it (rows 60-99 not all black). */
   static boolean loadingTip() {
      Phone.waitForState(2, 3000);
      while (Phone.state() == 2 && !((Boolean) Phone.get(GameCanvas.class, GameMidlet.canvas, "fading")).booleanValue()) {
         Phone.sleep(20);
      }
      Image shot = Image.createImage(240, 320);
      GameMidlet.canvas.paint(shot.getGraphics());
      int[] rows = new int[240 * 40];
      shot.getRGB(rows, 0, 240, 0, 60, 240, 40);
      boolean tip = false;
      for (int i = 0; i < rows.length; i++) {
         tip |= (rows[i] & 0xFFFFFF) != 0;
      }
      Phone.check(Phone.state() == 2 && (rows[0] & 0xFFFFFF) == 0, "no loading bar");
      return tip;
   }

   /** Moves the title's cursor to option n (0 new game ... 5 exit) with the arrows and picks it. */
   static void choose(int n) {
      for (int i = 0; i < 6 && ((Byte) Phone.get(TitleScreen.class, null, "option")).byteValue() != n; i++) {
         Phone.press(Phone.RIGHT);
      }
      Phone.check(((Byte) Phone.get(TitleScreen.class, null, "option")).byteValue() == n, "the arrows do not reach option " + n);
      Phone.press(Phone.FIRE);
   }

   private static HelpScreen dialog() {
      return (HelpScreen) Phone.get(TitleScreen.class, Phone.scene(), "dialog");
   }

   /** J6 (option 2, help) and J7 (option 3, about): the text, scrolled, closed. */
   static void textDialog(int option, String text) {
      choose(option);
      HelpScreen d = dialog();
      Phone.check(d != null, "no dialog");
      String shown = d.textLayout.text;
      Phone.check(shown != null && shown.equals(Phone.get(HelpScreen.class, d, text)), "the dialog does not show the " + text);
      Phone.check(d.textLayout.lineCount > d.textLayout.visibleLines, "nothing to scroll");
      Phone.hold(Phone.DOWN, 500);
      Phone.check(d.textLayout.scrollIndex > 0, "down did not scroll");
      Phone.hold(Phone.UP, 1500);
      Phone.check(d.textLayout.scrollIndex == 0, "up did not scroll back");
      Phone.press(Phone.SOFT_RIGHT);
      Phone.check(dialog() == null, "right soft did not close the dialog");
   }

   public static void help() {
      textDialog(2, "helpText");
   }

   public static void about() {
      textDialog(3, "aboutText");
   }

   /** J8: sound settings: off stops the title music, on plays it again. */
   public static void soundSettings() {
      MidiPlayer music = GameMidlet.canvas.musicPlayer;
      Phone.check(MusicScript.playing(0), "no title music to begin with");
      choose(4);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.check(music.m_Muted && Phone.get(MidiPlayer.class, music, "m_Player") == null, "off did not stop the music");
      choose(4);
      Phone.press(Phone.SOFT_LEFT);
      Phone.sleep(300);
      Phone.check(!music.m_Muted && MusicScript.playing(0), "on did not play the title music again");
   }

   /** J9: exit, picked on the title (the test then asks the emulator what runs). */
   public static void exit() {
      Phone.check(Phone.scene() instanceof TitleScreen, "not on the title");
      choose(5);
      Phone.sleep(1000);
   }
}
