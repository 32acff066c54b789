/*
 * Guava predicate that accepts only entities implementing Bossable; apply first casts its argument
 * to Entity2.
 */
package app.strings;

import com.google.common.base.Predicate;

final class InstanceOfPredicate implements Predicate {
   public boolean matches(Entity2 entity) {
      return entity instanceof Bossable;
   }

   @Override
   public boolean apply(Object object) {
      return this.matches((Entity2)object);
   }
}
