package app.strings;

/**
 * Four-legged model with 12-tall legs; the float inflates every box (0.5 for an outer layer).
 */
public class ModelCow extends QuadrupedModel3 {
   public ModelCow() {
      this(0.0F);
   }

   public ModelCow(float scale) {
      super(12, scale);
   }
}
