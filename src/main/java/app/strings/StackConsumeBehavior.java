/*
 * Removes the block in front and turns one item of the stack into a filled container. With flow
 * state 0, an AIR-material AirBlock at age 0 yields FILLED_CONTAINER and a SECOND_LIQUID AirBlock
 * at age 0 yields SECOND_FILLED_CONTAINER. Other targets go to super.doUse. A stack of one becomes
 * the result; otherwise the result is added to the hand's inventory.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

final class StackConsumeBehavior extends ItemAction {
  private final ItemAction fallback = new ItemAction();
  private static final long key = Bootstrap3.create(
          0x7fb793ad7c69f2a5L ^ 0x9836929db5e79f5dL,
          0x5e1d801838224d11L ^ 0x867bc7e739454f36L,
          MethodHandles.lookup().lookupClass()
  ).scale(0xe952cae705b1a2ddL ^ 0xe9520c960257b49aL);

  public static boolean disabled;

  @Override
  public ItemStack doUse(ActionContext ctx, ItemStack stack) {
    long seed = key ^ (0x169d0cc1e52306f0L ^ 0x169d1366b45e2f01L);
    World world = ctx.getWorld();
    int flowState = Flags.secondaryState();
    BlockPos target = ctx.getPlayer().offsetByDirection(ConnectableBlock
            .facingFromMeta(ctx.getItemId()));
    BlockState state = world.getBlockState(target);
    Block block = state.getBlock();
    Modifier material = block.getMaterial();
    Item resultItem = null;

    // check is reused three ways: first as a material flag, then as a type flag, then as the age
    // value itself.
    int check = Material.AIR.equals(material) ? 1 : 0;
    if (flowState == 0 && check != 0) {
      if (disabled) throw null;
      check = block instanceof AirBlock ? 1 : 0;
      if (disabled) throw null;
      if (check != 0) {
        if (disabled) throw null;
        check = (Integer) state.getValue(AirBlock.age);
        if (disabled) throw null;
        if (check == 0) {
          if (disabled) throw null;
          resultItem = Items.FILLED_CONTAINER;
        }
      }
    }
    if (resultItem == null) {
      // with a non-zero flow state only the first material check decides
      if (flowState == 0) {
        check = Material.SECOND_LIQUID.equals(material) ? 1 : 0;
        if (disabled) throw null;
        if (check == 0) {
          return super.doUse(ctx, stack);
        }
        if (disabled) throw null;
        check = block instanceof AirBlock ? 1 : 0;
        if (disabled) throw null;
        if (check == 0) {
          return super.doUse(ctx, stack);
        }
        if (disabled) throw null;
        check = (Integer) state.getValue(AirBlock.age);
        if (disabled) throw null;
      }
      // With a non-zero flow state check still holds the AIR flag, so air defers to super.doUse
      // and any other block yields SECOND_FILLED_CONTAINER.
      if (check != 0) {
        return super.doUse(ctx, stack);
      }
      resultItem = Items.SECOND_FILLED_CONTAINER;
    }

    world.removeBlock(target);
    // The literals differ only in the lowest bit, so one item is taken: a count of 3 becomes 2,
    // and 1 becomes 0.
    int amount = stack.count - (int) ((long) -861435934 ^ -861435933);
    stack.count = amount;
    if (flowState == 0) {
      // A stack of exactly one is replaced in place by one result item instead of being left
      // empty.
      if (amount == 0) {
        if (disabled) throw null;
        stack.setItem(resultItem);
        stack.count = 1735354067 ^ 1735354066;
        return stack;
      }
      // The cast assumes the hand is the dispenser's inventory. Its return value replaces amount,
      // and a negative result sends a new result stack to the fallback.
      amount = ((TileEntityInventory) ctx.getHand()).addStack(
              new ItemStack(resultItem)
      );

      if (disabled) throw null;
    }
    // With a non-zero flow state amount is still count minus one and no result item is stored, so
    // only a starting count of 0 reaches the fallback.
    if (amount >= 0) {
      return stack;
    }
    fallback.apply(ctx, new ItemStack(
            resultItem));

    if (disabled) throw null;
    return stack;
  }
}
