/*
 * Turns the stack into one empty container when its item's shouldExecute accepts the block
 * position one step along the facing read from the item id. Otherwise it hands the stack to a
 * separate plain ItemAction.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

final class ConditionalUseBehavior extends ItemAction {
  private final ItemAction fallback = new ItemAction();
  private static final long key = Bootstrap3.create(
          0xbd3496482d05ccc4L ^ 0xead4d9553397d87eL,
          0x4549e7379920359dL ^ 0x9e78c138d5849731L,
          MethodHandles.lookup().lookupClass()
  ).scale(0x28ccfc17bec218a8L ^ 0x28cc4052bfaa5e12L);

  public static boolean disabled;

  @Override
  public ItemStack doUse(ActionContext ctx, ItemStack stack) {
    long seed = key ^ (0x164e20c5ac846540L ^ 0x164e7465a1a741bbL);
    // The stack's item must be a VillagerBreedGoal; any other item makes this cast throw
    // ClassCastException before any check runs.
    VillagerBreedGoal material = (VillagerBreedGoal) stack.getItem();
    int flowState = Flags.secondaryState();
    BlockPos targetPos = ctx.getPlayer().offsetByDirection(ConnectableBlock
            .facingFromMeta(ctx.getItemId()));
    // a non-zero flow state returns the stack untouched
    if (flowState != 0) {
      return stack;
    }
    if (material.shouldExecute(
            ctx.getWorld(),
            targetPos
    )) {
      if (disabled) throw null;
      stack.setItem(Items.EMPTY_CONTAINER);
      // The two literals differ only in the lowest bit, so a stack of any size becomes exactly one
      // empty container.
      stack.count = -887858963 ^ -887858964;
      if (disabled) throw null;
      return stack;
    }
    return fallback.apply(ctx, stack);
  }
}
