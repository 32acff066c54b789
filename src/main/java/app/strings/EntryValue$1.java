/*
 * Returns the owning entry's seed as a string, read from owner each time it is called.
 */
package app.strings;

import java.util.concurrent.Callable;

class EntryValue$1 implements Callable {
    final EntryValue owner;

    @Override
    public String call() {
        return String.valueOf(owner.getSeed());
    }

    EntryValue$1(EntryValue entry) {
        owner = entry;
    }
}
