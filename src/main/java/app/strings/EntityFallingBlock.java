package app.strings;

/** The name some files give to a falling block entity, {@link MinecartEntity}. */
public class EntityFallingBlock extends FallingBlock {
   public EntityFallingBlock(World world) {
      super(world);
   }

   public EntityFallingBlock(World world, double x, double y, double z, Table state) {
      super(world, x, y, z, state);
   }
}
