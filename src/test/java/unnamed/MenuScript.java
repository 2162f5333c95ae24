package unnamed;

import com.hf.base.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The in-game menu's jobs (J21-J32), played inside the game: each starts a new game, puts what the
 * job needs in the bag (the game's own Actor.addItem) and then works the pages with the keys.
 */
public final class MenuScript {
   static final int STAR = 42;

   private MenuScript() {
   }

   // ----------------------------------------------------------------- helpers

   static GameMenu menu() {
      return (GameMenu) Phone.scene();
   }

   static int mode() {
      return GameMenu.getMode();
   }

   /** A number field of the menu (cursors, phases). */
   static int field(String name) {
      return ((Number) Phone.get(GameMenu.class, menu(), name)).intValue();
   }

   static Vector list() {
      return (Vector) Phone.get(GameMenu.class, menu(), "itemList");
   }

   static int gold() {
      return Battle.player.getProperty(11, false);
   }

   static int count(int item) {
      return ActionTable.countOf(item);
   }

   static void give(int item, int n) {
      Battle.player.addItem(item, n, true);
   }

   static void keys(int... codes) {
      for (int i = 0; i < codes.length; i++) {
         Phone.press(codes[i]);
      }
   }

   /** Presses the digit keys of a code ("121311"). */
   static void type(String digits) {
      for (int i = 0; i < digits.length(); i++) {
         Phone.press(digits.charAt(i));
      }
   }

   static void expectMode(int wanted) {
      Phone.check(mode() == wanted, "page " + mode() + " instead of page " + wanted);
   }

   /** Closes the dialogs that run; answers the text of the first one (null: none opened). */
   static String message() {
      for (int i = 0; i < 10 && !EventManager.hasRunningEvent() && !EventManager.INSTANCE.messageBox.focus; i++) {
         Phone.sleep(50);
      }
      String text = null;
      for (int i = 0; i < 20 && (EventManager.hasRunningEvent() || EventManager.INSTANCE.messageBox.focus); i++) {
         if (text == null && EventManager.INSTANCE.messageBox.focus) {
            text = new String((char[]) Phone.get(DialogPanel.class, EventManager.INSTANCE.messageBox, "textChars"));
         }
         Phone.press(Phone.FIRE);
      }
      return text;
   }

   /** The shared message id (event.GG) shows, and is closed. */
   static void expectMessage(int id) {
      Ord[] ords = (Ord[]) Phone.get(Event.class, Event.findByEventId(id), "ords");
      String seen = message();
      Phone.check(ords[0].getString(0).equals(seen), "\"" + seen + "\" instead of message " + id);
   }

   /** Draws a frame the way the phone does (a page that throws while drawing fails here). */
   static void paint() {
      GameMidlet.canvas.paint(Image.createImage(240, 320).getGraphics());
   }

   /** Back to the map: the back key until page 0. */
   static void toMap() {
      for (int i = 0; i < 10 && mode() != 0; i++) {
         message();
         Phone.press(Phone.SOFT_RIGHT);
      }
      expectMode(0);
   }

   /**
    * A new game, its opening dialogs closed: from the pay screen, or from a game (the system
    * menu's last option back to the title), or from the title.
    */
   static void newGame(boolean sound) {
      if (Phone.state() == 3 && Phone.scene() instanceof GameMenu) {
         toMap();
         Phone.press(Phone.SOFT_LEFT);
         keys(Phone.UP, Phone.FIRE);
         Phone.waitForScene(TitleScreen.class, 15000);
      } else if (Phone.state() != 3) {
         Phone.startToTitle(sound);
      }
      TitleScript.choose(0);
      Phone.press(Phone.FIRE);
      Phone.waitForScene(GameMenu.class, 15000);
      Phone.sleep(300);
      message();
      expectMode(0);
   }

   /** On a grid page: moves the cursor (field) left or right to the cell of item in the list. */
   static void pick(int item, String cursor) {
      int at = list().indexOf(new Integer(item));
      Phone.check(at >= 0, "item " + item + " is not listed");
      for (int i = 0; i < 30 && field(cursor) != at; i++) {
         Phone.press(field(cursor) < at ? Phone.RIGHT : Phone.LEFT);
      }
      Phone.check(field(cursor) == at, "the cursor does not reach item " + item);
   }

   /** Tab ring from the map: soft right opens the equipment page, then right n times. */
   static void tab(int rights) {
      Phone.press(Phone.SOFT_RIGHT);
      for (int i = 0; i < rights; i++) {
         Phone.press(Phone.RIGHT);
      }
   }

   // ----------------------------------------------------------------- J21 system menu

   public static void system() {
      newGame(true);
      give(0, 3);
      Phone.press(Phone.SOFT_LEFT);
      expectMode(7);
      keys(Phone.DOWN, Phone.FIRE);
      expectMode(6);
      Phone.press(Phone.SOFT_RIGHT);
      expectMode(7);
      Phone.check(GameMidlet.canvas.musicPlayer.m_Muted && !MusicScript.playing(1), "\"off\" left the music on");
      Phone.press(Phone.FIRE);
      Phone.press(Phone.SOFT_LEFT);
      Phone.sleep(300);
      Phone.check(!GameMidlet.canvas.musicPlayer.m_Muted && MusicScript.playing(1), "\"on\" did not bring the music back");
      keys(Phone.DOWN, Phone.FIRE);
      expectMode(19);
      paint();
      Phone.press(Phone.SOFT_RIGHT);
      expectMode(7);
      keys(Phone.DOWN, Phone.FIRE);
      Phone.waitForScene(TitleScreen.class, 15000);
      Phone.check(Battle.player == null && count(0) == 0 && mode() == 0 && !GameMenu.resetOnExit, "back to the title did not reset the game");
   }

   // ----------------------------------------------------------------- J22 equipment

   /** Equip from the slot's list (the level check refuses a weapon above the player's level), unequip. */
   public static void equip() {
      newGame(false);
      give(19, 1);
      give(30, 1);
      int swords = count(19);
      int attack = Battle.player.getProperty(2, false);
      int bonus = ActionTable.getItemRow(19, 1)[3];
      tab(0);
      keys(Phone.FIRE, Phone.FIRE);
      expectMode(2);
      pick(30, "cursorIndex");
      keys(Phone.FIRE, Phone.FIRE);
      expectMessage(-26);
      Phone.check(Battle.player.equipItems[0] == -1, "a weapon above the player's level was equipped");
      Phone.press(Phone.SOFT_RIGHT);
      pick(19, "cursorIndex");
      keys(Phone.FIRE, Phone.FIRE);
      expectMode(1);
      Phone.check(Battle.player.equipItems[0] == 19 && count(19) == swords - 1, "the weapon was not equipped");
      Phone.check(Battle.player.getProperty(2, false) == attack + bonus, "equipping did not add the weapon's attack");
      paint();
      keys(Phone.FIRE, Phone.FIRE);
      Phone.check(Battle.player.equipItems[0] == -1 && count(19) == swords, "unequip did not put the weapon back in the bag");
      Phone.check(Battle.player.getProperty(2, false) == attack, "unequip did not take the weapon's attack off");
   }

   // ----------------------------------------------------------------- J32 cheat codes

   /** The codes typed on the equipment page: cheat mode first, then the others. */
   public static void cheats() {
      newGame(false);
      tab(0);
      type("232323");
      Phone.check(!CheatCodes.invincible, "a code worked without cheat mode");
      Phone.press('0');
      type("121311");
      Phone.check(CheatCodes.cheatMode, "121311 did not turn cheat mode on");
      type("232323");
      Phone.check(CheatCodes.invincible, "232323 did not make the player invincible");
      int gold = gold();
      type("222222");
      Phone.check(gold() == gold + 10000, "222222 did not give 10000 gold");
      int blessings = count(0);
      int swords = count(19);
      type("333333");
      Phone.check(count(0) == blessings + 10 && count(19) == swords + 1 && count(208) == 1, "333333 did not give the items");
      type("111112");
      Phone.check(CheatCodes.teachingMode, "111112 did not toggle teaching mode");
      type("111113");
      Phone.check(CheatCodes.blockSms, "111113 did not toggle the SMS block");
      type("12");
      Phone.press('0');
      type("123321");
      type("111111");
      Phone.check(CheatCodes.input.length() == 0, "the debug codes were not taken");
      type("112233");
      expectMode(25);
      Phone.press(Phone.SOFT_RIGHT);
      tab(0);
      type("121311");
      Phone.check(!CheatCodes.cheatMode && !CheatCodes.invincible && !CheatCodes.teachingMode && !CheatCodes.blockSms,
            "121311 did not turn cheat mode and its cheats off");
   }

   // ----------------------------------------------------------------- J23 bag

   /** Categories, selling for a quarter of the price, star sand taking the worn weapon's stones off. */
   public static void bag() {
      newGame(false);
      give(0, 2);
      give(18, 1);
      give(19, 1);
      short[] row = GameMenu.wuQiTable[GameMenu.findWuQiIndex(19)];
      row[13] = 7;
      row[3] = 5;
      Battle.player.equipItem(19);
      give(19, -1);
      int attack = Battle.player.getProperty(2, false);
      int stones = count(7);
      int sand = count(18);
      tab(1);
      Phone.press(Phone.FIRE);
      Phone.check(!list().contains(new Integer(0)), "category 0 lists a blessing");
      Phone.press(Phone.UP);
      Phone.check(list().contains(new Integer(0)) && list().contains(new Integer(18)), "category 5 does not list the blessings and the star sand");
      Phone.press(Phone.FIRE);
      expectMode(11);
      pick(0, "cursorIndex");
      int gold = gold();
      int blessings = count(0);
      keys(Phone.FIRE, Phone.FIRE);
      Phone.check(gold() == gold + ActionTable.getItemRow(0, 1)[11] / 4 && count(0) == blessings - 1, "selling did not pay a quarter of the price");
      paint();
      pick(18, "cursorIndex");
      keys(Phone.FIRE, Phone.FIRE);
      expectMessage(-35);
      Phone.check(row[13] == -1 && count(7) == stones + 1 && count(18) == sand - 1, "star sand did not take the stone off");
      Phone.check(Battle.player.getProperty(2, false) == attack - 5, "star sand left the stone's attack on the player");
   }

   // ----------------------------------------------------------------- J24 shops

   /** The map's actor whose own script holds an ord of opcode op. */
   static Actor actorWith(int op) {
      for (int i = 0; i < Battle.sprites.size(); i++) {
         Actor a = (Actor) Battle.sprites.elementAt(i);
         if (a.event != null && hasOrd(a.event, op)) {
            return a;
         }
      }
      throw new AssertionError("no actor runs ord " + op);
   }

   static boolean hasOrd(Event e, int op) {
      Ord[] ords = (Ord[]) Phone.get(Event.class, e, "ords");
      for (int i = 0; ords != null && i < ords.length; i++) {
         if (ords[i] != null && ords[i].opcode == op) {
            return true;
         }
      }
      return false;
   }

   /** Talks to the shop keeper: he stocks the shop page (ord 1024) and opens the NPC shop (1025). */
   static void talkToShopKeeper() {
      Actor keeper = actorWith(1025);
      Battle.player.setX(keeper.sprite.x, false);
      Battle.player.setY(keeper.sprite.y, false);
      Phone.sleep(200);
      Phone.press(Phone.FIRE);
      message();
      expectMode(14);
   }

   /** The NPC shop (page 14, opened by the shop keeper) and the shop page (9, stocked by him). */
   public static void shop() {
      newGame(false);
      talkToShopKeeper();
      int item = GameMenu.npcShopStock[0];
      int price = ActionTable.getItemRow(item, 1)[11];
      int had = count(item);
      Battle.player.setProperty(false, false, 11, price);
      keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
      Phone.check(gold() == price && count(item) == had && field("npcShopPhase") == 0, "\"cancel\" bought the item");
      keys(Phone.FIRE, Phone.FIRE);
      expectMessage(-23);
      Phone.check(gold() == 0 && count(item) == had + 1, "buying did not take the price for the item");
      keys(Phone.FIRE, Phone.FIRE);
      expectMessage(-21);
      Phone.check(gold() == 0 && count(item) == had + 1, "an item was sold without gold");
      paint();
      toMap();
      tab(0);
      Phone.press(Phone.LEFT);
      expectMode(9);
      item = GameMenu.shopStock[1];
      price = ActionTable.getItemRow(item, 1)[11];
      had = count(item);
      Battle.player.setProperty(false, false, 11, price);
      keys(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
      expectMessage(-23);
      Phone.check(gold() == 0 && count(item) == had + 1, "the shop page did not sell its stock");
      paint();
   }

   // ----------------------------------------------------------------- J25 forge

   /** Puts item in the forge position pos (0 stone, 1 weapon, 2 refiner) through its picker. */
   static void forgeInput(int pos, int item) {
      keys(Phone.UP, Phone.UP);
      if (pos > 0) {
         Phone.press(Phone.DOWN);
      }
      if (pos > 1) {
         Phone.press(Phone.RIGHT);
      }
      Phone.check(field("selectedIndex") == pos, "the arrows do not reach forge position " + pos);
      Phone.press(Phone.FIRE);
      pick(item, "cursorIndex");
      Phone.press(Phone.FIRE);
      Phone.check(field("forgePhase") == 1, "the picker did not take item " + item);
   }

   /** Weapon + forge stone (+ refiner): the rate decides; success gives the next level, all inputs go. */
   public static void forge() {
      newGame(false);
      give(24, 1);
      give(28, 1);
      give(2, 2);
      give(4, 1);
      int stones = count(2);
      tab(3);
      expectMode(5);
      Phone.press(Phone.FIRE);
      forgeInput(1, 24);
      forgeInput(0, 2);
      forgeInput(2, 4);
      Phone.check(field("forgeSuccessRate") == 100, "level 5 (40 %) with the best refiner (+60 %) does not show 100 %");
      keys(Phone.DOWN, Phone.LEFT);
      paint();
      Phone.check(field("selectedIndex") == 3, "the arrows do not reach the forge button");
      Phone.press(Phone.FIRE);
      expectMessage(-9);
      Phone.check(count(25) == 1 && count(24) == 0 && count(2) == stones - 1 && count(4) == 0, "a sure forge did not give the next level");
      forgeInput(1, 28);
      forgeInput(0, 2);
      Phone.check(field("forgeSuccessRate") == 0, "level 9 without refiner does not show 0 %");
      keys(Phone.UP, Phone.DOWN, Phone.DOWN);
      Phone.press(Phone.FIRE);
      expectMessage(-10);
      Phone.check(count(29) == 0 && count(28) == 0 && count(2) == stones - 2, "a forge at 0 % did not fail and use up its inputs");
   }

   // ----------------------------------------------------------------- J26 inlay

   /** From the map: the inlay page puts stone into hole 0 of weapon (both in the bag). */
   static void inlay(int weapon, int stone) {
      tab(3);
      Phone.press(Phone.DOWN);
      expectMode(22);
      keys(Phone.FIRE, Phone.FIRE);
      pick(weapon, "cursorIndex");
      keys(Phone.FIRE, Phone.FIRE);
      pick(stone, "cursorIndex");
      Phone.press(Phone.FIRE);
      paint();
      keys(Phone.DOWN, Phone.FIRE);
      expectMessage(-32);
      toMap();
   }

   /** A soul stone into a hole of a weapon: the weapon's row takes the stone and its bonus. */
   public static void inlay() {
      newGame(false);
      give(19, 1);
      give(7, 1);
      int stones = count(7);
      int attack = Battle.player.getProperty(2, false);
      inlay(19, 7);
      short[] row = GameMenu.getWuQiRow((short) 19);
      Phone.check(row[13] == 7 && row[3] == ActionTable.getItemRow(7, 1)[3] && count(7) == stones - 1, "the stone did not go into the weapon");
      tab(0);
      keys(Phone.FIRE, Phone.FIRE);
      pick(19, "cursorIndex");
      keys(Phone.FIRE, Phone.FIRE);
      Phone.check(Battle.player.getProperty(2, false) == attack + ActionTable.getItemRow(19, 1)[3] + row[3], "the worn weapon's stone does not count");
   }

   // ----------------------------------------------------------------- J27 active skills

   /** Upgrade with blessings (a bound skill stays bound, with a prerequisite too), bind to a battle slot. */
   public static void skills() {
      newGame(false);
      give(0, 5);
      Battle.player.magicSlots[0] = GameMenu.activeMagic[0];
      int blessings = count(0);
      tab(2);
      Phone.press(Phone.DOWN);
      expectMode(12);
      keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
      expectMessage(-51);
      int next = GameMenu.activeMagic[0];
      Phone.check(next == ActionTable.getActiveMagic(1)[14] && count(0) == blessings - ActionTable.getActiveMagic(1)[10], "the upgrade did not take the blessings for the next level");
      Phone.check(Battle.player.magicSlots[0] == next, "the bound slot kept the old level");
      keys(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
      Phone.check(Battle.player.magicSlots[1] == next && Battle.player.magicSlots[0] == -1, "binding to key 3 did not move the skill");
      paint();
      keys(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE, Phone.FIRE);
      expectMessage(-51);
      Phone.check(Battle.player.magicSlots[0] == -1 && Battle.player.magicSlots[1] == next, "upgrading an unbound skill changed the battle slots");
      // Skill 4 needs skill 1 learned (column 12): upgrade it, bind it to key 1, upgrade it again.
      Battle.player.setProperty(false, false, 12, 5);
      give(0, 3);
      keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
      expectMessage(-51);
      keys(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.FIRE);
      expectMessage(-51);
      Phone.check(GameMenu.activeMagic[3] == ActionTable.getActiveMagic(ActionTable.getActiveMagic(4)[14])[14], "the skill with a prerequisite did not go up two levels");
      Phone.check(Battle.player.magicSlots[0] == GameMenu.activeMagic[3], "the bound skill with a prerequisite kept its old level in the battle slot");
   }

   // ----------------------------------------------------------------- J28 passive skills

   /** Refused until the spirit tree opens (variable 0 >= 15); an upgrade takes spirit grass and adds its percent. */
   public static void passive() {
      newGame(false);
      give(1, 3);
      tab(2);
      expectMode(13);
      Phone.press(Phone.FIRE);
      expectMessage(-27);
      EventManager.systemValues[0] = 15;
      int grass = count(1);
      int hp = Battle.player.getProperty(0, false);
      keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
      expectMessage(-51);
      short[] next = ActionTable.getPassiveMagic(11);
      Phone.check(field("passiveMagicPhase") == 1 && count(1) == grass - next[12], "the upgrade did not take the spirit grass");
      Phone.check(Battle.player.getProperty(0, false) == hp + next[0] * hp / 100, "the upgrade did not add its percent of HP");
      paint();
   }

   // ----------------------------------------------------------------- J29 world map

   /** The current map marked; the arrows browse the neighbours of mapData.md. */
   public static void worldMap() {
      newGame(false);
      tab(0);
      keys(Phone.LEFT, Phone.LEFT);
      expectMode(23);
      Phone.press(Phone.FIRE);
      NpcInfo here = NpcInfo.find(GameMap.currentMapName);
      Phone.check(field("mapPhase") == 1 && here != null, "the current map is not marked");
      Phone.press(Phone.DOWN);
      Phone.check(String.valueOf(here.getY()).equals(menu().mapName), "down did not browse to map " + here.getY());
      paint();
      Phone.press(Phone.UP);
      Phone.check(GameMap.currentMapName.equals(menu().mapName), "up did not come back");
   }

   // ----------------------------------------------------------------- J30 drop viewer

   /** Through the door to the monsters' map; '*' lists what they drop; a soft key closes it. */
   public static void drops() {
      newGame(false);
      for (int i = 0; i < EntryList.entries.size(); i++) {
         Event door = (Event) EntryList.entries.elementAt(i);
         if (hasOrd(door, 700)) {
            Battle.player.setX(door.bounds[0] + door.bounds[2] / 2, false);
            Battle.player.setY(door.bounds[1] + door.bounds[3] - 1, false);
            break;
         }
      }
      String start = GameMap.currentMapName;
      for (int i = 0; i < 100 && (start.equals(GameMap.currentMapName) || Phone.state() != 3); i++) {
         Phone.sleep(100);
      }
      Phone.waitForScene(GameMenu.class, 15000);
      message();
      Phone.press(STAR);
      expectMode(15);
      paint();
      int listed = 0;
      for (int i = 0; i < Battle.sprites.size(); i++) {
         Actor a = (Actor) Battle.sprites.elementAt(i);
         short[] drop = a.kind != 1 && a.spriteId != -100 && a.spriteId != 0 ? ActionTable.getStatTable(a.dropTableId, 3) : null;
         for (int j = 2; drop != null && j < drop.length; j++, listed++) {
            boolean shown = false;
            for (int k = 0; k < 20; k++) {
               shown |= menu().dropIds[k] == drop[j];
            }
            Phone.check(shown, "drop " + drop[j] + " of " + a.name + " is not listed");
         }
      }
      Phone.check(listed > 0, "no monster with drops on map " + GameMap.currentMapName);
      Phone.press(Phone.SOFT_RIGHT);
      Phone.check(mode() == 0 && menu().dropIds[0] == 0, "the drop list did not close");
   }

   // ----------------------------------------------------------------- J31 paid shop and gifts

   /**
    * The paid items ask the billing stand-in, which refuses: nothing is bought; the gifts stay
    * locked. The quick key '#' on the map opens it.
    */
   public static void paidShop() {
      newGame(false);
      PayDialog.answersPaid = false;
      Phone.press('#');
      message();
      expectMode(21);
      paint();
      keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      expectMode(30);
      Phone.press(Phone.FIRE);
      Phone.check(mode() == 30 && ShopMenu.purchaseFlags[1] == 0 && ShopMenu.purchaseTier == 0, "an unpaid answer bought the item");
      paint();
      Phone.press(Phone.SOFT_RIGHT);
      keys(Phone.UP, Phone.UP, Phone.FIRE);
      expectMode(26);
      paint();
      keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
      Phone.check(mode() == 26 && !ShopMenu.vipActive && !ShopMenu.tutorialDone && EventManager.systemValues[33] == 0 && count(208) == 0, "a gift opened without spending");
      PayDialog.answersPaid = true;
      keys(Phone.SOFT_RIGHT, Phone.UP, Phone.UP);
      for (int i = 0; i < 3; i++) {
         keys(Phone.FIRE, Phone.FIRE);
      }
      PayDialog.answersPaid = false;
      Phone.check(ShopMenu.purchaseTier == 6, "three paid items did not add up to 6");
      keys(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
      Phone.check(mode() == 27 && ShopMenu.vipActive && EventManager.systemValues[33] == 1, "gift 1 did not open at 6 spent");
   }

   // ----------------------------------------------------------------- rules under the pages

   /**
    * Selling a spare inlaid weapon takes nothing off the player (its stones were never on him);
    * on a later page of the shop grid an empty cell opens no buying prompt.
    */
   public static void rules() {
      newGame(false);
      give(19, 1);
      give(14, 1);
      int crit = Battle.player.getProperty(9, false);
      inlay(19, 14);
      int weapons = count(19);
      tab(1);
      keys(Phone.FIRE, Phone.FIRE);
      pick(19, "cursorIndex");
      keys(Phone.FIRE, Phone.FIRE);
      Phone.check(count(19) == weapons - 1 && Battle.player.getProperty(9, false) == crit, "selling a spare inlaid weapon changed the player's crit");
      toMap();
      talkToShopKeeper();
      toMap();
      tab(0);
      keys(Phone.LEFT, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.UP, Phone.UP, Phone.UP);
      Phone.check(field("itemPage") == 1 && GameMenu.shopStock[field("selectedIndex")] != -1, "not on a later page over a stocked cell of page 0");
      Phone.press(Phone.FIRE);
      Phone.check(field("shopPhase") == 1, "an empty cell opened the buying prompt");
      paint();
   }
}
