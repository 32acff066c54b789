/*
 * Holds one long-keyed mapping as a node of a singly linked chain, carrying the value, the next
 * node and a hash supplied by the caller. Two nodes are equal when both key and value are equal,
 * and hashCode is recomputed from the key through LongHashMap.hash rather than read from the
 * stored hash field.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class Entry4 {
    final long key;
    Object value;
    Entry4 next;
    /**
     * Set once by the constructor from the caller's argument; nothing here checks it against
     * LongHashMap.hash(key).
     */
    final int hash;
    private static final long seed = Bootstrap3.create(
            0xcc587bcdfdbecb2L ^ 0x653eb48ebb31ecd3L,
            0xf6589d6211fe5cbaL ^ 0xfe277938f30938f6L,
            MethodHandles.lookup().lookupClass()
    ).scale(0xcd9d415bb81373d6L ^ 0xcd9dbe0307b891c9L);

    Entry4(int h, long k, Object v, Entry4 n) {
        value = v;
        next = n;
        key = k;
        hash = h;
    }

    public final long getKey() {
        return key;
    }

    public final Object getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }

    @Override
    public final int hashCode() {
        return LongHashMap.hash(key);
    }

    @Override
    public final boolean equals(Object o) {
        long keyed = seed^0xe717374476fa4ceaL^0xe71716d452a36d35L;
        if (!(o instanceof Entry4)) return false;
        Entry4 e = (Entry4) o;
        Long k1 = getKey();
        Long k2 = e.getKey();
        if (k1 == k2 || (k1 != null && k1.equals(k2))) {
            Object v1 = getValue();
            Object v2 = e.getValue();
            return (v1 == v2 || (v1 != null && v1.equals(v2)));
        }
        return false;

    }

}
