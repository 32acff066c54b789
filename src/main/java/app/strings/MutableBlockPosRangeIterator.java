/*
 * Walks a MutableBlockPosRange through Guava's AbstractIterator, updating a single MutableBlockPos
 * in place instead of allocating one per step.
 */
package app.strings;

import com.google.common.collect.AbstractIterator;

import java.lang.invoke.MethodHandles;

class MutableBlockPosRangeIterator extends AbstractIterator {
  private static final long key = Bootstrap3.create(0x174c2141eb0f6617L ^ 0xaecc28de84b6fa1eL,
      0x249c02d166e628d0L ^ 0x1a4be62aa7ba0df1L, MethodHandles
          .lookup().lookupClass()).scale(0x8886a8fbdbe4848L ^ 0x88848acfee63710L);
  /**
   * Created on the first call and then mutated, so every later next() returns this same object.
   */
  private MutableBlockPos current = null;

  protected MutableBlockPos nextPosition() {
    long key = MutableBlockPosRangeIterator.key ^ (0xe6954068a3de849aL ^ 0xe6956bd0abf9afc4L);
    MutableBlockPos last = this.current;
    if (last == null) {
      // Copies min into a new object rather than returning it, so the later in-place updates leave
      // the range's corner untouched.
      this.current = new MutableBlockPos(this.range.min.getX(), this.range.min.getY(),
          this.range.min.getZ());
      return this.current;
    }

    // Trace for min (0,0,0) and max (1,1,0): (0,0,0), (1,0,0), (0,1,0), (1,1,0), then this check
    // ends iteration.
    boolean atEnd = last.equals(this.range.max);
    if (atEnd) {
      return (MutableBlockPos) this.endOfData();
    }

    int x = this.current.getX();

    int y = this.current.getY();
    int z = this.current.getZ();
    // Steps along x first, then y, then z, resetting the lower axes to the minimum
    if (x < this.range.max.getX()) {
      x++;
    } else if (y < this.range.max.getY()) {
      x = this.range.min.getX();
      y++;
    } else if (z < this.range.max.getZ()) {
      x = this.range.min.getX();
      y = this.range.min.getY();
      z++;
    }

    // Writing the fields in place also changes any reference a caller kept from an earlier step.
    this.current.x = x;
    this.current.y = y;
    this.current.z = z;
    return this.current;
  }

  protected Object computeNext() {
    return this.nextPosition();
  }

  MutableBlockPosRangeIterator(final MutableBlockPosRange range) {

    this.range = range;
  }

  final MutableBlockPosRange range;
}
