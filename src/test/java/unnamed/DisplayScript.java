package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Display's rules that need the phone: save-slot names and animation box tests; the game's text,
 * dialog and screen-effect classes drawing to an image while the game waits at the pay screen.
 */
public final class DisplayScript {
   private DisplayScript() {
   }

   public static void slotNamesFollowTheRecordStore() throws Exception {
      RecordStore store = RecordStore.openRecordStore("record", true);
      while (store.getNumRecords() < 3) {
         store.addRecord(null, 0, 0);
      }
      store.setRecord(2, new byte[]{1, 2, 3, 4, 5}, 0, 5);
      store.setRecord(3, new byte[]{1, 2, 3, 4}, 0, 4);
      store.closeRecordStore();
      Display.init();
      Phone.check("无存档".equals(Display.saveNames[0]), "an empty record named a save: " + Display.saveNames[0]);
      Phone.check(!"无存档".equals(Display.saveNames[1]), "a saved slot shows as empty");
      Phone.check("无存档".equals(Display.saveNames[2]), "a 4-byte record named a save");
   }

   public static void boxesFollowTheirPlayers() {
      AniPlayer a = AniPlayer.create("npc-cat.ani", (byte) 0);
      AniPlayer b = AniPlayer.create("npc-cat.ani", (byte) 0);
      a.x = 100;
      a.y = 100;
      b.x = 110;
      b.y = 104;
      Phone.check(Display.hitTest(a, 0, true, b, 0, true), "touching collision boxes missed");
      b.x = 130;
      Phone.check(!Display.hitTest(a, 0, true, b, 0, true), "boxes 30 px apart hit");
   }

   /** J11: a choice of one option keeps its label and value; a longer last question row widens the box. */
   public static void choiceOfOneOption() {
      DialogPanel box = new DialogPanel();
      box.setDialog("甲$n乙丙", (byte) 9, (byte) -1, (byte) 0, 0, (byte) 0, "好", "7");
      String[] labels = (String[]) Phone.get(DialogPanel.class, box, "optionTexts");
      int[] values = (int[]) Phone.get(DialogPanel.class, box, "optionValues");
      Phone.check("好".equals(labels[0]) && values[0] == 7, "the one option reads " + labels[0] + "=" + values[0]);
      Phone.check(box.width == 34, "two rows, the last two glyphs wide, give a box " + box.width + " px wide");
   }

   /** J6/J7: text laid out in a box narrower than one glyph puts each glyph on a line of its own. */
   public static void narrowTextTakesAGlyphALine() {
      TextLayout t = new TextLayout(null);
      t.setText("主角", 0, 0, 10, 100, 1, 0, 6, false);
      Phone.check(t.lineCount == 2 && t.lineBounds[1] == 1 && t.lineBounds[3] == 2, "lines: " + t.lineCount);
   }

   /** J11: the revealing text scrolls to its end when it ends with a line break. */
   public static void revealEndsOnALineBreak() {
      Graphics g = Image.createImage(240, 320).getGraphics();
      TextRenderer.resetScroll();
      TextRenderer.charIndex = 0;
      for (int i = 0; i < 4; i++) {
         TextRenderer.drawScrolling(g, "甲$n".toCharArray(), 0, 0, 16);
      }
      Phone.check(TextRenderer.charIndex == 3, "stopped at " + TextRenderer.charIndex);
      TextRenderer.resetScroll();
      TextRenderer.charIndex = 0;
   }

   /** J12 (ord 701): a white-fill transition ends once drawn, as the others do. */
   public static void whiteTransitionEnds() {
      Graphics g = Image.createImage(240, 320).getGraphics();
      ScreenTransition.start(-1, false);
      ScreenTransition.render(g);
      ScreenTransition.render(g);
      Phone.check(!ScreenTransition.isRunning(), "the white fill still runs");
      ScreenTransition.style = 0;
   }

   /** J12 (ord 513): the cut-scene curtain put straight into place leaves the middle of the screen clear. */
   public static void curtainLeavesTheMiddleClear() {
      Image shot = Image.createImage(240, 320);
      Graphics g = shot.getGraphics();
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, 240, 320);
      ScreenEffects.loadCurtain();
      DialogPanel.showOverlay = true;
      ScreenEffects.curtainStarted = false;
      ScreenEffects.updateCurtain();
      ScreenEffects.drawCurtain(g);
      DialogPanel.showOverlay = false;
      ScreenEffects.releaseCurtain();
      int[] middle = new int[100 * 200];
      shot.getRGB(middle, 0, 100, 70, 60, 100, 200);
      for (int i = 0; i < middle.length; i++) {
         Phone.check((middle[i] & 0xFFFFFF) == 0xFFFFFF, "the curtain covers " + (70 + i % 100) + "," + (60 + i / 100));
      }
   }
}
