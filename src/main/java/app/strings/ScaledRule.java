/*
 * Accepts an entity whose squared distance to source lies within optional bounds: minValue gates a
 * lower check against lowerBound, and upperBound gates an upper check against maxValue, each side
 * skipped when its gate is negative. apply casts to Entity2 and calls inRange.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class ScaledRule
implements Predicate {
   final int lowerBound;
   final int upperBound;
   final int minValue;
   final int maxValue;
   final BlockPos source;
   private static final long seed = Bootstrap3.open(0xB857D9617F6F2B03L ^ 0xE31112DE3C39FC81L, 0xECF215204C1C98B7L ^ 0x3F9DA5A8C5EBBE18L, MethodHandles.lookup().lookupClass()).get(0xFD94356A43D7DDF8L ^ 0xFD9405FC2FB11E62L);
   private static boolean assertionsOff;

   /**
    * The first int becomes the lower gate and the second its bound; the third is the upper gate
    * and the fourth its bound.
    */
   ScaledRule(BlockPos position, int n, int n2, int n3, int n4) {
      this.source = position;
      this.minValue = n;
      this.lowerBound = n2;
      this.upperBound = n3;
      this.maxValue = n4;
   }

   @Override
   public boolean apply(Object object) {
      return this.inRange((Entity2)object);
   }

   public boolean inRange(Entity2 entity) {
      long key = seed ^ (0x9E3376CCC5AFDAB4L ^ 0x9E332A20DF70105CL);
      // The squared distance to the block's centre, truncated toward zero, against the squared bounds.
      int distance = (int)entity.distanceSquaredTo(this.source);
      int value;
      try {
         value = this.minValue;
         if (value >= 0) {
            if (assertionsOff) {
               throw null;
            }
            value = distance;
            if (assertionsOff) {
               throw null;
            }
            // With lowerBound 4, a squared distance of 3.9 truncates to 3 and is rejected, while
            // 24.9 truncates to 24 and passes.
            if (value < this.lowerBound) {
               return false;
            }
            if (assertionsOff) {
               throw null;
            }
         }
         value = this.upperBound;
         if (assertionsOff) {
            throw null;
         }
         if (value >= 0) {
            if (assertionsOff) {
               throw null;
            }
            value = distance;
            if (assertionsOff) {
               throw null;
            }
            // Distances too large for an int saturate to Integer.MAX_VALUE on the cast, so they
            // fail an enabled upper check unless maxValue is Integer.MAX_VALUE.
            if (value > this.maxValue) {
               return false;
            }
            if (assertionsOff) {
               throw null;
            }
         }
      }
      catch (FlowException e) {
         throw ScaledRule.rethrow(e);
      }
      value = 1;
      if (assertionsOff) {
         throw null;
      }
      // Any entity reaching this point passes, since 1 & 1 is nonzero.
      return (value & 1) != 0;
   }

   private static FlowException rethrow(FlowException e) {
      return e;
   }
}
