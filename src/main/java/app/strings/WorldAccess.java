package app.strings;

public interface WorldAccess {
   int lightAt(BlockPos pos, Direction side);

   int getPower(BlockPos pos, int side);

   TileEntity getEntity(BlockPos pos);

   Channel2 getWorld();

   Biome getTile(BlockPos pos);

   BlockState getInventory(BlockPos pos);

   boolean isSolid(BlockPos pos);

   boolean isClient();
}
