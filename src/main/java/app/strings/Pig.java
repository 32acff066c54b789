package app.strings;

/** The thrown eye under the name the eye item and the render manager use; the flight is EnderEye's. */
public class Pig extends EnderEye {
   public Pig(World world, double x, double y, double z) {
      super(world, x, y, z);
   }
}
