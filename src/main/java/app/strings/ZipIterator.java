/*
 * Steps through every combination of one element per source, like an odometer. The last position
 * advances fastest, and when a source runs out its iterator is rebuilt from its Iterable while the
 * position to its left advances. An empty source ends iteration at once, and iteration also ends
 * when the first source is exhausted.
 */
package app.strings;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

class ZipIterator extends UnmodifiableIterator {
    // -2 before the first call, -1 once exhausted, otherwise the first position the next call must refresh
    private int index;
    private final Iterable[] sources;
    private final Iterator[] iterators;
    private final Object[] values;

    ZipIterator(final Class type, final Iterable[] sources) {
        this.index = -2;
        this.sources = sources;
        this.iterators = (Iterator[]) Zipper.createArray(Iterator.class, this.sources.length);
        for (int i = 0; i < this.sources.length; ++i) {
            this.iterators[i] = sources[i].iterator();
        }
        this.values = Zipper.createArray(type, this.iterators.length);
    }

    @Override
    public boolean hasNext() {
        // On the first call, every source must have an element; index 0 tells next to fill all
        // positions.
        if (this.index == -2) {
            this.index = 0;
            for (final Iterator iterator : this.iterators) {
                if (!iterator.hasNext()) {
                    this.reset();
                    break;
                }
            }
            return this.index >= 0;
        }
        // After a next, index equals the length, so search from the right for a source with
        // elements left. For example, sources [a,b] and [1,2] yield [a,1], [a,2], [b,1], [b,2].
        if (this.index >= this.iterators.length) {
            for (this.index = this.iterators.length - 1; this.index >= 0; --this.index) {
                final Iterator iterator = this.iterators[this.index];
                if (iterator.hasNext()) {
                    break;
                }
                if (this.index == 0) {
                    this.reset();
                    break;
                }
                // The rebuilt iterator restarts this source for the next value to its left; next
                // then fills this position and every later one.
                final Iterator restarted = this.sources[this.index].iterator();
                this.iterators[this.index] = restarted;
                if (!restarted.hasNext()) {
                    this.reset();
                    break;
                }
            }
        }
        return this.index >= 0;
    }

    private void reset() {
        this.index = -1;
        // Index -1 keeps hasNext false on every later call.
        Arrays.fill(this.iterators, null);
        Arrays.fill(this.values, null);
    }

    @Override
    public Object next() {
        return this.nextValues();
    }

    public Object[] nextValues() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        // Only positions from index onward are refreshed; earlier ones keep their previous values.
        // The clone gives each result its own array.
        for (; this.index < this.iterators.length; ++this.index) {
            this.values[this.index] = this.iterators[this.index].next();
        }
        return (Object[]) this.values.clone();
    }
}
