/*
 * Callable whose call returns the Tag.strings entry at the type id captured when it was
 * constructed.
 */
package app.strings;

import java.util.concurrent.Callable;

class CompoundTag$2
implements Callable<String> {
    final int typeId;
    final CompoundTag compound;

    CompoundTag$2(CompoundTag compound, int id) {
        this.compound = compound;
        this.typeId = id;
    }

    @Override
    public String call() {
        return Tag.strings[this.typeId];
    }
}
