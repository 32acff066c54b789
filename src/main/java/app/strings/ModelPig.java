package app.strings;

/**
 * Four-legged model with short, 6-tall legs.
 */
public class ModelPig extends QuadrupedModel3 {
   public ModelPig() {
      super(6, 0.0F);
   }
}
