package app.strings;

/** The name some files give to a falling block entity, {@link MinecartEntity}. */
public class EntityFallingBlock2 extends EntityFallingBlock {
   public EntityFallingBlock2(World world) {
      super(world);
   }

   public EntityFallingBlock2(World world, double x, double y, double z, Table state) {
      super(world, x, y, z, state);
   }
}
