/*
 * Walks the positions of a BlockPosRange, computing each from the previous one; Guava's
 * AbstractIterator calls computeNext lazily and stops once endOfData() is returned.
 */
package app.strings;

import com.google.common.collect.AbstractIterator;

import java.lang.invoke.MethodHandles;

class BlockPosRangeIterator extends AbstractIterator {
  /**
   * Null until the first step, whose result is the range's min object itself.
   */
  private BlockPos current = null;
  private static final long key = Bootstrap3.create(0xa3dc2f523ed3ef66L ^ 0xd8118373d65016c6L,
      0x15f51e8db926d9f6L ^ 0xb17f7931ab7b3eb4L, MethodHandles
          .lookup().lookupClass()).scale(0x942615a77bfb3baL ^ 0x94292240c207865L);

  protected BlockPos nextPosition() {
    long key = BlockPosRangeIterator.key ^ (0x80b284d604ca7866L ^ 0x80b2da8aa2ed2c01L);
    int flag = Flags.primaryFlag();
    BlockPos last = this.current;
    if (flag == 0 && last == null) {
      this.current = this.range.min;
      return this.current;
    }

    // Reaching max ends iteration on the following call, so max is the last position returned; for
    // a one-cell box the first call gives min and the second stops.
    boolean atEnd = last.equals(this.range.max);
    int x;
    if (flag == 0) {
      if (atEnd) {
        return (BlockPos) this.endOfData(); //We've reached the end
      }

      x = this.current.getX();
    } else {
      x = atEnd ? 1 : 0;
    }

    int y = this.current.getY();
    int z = this.current.getZ();
    // Steps along x first, then y, then z, resetting the lower axes to the minimum
    if (flag != 0) {
      if (x < this.range.max.getX()) {
        x = this.range.min.getX();
        y = this.range.min.getY();
        z++;
      }
    } else if (x < this.range.max.getX()) {
      x++;
    } else if (y < this.range.max.getY()) {
      x = this.range.min.getX();
      y++;
    } else if (z < this.range.max.getZ()) {
      x = this.range.min.getX();
      y = this.range.min.getY();
      z++;
    }

    // A new object each step, so returned positions stay valid after later calls.
    this.current = new BlockPos(x, y, z);
    return this.current;
  }

  protected Object computeNext() {
    return this.nextPosition();
  }

  BlockPosRangeIterator(final BlockPosRange range) {

    this.range = range;
  }

  final BlockPosRange range;
}
