package app.strings;

/** The name some files give to {@link FallingBlock}; falling blocks are made as this class. */
public class EntityFallingBlock2 extends EntityFallingBlock {
   public EntityFallingBlock2(World world) {
      super(world);
   }

   public EntityFallingBlock2(World world, double x, double y, double z, BlockState state) {
      super(world, x, y, z, state);
   }
}
