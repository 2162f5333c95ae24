package unnamed;

import com.hf.base.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fights of map 2 (J14-J17), played inside the game: the player's combo and skill, each
 * enemy kind's answer, a kill and its reward, the player's death. Enemies not under test are held
 * still with the game's own switch (Battle.setSpriteActive(id, false), ord 1012).
 */
public final class WorldFightScript {
   static final int[] KINDS = {101, 102, 105, 108, 109, 110};

   private WorldFightScript() {
   }

   static Battle battle() {
      Layer[] layers = (Layer[]) Phone.get(GameMap.class, GameMap.instance, "layers");
      for (int i = 0; i < layers.length; i++) {
         if (layers[i] instanceof Battle) {
            return (Battle) layers[i];
         }
      }
      return null;
   }

   static Vector battleList(String name) {
      return (Vector) Phone.get(Battle.class, battle(), name);
   }

   static int hp(Actor actor) {
      return actor.getProperty(0, true);
   }

   /** Holds every enemy still but the one with spriteId active (0: none). */
   static void only(int active) {
      for (int i = 0; i < KINDS.length; i++) {
         Battle.setSpriteActive(KINDS[i], KINDS[i] == active);
      }
   }

   static void heal() {
      Battle.player.setProperty(true, true, 0, 999);
   }

   /** J14: the combo hits (damage number, buffs); each enemy kind, alone near the player, fights back; routes and wandering. */
   public static void fight() {
      Phone.newGame();
      Phone.walkTo(192, 264);
      Phone.walkTo(192, 440);
      WorldScript.waitForMap("2");
      for (int k = 0; k < KINDS.length; k++) {
         final Actor enemy = Battle.findSprite(KINDS[k]);
         only(KINDS[k]);
         heal();
         for (int i = 0; i < Battle.player.debuffSlots.length; i++) {
            Battle.player.debuffSlots[i][0] = Battle.player.debuffSlots[i][1] = -1;
         }
         Battle.player.setX(enemy.sprite.x, false);
         Battle.player.setY(enemy.sprite.y + 40, false);
         battleList("bullets").removeAllElements();
         int before = hp(Battle.player);
         // the ranged kinds shoot bullets; MeleeEnemy and RangedEnemy follow their attacks with spells
         // that leave their debuff (effect 1) on the player
         boolean ranged = KINDS[k] == 102 || KINDS[k] == 109 || KINDS[k] == 110, caster = KINDS[k] == 108 || KINDS[k] == 110;
         boolean attacked = false, shot = false, spell = false;
         for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
               && !(attacked && hp(Battle.player) < before && (shot || !ranged) && (spell || !caster)); Phone.sleep(10)) {
            attacked |= enemy.action >= 11 && enemy.action <= 14;
            shot |= battleList("bullets").size() > 0;
            for (int i = 0; i < Battle.player.debuffSlots.length; i++) {
               spell |= Battle.player.debuffSlots[i][1] == 1;
            }
         }
         Phone.check(attacked && hp(Battle.player) < before && (shot || !ranged) && (spell || !caster),
               "enemy " + KINDS[k] + ": attack " + attacked + ", bullet " + shot + ", spell " + spell + ", HP " + before + " -> " + hp(Battle.player));
      }
      // a bullet that misses (the player's property 7 above the shooter's 6) leaves the miss marker at the player
      only(102);
      heal();
      Battle.player.setX(Battle.findSprite(102).sprite.x, false);
      Battle.player.setY(Battle.findSprite(102).sprite.y + 40, false);
      int evasion = Battle.player.getProperty(7, false);
      Battle.player.setProperty(false, false, 7, 999);
      MoveParams miss = null;
      for (long end = System.currentTimeMillis() + 15000; miss == null && System.currentTimeMillis() < end; Phone.sleep(10)) {
         Object[] effects = battleList("hitNumbers").toArray();
         for (int i = 0; i < effects.length; i++) {
            miss = ((MoveParams) effects[i]).kind == 99 ? (MoveParams) effects[i] : miss;
         }
      }
      Battle.player.setProperty(false, false, 7, evasion);
      Phone.check(miss != null && Math.abs(miss.x - Phone.x()) < 48 && Math.abs(miss.y - Phone.y()) < 96,
            "the miss marker is not at the player (" + Phone.x() + "," + Phone.y() + ")" + (miss == null ? "" : ": " + miss.x + "," + miss.y));
      only(0);
      // a move route's command 9 clears the actor's self switch (layer 0) and leaves it cleared
      Actor path = Battle.findSprite(105);
      ShortPairData route = new ShortPairData();
      route.pairs = new short[] {9, 0};
      path.status.route = route;
      route.running = true;
      Phone.sleep(500);
      Phone.check(!route.running && path.event.switchA == 0, "route command 9 left switch 0 at " + path.event.switchA);
      // an event of kind 2 on a sprite with no record -10000 keeps its bounds
      byte kind = path.event.kind;
      path.event.kind = 2;
      path.event.bounds[0] = 1234;
      Phone.sleep(300);
      int left = path.event.bounds[0];
      path.event.kind = kind;
      Phone.check(left == 1234, "a missing record -10000 gave the event bounds " + left);
      // a wanderer faces the way it walks, also when it walked the other way before
      boolean faced = true;
      int x0 = path.getX(), y0 = path.getY();
      for (int i = 0; i < 300; i++) {
         while (!path.isReady()) {
            path.sprite.updateWait();
         }
         path.setAction((byte) 4, (byte) (i & 1));
         int x = path.getX();
         path.wander(path);
         faced &= path.action != 4 || path.getX() == x || path.facing == (path.getX() < x ? 1 : 0);
      }
      path.setX(x0, false);
      path.setY(y0, false);
      Phone.check(faced, "a wanderer walks one way facing the other");
      only(101);
      heal();
      Actor chase = Battle.findSprite(101);
      Vector numbers = battleList("hitNumbers");
      numbers.removeAllElements();
      int before = hp(chase);
      // a buff of +50% defence raises the hitter's defence by half its defence (property 3)
      short[] buff = ActionTable.getEffectData(16);
      buff[0] = 0;
      buff[1] = 50;
      int defence = Battle.player.getProperty(3, false);
      for (int i = 0; i < Battle.player.buffSlots.length; i++) {
         Battle.player.buffSlots[i] = new short[] {-1, -1, -1, -1};
         Battle.player.debuffSlots[i][0] = Battle.player.debuffSlots[i][1] = -1;
      }
      Battle.player.buffSlots[0] = new short[] {-100, 16, 999, 0};
      for (int i = 0; i < 5 && hp(chase) == before; i++) {
         Battle.player.setX(chase.sprite.x, false);
         Battle.player.setY(chase.sprite.y + 24, false);
         Phone.press(Phone.FIRE);
      }
      buff[0] = 20;
      buff[1] = 0;
      Battle.player.buffSlots[0] = new short[] {-1, -1, -1, -1};
      Phone.check(hp(chase) < before && numbers.size() > 0, "the combo did not hit the ChaseAi");
      Phone.check(Battle.player.combatStats[2] == defence + defence * 50 / 100,
            "defence " + defence + " with the buff came to " + Battle.player.combatStats[2]);
   }

   /** J15: the ChaseAi dies (not drawn any more), drops fly to the player, experience levels up. */
   public static void defeat() {
      Actor chase = Battle.findSprite(101);
      int gold = Battle.player.getProperty(11, false);
      int exp = Battle.player.getProperty(10, false);
      heal();
      WorldScript.kill(chase);
      Vector log = ((FloatTextManager) Phone.get(Battle.class, battle(), "messageLog")).texts;
      String said = "";
      for (int i = 0; i < 100 && (said.indexOf("获得") < 0 || said.indexOf("主角升级") < 0 || battleList("dropItems").size() > 0); i++) {
         Phone.sleep(50);
         for (int j = 0; j < log.size(); j++) {
            said += ((FloatText) log.elementAt(j)).text;
         }
      }
      Phone.check(said.indexOf("获得") >= 0 && battleList("dropItems").size() == 0, "the drops were not picked up: " + said);
      Phone.check(said.indexOf("主角升级") >= 0 && Battle.player.getProperty(12, false) == 2, "no level up");
      Phone.check(Battle.player.getProperty(11, false) >= gold + 30 && Battle.player.getProperty(10, false) != exp, "no gold or experience");
      Phone.sleep(1500);
      Image shot = Image.createImage(240, 320);
      Graphics g = shot.getGraphics();
      GameMap.instance.paint(g);
      int[] pixel = new int[1];
      shot.getRGB(pixel, 0, 1, chase.getScreenX(), chase.getScreenY() - 16, 1, 1);
      Phone.check(chase.dead && (pixel[0] & 0xFFFFFF) != 0xC83C3C, "the dead ChaseAi is still drawn");
   }

   /** J16: key '1' casts the bound skill (MP, cooldown, effect, buff that ticks); refusals. */
   public static void skills() {
      only(0);
      heal();
      Phone.sleep(2500);
      int mp = Battle.player.getProperty(1, true);
      Phone.press('1');
      Phone.check(Battle.player.getProperty(1, true) < mp && Battle.player.magicCooldowns[0] > 0, "no cast: MP " + mp + " -> " + Battle.player.getProperty(1, true) + ", cooldown " + Battle.player.magicCooldowns[0]);
      int buff = -1;
      for (int i = 0; i < Battle.player.buffSlots.length; i++) {
         if (Battle.player.buffSlots[i][1] == 16) {
            buff = i;
         }
      }
      Phone.check(buff >= 0, "the skill's buff is missing");
      int left = Battle.player.buffSlots[buff][2];
      Phone.press('1');
      Phone.check(Battle.player.cooldownTipTimer > 0 && Battle.player.getProperty(1, true) >= mp - 5, "no cooldown refusal");
      Phone.check(Battle.player.buffSlots[buff][2] < left, "the buff does not tick");
      Phone.sleep(2500);
      Phone.press('3');
      Phone.check(!Battle.player.isCasting(), "an empty slot's key left the player casting (immune to spells)");
      Battle.player.addItem(6, -ActionTable.countOf(6), true);
      Battle.player.setProperty(true, false, 1, 2);
      Phone.press('1');
      Phone.check(Battle.player.lowMpTipTimer > 0 && Battle.player.getProperty(1, true) <= 3, "no MP refusal");
   }

   /** J17: a death (also by a damage tick) revives (trial banner); in hard mode (variable 8 = 13) it is the game over. */
   public static void death() {
      // a damage-over-time tick that empties the player's HP is the player's death, not a kill
      only(0);
      int exp = Battle.player.getProperty(10, false);
      Battle.player.setProperty(true, false, 0, 1);
      Battle.player.poisonSlots[0] = new short[] {109, 0, 5, 1, 10};
      Phone.await(new Phone.Until() {
         boolean met() {
            return Battle.player.isDead();
         }
      }, 5000, "the tick does not kill the player");
      Phone.check(((Integer) Phone.get(Battle.class, battle(), "testModeTimer")).intValue() > 0
            && Battle.player.getProperty(10, false) == exp, "the tick's death: no revive banner, or experience changed from " + exp);
      Phone.await(new Phone.Until() {
         boolean met() {
            return !Battle.player.isDead();
         }
      }, 5000, "no revive after the tick");
      only(109);
      final Actor hero = Battle.findSprite(109);
      Battle.player.setX(hero.sprite.x, false);
      Battle.player.setY(hero.sprite.y + 40, false);
      for (int round = 0; round < 2; round++) {
         EventManager.systemValues[8] = round * 13;
         Battle.player.setProperty(true, false, 0, 1);
         Phone.await(new Phone.Until() {
            boolean met() {
               return Battle.player.isDead();
            }
         }, 10000, "the player does not die");
         if (round == 0) {
            Phone.check(((Integer) Phone.get(Battle.class, battle(), "testModeTimer")).intValue() > 0, "no revive banner");
            Phone.await(new Phone.Until() {
               boolean met() {
                  return !Battle.player.isDead() && hp(Battle.player) == Battle.player.getProperty(0, false);
               }
            }, 5000, "no revive");
         }
      }
      Phone.await(new Phone.Until() {
         boolean met() {
            return GameMenu.getMode() == 20;
         }
      }, 8000, "no game-over page");
      Phone.press(Phone.FIRE);
      Phone.waitForScene(TitleScreen.class, 15000);
   }
}
