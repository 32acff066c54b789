package app.strings;

import java.util.Random;

/**
 * Source of entries: each emit call may add to list, taking any randomness from random.
 */
interface Emitter
{
    void emit(final EntryList4 list, final Random random);

    // Brings a block's smooth-lighting level into the range 0..1.
    static float normalizeAo(final float ao) {
        return Math.max(0.0F, Math.min(1.0F, ao));
    }
}
