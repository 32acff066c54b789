/*
 * Abstract base for randomly ticking blocks that pass block events to a tile entity at the same
 * position. onPlaced clears any tile entity there after the parent has run, and canReplace
 * forwards id and param to that entity's shouldTick.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public abstract class PlantBlockBase extends Block implements SlotFactory {
   private static final long key = Bootstrap3.create(0x2a612bebcd837c7aL ^ 0x580b629853f989d2L, 0xc2c1c1b81ba6e3deL ^ 0xf6500de828447699L, MethodHandles.lookup().lookupClass())
      .derive(0xb7af5e84c010eb7cL ^ 0xb7af33cf2dbe40a4L);

   protected PlantBlockBase(Modifier material) {
      super(material);
      this.setTickRandomly(true);
   }

   @Override
   public void onPlaced(World world, BlockPos pos, BlockState state) {
      super.onPlaced(world, pos, state);
      world.removeTileEntity(pos);
   }

   /**
    * The parent's result is discarded; with mode 0 a missing entity answers false instead of
    * delegating.
    */
   @Override
   public boolean canReplace(World world, BlockPos pos, BlockState state, int id, int param) {
      super.canReplace(world, pos, state, id, param);
      int mode = Flags.entityMode();
      TileEntity entity = world.getEntity(pos);
      // A non-zero mode skips the null check on the entity.
      if (mode == 0 && entity == null) {
         return false;
      }
      return entity.shouldTick(id, param);
   }

   @Override
   public int getRenderType() {
      return -1;
   }
}
