package app.strings;

import java.lang.invoke.MethodHandles;

/**
 * Tracks a position against an optional limit; only step is fixed at construction.
 */
public class Cursor {
    public int position;
    public int limit;

    private static boolean assertionsOff;
    private static final long key = Bootstrap3.create(0xdf1a4d0b9bbb3db7L ^ 0x84ac7686cc5d53bfL, 0x6513c0cb74e55c9dL ^ 0x22f4efa7287e8930L, MethodHandles.lookup().lookupClass()).scale(0x2bbd37cfaa69673bL ^ 0x2bbd9afc133bc5caL);
    public Class owner;
    public final int step;

    public Cursor(final Class owner, final int step, final int limit) {
        super();
        this.owner = owner;
        this.step = step;
        this.limit = limit;
    }

    /**
     * True while position is below limit or limit is 0; limit 5 gives true at 4, false at 5.
     * The depth is not consulted.
     */
    public boolean canPlace(final int depth) {
        long key = Cursor.key ^ (0x50134a4157750d2dL ^ 0x5013668402ae6677L);
        final int guard = Flags.guardMode();
        // Under a guard mode only the low bit of limit counts: limit 3 answers true, 4 false.
        if (guard != 0) {
            if (assertionsOff) {
                throw null;
            }
            return (this.limit & 1) != 0;
        }
        // A limit of zero means there is no limit.
        if (this.limit != 0) {
            if (assertionsOff) {
                throw null;
            }
            if (this.position >= this.limit) {
                return false;
            }
        }
        if (assertionsOff) {
            throw null;
        }
        return true;
    }

    /**
     * Answers exactly as canPlace does.
     */
    public boolean hasRoom() {
        long key = Cursor.key ^ (0x629bf3bb624b57daL ^ 0x629bc144d5c47a37L);
        final int guard = Flags.guardMode();
        if (guard != 0) {
            if (assertionsOff) {
                throw null;
            }
            return (this.limit & 1) != 0;
        }
        // A limit of zero means there is no limit.
        if (this.limit != 0) {
            if (assertionsOff) {
                throw null;
            }
            if (this.position >= this.limit) {
                return false;
            }
        }
        if (assertionsOff) {
            throw null;
        }
        return true;
    }
}
