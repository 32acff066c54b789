package app.strings;

import java.lang.invoke.MethodHandles;

final class BlockInteractBehavior extends ItemAction {
  private static final long key = Bootstrap3.create(
          0xf3a3a8a68f33996L ^ 0xca2759c2183c73cbL,
          0x45286e481d40370L ^ 0x4261095ed646c118L,
          MethodHandles.lookup().lookupClass()
  ).scale(0xd2b6977c299393fcL ^ 0xd2b6c8cda3a3a36bL);

  public static boolean disabled;

  /**
   * The XOR pair yields 1, so active starts true.
   */
  private boolean active = (-184124233 ^ -184124234) != 0;

  @Override
  protected void clearSlot(ActionContext ctx) {
    long seed = key ^ (0x911cab8d87627f12L ^ 0x911c87a9782caa5eL);
    // The played event depends on active, which doUse clears. doUse sets it back to true at the start of each use.
    if (active) {
      ctx.getWorld().playEvent(
              -1825297563 ^ -1825298291,
              ctx.getPlayer(),
              540558308 ^ 540558308
      );

      if (disabled) throw null;
    } else ctx.getWorld().playEvent(
            -2032867620 ^ -2032868043,
            ctx.getPlayer(),
            209313765 ^ 209313765
    );
  }

  @Override
  protected ItemStack doUse(ActionContext ctx, ItemStack stack) {
    long seed = key ^ (0x846f5adaf44a0603L ^ 0x846f29dda6e1ba34L);
    active = true;
    World world = ctx.getWorld();
    int flowState = Flags.primaryState();
    BlockPos influencePosition = ctx.getPlayer().offsetByDirection(ConnectableBlock
            .facingFromMeta(ctx.getItemId()));

    // An air target is set on fire and the stack is damaged by 1. When damage returns true,
    // count is set to 0.
    if (world.isAirBlock(influencePosition)) {
        if (disabled) throw null;
        world.setBlockState(influencePosition, Blocks.defaultBlock.getDefaultState());
        if (disabled) throw null;
        if (!stack.damage(-2035002288 ^ -2035002287, world.random)) return stack;

        if (disabled) throw null;
        stack.count = -2021155198 ^ -2021155198;
        return stack;
    }

    Block block = world.getBlockState(influencePosition).getBlock();
    // A TNT target is primed and removed; anything else is a failure.
    if (block == Blocks.triggerBlock) {
      block.dropDefault(
            world, influencePosition,
            Blocks.triggerBlock.getDefaultState().withProperty(
                    DropBlock.flagProperty, Boolean.valueOf((-1975176933 ^ -1975176934) != 0)
              )
      );
      world.removeBlock(influencePosition);
      return stack;
    }
    // The XOR pair yields 0, so active becomes false.
    active = (-1891461112 ^ -1891461112) != 0;
    if (disabled) throw null;
    return stack;
  }
}
