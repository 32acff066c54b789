/*
 * Slows colliding entities horizontally and gives the block a collision box 0.875 high.
 */
package app.strings;

public class HoneyBlock
extends Block {
   @Override
   public void onEntityCollision(World ds, BlockPos bw, BlockState blockState, Entity2 o) {
      // Applied on every collision call, so motionX 1.0 falls to 0.4, then 0.16.
      o.motionX *= 0.4;
      o.motionZ *= 0.4;
   }

   @Override
   public BoundingBox getBoundingBox(World ds, BlockPos bw, BlockState blockState) {
      return new BoundingBox(bw.getX(), bw.getY(), bw.getZ(), bw.getX() + 1, bw.getY() + 1 - 0.125f, bw.getZ() + 1);
   }

   public HoneyBlock() {
      super(Material.pinnedModifier);
      this.setCreativeTab(Category4.FIRST);
   }
}
