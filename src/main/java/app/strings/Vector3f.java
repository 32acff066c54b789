/*
 * Immutable x, y, z float triple that converts to and from a ListTag of three FloatTags in x, y, z
 * order, so toList and the ListTag constructor round-trip.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class Vector3f {
    private static boolean assertionsOff;
    private static final long key = Bootstrap3.create(0x17c6272ac69d48aeL ^ 0x393d57273c8a1e08L, 0x7acc7c1d38c78f3aL ^ 0x6d225083a1ba50d0L, MethodHandles.lookup().lookupClass()).scale(0x59570c8ca85f66c0L ^ 0x59575ffc71795236L);
    protected final float x;
    protected final float y;
    protected final float z;

    public ListTag toList() {
        ListTag list = new ListTag();
        list.add(new FloatTag(this.x));
        list.add(new FloatTag(this.y));
        list.add(new FloatTag(this.z));
        return list;
    }

    public float getY() {
        return this.y;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Vector3f)) {
            return false;
        }
        Vector3f that = (Vector3f)other;
        // Because floats are compared with ==, NaN components never compare equal, and 0.0f equals
        // -0.0f.
        return this.x == that.x && this.y == that.y && this.z == that.z;
    }

    public Vector3f(ListTag list) {
        // Reads indices 0, 1 and 2 in the same order that toList writes them.
        this.x = list.getFloat(0);
        this.y = list.getFloat(1);
        this.z = list.getFloat(2);
    }

    public float getX() {
        return this.x;
    }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getZ() {
        return this.z;
    }

    private static PayloadException passThrough(PayloadException e) {
        return e;
    }
}
