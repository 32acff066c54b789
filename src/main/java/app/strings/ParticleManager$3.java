/*
 * Callable that returns the text of the Particle it was built with, through that particle's
 * toString() on each call.
 */
package app.strings;

import java.util.concurrent.Callable;

class ParticleManager$3 implements Callable {
   final ParticleManager owner;
   final Particle target;

   ParticleManager$3(ParticleManager owner, Particle target) {
      this.owner = owner;
      this.target = target;
   }

   public String call() {
      return this.target.toString();
   }
}
