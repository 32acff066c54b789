package app.strings;

/**
 * The part of a world that a path search may look at: a box of blocks around the mob. Reads go to the world;
 * outside the box the area reads as air, so a search never loads chunks beyond it.
 */
public class SearchArea implements WorldAccess {
   private final World world;
   private final BlockPos min;
   private final BlockPos max;

   public SearchArea(World world, BlockPos from, BlockPos to, int margin) {
      this.world = world;
      this.min = new BlockPos(from.getX() - margin, from.getY() - margin, from.getZ() - margin);
      this.max = new BlockPos(to.getX() + margin, to.getY() + margin, to.getZ() + margin);
   }

   private boolean contains(BlockPos pos) {
      return pos.getX() >= this.min.getX() && pos.getX() <= this.max.getX() && pos.getY() >= this.min.getY() && pos.getY() <= this.max.getY()
            && pos.getZ() >= this.min.getZ() && pos.getZ() <= this.max.getZ();
   }

   @Override
   public int lightAt(BlockPos pos, Direction side) {
      return this.world.lightAt(pos, side);
   }

   @Override
   public int getPower(BlockPos pos, int side) {
      return this.world.getPower(pos, side);
   }

   @Override
   public TileEntity getEntity(BlockPos pos) {
      return this.contains(pos) ? this.world.getEntity(pos) : null;
   }

   @Override
   public Channel2 getWorld() {
      return this.world.getWorld();
   }

   @Override
   public Biome getTile(BlockPos pos) {
      return this.world.getTile(pos);
   }

   @Override
   public BlockState getInventory(BlockPos pos) {
      return this.contains(pos) ? this.world.getInventory(pos) : Blocks.air.getDefaultState();
   }

   @Override
   public boolean isSolid(BlockPos pos) {
      return this.contains(pos) && this.world.isSolid(pos);
   }

   @Override
   public boolean isClient() {
      return this.world.isClient();
   }
}
