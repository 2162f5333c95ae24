/*
 * Models one scripted event: a rectangle on the map, an id, a state and kind byte, and an array of
 * Ord instructions that load reads from a binary stream. load must run before getCurrentOrd or
 * getLastIndex, since both read ords. Instructions are stepped by currentIndex, which reset sets
 * back to 0 while also clearing the shared EventManager.pendingEvent. findByEventId looks an id up
 * across three global lists. save writes id and switchA pairs, and loadTable reads them back into
 * the static savedSwitches map that every event shares.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Event {
    public boolean running = false;
    public boolean triggered = false;
    public boolean waiting = false;
    public int awaitedId;
    public boolean awaited = false;
    public int currentIndex;
    /**
     * state stays -1 until load reads a byte into it.
     */
    public byte state = -1;
    public byte kind;
    /**
     * Holds x, y, width and height in that order, as passed to Display.intersects.
     */
    public short[] bounds = new short[4];
    private Ord[] ords = null;
    private Ord pendingOrd = null;
    public int eventId;
    /**
     * The three switches start at 1; save writes only switchA.
     */
    public byte switchA = 1;
    public byte switchB = 1;
    public byte switchC = 1;
    /**
     * One map for every event, keyed by Integer event id with Byte values; each loadTable call
     * replaces its contents.
     */
    public static ImageTable savedSwitches = new ImageTable();

    /**
     * Returns null for a slot whose opcode was negative in the stream, or for any slot after
     * clearOrds.
     */
    public Ord getCurrentOrd() {
        return this.ords[this.currentIndex];
    }

    public int getLastIndex() {
        return this.ords.length - 1;
    }

    public void reset() {
        this.currentIndex = 0;
        this.triggered = false;
        EventManager.pendingEvent = null;
    }

    public Ord getPendingOrd() {
        return null;
    }

    public byte getState() {
        return this.state;
    }

    public short getKind() {
        return this.kind;
    }

    /**
     * Reads, in stream order, four shorts of bounds, a short id, the state and kind bytes, then
     * the instruction block; on an IOException the trace is printed and the fields read so far are
     * kept.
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
     * Stream layout: a short count of jump offsets and the offsets, a short instruction count,
     * then per instruction a short opcode, after which a short class, a byte parameter count and
     * the parameters follow only if the opcode is non-negative. Each parameter is three UTF
     * strings (type name, value text and one more) plus a kind byte. Bad value text makes the
     * parse calls throw NumberFormatException, which the IOException handler below does not catch.
     */
    public void loadOrds(DataInputStream dataInputStream) {
        Object[] params;
        try{
            int jumpCount = dataInputStream.readShort();
            // One slot more than the count read; that last slot stays 0.
            short[] jumpOffsets = new short[jumpCount + 1];
            for (int i = 0; i < jumpCount; i++)
                jumpOffsets[i] = dataInputStream.readShort();
            int jumpIndex = 0;
            int ordCount = dataInputStream.readShort();
            this.ords = new Ord[ordCount];
            for (int ordIndex = 0; ordIndex < ordCount; ordIndex++) {
                short opcode;
                // A negative opcode reads nothing further and leaves this ords slot null.
                if ((opcode = dataInputStream.readShort()) >= 0) {
                    short ordClass = dataInputStream.readShort();
                    int paramCount = dataInputStream.readByte();
                    // The last slot, one past the parameters, carries an extra Short.
                    params = new Object[paramCount + 1];
                    // Class 100 instructions other than opcode 203 take the next jump offset in
                    // file order, so the third such instruction gets jumpOffsets[2].
                    if (ordClass == 100 && opcode != 203) {
                        params[paramCount] = new Short(jumpOffsets[jumpIndex]);
                        jumpIndex++;
                    } else {
                        params[paramCount] = new Short((short)0);
                    }
                    for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
                        String typeName = dataInputStream.readUTF();
                        String valueText = dataInputStream.readUTF();
                        // Read and discarded; without this read every later field would be taken
                        // from the wrong bytes.
                        dataInputStream.readUTF();
                        int paramKind = dataInputStream.readByte();
                        // Only opcode 1000 with parameter kind 2 carries a route: a short pair
                        // count, then the pairs ShortPairData reads. A count of 0 or less adds
                        // nothing.
                        if (opcode == 1000 && paramKind == 2) {
                            ShortPairData route;
                            short routeLength = dataInputStream.readShort();
                            Display.log("Event.loadOrds(moveLinLen)" + routeLength);
                            if (routeLength > 0) {
                                route = new ShortPairData();
                                route.readPairs(dataInputStream, routeLength);
                                // One slot more: the parameters so far stay, the extra Short moves
                                // to the new last slot and the pairs follow this parameter.
                                Object[] grown = new Object[params.length + 1];
                                System.arraycopy(params, 0, grown, 0, params.length - 1);
                                grown[params.length] = params[params.length - 1];
                                params = grown;
                                params[paramIndex + 1] = route;
                            }
                        }
                        // The type name picks the wrapper; an unrecognised name leaves the slot
                        // null.
                        if (typeName.equals("int")) {
                            params[paramIndex] = new Integer(Integer.parseInt(valueText));
                            continue;
                        }
                        if (typeName.equals("byte")) {
                            int value = Integer.parseInt(valueText);
                            // A value such as 200 is logged and its slot left null; text below
                            // -128 still reaches Byte.parseByte and throws.
                            if (value > 127) {
                                Display.log("Event.loadOrds()事件id为：" + this.eventId + "的指令id为" + opcode + "的脚本参数数据传输错误：" + value + "值超出 byte最大值：127");
                                continue;
                            }
                            params[paramIndex] = new Byte(Byte.parseByte(valueText));
                            continue;
                        }
                        if (typeName.equals("short")) {
                            params[paramIndex] = new Short(Short.parseShort(valueText));
                            continue;
                        }
                        // boolean is stored as a Byte, which is what Ord.isFalse casts to, so a
                        // value of 0 reads as false.
                        if (typeName.equals("boolean")) {
                            int value = Integer.parseInt(valueText);
                            if (value > 127) {
                                Display.log("Event.loadOrds()事件id为：" + this.eventId + "的指令id为" + opcode + "的脚本参数数据传输错误：" + value + "值超出 byte最大值：127");
                                continue;
                            }
                            params[paramIndex] = new Byte(Byte.parseByte(valueText));
                            continue;
                        }
                        if (typeName.equals("String")) {
                            params[paramIndex] = valueText;
                            continue;
                        }
                        if (typeName.equals("long")) {
                            params[paramIndex] = new Long(Long.parseLong(valueText));
                        }
                    }
                    // Ord keeps this params array as given, including the trailing Short and any
                    // route.
                    this.ords[ordIndex] = new Ord(opcode, params);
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
     * When noOffset is false, the stored x and y are shifted by the layer offset. When true, they
     * are used as stored.
     */
    public boolean collides(int x, int y, int width, int height, boolean noOffset) {
        int shiftX = 0;
        int shiftY = 0;
        if (!noOffset) {
            shiftX = Layer.offsetX;
            shiftY = Layer.offsetY;
        }
        // Only x and y are shifted; width and height are passed unchanged whichever way noOffset
        // is set.
        return Display.intersects(this.bounds[0] + shiftX, this.bounds[1] + shiftY, this.bounds[2], this.bounds[3], x, y, width, height);
    }

    /**
     * Nulls each instruction but keeps the array, so getLastIndex still reports the old length
     * while getCurrentOrd returns null.
     */
    public void clearOrds() {
        if (this.ords != null) {
            int length = this.ords.length;
            for (int j = 0; j < length; j++)
                this.ords[j] = null;
        }
    }

    /**
     * Search order is level entries, then each actor's event, then EventManager.events. The
     * first match wins, so a duplicate id resolves to the earliest list. Returns null after
     * logging when nothing matches.
     */
    public static Event findByEventId(int eventid) {
        Vector entries;
        Vector sprites;
        Event event = null;
        int entryCount = (entries = EntryList.entries).size();
        for (int l = 0; l < entryCount; l++) {
            event = (Event)entries.elementAt(l);
            if (event.eventId == eventid)
                return event;
        }
        int spriteCount = (sprites = Battle.sprites).size();
        for (int i1 = 0; i1 < spriteCount; i1++) {
            Actor actor;
            // Actors whose event is null are skipped.
            if ((actor = (Actor)sprites.elementAt(i1)).event != null && actor.event.eventId == eventid)
                return actor.event;
        }
        int eventCount = EventManager.events.size();
        for (int j1 = 0; j1 < eventCount; j1++) {
            event = (Event)EventManager.events.elementAt(j1);
            if (event.eventId == eventid)
                return event;
        }
        Display.log("spriteLayer.getSpriteAt(xxxxxxxx[" + eventid + "]xxxxxxxxxxxxxxxxxxx获取事件时   本关卡 中  没有 这个id的 事件xxxxxxxxxxxxxxxxxxxxxxxxxx)");
        return null;
    }

    /**
     * Writes the layout loadTable reads: an int count and then (short id, byte switchA) pairs.
     * This is done once for entries and once for the events in Battle.spriteById. Ids must fit a
     * signed short to read back unchanged.
     */
    public static void save(DataOutputStream dataOutputStream) throws IOException, IllegalAccessException {
        int spriteEventCount;
        Vector entries;
        int entryCount = (entries = EntryList.entries).size();
        dataOutputStream.writeInt(entryCount);
        for (int k = 0; k < entryCount; k++) {
            Event event = (Event)entries.elementAt(k);
            if (event != null) {
                dataOutputStream.writeShort(event.eventId);
                dataOutputStream.writeByte(event.switchA);
            }
        }
        // count is taken before enumerating, and the loop writes one pair for each element the
        // enumerator returns, each cast to Event.
        spriteEventCount = Battle.spriteById.count;
        HashEnumerator hashEnumerator = Battle.spriteById.elements();
        dataOutputStream.writeInt(spriteEventCount);
        while (hashEnumerator.hasMoreElements()) {
            Event event = (Event)hashEnumerator.next();
            dataOutputStream.writeShort(event.eventId);
            dataOutputStream.writeByte(event.switchA);
        }
    }

    public static void loadTable(DataInputStream dataInputStream) throws IOException {
        // Cleared first so that ids from an earlier load do not linger.
        savedSwitches.clear();
        int entryCount = dataInputStream.readInt();
        for (int j = 0; j < entryCount; j++) {
            short eventId = dataInputStream.readShort();
            byte switchValue = dataInputStream.readByte();
            // Ids are widened from short to Integer keys, so lookups must use Integer; a later
            // duplicate id, such as one found in both sections, overwrites the earlier value.
            savedSwitches.put(new Integer(eventId), new Byte(switchValue));
        }
        int spriteEventCount = dataInputStream.readInt();
        for (int l = 0; l < spriteEventCount; l++) {
            short eventId = dataInputStream.readShort();
            byte switchValue = dataInputStream.readByte();
            savedSwitches.put(new Integer(eventId), new Byte(switchValue));
        }
    }
}
