package app.strings;

/** The name some files give to {@link FallingBlock}. */
public class EntityFallingBlock extends FallingBlock {
   public EntityFallingBlock(World world) {
      super(world);
   }

   public EntityFallingBlock(World world, double x, double y, double z, BlockState state) {
      super(world, x, y, z, state);
   }
}
