package unnamed;

import javax.microedition.rms.RecordStore;

/** Display's rules that need the phone: save-slot names and animation box tests. */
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
      a.mark = 100;
      a.anchor = 100;
      b.mark = 110;
      b.anchor = 104;
      Phone.check(Display.hitTest(a, 0, true, b, 0, true), "touching collision boxes missed");
      b.mark = 130;
      Phone.check(!Display.hitTest(a, 0, true, b, 0, true), "boxes 30 px apart hit");
   }
}
