package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game's data tables and the bag's item counts. GameCanvas loads the three files once, through
 * an instance (load, loadItems, loadMagic); everything else is static. All numbers are big-endian
 * as DataInputStream reads them; "UTF" is a DataOutputStream.writeUTF string. Ids are positions:
 * the n-th record of a table has id n. A row of length 0 stands for "no row" and is returned as
 * null; a lookup outside a table also returns null.
 *
 * <h3>/engine/systemdata/property.bin</h3>
 * <pre>
 * byte  tableCount                  tables follow in kind order 0, 1, 2, ... (write 4: kind 0 empty)
 * per kind:
 *   short rowCount
 *   per row id 0 .. rowCount-1:
 *     short length                  0 = no row
 *     short[length] columns
 * short formulaCount
 * UTF[formulaCount] formulas        formula id 0 first
 * </pre>
 * Kind 1, stat rows (getStatTable(id, 1)); id = the stat id of a map sprite record
 * (Battle.loadSprites), for the player too. Column n is
 * property n, at least 18 columns: 0 max HP, 1 max MP, 2 attack, 3 defence, 4 magic attack,
 * 5 magic defence, 6 hit, 7 dodge, 8 crit resistance, 9 crit, 10 experience (given on death),
 * 11 gold (given on death), 12 level, 13 unread, 14 (the level bonus [11] goes here),
 * 15 knock-back step, 16 AI attack cooldown (frames), 17 respawn delay (frames, -1 never).
 * <br>Kind 2, level bonuses (getLevelBonus(level)); id = the level being left: [0..9] gains of
 * properties 0..9, [10] unread, [11] gain of property 14 (12 columns).
 * <br>Kind 3, drop tables (getStatTable(id, 3)); same id as the stat row: [0] coin chance %,
 * [1] item chance %, [2..] item ids, at least one.
 * <br>Formulas (getFormula(id)): a text expression of integers, variables v&lt;i&gt;, + - * / and
 * parentheses, evaluated over an int[] by Display.calcDamage/evalFormula. Formula 0 is the melee
 * hit (Actor.collectAttacks): v1 attacker attack, v2 attacker defence, v3 target attack,
 * v4 target defence (for example "v1-v4"). Spells use formula magic[0] (SkillEffect.applyTo):
 * v1 caster magic attack, v2 target magic defence, v3 magic[1], v4 magic[5]
 * (for example "(v1-v2)*v4+v3").
 *
 * <h3>/engine/systemdata/item.bin</h3>
 * <pre>
 * short itemCount
 * per item id 0 .. itemCount-1:
 *   UTF   name
 *   UTF   description
 *   short length                    0 = no row
 *   short[length] columns           20 columns
 * </pre>
 * Item row (getItemRow(id, 1)): [0] icon frame in item_icon.png, [1..10] bonuses to properties
 * 0..9 while worn, [11] price (selling gives price / 4), [12] category: equipment slot 0 weapon,
 * 1 armour, 2 shield, 3 helmet, 4 badge, 5 other (bag page), [13] forge level, [14] highest
 * forge level, [15] item id after a successful forge, [16] grade 0-3 (name colour),
 * [17] required level, [18] forge success rate (0-999), [19] row of GameCanvas.suitTable
 * (taozhuang.bin) whose cells 0..9 GameMenu page 16 lists.
 * Item 0 blessing, 1 spirit grass, 2 forge stone, 3 and 4 refiners, 5 HP potion, 6 MP potion,
 * 7-17 soul stones, 18 star sand (as the menu code uses them).
 *
 * <h3>/engine/systemdata/magic.bin</h3>
 * <pre>
 * short activeCount
 * per active magic id 0 .. activeCount-1:
 *   UTF   name
 *   UTF   description
 *   byte  icon                      frame in the skill and buff icon strips (frameOf)
 *   short length                    0 = no row
 *   short[length] columns           16 columns
 * short passiveCount
 * per passive magic id:
 *   UTF   description
 *   short length
 *   short[length] columns           16 columns
 * short effectCount
 * per effect id:
 *   byte  type                      1 buff, 2 debuff, 3 regeneration, 4 poison (getEffectType)
 *   short length
 *   short[length] columns           6 columns
 * </pre>
 * Active magic row (getActiveMagic(id)); the ids of GameMenu.activeMagic, PlayerActor.magicSlots and
 * enemy spells: [0] formula id (-1 no damage), [1] base damage (formula v3; magic 59 [1] is the
 * boss Hero's self-heal), [2] cooldown (frames), [3] MP cost, [4] cast type and animation
 * (SkillEffect), [5] multiplier (formula v4), [6] required level, [7] effect id on the caster
 * (-1 none), [8] skill level (0 = not learned), [9] highest level, [10] item 0 cost of the
 * upgrade, [11] cast action (-1 default), [12] prerequisite, a 1-based index into
 * GameMenu.activeMagic (-1 none), [13] effect chance %, [14] id of the next level, [15] spawn
 * point (0 caster, 1 RotatingStar, other none).
 * <br>Passive magic row (getPassiveMagic(id)): [0..9] percent of base properties 0..9 added on
 * reaching this level, [10] level (0 = not learned), [11] highest level, [12] item 1 cost,
 * [13] prerequisite, a 1-based index into the passive list (-1 none), [14] id of the next level,
 * [15] required level.
 * <br>Effect row (getEffectData(id)). Types 1 and 2: [0] attack, [1] defence, [2] magic attack,
 * [3] magic defence, each a flat amount v % 10000 when 10000 &lt; |v| &lt; 20000, else a percent
 * v % 20000 of the base property; [5] duration (frames). Type 1 [4]: damage returned to a hitter,
 * 10001-19999 flat (v - 10000), above 20000 percent (v - 20000). Type 2 [4]: non-zero stuns.
 * Type 3: [0] + [1] * caster magic attack / 100 healed every [2] frames for [3] frames.
 * Type 4: [1] + [2] * target magic attack / 100 minus target defence ([0] == 1) or magic
 * defence, at least 1, taken every [3] frames for [4] frames.
 *
 * <h3>Bag</h3>
 * One count per item id; save writes int n, then n ints (GameMenu.saveSlot); load reads them back.
 */
public final class ActionTable {
    private static short[][][] statTables;
    private static String[] formulas;
    private static short[][] itemRows;
    private static String[] itemNames;
    private static String[] itemDescriptions;
    private static short[][] activeRows;
    private static String[] activeNames;
    private static String[] activeDescriptions;
    private static byte[] activeIcons;
    private static short[][] passiveRows;
    private static String[] passiveDescriptions;
    private static short[][] effectRows;
    private static byte[] effectTypes;
    private static int[] counts;

    /**
     * Reads property.bin: the stat tables and the formulas.
     */
    public void load(String path) {
        DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(path));
        try {
            statTables = new short[in.readByte()][][];
            for (int kind = 0; kind < statTables.length; kind++) {
                statTables[kind] = new short[in.readShort()][];
                for (int id = 0; id < statTables[kind].length; id++) {
                    statTables[kind][id] = readRow(in);
                }
            }
            formulas = new String[in.readShort()];
            for (int id = 0; id < formulas.length; id++) {
                formulas[id] = in.readUTF();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads item.bin and makes an empty bag with one count per item.
     */
    public void loadItems(String path) {
        DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(path));
        try {
            int n = in.readShort();
            itemRows = new short[n][];
            itemNames = new String[n];
            itemDescriptions = new String[n];
            for (int id = 0; id < n; id++) {
                itemNames[id] = in.readUTF();
                itemDescriptions[id] = in.readUTF();
                itemRows[id] = readRow(in);
            }
            counts = new int[n];
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads magic.bin: active magic, passive magic and effects.
     */
    public void loadMagic(String path) {
        DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(path));
        try {
            int n = in.readShort();
            activeRows = new short[n][];
            activeNames = new String[n];
            activeDescriptions = new String[n];
            activeIcons = new byte[n];
            for (int id = 0; id < n; id++) {
                activeNames[id] = in.readUTF();
                activeDescriptions[id] = in.readUTF();
                activeIcons[id] = in.readByte();
                activeRows[id] = readRow(in);
            }
            n = in.readShort();
            passiveRows = new short[n][];
            passiveDescriptions = new String[n];
            for (int id = 0; id < n; id++) {
                passiveDescriptions[id] = in.readUTF();
                passiveRows[id] = readRow(in);
            }
            n = in.readShort();
            effectRows = new short[n][];
            effectTypes = new byte[n];
            for (int id = 0; id < n; id++) {
                effectTypes[id] = in.readByte();
                effectRows[id] = readRow(in);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static short[] readRow(DataInputStream in) throws IOException {
        int length = in.readShort();
        if (length == 0) {
            return null;
        }
        short[] row = new short[length];
        for (int i = 0; i < length; i++) {
            row[i] = in.readShort();
        }
        return row;
    }

    private static short[] row(short[][] rows, int id) {
        return id >= 0 && id < rows.length ? rows[id] : null;
    }

    private static String text(String[] texts, int id) {
        return id >= 0 && id < texts.length ? texts[id] : null;
    }

    /**
     * Row id of stat table kind (1 stats, 2 level bonuses, 3 drops), or null.
     */
    public static short[] getStatTable(int id, int kind) {
        return row(statTables[kind], id);
    }

    /**
     * The level bonus row of a level as ints, or null when the level has none.
     */
    public static int[] getLevelBonus(int level) {
        short[] row = getStatTable(level, 2);
        if (row == null) {
            return null;
        }
        int[] bonus = new int[row.length];
        for (int i = 0; i < row.length; i++) {
            bonus[i] = row[i];
        }
        return bonus;
    }

    public static String getFormula(int id) {
        return text(formulas, id);
    }

    /**
     * The item's row. kind is 1 at every call: item.bin holds that one row per item.
     */
    public static short[] getItemRow(int id, int kind) {
        return row(itemRows, id);
    }

    public static String getItemName(int id) {
        return text(itemNames, id);
    }

    public static String getItemDescription(int id) {
        return text(itemDescriptions, id);
    }

    public static short[] getActiveMagic(int id) {
        return row(activeRows, id);
    }

    public static String getActiveSkillName(int id) {
        return text(activeNames, id);
    }

    public static String getActiveSkillDescription(int id) {
        return text(activeDescriptions, id);
    }

    public static byte frameOf(int id) {
        return activeIcons[id];
    }

    public static short[] getPassiveMagic(int id) {
        return row(passiveRows, id);
    }

    public static String getPassiveSkillDescription(int id) {
        return text(passiveDescriptions, id);
    }

    public static short[] getEffectData(int id) {
        return row(effectRows, id);
    }

    public static byte getEffectType(int id) {
        return effectTypes[id];
    }

    /**
     * How many of item id the bag holds.
     */
    public static int countOf(int id) {
        return counts[id];
    }

    /**
     * add true adds n (negative n takes away) to the count of item id; add false sets it to n.
     */
    public static void updateItem(int id, int n, boolean add) {
        counts[id] = add ? counts[id] + n : n;
    }

    /**
     * Empties the bag.
     */
    public static void clear() {
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
    }

    public static void save(DataOutputStream out) throws IOException {
        out.writeInt(counts.length);
        for (int i = 0; i < counts.length; i++) {
            out.writeInt(counts[i]);
        }
    }

    public static void load(DataInputStream in) throws IOException {
        counts = new int[in.readInt()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = in.readInt();
        }
    }
}
