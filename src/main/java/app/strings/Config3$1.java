/*
 * Callable that returns the canonical class name of the current screen held in the state that
 * Config3.getState returns for the owner.
 */
package app.strings;

import java.util.concurrent.Callable;

class Config3$1 implements Callable {
   final Config3 owner;

   @Override
   public String call() {
      return Config3.getState(this.owner).currentScreen.getClass().getCanonicalName();
   }

   Config3$1(Config3 owner) {
      this.owner = owner;
   }
}
