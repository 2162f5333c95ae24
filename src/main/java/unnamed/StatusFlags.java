package unnamed;

/**
 * Status record. load replaces it wholesale, so unsaved fields return to these defaults.
 */
public final class StatusFlags {
    public int level = 10;
    public short exp = (short) 0;
    public boolean hasWeapon = false;
    public ShortPairData equipment;
    public boolean flagB = false;
    public boolean flagC = false;
    public boolean flagD = false;
    public boolean flagE = false;

    public StatusFlags() {
    }
}
