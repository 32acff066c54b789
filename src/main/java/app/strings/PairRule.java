/*
 * Accepts an entity whose pitch, floored and passed through TemplateParser.normalizeAngle, lies in
 * the inclusive range minY to maxY; apply casts to Entity2 and calls isWithinY. Bounds with minY
 * above maxY describe a wrapping range. When Flags.primary() is nonzero the angle is ignored.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class PairRule
implements Predicate {
   final int minY;
   final int maxY;
   private static final long seed = Bootstrap3.open(0x1E51D05FF4370522L ^ 0x5FCCA24B15DD80CAL, 0x7348278FF805C6C1L ^ 0xA2FBD097BFCAE821L, MethodHandles.lookup().lookupClass()).get(0x6FEADE9E116A1595L ^ 0x6FEAC5AAFEB70597L);
   private static boolean assertionsOff;

   PairRule(int n, int n2) {
      this.minY = n;
      this.maxY = n2;
   }

   @Override
   public boolean apply(Object object) {
      return this.isWithinY((Entity2)object);
   }

   public boolean isWithinY(Entity2 entity) {
      long key = seed ^ (0xF30B8067E439EBA6L ^ 0xF30B82469C0FFBFDL);
      int flag = Flags.primary();
      // Math.floor makes a pitch of -0.5 become -1 before it is normalised.
      int angle = TemplateParser.normalizeAngle((int)Math.floor(entity.pitch));
      try {
         // a set flag only checks that the bounds are ordered
         if (flag != 0) {
            if (this.minY > this.maxY) {
               return false;
            }
            if (assertionsOff) {
               throw null;
            }
            return true;
         }
         if (this.minY > this.maxY) {
            // the range wraps around
            if (assertionsOff) {
               throw null;
            }
            // With minY 80 and maxY -80, 85 passes here, -85 passes below, and 10 fails because it
            // exceeds -80.
            if (angle >= this.minY) {
               if (assertionsOff) {
                  throw null;
               }
               return true;
            }
            if (assertionsOff) {
               throw null;
            }
            if (angle > this.maxY) {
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
         // Equal bounds take this ordered path, so minY and maxY both 30 accept only an angle of
         // 30.
         if (angle < this.minY) {
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         if (angle > this.maxY) {
            return false;
         }
      }
      catch (FlowException e) {
         // The caught exception is passed back unchanged and rethrown.
         throw PairRule.rethrow(e);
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
