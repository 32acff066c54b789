/*
 * Callable that returns the text of the Particle it was built with, by calling that particle's
 * toString() on each call.
 */
package app.strings;

import java.util.concurrent.Callable;

class ParticleManager$1 implements Callable {
   final Particle target;
   final ParticleManager owner;

   public String call() {
      return this.target.toString();
   }

   ParticleManager$1(ParticleManager owner, Particle target) {
      this.owner = owner;
      this.target = target;
   }
}
