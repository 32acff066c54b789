/*
 * Callable that looks up the tag stored under key in the compound's entries and returns the
 * Tag.strings entry for that tag's type id.
 */
package app.strings;

import java.util.concurrent.Callable;

class CompoundTag$1
implements Callable<String> {
    final String key;
    final CompoundTag compound;

    CompoundTag$1(CompoundTag compound, String string) {
        this.compound = compound;
        this.key = string;
    }

    @Override
    public String call() {
        return Tag.strings[((Tag)CompoundTag.entriesOf(this.compound).get(this.key)).getId2()];
    }
}
