package app.strings;

/** The name some files give to a falling block entity, {@link MinecartEntity}. */
public class FallingBlock extends MinecartEntity {
   public FallingBlock(World world) {
      super(world);
   }

   public FallingBlock(World world, double x, double y, double z, Table state) {
      super(world, x, y, z, state);
   }
}
