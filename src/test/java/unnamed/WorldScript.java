/*
 * Plays the world jobs with key presses and private fields read through Phone.get, each script
 * going on from where the one before left the player. text and kind read the shared dialog box,
 * closeDialogs and waitForMap wait the game out, savedSwitch parses the "maprecord" store, kill
 * strikes until an enemy dies, and state turns the saved game into one string so savePoint can
 * compare a save with its load.
 */
package unnamed;

import com.hf.base.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The world's jobs on the start map and the way to the second (J10-J13, J18-J20), played inside
 * the game with the keys, on the world of /tmp/gen/world (map 1: spawn (168, 264), talker at
 * (108, 264), task giver at (252, 264), save point at (168, 186), cut-scene tile (240, 336), door
 * (168, 432); map 2 lands at (480, 144), door back above it).
 */
public final class WorldScript {
   /**
    * Read once, when the class is initialised, so every helper looks at this one box.
    */
   private static final DialogPanel BOX = EventManager.INSTANCE.messageBox;

   private WorldScript() {
   }

   static String text() {
      // new String copies the chars, so text the box writes later does not change the result.
      return new String((char[]) Phone.get(DialogPanel.class, BOX, "textChars"));
   }

   static int kind() {
      // talk expects 3 for the portrait dialog and 9 for the choice; events expects 5 for the
      // emote.
      return ((Byte) Phone.get(DialogPanel.class, BOX, "kind")).intValue();
   }

   /** Presses FIRE until the dialogs and the event end. */
   static void closeDialogs() {
      // At most 20 presses, so a dialog that never closes cannot hang the script; idle then lets
      // the game settle.
      for (int i = 0; i < 20 && (BOX.focus || EventManager.hasRunningEvent()); i++) {
         Phone.press(Phone.FIRE);
      }
      Phone.idle();
   }

   static void waitForMap(String name) {
      // Polls up to 300 × 50 ms = 15 s for state 3, the named map and a GameMenu scene; the check
      // below tests only the map name.
      for (int i = 0; i < 300 && !(Phone.state() == 3 && name.equals(GameMap.currentMapName) && Phone.scene() instanceof GameMenu); i++) {
         Phone.sleep(50);
      }
      Phone.check(name.equals(GameMap.currentMapName), "map " + name + " not loaded: at " + Phone.x() + "," + Phone.y() + " on map " + GameMap.currentMapName);
      Phone.idle();
   }

   /** J10: the arrows walk the player; walls stop it on every side; the camera follows. */
   public static void walk() {
      // Targets beyond the walls (0, 999) let the walls stop the player, and each check reads
      // where it stopped.
      Phone.newGame();
      Phone.walkTo(168, 0);
      Phone.check(Phone.y() == 32 && Battle.player.action == 0, "up: stopped at y " + Phone.y() + " (the wall's edge is 32), action " + Battle.player.action);
      Phone.walkTo(0, 32);
      Phone.check(Phone.x() == 32, "left: stopped at x " + Phone.x() + ", not at the wall (32)");
      Phone.walkTo(999, 32);
      Phone.check(Phone.x() == 344, "right: stopped at x " + Phone.x() + ", not at the wall (344)");
      Phone.walkTo(344, 999);
      Phone.check(Phone.y() == 448, "down: stopped at y " + Phone.y() + ", not at the wall (448)");
      Phone.sleep(600);
      Phone.check(Layer.offsetX == -144 && Layer.offsetY == -160, "the camera did not follow to the corner: " + Layer.offsetX + "," + Layer.offsetY);
   }

   /** J11: the talker's portrait dialog, its choice and the branch on the chosen value. */
   public static void talk() {
      Phone.walkTo(344, 264);
      Phone.walkTo(116, 264);
      // Two rounds, answer 1 then 0: DOWN picks 1 and UP picks 0, and the choice writes answer ×
      // 13 to system value 8, so 13 for 1 and 0 for 0.
      for (int answer = 1; answer >= 0; answer--) {
         Phone.press(Phone.FIRE);
         Phone.check(BOX.focus && kind() == 3 && Phone.get(DialogPanel.class, BOX, "portrait") != null
               && text().startsWith("$c02村长:"), "no portrait dialog with the speaker's name");
         // Two presses step the portrait dialog on to the choice.
         Phone.press(Phone.FIRE);
         Phone.press(Phone.FIRE);
         Phone.check(BOX.focus && kind() == 9, "no choice");
         Phone.press(answer == 1 ? Phone.DOWN : Phone.UP);
         Phone.press(Phone.FIRE);
         Phone.check(EventManager.systemValues[8] == answer * 13, "the choice wrote " + EventManager.systemValues[8]);
         Phone.sleep(200);
         String branch = answer == 1 ? "困难模式" : "祝你好运";
         Phone.check(BOX.focus && text().indexOf(branch) >= 0, "the branch for " + answer + " did not run");
         closeDialogs();
      }
   }

   /** J12: the on-load event ran (music, gifts, skill); the step-on cut scene runs its script. */
   public static void events() {
      // The on-load event has already run: 5 of item 0, skill 1 in magic slot 0 and music 1
      // playing.
      Phone.check(ActionTable.countOf(0) == 5 && Battle.player.magicSlots[0] == 1 && MusicScript.playing(1), "the opening did not run");
      Phone.walkTo(264, 264);
      Phone.walkTo(264, 344);
      final Actor talker = Battle.findSprite(1);
      boolean camera = false, emote = false, moved = false, shake = false, flash = false;
      // Polls every 10 ms for up to 8 s; each flag latches, since the effects are brief, and the
      // loop ends early once all were seen and no event runs.
      for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
            && !(camera && emote && moved && shake && flash && !EventManager.hasRunningEvent()); Phone.sleep(10)) {
         camera |= Layer.offsetX == 0;
         emote |= BOX.focus && kind() == 5;
         moved |= talker.sprite.x != 108;
         shake |= ScreenEffects.shakeTime > 0;
         flash |= ((Boolean) Phone.get(ScreenEffects.class, null, "flashing")).booleanValue();
      }
      Phone.check(camera && emote && moved && shake && flash, "cut scene: camera " + camera + ", emote " + emote + ", route " + moved + ", shake " + shake + ", flash " + flash);
      Phone.check(talker.sprite.x == 108 && MusicScript.playing(2), "the route or the music");
      Phone.sleep(600);
      Phone.check(Layer.offsetX == -144, "the camera did not come back to the player");
   }

   /** An ord of the given code; the last parameter is the table value that loadOrds adds. */
   static Ord ord(int code, int first, int second) {
      // The third parameter, a Short 0, gives the built ord the same parameter layout as a loaded
      // one.
      return new Ord((short) code, new Object[]{new Integer(first), new Integer(second), new Short((short) 0)});
   }

   /** J12: the cut scene's route ord keeps its table value; a script skips an unknown ord, teaches the
    *  player's skills 1..20 one to a slot, then forgets skill 5 and leaves the last slot empty. */
   public static void scriptOrds() throws Exception {
      // Event 11's ord at index 4 is the cut scene's route.
      Ord route = ((Ord[]) Phone.get(Event.class, Event.findByEventId(11), "ords"))[4];
      Phone.check(route.params[1] instanceof ShortPairData && route.params[2] instanceof Short, "the route ord lost its table value");
      // ords[0] has the unknown code 999, [1] forgets -1, [2..21] teach skills 1..20, [22] forgets
      // skill 5, and [23] stays null.
      Ord[] ords = new Ord[24];
      ords[0] = ord(999, 0, 0);
      ords[1] = ord(1021, -100, -1);
      for (int i = 0; i < 20; i++) {
         ords[2 + i] = ord(1020, -100, i + 1);
      }
      ords[22] = ord(1021, -100, 5);
      // Copies kept so the magic slots and active magic can be put back at the end.
      short[] slots = (short[]) Battle.player.magicSlots.clone(), cells = (short[]) GameMenu.activeMagic.clone();
      Event script = new Event();
      // Sets the private ords of a fresh Event by reflection; once it is in activeEvents the
      // manager runs it while the game idles.
      java.lang.reflect.Field field = Event.class.getDeclaredField("ords");
      field.setAccessible(true);
      field.set(script, ords);
      EventManager.activeEvents.addElement(script);
      Phone.idle();
      short[] skills = Battle.player.skillData;
      Phone.check(skills[0] == 1 && skills[1] == 2, "ord 1020 did not teach one skill to a slot: " + skills[0] + "," + skills[1]);
      // Slots 0..19 held skills 1..20; forgetting 5 shifts 6..20 down to slots 4..18 and leaves
      // slot 19 at -1.
      Phone.check(skills[4] == 6 && skills[18] == 20 && skills[19] == -1, "ord 1021 left the last skill twice: " + skills[18] + "," + skills[19]);
      System.arraycopy(slots, 0, Battle.player.magicSlots, 0, slots.length);
      System.arraycopy(cells, 0, GameMenu.activeMagic, 0, cells.length);
   }

   /** The saved switch of event id in a "maprecord" record (Event.save's layout), -1 if none. */
   static int savedSwitch(int map, int id) throws Exception {
      // The record id is the map number; with false the store is not created if it is missing.
      RecordStore store = RecordStore.openRecordStore("maprecord", false);
      byte[] data = store.getRecord(map);
      store.closeRecordStore();
      // A null record becomes 8 zero bytes, two counts of 0, so the result is -1.
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[8] : data));
      // Each of the two parts is an int count and then that many entries of a short event id and a
      // byte value; the first entry for id wins.
      for (int part = 0; part < 2; part++) {
         for (int n = in.readInt(); n > 0; n--) {
            int event = in.readShort();
            int value = in.readByte();
            if (event == id) {
               return value;
            }
         }
      }
      return -1;
   }

   /** J13: the door to map 2 (a tip on its load) and the door back; each map's switches stay in "maprecord". */
   public static void changeMap() throws Exception {
      // Item counts kept to show, after the return, that the opening did not give its gifts again.
      int[] bag = {ActionTable.countOf(0), ActionTable.countOf(2), ActionTable.countOf(6)};
      Phone.walkTo(192, 344);
      // The key is held until the load starts (state 2) and then released, so the door fires and
      // the key is not down on map 2.
      GameMidlet.canvas.keyPressed(Phone.DOWN);
      Phone.waitForState(2, 5000);
      GameMidlet.canvas.keyReleased(Phone.DOWN);
      Phone.check(TitleScript.loadingTip(), "no tip on the map's load");
      waitForMap("2");
      Phone.check(Phone.x() == 480 && Phone.y() == 144, "map 2: not at the door's target");
      // Event 12's switch on map 1 must already be in the store when map 2 has loaded.
      Phone.check(savedSwitch(1, 12) == 0, "map 1's opening switch was not kept in maprecord");
      // The door back lies above the landing point, so the player walks up from there.
      Phone.reach(480, 144);
      Phone.walkTo(480, 0);
      waitForMap("1");
      Phone.check(Phone.x() == 168 && Phone.y() == 264, "map 1: not back at the door's target");
      Phone.check(Event.findByEventId(12).switchA == 0 && ActionTable.countOf(0) == bag[0] && ActionTable.countOf(2) == bag[1]
            && ActionTable.countOf(6) == bag[2], "back on map 1 its switches were lost: the opening ran again");
   }

   /** J18: the giver's kill task, a kill that counts, the reward, the task page. */
   public static void tasks() {
      Phone.walkTo(256, 264);
      Phone.press(Phone.FIRE);
      closeDialogs();
      Task task = Task.findTask(1, 0);
      Actor giver = Battle.findSprite(2);
      // A given task is in state 2, and the giver shows an overlay with action 2.
      Phone.check(task.active && Task.activeTasks.contains(task) && task.state == 2 && giver.overlay != null
            && giver.overlay.getActionId() == 2, "the task was not given");
      Phone.walkTo(192, 264);
      Phone.walkTo(192, 440);
      waitForMap("2");
      kill(Battle.findSprite(101));
      Actor chase = Battle.findSprite(101);
      Phone.sleep(300);
      // One kill sets progress to 1 and takes the task out of the active list.
      Phone.check(chase.dead && task.progress[0] == 1 && !task.active && !Task.activeTasks.contains(task), "the kill did not complete the task");
      Phone.reach(480, 144);
      Phone.walkTo(480, 0);
      waitForMap("1");
      int potions = ActionTable.countOf(6);
      Phone.walkTo(256, 264);
      Phone.press(Phone.FIRE);
      Phone.check(BOX.focus && text().indexOf("奖励") >= 0, "no reward dialog");
      closeDialogs();
      // The reward sets system values 21 to 2 and 0 to 15, gives two of item 6, moves the task to
      // state 4 and removes the giver's overlay.
      Phone.check(EventManager.systemValues[21] == 2 && EventManager.systemValues[0] == 15 && ActionTable.countOf(6) == potions + 2
            && task.state == 4 && Battle.findSprite(2).overlay == null, "no reward");
      // Right soft opens the menu, and three lefts reach the task page (mode 4).
      int[] keys = {Phone.SOFT_RIGHT, Phone.LEFT, Phone.LEFT, Phone.LEFT};
      for (int i = 0; i < keys.length; i++) {
         Phone.press(keys[i]);
      }
      Phone.check(GameMenu.getMode() == 4 && Task.zeroKindTasks.contains(task), "no task page");
      // Paints the task page once offscreen, so its drawing code runs.
      GameMidlet.canvas.paint(Image.createImage(240, 320).getGraphics());
      Phone.press(Phone.SOFT_RIGHT);
      Phone.check(GameMenu.getMode() == 0, "the task page does not close");
   }

   /** Walks up to the enemy and strikes with the combo until it dies. */
   static void kill(Actor enemy) {
      // At most 60 rounds; the player walks only when more than 40 px off on either axis, and
      // stops 24 px below the enemy.
      for (int i = 0; i < 60 && !enemy.dead; i++) {
         if (Math.abs(enemy.sprite.x - Phone.x()) > 40 || Math.abs(enemy.sprite.y - Phone.y()) > 40) {
            Phone.walkTo(enemy.sprite.x, enemy.sprite.y + 24);
         }
         Phone.press(Phone.FIRE);
      }
      Phone.check(enemy.dead, "enemy " + enemy.spriteId + " does not die");
   }

   /** Everything the save record holds, as text. */
   static String state() throws Exception {
      // The map, the position and the MIDI; then each property's values 0 and 2, 219 item counts,
      // 200 system values, 6 magic slots, 5 equipment slots, 9 active magic cells, task 1's
      // fields, the stored switches of event 12 on map 1 and event 21 on map 2, and event 12's own
      // switch.
      StringBuffer s = new StringBuffer(GameMap.currentMapName).append(' ').append(Phone.x()).append(',').append(Phone.y())
            .append(" music ").append(GameMidlet.canvas.musicPlayer.m_CurrentMidi);
      for (int i = 0; i < Battle.player.propertyData.length; i++) {
         s.append(' ').append(Battle.player.propertyData[i][0]).append('/').append(Battle.player.propertyData[i][2]);
      }
      for (int i = 0; i < 219; i++) {
         s.append(' ').append(ActionTable.countOf(i));
      }
      for (int i = 0; i < 200; i++) {
         s.append(' ').append(EventManager.systemValues[i]);
      }
      for (int i = 0; i < 6; i++) {
         s.append(' ').append(Battle.player.magicSlots[i]);
      }
      for (int i = 0; i < 5; i++) {
         s.append(' ').append(Battle.player.equipItems[i]);
      }
      for (int i = 0; i < 9; i++) {
         s.append(' ').append(GameMenu.activeMagic[i]);
      }
      Task task = Task.findTask(1, 0);
      s.append(" task ").append(task.state).append(task.active).append(task.progress == null ? -1 : task.progress[0]).append(Task.activeTasks.size());
      for (int map = 1; map <= 2; map++) {
         s.append(" switch ").append(savedSwitch(map, map == 1 ? 12 : 21));
      }
      return s.append(" own ").append(Event.findByEventId(12).switchA).toString();
   }

   /** J19: the save page of the save point saves the whole state; the title loads it back (J5). */
   public static void savePoint() throws Exception {
      // Property 11 is set to 123 before saving, so a load that restored it wrongly would differ.
      Battle.player.setProperty(false, true, 11, 123);
      Phone.walkTo(168, 264);
      Phone.walkTo(168, 200);
      Phone.press(Phone.FIRE);
      Phone.check(GameMenu.getMode() == 25, "the save point did not open the save page");
      Phone.press(Phone.FIRE);
      Phone.check(GameMenu.getMode() == 0 && BOX.focus && text().indexOf("已保存") >= 0, "not saved");
      closeDialogs();
      String saved = state();
      // Changed after the save, so a load that kept the live state would not match saved.
      Battle.player.addItem(2, 4, true);
      EventManager.systemValues[5] = 77;
      Phone.walkTo(168, 264);
      // Left soft and then DOWN three times with FIRE leave to the title, where option 1 and FIRE
      // load the save.
      Phone.press(Phone.SOFT_LEFT);
      int[] keys = {Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE};
      for (int i = 0; i < keys.length; i++) {
         Phone.press(keys[i]);
      }
      Phone.waitForScene(TitleScreen.class, 15000);
      TitleScript.choose(1);
      Phone.press(Phone.FIRE);
      waitForMap("1");
      String loaded = state();
      Phone.check(loaded.equals(saved), "the load differs from the save:\n" + saved + "\n" + loaded);
   }

   /** J20: MicroEmulator's minimize and restore (pauseApp, startApp): music off, then the system menu and the music. */
   public static void pause() throws Exception {
      final MidiPlayer music = GameMidlet.canvas.musicPlayer;
      Phone.check(GameMenu.getMode() == 0 && MusicScript.playing(1), "not on the map with music");
      // getDeclaredMethod with setAccessible reaches the MIDlet's protected lifecycle methods.
      java.lang.reflect.Method pauseApp = GameMidlet.class.getDeclaredMethod("pauseApp");
      java.lang.reflect.Method startApp = GameMidlet.class.getDeclaredMethod("startApp");
      pauseApp.setAccessible(true);
      startApp.setAccessible(true);
      pauseApp.invoke(GameMidlet.app);
      // Pausing must drop the player (m_Player null).
      Phone.check(Phone.get(MidiPlayer.class, music, "m_Player") == null, "paused: the music plays on");
      startApp.invoke(GameMidlet.app);
      // Within 1 s of startApp, the system menu (mode 7) must show with music 1 playing.
      Phone.await(new Phone.Until() {
         boolean met() {
            return GameMenu.getMode() == 7 && MusicScript.playing(1);
         }
      }, 1000, "resumed: no system menu or no music");
      // A second more shows the music keeps playing after the resume.
      Phone.sleep(1000);
      Phone.check(MusicScript.playing(1), "the music stops after the resume");
      Phone.press(Phone.SOFT_RIGHT);
      Phone.check(GameMenu.getMode() == 0 && MusicScript.playing(1), "the system menu does not close to the music");
   }
}
