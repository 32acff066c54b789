/*
 * Same normalized box as BlockPosRange, but its iterator reuses one MutableBlockPos for every
 * position.
 */
package app.strings;

import java.util.Iterator;

final class MutableBlockPosRange implements Iterable {
  final BlockPos min;
  final BlockPos max;

  MutableBlockPosRange(final BlockPos min, final BlockPos max) {
    this.min = min;
    this.max = max;
  }

  @Override
  public Iterator iterator() {
    return new MutableBlockPosRangeIterator(this);
  }
}
