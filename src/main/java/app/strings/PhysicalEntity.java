package app.strings;

/** The entity that hangs on a block face, under the name the painting uses; the hanging entity is HangingEntity. */
public abstract class PhysicalEntity extends HangingEntity {
   public PhysicalEntity(World world) {
      super(world);
   }

   public PhysicalEntity(World world, BlockPos pos) {
      super(world, pos);
   }
}
