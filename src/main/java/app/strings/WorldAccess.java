package app.strings;

public interface WorldAccess {
   int lightAt(BlockPos pos, Direction side);

   int getPower(BlockPos pos, int side);

   AbstractEntity getEntity(BlockPos pos);

   Channel2 getWorld();

   Biome getTile(BlockPos pos);

   Table getInventory(BlockPos pos);

   boolean isSolid(BlockPos pos);

   boolean isClient();
}
