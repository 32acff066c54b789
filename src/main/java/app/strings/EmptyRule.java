/*
 * Accepts only entities that are Player instances, subclasses included; a null argument fails
 * instanceof and is rejected.
 */
package app.strings;

import com.google.common.base.Predicate;

final class EmptyRule
implements Predicate {
   public boolean isTarget(Entity2 entityPlayer) {
      if (entityPlayer instanceof Player) {
         return true;
      }
      return false;
   }

   @Override
   public boolean apply(Object object) {
      return this.isTarget((Entity2)object);
   }
}
