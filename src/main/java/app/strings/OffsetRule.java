/*
 * Accepts an entity whose yaw, floored and passed through TemplateParser.normalizeAngle, lies in
 * the inclusive range minX to maxX set at construction; apply casts to Entity2 and calls
 * isWithinX.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class OffsetRule
implements Predicate {
   final int minX;
   final int maxX;
   private static final long seed = Bootstrap3.open(0xB8241CAF4FE9F77AL ^ 0x345F376B0210647DL, 0x5C5B04F9D791378EL ^ 0xCE2065FA0E59E608L, MethodHandles.lookup().lookupClass()).get(0x8CE79306B39960FFL ^ 0x8CE75752B78F18E1L);
   private static boolean assertionsOff;

   OffsetRule(int n, int n2) {
      this.minX = n;
      this.maxX = n2;
   }

   @Override
   public boolean apply(Object object) {
      return this.isWithinX((Entity2)object);
   }

   public boolean isWithinX(Entity2 entity) {
      long key = seed ^ (0x289CDAC23683E013L ^ 0x289C911F65E6D651L);
      // Flooring before the cast rounds toward negative infinity, so a yaw of -0.5 becomes -1
      // rather than 0.
      int angle = TemplateParser.normalizeAngle((int)Math.floor(entity.yaw));
      try {
         if (this.minX > this.maxX) {
            // the range wraps around
            if (assertionsOff) {
               throw null;
            }
            // With minX 170 and maxX -170, an angle of 175 passes here, -175 passes the next test,
            // and 0 fails it because 0 exceeds -170.
            if (angle >= this.minX) {
               if (assertionsOff) {
                  throw null;
               }
               return true;
            }
            if (assertionsOff) {
               throw null;
            }
            if (angle > this.maxX) {
               if (assertionsOff) {
                  throw null;
               }
               return false;
            }
            if (assertionsOff) {
               throw null;
            }
            return true;
         }
         // Ordered bounds are inclusive at both ends: with 0 and 90, both 0 and 90 pass and 91
         // fails.
         if (angle < this.minX) {
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         if (angle > this.maxX) {
            return false;
         }
      }
      catch (FlowException e) {
         throw OffsetRule.rethrow(e);
      }
      if (assertionsOff) {
         throw null;
      }
      return true;
   }

   private static FlowException rethrow(FlowException e) {
      return e;
   }
}
