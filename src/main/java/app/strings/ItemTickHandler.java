/*
 * Uses an item by placing a disabled command block in the cell the player faces, with the
 * direction taken from the item id's metadata, and copying the stack's block data into it. In
 * phase 0 the target cell must be air, and the block is then placed only when the world is not
 * remote. Outside phase 0 the block is placed only when the target cell is not air. One item is
 * spent unless phase 0 finds the cell blocked, and both slot hooks do nothing.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

final class ItemTickHandler extends ItemAction {

  private static final long lookupKey = Bootstrap3.create(
      0x375555C4B6702CB1L ^ 0x9E2D8C94DC176699L,
      0x3EB587506C7AD766L ^ 0xCD98295BE1DDDD24L,
      MethodHandles.lookup().lookupClass()).scale(0x1E868C7B3C7A660BL ^ 0x1E86CA4BD859EA2CL);

  @Override
  protected ItemStack doUse(ActionContext context, ItemStack stack) {
    long key = lookupKey ^ (0xDA91F9FBDC63F0DL ^ 0xDA9279299E7BF01L);
    final int targetTick = Flags.getPhase();
    final World targetFlags = context.getWorld();
    BlockPos place = context.getPlayer().offsetByDirection(ConnectableBlock.facingFromMeta(context.getItemId()));

    boolean ready = targetFlags.isAirBlock(place);
    if (targetTick == 0) {
      if (!ready) {
        // In phase 0 a blocked cell ends the use early and leaves the stack count unchanged.
        return stack;
      }
      ready = targetFlags.isRemote;
    }

    // A command block, not yet triggered, is placed only if the position is unready outside phase 0,
    // or unpowered in phase 0; the stack's block data goes to its tile.
    if (!ready) {
      targetFlags.setBlockState(place, Blocks.COMMAND_BLOCK.getDefaultState().withProperty(Properties2.enabledProperty,
              false), 3);
      BlockItem.placeStack(targetFlags, place, stack);
      targetFlags.notifyNeighbors(context.getPlayer(), context.getStack());
    }

    stack.count -= 1;
    return stack;
  }

  @Override
  protected void setSlot(ActionContext context, Direction direction) {
  }

  @Override
  protected void clearSlot(ActionContext context) {

  }
}
