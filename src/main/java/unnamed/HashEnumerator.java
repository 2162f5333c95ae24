package unnamed;

/**
 * Walks the values of an ImageTable, bucket by bucket from the last bucket down. The table must
 * not change while it is walked.
 */
public final class HashEnumerator {
    private TableEntry[] table;
    private int index;
    private TableEntry entry;

    public HashEnumerator(TableEntry[] table) {
        this.table = table;
        this.index = table.length;
    }

    public boolean hasMoreElements() {
        while (entry == null && index > 0) {
            entry = table[--index];
        }
        return entry != null;
    }

    /**
     * Returns the next value, or null when none is left.
     */
    public Object next() {
        if (!hasMoreElements()) {
            return null;
        }
        TableEntry e = entry;
        entry = e.next;
        return e.value;
    }
}
