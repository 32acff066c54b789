/*
 * Turns elapsed time into whole steps plus a leftover fraction, scaled by speed and scale. Each
 * update call compares GameClient's millisecond clock against System.nanoTime, re-estimating their
 * rate ratio roughly once per second of game-clock time and smoothing it. It then advances the
 * accumulator by the rate-corrected wall-clock delta. Callers read wholeSteps, fraction and output
 * after each update.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SmoothedTimer {
   private long lastClockTime;
   public float output;
   private long lastSampleTime;
   private long elapsedSinceSample;

   private double lastTime;
   private double smoothedRate;
   float speed;
   public int wholeSteps;
   public float fraction;
   public float scale = 1.0F;
   private static final long key = Bootstrap3.create(0xb7273d2aa88ca799L ^ 0xc9fc0ef819ee0513L,
         0x55c60c0b65ee7f41L ^ 0x9c1bec780eeca040L, MethodHandles.lookup().lookupClass())
         .scale(0x5687c5afadd792a6L ^ 0x568751f3ed3236ffL);

   public void update() {
      long now = GameClient.currentMillis();
      long elapsed = now - this.lastClockTime;
      long nowMillis = System.nanoTime() / 1000000L;
      double nowSeconds = (double)nowMillis / 1000.0;
      // Clock jumps backwards or by more than a second only resync the time base
      if (elapsed >= 0L && elapsed <= 1000L) {
         this.elapsedSinceSample += elapsed;
         if (this.elapsedSinceSample > 1000L) {
            // Re-estimate the clock rate against wall time and smooth it
            double sampleDuration = (double)(nowMillis - this.lastSampleTime);
            double rate = (double)this.elapsedSinceSample / sampleDuration;
            // Moves the estimate a fifth of the way toward the new sample, so a rate of 1.5
            // against a current 1.0 gives 1.1.
            this.smoothedRate += (rate - this.smoothedRate) * 0.20000000298023224;
            this.lastSampleTime = nowMillis;
            this.elapsedSinceSample = 0L;
         }

         if (this.elapsedSinceSample < 0L) {
            this.lastSampleTime = nowMillis;
         }
      } else {
         this.lastTime = nowSeconds;
      }

      this.lastClockTime = now;
      double delta = nowSeconds - this.lastTime;
      delta *= this.smoothedRate;
      this.lastTime = nowSeconds;
      // Capping delta at one second means a single stall adds at most scale times speed to the
      // fraction.
      delta = MathHelper.clampDouble(delta, 0.0, 1.0);
      this.fraction = (float)((double)this.fraction + delta * (double)this.scale * (double)this.speed);
      // Only the remainder carries over, so a fraction of 2.7 gives 2 steps and leaves 0.7. Steps
      // above 10 are dropped, not carried into the next call.
      this.wholeSteps = (int)this.fraction;
      this.fraction -= (float)this.wholeSteps;
      if (this.wholeSteps > 10) {
         this.wholeSteps = 10;
      }

      this.output = this.fraction;
   }

   public SmoothedTimer(float speed) {
      this.smoothedRate = 1.0;
      this.speed = speed;
      this.lastClockTime = GameClient.currentMillis();
      this.lastSampleTime = System.nanoTime() / 1000000L;
      this.lastTime = (double)this.lastSampleTime / 1000.0;
   }
}
