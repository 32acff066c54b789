/*
 * Holds a box's min and max corners so each iteration walks the box with a new BoxIterator.
 */
package app.strings;

import java.util.Iterator;

final class BoxIterable implements Iterable {
   final BlockPos min;
   final BlockPos max;

   BoxIterable(BlockPos min, BlockPos max) {
      this.min = min;
      this.max = max;
   }

   @Override
   public Iterator iterator() {
      return new BoxIterator(this);
   }
}
