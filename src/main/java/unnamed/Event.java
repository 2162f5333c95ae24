package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A scripted event: a rectangle, an id, a state and kind byte, and a list of Ord records read from
 * the level stream. Instances are looked up by id across three global lists.
 */
public final class Event {
    public boolean running = false;
    public boolean triggered = false;
    public boolean waiting = false;
    public int awaitedId;
    public boolean awaited = false;
    public int currentIndex;
    public byte state = -1;
    public byte kind;
    /**
     * Holds x, y, width and height in that order, as passed to Display.rectOverlap.
     */
    public short[] bounds = new short[4];
    private Ord[] ords = null;
    private Ord pendingOrd = null;
    public int eventId;
    public byte switchA = 1;
    public byte switchB = 1;
    public byte switchC = 1;
    public static ImageTable savedSwitches = new ImageTable();

    /**
     * Throws if load has not run or currentIndex is past getLastIndex. May return null for a slot
     * whose opcode was negative.
     */
    public Ord getCurrentOrd() {
        return this.ords[this.currentIndex];
    }

    public int getLastIndex() {
        return this.ords.length - 1;
    }

    /**
     * Clears the global EventManager.pendingEvent whatever event it holds, not only this one.
     */
    public void reset() {
        this.currentIndex = 0;
        this.triggered = false;
        EventManager.pendingEvent = null;
    }

    public Ord getPendingOrd() {
        Ord ord = null;
        return ord;
    }

    public byte getState() {
        return this.state;
    }

    public short getKind() {
        return (short)this.kind;
    }

    /**
     * Stream order is four bounds shorts, the id short, the state byte, the kind byte, then the
     * Ord block. An IOException is printed, and the fields read so far stay set.
     */
    public void load(DataInputStream dataInputStream, Actor actor) {
        try {
            this.bounds[0] = dataInputStream.readShort();
            this.bounds[1] = dataInputStream.readShort();
            this.bounds[2] = dataInputStream.readShort();
            this.bounds[3] = dataInputStream.readShort();
            this.eventId = dataInputStream.readShort();
            this.state = dataInputStream.readByte();
            this.kind = dataInputStream.readByte();
            loadOrds(dataInputStream);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /**
     * Layout is a count and that many shorts, then an Ord count and, per Ord, an opcode short. A
     * negative opcode leaves that slot null and reads nothing more for it.
     */
    public void loadOrds(DataInputStream dataInputStream) {
        Object[] arrayOfObject;
        try{
            int l = dataInputStream.readShort();
            // One spare slot beyond the count; it stays zero.
            short[] arrayOfShort = new short[l + 1];
            for (int i = 0; i < l; i++)
                arrayOfShort[i] = dataInputStream.readShort();
            int j = 0;
            int k = dataInputStream.readShort();
            this.ords = new Ord[k];
            for (int m = 0; m < k; m++) {
                short s1;
                if ((s1 = dataInputStream.readShort()) >= 0) {
                    short s2 = dataInputStream.readShort();
                    int n = dataInputStream.readByte();
                    // The last slot, one past the parameters, carries an extra Short.
                    arrayOfObject = new Object[n + 1];
                    // Table shorts are handed out in Ord order, one per Ord that matches this
                    // test. The count at the head must cover every such Ord.
                    if (s2 == 100 && s1 != 203) {
                        arrayOfObject[n] = new Short(arrayOfShort[j]);
                        j++;
                    } else {
                        arrayOfObject[n] = new Short((short)0);
                    }
                    for (int i1 = 0; i1 < n; i1++) {
                        String str1 = dataInputStream.readUTF();
                        String str2 = dataInputStream.readUTF();
                        // The third string of each parameter is read and discarded to keep the
                        // stream aligned.
                        dataInputStream.readUTF();
                        int i2 = dataInputStream.readByte();
                        if (s1 == 1000 && i2 == 2) {
                            ShortPairData shortPairData;
                            short s4 = dataInputStream.readShort();
                            Display.log("Event.loadOrds(moveLinLen)" + s4);
                            if (s4 > 0) {
                                shortPairData = new ShortPairData();
                                shortPairData.readPairs(dataInputStream, s4);
                                // One slot more: the parameters so far stay, the extra Short moves
                                // to the new last slot and the pairs follow this parameter.
                                Object[] grown = new Object[arrayOfObject.length + 1];
                                System.arraycopy(arrayOfObject, 0, grown, 0, arrayOfObject.length - 1);
                                grown[arrayOfObject.length] = arrayOfObject[arrayOfObject.length - 1];
                                arrayOfObject = grown;
                                arrayOfObject[i1 + 1] = shortPairData;
                            }
                        }
                        // Unknown type names leave the slot null. A malformed number throws
                        // NumberFormatException, which the IOException handler does not catch.
                        if (str1.equals("int")) {
                            i2 = Integer.parseInt(str2);
                            arrayOfObject[i1] = new Integer(i2);
                            continue;
                        }
                        if (str1.equals("byte")) {
                            i2 = Integer.parseInt(str2);
                            // Values above 127 are logged and the slot stays null. Values below
                            // -128 reach Byte.parseByte and throw.
                            if (i2 > 127) {
                                Display.log("Event.loadOrds()事件id为：" + this.eventId + "的指令id为" + s1 + "的脚本参数数据传输错误：" + i2 + "值超出 byte最大值：127");
                                continue;
                            }
                            byte b = Byte.parseByte(str2);
                            arrayOfObject[i1] = new Byte(b);
                            continue;
                        }
                        if (str1.equals("short")) {
                            short s3 = Short.parseShort(str2);
                            arrayOfObject[i1] = new Short(s3);
                            continue;
                        }
                        if (str1.equals("boolean")) {
                            i2 = Integer.parseInt(str2);
                            if (i2 > 127) {
                                Display.log("Event.loadOrds()事件id为：" + this.eventId + "的指令id为" + s1 + "的脚本参数数据传输错误：" + i2 + "值超出 byte最大值：127");
                                continue;
                            }
                            byte b = Byte.parseByte(str2);
                            arrayOfObject[i1] = new Byte(b);
                            continue;
                        }
                        if (str1.equals("String")) {
                            arrayOfObject[i1] = str2;
                            continue;
                        }
                        if (str1.equals("long")) {
                            long l1 = Long.parseLong(str2);
                            arrayOfObject[i1] = new Long(l1);
                        }
                    }
                    this.ords[m] = new Ord(s1, arrayOfObject);
                }
            }
            return;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            return;
        }
    }

    /**
     * When flag is false, the stored x and y are shifted by the layer offset. When true, they are
     * used as stored.
     */
    public boolean collides(int i, int j, int k, int l, boolean flag) {
        int i1 = 0;
        int j1 = 0;
        if (!flag) {
            i1 = Layer.offsetX;
            j1 = Layer.offsetY;
        }
        return Display.intersects(this.bounds[0] + i1, this.bounds[1] + j1, this.bounds[2], this.bounds[3], i, j, k, l);
    }

    /**
     * Empties the slots but keeps the array, so getLastIndex still works while getCurrentOrd
     * returns null.
     */
    public void clearOrds() {
        if (this.ords != null) {
            int i = this.ords.length;
            for (int j = 0; j < i; j++)
                this.ords[j] = null;
        }
    }

    /**
     * Search order is level entries, then each actor's drawFrame, then EventManager.events. The
     * first match wins, so a duplicate id resolves to the earliest list. Returns null after
     * logging when nothing matches.
     */
    public static Event findByEventId(int eventid) {
        Vector vector1;
        Vector vector3;
        Event event = null;
        int j = (vector1 = EntryList.entries).size();
        for (int l = 0; l < j; l++) {
            event = (Event)vector1.elementAt(l);
            if (event.eventId == eventid)
                return event;
        }
        int k = (vector3 = Battle.sprites).size();
        for (int i1 = 0; i1 < k; i1++) {
            Actor actor;
            if ((actor = (Actor)vector3.elementAt(i1)).drawFrame != null && actor.drawFrame.eventId == eventid)
                return actor.drawFrame;
        }
        int i2 = EventManager.events.size();
        for (int j1 = 0; j1 < i2; j1++) {
            event = (Event)EventManager.events.elementAt(j1);
            if (event.eventId == eventid)
                return event;
        }
        Display.log("spriteLayer.getSpriteAt(xxxxxxxx[" + eventid + "]xxxxxxxxxxxxxxxxxxx获取事件时   本关卡 中  没有 这个id的 事件xxxxxxxxxxxxxxxxxxxxxxxxxx)");
        return null;
    }

    /**
     * Writes the layout loadTable reads: an int count and then (short id, byte layer) pairs. This
     * is done once for entries and once for the variable keys. Ids must fit a signed short to read
     * back unchanged.
     */
    public static void save(DataOutputStream dataOutputStream) throws IOException, IllegalAccessException {
        int i;
        Vector vector;
        int j = (vector = EntryList.entries).size();
        dataOutputStream.writeInt(j);
        for (int k = 0; k < j; k++) {
            Event event = (Event)vector.elementAt(k);
            if (event != null) {
                dataOutputStream.writeShort(event.eventId);
                dataOutputStream.writeByte(event.switchA);
            }
        }
        i = Battle.spriteById.count;
        HashEnumerator hashEnumerator = Battle.spriteById.elements();
        dataOutputStream.writeInt(i);
        while (hashEnumerator.hasMoreElements()) {
            Event event = (Event)hashEnumerator.next();
            int l = event.eventId;
            byte b = event.switchA;
            dataOutputStream.writeShort(l);
            dataOutputStream.writeByte(b);
        }
    }

    /**
     * Both sections go into one table; a later pair with the same id replaces the earlier one.
     */
    public static void loadTable(DataInputStream dataInputStream) throws IOException {
        savedSwitches.clear();
        int i = dataInputStream.readInt();
        for (int j = 0; j < i; j++) {
            short s = dataInputStream.readShort();
            byte b = dataInputStream.readByte();
            savedSwitches.put(new Integer(s), new Byte(b));
        }
        int k = dataInputStream.readInt();
        for (int l = 0; l < k; l++) {
            short s = dataInputStream.readShort();
            byte b = dataInputStream.readByte();
            savedSwitches.put(new Integer(s), new Byte(b));
        }
    }
}
