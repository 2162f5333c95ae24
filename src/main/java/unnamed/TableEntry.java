package unnamed;

/**
 * One entry of an ImageTable bucket chain. hash is key.hashCode(); the entry sits in bucket
 * (hash & 0x7fffffff) % table.length, and next links the entries of the same bucket.
 */
public final class TableEntry {
    public int hash;
    public Object key;
    public Object value;
    public TableEntry next;
}
