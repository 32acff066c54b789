package app.strings;

/**
 * The pig's body: four-legged with short, 6-tall legs; the float inflates every box (0.5 for the
 * saddle layer).
 */
public class ModelCow extends QuadrupedModel3 {
   public ModelCow() {
      this(0.0F);
   }

   public ModelCow(float scale) {
      super(6, scale);
   }
}
