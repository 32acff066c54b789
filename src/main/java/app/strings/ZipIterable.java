/*
 * Iterable over the combinations of several source iterables; each iterator() call builds a new
 * ZipIterator, so every pass starts all sources again.
 */
package app.strings;

import java.util.Collections;
import java.util.Iterator;

class ZipIterable implements Iterable {
    private final Class type;
    private final Iterable[] sources;

    @Override
    public Iterator iterator() {
        // With no sources, it yields exactly one element, an empty array of the given type.
        return (this.sources.length > 0) ? new ZipIterator(this.type, this.sources) : Collections.singletonList(Zipper.createArray(this.type, 0)).iterator();
    }

    ZipIterable(final Class type, final Iterable[] sources) {
        this.type = type;
        this.sources = sources;
    }
}
