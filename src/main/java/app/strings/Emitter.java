package app.strings;

import java.util.Random;

/**
 * Source of entries: each emit call may add to list, taking any randomness from random.
 */
interface Emitter
{
    void emit(final EntryList list, final Random random);
}
