/*
 * Hands back the owner's riddenByEntity as text; a null rider makes toString throw
 * NullPointerException.
 */
package app.strings;

import java.util.concurrent.Callable;

class Entity2$3 implements Callable {
   final Entity2 owner;

   @Override
   public String call() {
      return owner.riddenByEntity.toString();
   }

   Entity2$3(Entity2 owner) {
      this.owner = owner;
   }
}
