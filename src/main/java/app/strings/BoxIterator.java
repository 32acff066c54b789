/*
 * Walks the integer positions of a box from its min corner towards its max corner, x fastest, then
 * y, then z. It hands out a single mutable OctreeNode that is moved in place at each step.
 */
package app.strings;

import com.google.common.collect.AbstractIterator;

class BoxIterator extends AbstractIterator {
   final BoxIterable outer;
   private OctreeNode current;

   BoxIterator(BoxIterable outer) {
      this.current = null;
      this.outer = outer;
   }

   protected OctreeNode nextNode() {
      if (this.current == null) {
         // The first call starts at the min corner with depth 3, so neighbour lookups on the
         // yielded node are cached three levels deep.
         this.current = new OctreeNode(this.outer.min.getX(), this.outer.min.getY(), this.outer.min.getZ(), 3);
         return this.current;
      }

      // Iteration ends only after the max corner itself has been returned.
      if (this.current.equals(this.outer.max)) {
         return (OctreeNode)this.endOfData();
      }

      int currentX = this.current.getX();
      int currentY = this.current.getY();
      int currentZ = this.current.getZ();
      // Advance x first, then wrap into y, then into z
      if (currentX < this.outer.max.getX()) {
         ++currentX;
      } else if (currentY < this.outer.max.getY()) {
         currentX = this.outer.min.getX();
         ++currentY;
      } else if (currentZ < this.outer.max.getZ()) {
         currentX = this.outer.min.getX();
         currentY = this.outer.min.getY();
         ++currentZ;
      }

      // The same node is moved and returned each time, so a caller that keeps a position must copy
      // it, for example with toBox. With min (0,0,0) and max (1,1,0) the sequence is (0,0,0),
      // (1,0,0), (0,1,0), (1,1,0).
      this.current.setOrigin(currentX, currentY, currentZ);
      return this.current;
   }

   protected Object computeNext() {
      return this.nextNode();
   }
}
