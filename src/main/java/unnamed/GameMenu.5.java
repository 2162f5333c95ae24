/*
 * Holds the in-game menu's shared state and its helpers for saving, equipment and on-screen hints.
 * saveSlot and loadSlot write and read one byte stream into a record of the "record" store, so
 * both must keep the same field order. Equipment is kept in tempWuQiData, a short table with one
 * row per id. applyEquipment, unequipWuQi and clearUnusedWuQi change a row and push matching
 * property and effect changes onto the player. drawRoleEffects then applies costume suits from
 * that row to the player sprite and rolePreview. loadWuQiTable must run before any of this,
 * because tempWuQiData starts as null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameMenu implements GameScreen {
    private short menuState = 0;
    public static short[] activeMagic;
    private short[] slotOrder0;
    private static byte equipState = 0;
    private Vector uiItems = new Vector();
    /**
     * Array of 140 shorts, zero-filled at class load.
     */
    public static short[] itemIds = new short[140];
    public static short[] cellRefs = new short[40];
    public static AniPlayer aniPlayer = null;
    private HelpScreen helpScreen = null;
    private Actor player;
    private Image barImage;
    private Image barImage2;
    private static Image slotImage;
    public static Image dialogImage;
    public static Image cornerImage;
    private byte craftMode = 0;
    private byte subMenuState = 0;
    private byte menuOption = 0;
    public byte slotCursor = 0;
    public static int inputMode = 1;
    public static int loadStep = 1;
    private boolean optionsChanged0 = false;
    public static boolean displayState = false;
    private boolean optionsChanged1 = false;
    private short selectedIndex = -1;
    public static short currentRoleId = -1;
    private int[] equipIds = null;
    private int[] equipTypes = null;
    public static AniPlayer rolePreview;
    public static boolean showDescription = false;
    /**
     * One row per id, found by column 0. Columns 1 to 10 hold summed property bonuses and columns
     * 13 to 16 hold four equipped ids, with -1 meaning empty. Column 16 is also read as the level
     * by getWuQiQuality, getWuQiEffect and drawRoleEffects.
     */
    public static short[][] tempWuQiData = null;
    /**
     * Scratch sums for the ten property columns; applyEquipment resets it on every call.
     */
    private short[] tempWuQiDataSum = new short[10];
    private short useWareTime = 0;
    private String useWareName = "";
    private short useWareCount = 0;
    /**
     * Effect ids that hasSkill accepts; any id not listed here makes hasSkill false.
     */
    public static short[] dropLevels = new short[]{(short) 19, (short) 30, (short) 41, (short) 52, (short) 63, (short) 74, (short) 85, (short) 96, (short) 107, (short) 118, (short) 129, (short) 140, (short) 151};
    /**
     * Ids gathered by collectSkillIds; slots never written stay 0.
     */
    public int[] dropCounts = new int[20];

    // Serializes the whole game state into record (slot + 1) of the "record" store.
    private boolean saveSlot(int slot) {
        // The slot is selected before anything is written. Record id slot + 1 is used because
        // record ids start at 1, so slot 0 goes to record 1.
        Display.selectSlot(slot);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            // Opened with createIfNecessary false, so the store must already exist. setRecord
            // further down also needs record slot + 1 to exist already.
            RecordStore recordStore = RecordStore.openRecordStore("record", false);
            // The write order below must match loadSlot step by step, because the stream holds no
            // tags or lengths between sections.
            for (int i = 0; i < tempWuQiData.length; i++) {
                for (short writeShort : tempWuQiData[i]) {
                    dataOut.writeShort(writeShort);
                }
            }
            dataOut.writeUTF(GameMap.lastPath);
            MidiPlayer midi = GameScreen.game.musicPlayer;
            dataOut.writeInt(midi.midiId);
            dataOut.writeInt(midi.loopCount);
            // Logs the muted flag with the music id and loop count. The flag itself is not saved.
            Display.log(String.valueOf(midi.muted) + "si:" + midi.midiId + "sl:" + midi.loopCount);
            Battle.player.save(dataOut);
            // Each sprite is stored as its lockId and then one byte: 1 if its status flag is set,
            // else 0.
            dataOut.writeInt(Battle.sprites.size());
            for (int i = 0; i < Battle.sprites.size(); i++) {
                dataOut.writeInt(((Actor) Battle.sprites.elementAt(i)).lockId);
                dataOut.writeByte(((Actor) Battle.sprites.elementAt(i)).status.flag ? 1 : 0);
            }
            EventManager.save(dataOut);
            Task.saveTasks(dataOut);
            for (int i = 0; i < activeMagic.length; i++) {
                dataOut.writeShort(activeMagic[i]);
            }
            for (int i = 0; i < this.slotOrder0.length; i++) {
                dataOut.writeShort(this.slotOrder0[i]);
            }
            for (int i = 0; i < Task.zeroKindTasks.size(); i++) {
                dataOut.writeInt(((Task) Task.zeroKindTasks.elementAt(i)).state);
            }
            for (int i = 0; i < Task.oneKindTasks.size(); i++) {
                dataOut.writeInt(((Task) Task.oneKindTasks.elementAt(i)).state);
            }
            ActionTable.save(dataOut);
            Event.save(dataOut);
            // Copy every map record as (id, size, bytes)
            RecordStore mapRecordStore = RecordStore.openRecordStore("maprecord", false);
            // getRecordSize throws for ids whose records were deleted, before anything is written
            // for them. Only ids that still exist are written, so the entry count matches
            // getNumRecords.
            dataOut.writeInt(mapRecordStore.getNumRecords());
            int nextId = mapRecordStore.getNextRecordID();
            for (int i = 1; i < nextId; i++) {
                try {
                    int count = mapRecordStore.getRecordSize(i);
                    dataOut.writeInt(i);
                    dataOut.writeInt(count);
                    // A record of size 0 writes only its id and the 0 size.
                    if (count != 0) {
                        byte[] buff = new byte[count];
                        mapRecordStore.getRecord(i, buff, 0);
                        dataOut.write(buff);
                    }
                } catch (Exception e) {
                    Display.log("保存所有地图事件开关");
                }
            }
            byte[] requestTemp = byteOut.toByteArray();
            // Any exception is only printed, and the method still returns true.
            recordStore.setRecord(slot + 1, requestTemp, 0, requestTemp.length);
            dataOut.close();
            recordStore.closeRecordStore();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    // Restores the game state written by saveSlot from record (slot + 1).
    public final boolean loadSlot(int slot) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("record", false);
            // A missing record gives false. A record of 4 bytes or fewer is also treated as an
            // empty slot.
            byte[] data = recordStore.getRecord(slot + 1);
            if (data == null) {
                return false;
            }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            if (byteIn.available() <= 4) {
                return false;
            }
            DataInputStream dataIn = new DataInputStream(byteIn);
            // Rows are filled in place, so tempWuQiData must already be loaded with the same shape
            // that was saved.
            for (int i = 0; i < tempWuQiData.length; i++) {
                for (int j = 0; j < tempWuQiData[i].length; j++) {
                    tempWuQiData[i][j] = dataIn.readShort();
                    Display.logDebug("**" + tempWuQiData[i][j]);
                }
                Display.log("");
            }
            Display.log("");
            GameMap.lastPath = dataIn.readUTF();
            Display.log(GameMap.lastPath);
            MidiPlayer midi = GameScreen.game.musicPlayer;
            midi.midiId = dataIn.readInt();
            midi.loopCount = dataIn.readInt();
            Display.log(String.valueOf(midi.muted) + "si:" + midi.midiId + "sl:" + midi.loopCount);
            // Music restarts at once with the saved id and loop count.
            midi.play(midi.midiId, midi.loopCount);
            // A fresh player is made and set as the battle player, current actor and map focus
            // before its own state is read, so code that runs later sees it.
            Player2 player = new Player2((short) 100, -100);
            Battle.player = player;
            Actor.current = player;
            GameMap.focusSprite = player;
            Battle.player.load(dataIn);
            // The player is appended to Battle.sprites; the saved sprites are not rebuilt here.
            Battle.sprites.addElement(Battle.player);
            int s = dataIn.readInt();
            Display.log("spriteCount:" + s);
            for (int i = 0; i < s; i++) {
                // Each saved sprite becomes a spriteMap entry: lockId as text maps to "1" or "0",
                // the flag byte written by saveSlot.
                Battle.spriteMap.put(String.valueOf(dataIn.readInt()), String.valueOf(dataIn.readByte()));
            }
            EventManager.load(dataIn);
            Task.loadTasks(dataIn);
            for (int i = 0; i < activeMagic.length; i++) {
                activeMagic[i] = dataIn.readShort();
            }
            for (int i = 0; i < this.slotOrder0.length; i++) {
                this.slotOrder0[i] = dataIn.readShort();
            }
            for (int i = 0; i < Task.zeroKindTasks.size(); i++) {
                ((Task) Task.zeroKindTasks.elementAt(i)).state = dataIn.readInt();
            }
            for (int i = 0; i < Task.oneKindTasks.size(); i++) {
                ((Task) Task.oneKindTasks.elementAt(i)).state = dataIn.readInt();
            }
            ActionTable.load(dataIn);
            Event.loadTable(dataIn);
            RecordStore mapRecordStore = RecordStore.openRecordStore("maprecord", false);
            int n = dataIn.readInt();
            // Reads exactly n (id, size, bytes) entries, the count saveSlot wrote. A size of 0
            // makes that record empty.
            for (int i = 1; i <= n; i++) {
                int id = dataIn.readInt();
                int count = dataIn.readInt();
                if (count == 0) {
                    mapRecordStore.setRecord(id, null, 0, 0);
                } else {
                    byte[] readBytes = new byte[count];
                    dataIn.read(readBytes);
                    mapRecordStore.setRecord(id, readBytes, 0, readBytes.length);
                }
            }
            // Restoring is complete at this point. The steps after it set the reload flag, reapply
            // costumes now that equipment is loaded, then show the loading tip and refocus the
            // map.
            Battle.needsReload = true;
            dataIn.close();
            recordStore.closeRecordStore();
            this.player = Battle.player;
            optionsChanged1 = true;
            drawRoleEffects();
            GameCanvas.showLoadingTip(2);
            GameMap.me.focusMainRole();
            byteIn.close();
            dataIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private static int colorForGrade(short grade) {
        // Grades 0 to 3 each map to a fixed colour. Any other grade returns the same colour as
        // grade 0.
        switch (grade) {
            case (short) 0:
                return 16777215;
            case (short) 1:
                return 585338;
            case (short) 2:
                return 54766;
            case (short) 3:
                return 16750891;
            default:
                return 16777215;
        }
    }

    public static byte getMode() {
        return equipState;
    }

    public static void setMode(byte newState) {
        // Mode 0 hides the description and clears the typed input. Every other mode shows the
        // description.
        equipState = newState;
        switch (equipState) {
            case (byte) 0:
                showDescription = false;
                InputText.input = "";
                return;
            default:
                showDescription = true;
                return;
        }
    }

    private static void drawBackground(Graphics g) {
        g.setColor(11057);
        // Centres a 176x208 panel. For a 240-wide screen the left edge is (240 - 176) >> 1 = 32.
        g.fillRect((Display.screenWidth - 176) >> 1, (Display.screenHeight - 208) >> 1, 176, 208);
    }

    private static void drawSlotIcon(Graphics g, int slotIndex, int x, int y, int totalSlots, int numBoxes) {
        // Vertical offset is totalSlots * slotIndex / 8 with integer division. For example,
        // totalSlots 40 and slotIndex 3 give 15.
        int offset = totalSlots * slotIndex / 8;
        slotImage.getHeight();
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so x + 1 is the horizontal centre of the
        // icon.
        g.drawImage(slotImage, x + 1, y + offset, 17);
    }

    public static short getWuQiQuality(int roleId) {
        if (roleId < 0) {
            return (short) -1;
        }
        // findWuQiIndex returns 0 for an unknown id, so an unknown role reads row 0 rather than
        // failing.
        return tempWuQiData[findWuQiIndex(roleId)][16];
    }

    public static short getWuQiEffect(int roleId) {
        if (roleId < 0) {
            return (short) -1;
        }
        int i = -1;
        // Only levels 15, 16 and 17 map to effects (21, 100 and 11). Every other level, and a
        // negative roleId, returns -1.
        short level = tempWuQiData[findWuQiIndex(roleId)][16];
        if (level > (short) 0) {
            switch (level) {
                case (short) 15:
                    i = 21;
                    break;
                case (short) 16:
                    i = 100;
                    break;
                case (short) 17:
                    i = 11;
                    break;
            }
        }
        return (short) i;
    }

    public static void loadWuQiTable() {
        tempWuQiData = Display.loadShortTable("/engine/systemdata/tmpwuqi.dat");
    }

    private void applyEquipment(short unitId) {
        // Needs equipIds with at least 4 entries and equipTypes no longer than equipIds, because
        // both are indexed below.
        int[] temps = this.equipIds;
        for (int i = 0; i < this.tempWuQiDataSum.length; i++) {
            this.tempWuQiDataSum[i] = (short) 0;
        }
        // Sum the property bonuses of all equipped items
        for (int m = 0; m < temps.length; m++) {
            if (temps[m] >= 0) {
                for (int j = 0; j < this.tempWuQiDataSum.length; j++) {
                    this.tempWuQiDataSum[j] += ActionTable.getActionRow(temps[m], 1)[j + 1];
                }
            }
        }
        for (int i = 0; i < this.tempWuQiDataSum.length; i++) {
            System.out.println("tempWuQiDataSum[" + i + "]=====>" + this.tempWuQiDataSum[i]);
        }
        // If at least one slot is filled, the ten sums overwrite columns 1 to 10 of the unit's
        // row. If every slot is -1, those columns keep their old values.
        for (int count = 0; count < this.equipIds.length; count++) {
            if (this.equipIds[count] >= 0) {
                for (int i2 = 0; i2 < 10; i2++) {
                    short[] row = tempWuQiData[findWuQiIndex(unitId)];
                    row[i2 + 1] = this.tempWuQiDataSum[i2];
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            // Copies the four chosen ids into columns 13 to 16. Column 16 therefore also becomes
            // the level read by getWuQiQuality.
            tempWuQiData[findWuQiIndex(unitId)][i + 13] = (short) this.equipIds[i];
        }
        for (int i = 0; i < this.equipTypes.length; i++) {
            if (this.equipTypes[i] >= 0) {
                // Each chosen type is applied with -1, the opposite value to the 1 that
                // unequipWuQi passes. Both arrays are then reset to -1, so a second call applies
                // nothing.
                this.player.setEffect(this.equipTypes[i], -1, true);
            }
            this.equipIds[i] = -1;
            this.equipTypes[i] = -1;
        }
        this.slotCursor = (byte) 0;
        // Resets the cursor and selection, and sets the menu option to 1, after the equipment is
        // committed.
        this.menuOption = (byte) 1;
        this.selectedIndex = (short) -1;
        for (int i = 0; i < tempWuQiData.length; i++) {
            for (int j2 = 0; j2 < tempWuQiData[i].length; j2++) {
                System.out.println("tempWuQiData[" + i + "][" + j2 + "]====>" + tempWuQiData[i][j2]);
            }
        }
    }

    public static short findWuQiIndex(int wuQiId) {
        for (short index = (short) 0; index < tempWuQiData.length; index = (short) (index + 1)) {
            if (tempWuQiData[index][0] == wuQiId) {
                return index;
            }
        }
        // Returns 0 both for a match in the first row and for no match, so callers cannot tell the
        // two apart.
        return (short) 0;
    }

    private int countEquipped(int typeIndex) {
        int count = 0;
        int i = 0;
        while (i < this.equipTypes.length) {
            if (this.equipTypes[i] == typeIndex) {
                count++;
            }
            i++;
        }
        return count;
    }

    public static short[] getWuQiRow(short wuQiId) {
        for (int i = 0; i < tempWuQiData.length; i++) {
            if (tempWuQiData[i][0] == wuQiId) {
                return tempWuQiData[i];
            }
        }
        // An unknown id falls back to row 20, so the table must have at least 21 rows.
        return tempWuQiData[20];
    }

    private void unequipWuQi(short wuQiId) {
        for (int i = 0; i < 4; i++) {
            // Each equipped id in columns 13 to 16 is applied with 1. Empty slots (-1) are
            // skipped.
            if (tempWuQiData[findWuQiIndex(wuQiId)][i + 13] != -1) {
                this.player.setEffect(tempWuQiData[findWuQiIndex(wuQiId)][i + 13], 1, true);
            }
        }
        for (int i = 0; i < 4; i++) {
            tempWuQiData[findWuQiIndex(wuQiId)][i + 13] = (short) -1;
        }
        for (int i = 0; i < 10; i++) {
            // Takes each stored bonus away from the player and then zeroes it, so calling this
            // twice removes nothing more.
            this.player.setProperty(false, true, i, -tempWuQiData[findWuQiIndex(wuQiId)][i + 1]);
            tempWuQiData[findWuQiIndex(wuQiId)][i + 1] = (short) 0;
        }
        // Applies costumes 1000 and 900 to the player sprite and to rolePreview, so rolePreview
        // must be non-null here.
        AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte) 0);
        AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(900)[1], CostumeData.findCostume(900)[2], (byte) 0);
        AniData.changeSuit(rolePreview.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte) 0);
        AniData.changeSuit(rolePreview.data, CostumeData.findCostume(900)[1], CostumeData.findCostume(900)[2], (byte) 0);
    }

    private void clearUnusedWuQi(short wuQiId) {
        short wuQiType = ActionTable.getActionRow(wuQiId, 1)[12];
        System.out.println("type===" + wuQiType);
        // Acts only when index 12 of the id's action row is 0. Unlike unequipWuQi, it clears the
        // slots without calling setEffect and leaves costumes unchanged.
        if (wuQiType != (short) 0) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            tempWuQiData[findWuQiIndex(wuQiId)][i + 13] = (short) -1;
        }
        for (int i = 0; i < 10; i++) {
            this.player.setProperty(false, true, i, -tempWuQiData[findWuQiIndex(wuQiId)][i + 1]);
            tempWuQiData[findWuQiIndex(wuQiId)][i + 1] = (short) 0;
        }
    }

    public static void setRolePosition(Actor actor, int x, int y) {
        // Property indices 0 and 1 take the x and y position.
        actor.setProperty(true, true, 0, x);
        actor.setProperty(true, true, 1, y);
    }

    private static boolean isArmorType(int typeIndex) {
        // Type indices 7 to 14 inclusive.
        if (typeIndex >= 7 && typeIndex <= 14) {
            return true;
        }
        return false;
    }

    private static boolean isSpecialType(int typeIndex) {
        // Type indices 15 to 17 inclusive.
        if (typeIndex >= 15 && typeIndex <= 17) {
            return true;
        }
        return false;
    }

    public static void drawItemBox(Graphics g, int x, int y, int w, int h, int typeIndex, boolean hasLabel) {
        g.setColor(0);
        // Three nested rectangles, each drawn 4, 2 and 1 pixels larger than the box, leave a
        // layered border around the w x h fill.
        g.fillRect(x - 4, y - 4, (w + 4) + 4, (h + 4) + 4);
        g.setColor(1145478);
        g.fillRect(x - 2, y - 2, (w + 2) + 2, (h + 2) + 2);
        g.setColor(2876918);
        g.fillRect(x - 1, y - 1, (w + 1) + 1, (h + 1) + 1);
        g.setColor(11057);
        g.fillRect(x, y, w, h);
        Display.setFontColor(16777020, -1);
        if (hasLabel) {
            String label = "";
            // Types 0 to 4 get weapon, armour, shield, helmet and badge labels. Any other type
            // draws an empty string.
            switch (typeIndex) {
                case 0:
                    label = "武器";
                    break;
                case 1:
                    label = "铠甲";
                    break;
                case 2:
                    label = "盾牌";
                    break;
                case 3:
                    label = "头盔";
                    break;
                case 4:
                    label = "徽章";
                    break;
            }
            Display.drawString(g, label, x + 3, y + 2, 0);
        }
    }

    // Applies the costume suits of the player's equipment to the player and its preview.
    private static void drawRoleEffects() {
        if (Battle.player == null) {
            System.out.println("spriteLayer.role(该场景没有设置主角)");
            return;
        }
        for (int i = 0; i < Battle.player.equipItems.length; i++) {
            short equipId = (short) Battle.player.equipItems[i];
            // currentRoleId is set to the first equipped item on every pass, so the level always
            // comes from that item's row.
            currentRoleId = (short) Battle.player.equipItems[0];
            if (CostumeData.findCostume(equipId) != null) {
                short wuQiLevel = getWuQiRow(currentRoleId)[16];
                AniData.changeSuit(Battle.player.sprite.data, (byte) CostumeData.findCostume(equipId)[1], (byte) CostumeData.findCostume(equipId)[2], (byte) 0);
                // A positive level adds two more suits: costume ids level and level + 900. For
                // example, level 15 adds 15 and 915.
                if (wuQiLevel > (short) 0) {
                    AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(wuQiLevel)[1], CostumeData.findCostume(wuQiLevel)[2], (byte) 0);
                    AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(wuQiLevel + 900)[1], CostumeData.findCostume(wuQiLevel + 900)[2], (byte) 0);
                }
                if (rolePreview != null) {
                    AniData.changeSuit(rolePreview.data, (byte) CostumeData.findCostume(equipId)[1], (byte) CostumeData.findCostume(equipId)[2], (byte) 0);
                    if (wuQiLevel > (short) 0) {
                        AniData.changeSuit(rolePreview.data, CostumeData.findCostume(wuQiLevel)[1], CostumeData.findCostume(wuQiLevel)[2], (byte) 0);
                        AniData.changeSuit(rolePreview.data, CostumeData.findCostume(wuQiLevel + 900)[1], CostumeData.findCostume(wuQiLevel + 900)[2], (byte) 0);
                    }
                }
            }
        }
    }

    private boolean hasEquippedItems() {
        for (int i = 0; i < this.equipTypes.length; i++) {
            // Uses > 0, so a slot whose type is 0 does not count as equipped.
            if (this.equipTypes[i] > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSkillRange(int effectId) {
        // True only for effect ids 218 to 249 inclusive.
        for (int x = 218; x <= 249; x++) {
            if (x == effectId) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSkill(int effectId) {
        int m = 0;
        boolean isLearnedSkill = false;
        while (m < dropLevels.length) {
            // effectId must appear in dropLevels and also in the player's effectIds. Being in only
            // one of them gives false.
            if (dropLevels[m] == effectId) {
                isLearnedSkill = true;
                break;
            }
            m++;
        }
        if (isLearnedSkill) {
            for (int i = 0; i < Battle.player.effectIds.size(); i++) {
                if (((Integer) Battle.player.effectIds.elementAt(i)).intValue() == effectId) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean canSaveGame() {
        // Saving is blocked in teaching mode or once systemValues[8] reaches 13.
        if (InputText.teachingMode || EventManager.systemValues[8] >= (short) 13) {
            return false;
        }
        return true;
    }

    private static boolean canSwitchMap() {
        // Switching is blocked in teaching mode or once systemValues[0] reaches 8.
        if (InputText.teachingMode || EventManager.systemValues[0] >= (short) 8) {
            return false;
        }
        return true;
    }

    private static byte findRoleIndex(int actionId) {
        for (byte i = (byte) 0; i < Battle.player.magicSlots.length; i = (byte) (i + 1)) {
            if (Battle.player.magicSlots[i] == actionId) {
                return i;
            }
        }
        // Returns 0 when actionId is not found, which cannot be told apart from a match at index
        // 0.
        return (byte) 0;
    }

    // Gathers the distinct ids listed from index 2 on in each sprite's action row into dropCounts.
    public final void collectSkillIds() {
        int count = 0;
        int size = Battle.sprites.size();
        for (int i = 0; i < size; i++) {
            Actor bb = (Actor) Battle.sprites.elementAt(i);
            // Skips sprites of kind 1, sprites whose lockId is -100 or 0, and sprites that have no
            // row 3 for their action.
            if (bb.kind != 1 && bb.lockId != -100 && bb.lockId != 0 && ActionTable.getRow(bb.actionId, 3) != null) {
                int length = ActionTable.getRow(bb.actionId, 3).length;
                for (int j = 2; j < length; j++) {
                    boolean isNew = true;
                    int i2 = 0;
                    // The check covers the whole array, including zeros and ids left from earlier
                    // calls. An id of 0 is therefore never added, and ids already present are
                    // never stored twice.
                    while (i2 < this.dropCounts.length) {
                        if (this.dropCounts[i2] == ActionTable.getRow(bb.actionId, 3)[j]) {
                            isNew = false;
                            break;
                        }
                        i2++;
                    }
                    // count starts at 0 on every call, so new ids overwrite from the front. At
                    // most 19 are written, which leaves the last slot untouched.
                    if (isNew && count < dropCounts.length - 1) {
                        dropCounts[count] = ActionTable.getRow(bb.actionId, 3)[j];
                        count++;
                    }
                }
            }
        }
    }

    private void drawAutoUseHint(Graphics g) {
        if (this.useWareTime > (short) 0) {
            // Switching colour on odd and even frames makes the text blink.
            if (GameCanvas.frameCounter % 2 != 0) {
                Display.setFontColor(-1, 65535);
            } else {
                Display.setFontColor(-1, 16711935);
            }
            Display.drawString(g, "自动使用" + this.useWareName, Display.screenWidth - 96, 120, 0);
            Display.drawString(g, "剩余" + this.useWareCount + "个", Display.screenWidth - 96, 132, 0);
        }
        if (Battle.player != null) {
            String tip;
            if (Battle.player.magicDelay > 0) {
                tip = "该技能处于冷冻时间中";
                if (GameCanvas.frameCounter % 2 != 0) {
                    Display.setFontColor(-1, 65535);
                } else {
                    Display.setFontColor(-1, 16711935);
                }
                // Right-aligned assuming 12 pixels per character. The text rises with the
                // remaining delay: a delay of 30 on a screen 320 high puts it at y = 200, and it
                // moves down as the delay counts down.
                Display.drawString(g, tip, Display.screenWidth - (tip.length() * 12), (Display.screenHeight - 90) - Battle.player.magicDelay, 0);
            }
            if (Battle.player.magicFailTimer > 0) {
                tip = "当前魔力不足，该技能无法使用";
                if (GameCanvas.frameCounter % 2 != 0) {
                    Display.setFontColor(-1, 65535);
                } else {
                    Display.setFontColor(-1, 16711935);
                }
                // Placed the same way as the cooldown tip, but driven by magicFailTimer. If both
                // timers are running, both tips are drawn.
                Display.drawString(g, tip, Display.screenWidth - (tip.length() * 12), (Display.screenHeight - 90) - Battle.player.magicFailTimer, 0);
            }
        }
    }
}
