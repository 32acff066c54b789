/*
 * Gives item actions their position, world, player position, block, tile entity and item id.
 */
package app.strings;

public interface ActionContext extends WorldContext {
   @Override
   double getX();
   @Override
   double getZ();
   @Override
   double getY();
   BlockPos getPlayer();
   Block getStack();
   TileEntity getHand();
   int getItemId();
}
