package app.strings;

import java.util.concurrent.Callable;

/** Crash detail of a tile entity: the data value of the block that stands where it is now. */
class TileEntity$3 implements Callable {
   final TileEntity tileEntity;

   TileEntity$3(TileEntity tileEntity) {
      this.tileEntity = tileEntity;
   }

   @Override
   public String call() {
      BlockState state = this.tileEntity.world.getBlockState(this.tileEntity.position);
      int meta = state.getBlock().getMetaFromState(state);
      return meta + " (0x" + Integer.toHexString(meta) + ")";
   }
}
