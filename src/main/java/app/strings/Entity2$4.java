/*
 * Hands back the owner's ridingEntity as text; a null mount makes toString throw
 * NullPointerException.
 */
package app.strings;

import java.util.concurrent.Callable;

class Entity2$4 implements Callable {
   final Entity2 owner;

   Entity2$4(Entity2 owner) {
      this.owner = owner;
   }

   @Override
   public String call() {
      return owner.ridingEntity.toString();
   }
}
