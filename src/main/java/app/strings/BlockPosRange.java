/*
 * Holds a box's min and max corners and returns a new BlockPosRangeIterator on each iterator()
 * call.
 */
package app.strings;

import java.util.Iterator;

final class BlockPosRange implements Iterable {
  final BlockPos min;
  final BlockPos max;

  BlockPosRange(final BlockPos min, final BlockPos max) {
    this.min = min;
    this.max = max;
  }

  @Override
  public Iterator iterator() {
    return new BlockPosRangeIterator(this);
  }
}
