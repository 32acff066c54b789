/*
 * Accepts an entity whose position lies in the box fixed at construction: apply casts to Entity2
 * and calls isWithinBounds, which tests posX, posY and posZ against the minimums, then against the
 * maximums, returning false at the first failure. Minimums are inclusive and maximums exclusive. A
 * nonzero Flags.primary() result replaces the whole test with a single X comparison.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class BoxFilter
implements Predicate {
   private static boolean assertionsOff;
   /**
    * Held by reference and read on each call, so the box is evaluated at test time rather than
    * copied at construction.
    */
   final BoundingBox bounds;
   private static final long seed = Bootstrap3.open(0x4FEAA25B1D40EDBL ^ 0xD73B5CCF1ED7B491L, 0x74F2602D96D7A597L ^ 0xEC96BD6A73CA0CB3L, MethodHandles.lookup().lookupClass()).get(0xC2A55D28A113AF8BL ^ 0xC2A52DCB8EBC9341L);

   private static FlowException rethrow(FlowException e) {
      return e;
   }

   @Override
   public boolean apply(Object object) {
      return this.isWithinBounds((Entity2)object);
   }

   BoxFilter(BoundingBox boundingBox) {
      this.bounds = boundingBox;
   }

   public boolean isWithinBounds(Entity2 entity) {
      long key = seed ^ (0x453909225264E86AL ^ 0x45394033BFE159C5L);
      int flag = Flags.primary();
      double coordinate;
      double limit;
      int comparison;
      try {
         coordinate = entity.posX;
         limit = this.bounds.minX;
         // The result is 1 above, 0 equal and -1 below; a NaN coordinate matches neither test and
         // yields -1, so it fails here.
         comparison = coordinate > limit ? 1 : (coordinate == limit ? 0 : -1);
         // a set flag only reports whether posX differs from minX
         if (flag != 0) {
            if (assertionsOff) {
               throw null;
            }
            return (comparison & 1) != 0;
         }
         // Inclusive lower bound: posX equal to minX gives 0 and passes.
         if (comparison < 0) {
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         coordinate = entity.posY;
         limit = this.bounds.minY;
         comparison = coordinate > limit ? 1 : (coordinate == limit ? 0 : -1);
         if (assertionsOff) {
            throw null;
         }
         if (comparison < 0) {
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         coordinate = entity.posZ;
         limit = this.bounds.minZ;
         comparison = coordinate > limit ? 1 : (coordinate == limit ? 0 : -1);
         if (assertionsOff) {
            throw null;
         }
         if (comparison < 0) {
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         coordinate = entity.posX;
         limit = this.bounds.maxX;
         comparison = coordinate < limit ? -1 : (coordinate == limit ? 0 : 1);
         if (assertionsOff) {
            throw null;
         }
         // Exclusive upper bound: with minX 0 and maxX 10, posX 9.5 gives -1 and continues, while
         // posX 10 gives 0 and is rejected.
         if (comparison >= 0) {
            if (assertionsOff) {
               throw null;
            }
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         coordinate = entity.posY;
         limit = this.bounds.maxY;
         comparison = coordinate < limit ? -1 : (coordinate == limit ? 0 : 1);
         if (assertionsOff) {
            throw null;
         }
         if (comparison >= 0) {
            if (assertionsOff) {
               throw null;
            }
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         coordinate = entity.posZ;
         limit = this.bounds.maxZ;
         comparison = coordinate < limit ? -1 : (coordinate == limit ? 0 : 1);
         if (assertionsOff) {
            throw null;
         }
         if (comparison >= 0) {
            if (assertionsOff) {
               throw null;
            }
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         // Reached only after all six comparisons pass.
         return true;
      }
      catch (FlowException e) {
         // rethrow returns the same exception, so it propagates unchanged.
         throw BoxFilter.rethrow(e);
      }
   }
}
