/*
 * Computes a brightness once, at construction, from a difficulty, two time counts and an extra
 * amount. It then exposes that brightness raw or mapped to a 0..1 twilight value.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class DaylightLevel {
   private static final long key = Bootstrap3.create(0xea13d50ec6508294L ^ 0x5617a44d0430b459L,
         0xf4021fa1f0a07c6bL ^ 0x4b90637e1c76ddc9L, MethodHandles.lookup().lookupClass())
         .scale(0x18c268e0a94a8b74L ^ 0x18c2b325e41827f1L);
   private final float brightness;
   private final Difficulty difficulty;

   private float computeBrightness(Difficulty difficulty, long time, long localTime, float extra) {
      if (difficulty == Difficulty.PEACEFUL) {
         return 0.0F;
      }

      boolean hard = difficulty == Difficulty.HARD;

      float result = 0.75F;
      // This term rises from 0 at time 72000 to 0.25 at time 1512000, so time 792000 gives (720000
      // / 1440000) * 0.25 = 0.125.
      float timeFactor = MathHelper.clampFloat((time + -72000.0F) / 1.44E06F, 0.0F, 1.0F) * 0.25F;
      result += timeFactor;
      float local = MathHelper.clampFloat(localTime / 3.6E06F, 0.0F, 1.0F);
      float weight = hard ? 1.0F : 0.75F;

      // The extra term is clamped to at most timeFactor, so it adds nothing while time is at or
      // below 72000.
      float bonus = 0.0F + local * weight + MathHelper.clampFloat(extra * 0.25F, 0.0F, timeFactor);
      if (difficulty == Difficulty.EASY) {
         bonus *= 0.5F;
      }

      result += bonus;

      // Multiplying by the difficulty id makes the final scale depend on that id, not only on the
      // hard and easy branches above.
      return difficulty.getId() * result;
   }

   public DaylightLevel(Difficulty difficulty, long time, long localTime, float extra) {
      this.difficulty = difficulty;
      this.brightness = this.computeBrightness(difficulty, time, localTime, extra);
   }

   public float getBrightness() {
      return this.brightness;
   }

   // maps the range 2..4 onto 0..1
   public float getTwilight() {
      if (this.brightness < 2.0F) {
         return 0.0F;
      } else {
         // A brightness of 3.0 gives (3 - 2) / 2 = 0.5.
         return this.brightness > 4.0F ? 1.0F : (this.brightness - 2.0F) / 2.0F;
      }
   }
}
