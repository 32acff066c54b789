package app.strings;

public interface WorldAccess {
   int lightAt(BlockPos pos, Direction side);

   int getPower(BlockPos pos, int side);

   TileEntity getEntity(BlockPos pos);

   Channel2 getWorld();

   Biome getTile(BlockPos pos);

   BlockState getInventory(BlockPos pos);

   boolean isAirAt(BlockPos pos);

   boolean isClient();

   // the names most callers use for getInventory, getEntity and isAirAt
   default BlockState getBlockState(BlockPos pos) {
      return this.getInventory(pos);
   }

   default TileEntity getTileEntity(BlockPos pos) {
      return this.getEntity(pos);
   }

   default boolean isAirBlock(BlockPos pos) {
      return this.isAirAt(pos);
   }

   /** The power that the block at pos sends strongly (through a solid block) towards side. */
   default int getStrongPower(BlockPos pos, Direction side) {
      BlockState state = this.getInventory(pos);
      return state.getBlock().getStrongPower(this, pos, state, side);
   }
}
