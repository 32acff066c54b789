/*
 * Adapts one block position in a world to ActionContext. Coordinates are the block's center, each
 * axis plus 0.5 (x 3 gives 3.5), and the block, tile entity and power level are read from the
 * world on every call, so they follow later changes.
 */
package app.strings;

public class BlockPosContext
implements ActionContext {
   private final World world;
   private final BlockPos pos;

   @Override
   public World getWorld() {
      return this.world;
   }

   @Override
   public double getX() {
      return this.pos.getX() + 0.5;
   }

   @Override
   public double getZ() {
      return this.pos.getZ() + 0.5;
   }

   @Override
   public Block getStack() {
      return this.world.getBlockState(this.pos).getBlock();
   }

   @Override
   public double getY() {
      return this.pos.getY() + 0.5;
   }

   public BlockPosContext(World ds, BlockPos bw) {
      this.world = ds;
      this.pos = bw;
   }

   @Override
   public int getItemId() {
      // The state is read once, and that same state is passed to its block's getPowerLevel.
      BlockState blockState = this.world.getBlockState(this.pos);
      return blockState.getBlock().getPowerLevel(blockState);
   }

   @Override
   public TileEntity getHand() {
      return this.world.getTileEntity(this.pos);
   }

   @Override
   public BlockPos getPlayer() {
      return this.pos;
   }
}
