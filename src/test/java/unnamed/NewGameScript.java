package unnamed;

import com.hf.base.GameMidlet;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** J4 new game and J5 load game, played inside the game. */
public final class NewGameScript {
   private static int savedX;
   private static int savedY;

   private NewGameScript() {
   }

   /** J4: new game over a slot that holds a save (a record too short to load: no load): the prompt, the loading, the start map drawn. */
   public static void newGame() throws Exception {
      RecordStore store = RecordStore.openRecordStore("record", true);
      while (store.getNumRecords() < 3) {
         store.addRecord(null, 0, 0);
      }
      store.setRecord(1, new byte[]{1, 2, 3, 4, 5}, 0, 5);
      store.closeRecordStore();
      Phone.startToTitle(true);
      Phone.check(!GameMidlet.canvas.mainScene.loadSlot(0), "a slot whose record does not parse loaded");
      TitleScript.choose(0);
      Phone.press(Phone.FIRE);
      Phone.check(((Boolean) Phone.get(TitleScreen.class, Phone.scene(), "overwriteConfirm")).booleanValue(), "no overwrite prompt");
      Phone.press(Phone.FIRE);
      Phone.waitForScene(GameMenu.class, 15000);
      Phone.check("1".equals(GameMap.currentMapName), "not the start map: " + GameMap.currentMapName);
      Phone.check(Battle.player.sprite.x == GameMap.spawnX && Battle.player.sprite.y == GameMap.spawnY, "the player is not at the spawn point");
      GameMidlet.canvas.paint(Image.createImage(240, 320).getGraphics());
   }

   /** J5: save at the save point, back to the title; an empty slot does not load, the saved one does. */
   public static void loadGame() {
      while (Battle.player.sprite.y > 200) {
         Phone.press(Phone.UP);
      }
      Phone.press(Phone.FIRE);
      Phone.check(GameMenu.getMode() == 25, "the save point did not open the save page");
      savedX = Battle.player.sprite.x;
      savedY = Battle.player.sprite.y;
      Phone.press(Phone.FIRE);
      for (int i = 0; i < 10 && EventManager.INSTANCE.messageBox.focus; i++) {
         Phone.press(Phone.FIRE);
      }
      Phone.press(Phone.SOFT_LEFT);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.waitForScene(TitleScreen.class, 15000);
      TitleScript.choose(1);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.sleep(500);
      Phone.check(Phone.state() == 3 && Phone.scene() instanceof TitleScreen, "an empty slot loaded");
      Phone.press(Phone.UP);
      Phone.press(Phone.FIRE);
      Phone.waitForScene(GameMenu.class, 15000);
      Phone.check("1".equals(GameMap.currentMapName), "loaded another map: " + GameMap.currentMapName);
      Phone.check(Battle.player.sprite.x == savedX && Battle.player.sprite.y == savedY, "the player is not where the save was made");
   }
}
