package app.strings;

import java.lang.invoke.MethodHandles;

/**
 * Holds a slot's position, its optional cap and its owner; hasRoom and canPlace compare
 * slotIndex against limit.
 */
class Slot4 {
    private static final long key = Bootstrap3.create(
            0xcb293eb0113271fL ^ 0xf7218d622a769270L,
            0x4ba9cd3e5a4f86ccL ^ 0xd44a95ef1736a62fL,
            MethodHandles.lookup().lookupClass())
        .scale(0xab4b5dd3f8a82765L ^ 0xab4bb580175ad1e2L);

    private static boolean assertionsOff;

    public int slotIndex;
    public Class owner;
    public int limit;
    public boolean enabled;
    public final int index;

    /**
     * Returns true while there is room, meaning limit is zero or slotIndex is below limit. It
     * returns false once slotIndex reaches limit. Example: limit 3 with slotIndex 2 gives true,
     * and slotIndex 3 gives false.
     */
    public boolean hasRoom() {
        long j = key ^ 0x7108dfe5f6916e51L ^ 0x7108963ae87d54d3L;
        int value;
        try {
            done: {
                value = this.limit;
                // a limit of zero means no limit
                if (value != 0) {
                    if (assertionsOff) {
                        throw null;
                    }
                    value = this.slotIndex;
                    if (assertionsOff) {
                        throw null;
                    }
                    if (value >= this.limit) {
                        // n ^ n is always 0, so this returns false.
                        return ((int) ((long) -1385216007 ^ -1385216007) & 1) != 0;
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Two ints that differ only in the lowest bit XOR to 1, so this path ends by
                // returning true.
                value = (int) ((long) -263097931 ^ -263097932);
                if (assertionsOff) {
                    throw null;
                }
            }
        } catch (PayloadException ex) {
            throw unwrap(ex);
        }
        if (assertionsOff) {
            throw null;
        }
        return (value & 1) != 0;
    }

    public Slot4(
            Class one, int two, int three, boolean enabled) {
        this.owner = one;
        this.index = two;
        this.limit = three;
        this.enabled = enabled;
    }

    /**
     * enabled defaults to false, because n ^ n is 0.
     */
    public Slot4(Class one, int two, int three) {
        this(
                one,
                two,
                three,
                (int) ((long) 815628074 ^ (long) 815628074) != 0);
    }

    /**
     * Runs the same test as hasRoom: true when limit is zero or slotIndex is below limit,
     * otherwise false. The depth is not consulted.
     */
    public boolean canPlace(int depth) {
        long j = key ^ 0x2578e40cc5f5676dL ^ 0x2578f411f4f791d7L;
        int value;
        try {
            done: {
                value = this.limit;
                // a limit of zero means no limit
                if (value != 0) {
                    if (assertionsOff) {
                        throw null;
                    }
                    value = this.slotIndex;
                    if (assertionsOff) {
                        throw null;
                    }
                    if (value >= this.limit) {
                        return ((int) ((long) 579344921 ^ 579344921) & 1) != 0;
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                value = (int) ((long) 1231357997 ^ 1231357996);
                if (assertionsOff) {
                    throw null;
                }
            }
        } catch (PayloadException ex) {
            throw unwrap(ex);
        }
        if (assertionsOff) {
            throw null;
        }
        return (value & 1) != 0;
    }

    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }
}
