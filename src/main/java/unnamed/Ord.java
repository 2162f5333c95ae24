/*
 * Holds one script instruction as Event.loadOrds builds it: an opcode and its parameter objects,
 * read back by typed getters that cast or parse the object at an index.
 */
package unnamed;

public final class Ord {
    int opcode = 0;
    Object[] params = null;

    public Ord(short opcode, Object[] params) {
        this.opcode = opcode;
        this.params = params;
    }
    public boolean isFalse(int index) {
        return ((Byte)this.params[index]).byteValue() == 0;
    }

    /**
     * Parses the text form, so any wrapper holding a value in byte range works.
     */
    public byte getByte(int index) {
        return Byte.parseByte(this.params[index].toString());
    }

    public short getShort(int index) {
        return ((Short)this.params[index]).shortValue();
    }

    public int getInt(int index) {
        return ((Integer)this.params[index]).intValue();
    }

    public String getString(int index) {
        return this.params[index].toString();
    }
}
