package unnamed;

/**
 * A chained hash table (images, animations, sprite flags, event layers are kept in it). Keys are
 * compared with equals; an entry sits in bucket (key.hashCode() & 0x7fffffff) % table.length,
 * which Battle.loadSprites relies on when it walks table itself. count is the number of entries.
 */
public final class ImageTable {
    public TableEntry[] table = new TableEntry[11];
    public int count;

    public Object get(Object key) {
        int hash = key.hashCode();
        for (TableEntry e = table[(hash & 0x7fffffff) % table.length]; e != null; e = e.next) {
            if (e.hash == hash && e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Stores value under key, replacing the value already stored there, and returns the old
     * value (null if the key was new).
     */
    public Object put(Object key, Object value) {
        int hash = key.hashCode();
        int index = (hash & 0x7fffffff) % table.length;
        for (TableEntry e = table[index]; e != null; e = e.next) {
            if (e.hash == hash && e.key.equals(key)) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }
        // The table doubles (plus one) once it holds three entries per four buckets.
        if (count >= table.length * 3 / 4) {
            rehash();
            index = (hash & 0x7fffffff) % table.length;
        }
        TableEntry e = new TableEntry();
        e.hash = hash;
        e.key = key;
        e.value = value;
        e.next = table[index];
        table[index] = e;
        count++;
        return null;
    }

    public Object remove(Object key) {
        int hash = key.hashCode();
        int index = (hash & 0x7fffffff) % table.length;
        for (TableEntry e = table[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.hash == hash && e.key.equals(key)) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    table[index] = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }

    public void clear() {
        for (int i = 0; i < table.length; i++) {
            table[i] = null;
        }
        count = 0;
    }

    /**
     * Enumerates the stored values (not the keys): Event.save walks the Events kept in
     * Battle.spriteById with it.
     */
    public HashEnumerator elements() {
        return new HashEnumerator(table);
    }

    private void rehash() {
        TableEntry[] old = table;
        table = new TableEntry[old.length * 2 + 1];
        for (int i = 0; i < old.length; i++) {
            TableEntry e = old[i];
            while (e != null) {
                TableEntry next = e.next;
                int index = (e.hash & 0x7fffffff) % table.length;
                e.next = table[index];
                table[index] = e;
                e = next;
            }
        }
    }
}
