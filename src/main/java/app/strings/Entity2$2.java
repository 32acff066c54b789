/*
 * Hands back the owner's describe() result when called.
 */
package app.strings;

import java.util.concurrent.Callable;

class Entity2$2 implements Callable {
   final Entity2 owner;

   @Override
   public String call() {
      return owner.describe();
   }

   Entity2$2(Entity2 owner) {
      this.owner = owner;
   }
}
