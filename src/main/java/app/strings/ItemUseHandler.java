/*
 * Uses an item by placing the default state of Blocks.rule, cast to CrystalFeature, in the cell
 * the player faces, and spends one item. The target cell must be air and the feature must accept
 * that position. The block is set only when the world is not remote. The active field keeps the
 * outcome of the last doUse, and clearSlot reads it to pick a world event, so clearSlot gives a
 * meaningful result only after doUse.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

final class ItemUseHandler extends ItemAction {

  private static final long lookupKey = Bootstrap3.create(
      0x90F09A73EF7A33E1L ^ 0x1B7D155C32E471C0L,
      0x5D94B53A73D97283L ^ 0x58B0E1F778EDAD02L,
      MethodHandles.lookup().lookupClass()).scale(0xD654EEF1CC3DA668L ^ 0xD6542D9864E7805DL);

  private boolean active = true;

  @Override
  protected ItemStack doUse(ActionContext context, ItemStack stack) {
    long key = lookupKey ^ (0x247AEE1F45C65E39L ^ 0x247A99A39F3F42A8L);
    final World targetFlags = context.getWorld();
    BlockPos place = context.getPlayer().offsetByDirection(ConnectableBlock.facingFromMeta(context.getItemId()));
    final CrystalFeature rule = (CrystalFeature) Blocks.rule;

    this.active = true;
    boolean placeable = targetFlags.isAirBlock(place);
    // Can it be placed here?
    if (!placeable || !rule.canGenerate(targetFlags, place)) {
      // On failure the stack is returned unchanged, and clearSlot will play event 1001.
      this.active = false;
      return stack;
    }
    if (!targetFlags.isRemote) {
      targetFlags.setBlockState(place, rule.getDefaultState(), 3);
    }
    stack.count -= 1;
    return stack;
  }

  @Override
  protected void clearSlot(ActionContext context) {
    long key = lookupKey ^ (0x21D29872472398EAL ^ 0x21D2B0ED303FED00L);
    // 1000 after a successful use, 1001 after a failed one
    if (active) {
      context.getWorld().playEvent(1000, context.getPlayer(), 0);
      return;
    }
    context.getWorld().playEvent(1001, context.getPlayer(), 0);
  }

}
