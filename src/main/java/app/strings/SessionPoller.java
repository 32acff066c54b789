/*
 * A tile entity that, with a zero global flag, asks its LayerBlock to refresh its state at this
 * position, on the non-remote side once every 20 world ticks.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class SessionPoller extends TileEntity implements PacketHandler {
  public static boolean assertionsDisabled;
  private static final long seedKey = Bootstrap3.create(0x97e725e75bfacc65L ^ 0x73cc94e59bfd9e46L,
      0x2847961569fec4d4L ^ 0xc6c1ab5f5a944233L, MethodHandles.lookup().lookupClass())
      .scale(0xf9c1ec65f97ce011L ^ 0xf9c1e3e689dad1d4L);

  private static PayloadException wrapFailure(PayloadException failure) {
    return failure;
  }

  @Override
  public void tick() {
    long key = seedKey ^ (0xa27f61208f061371L ^ 0xa27f460538c087b8L);
    // A non-zero flag skips the timing checks and the block refresh.
    if (Flags.getFlags() == 0) {
      if (world == null) {
        return;
      }
      if (assertionsDisabled) {
        throw null;
      }
      if (world.isRemote) {
        return;
      }
      // Ticks 0, 20 and 40 pass, while tick 45 returns early.
      if (world.getTotalTime() % 20 != 0) {
        return;
      }
      // The block type is cached in the field, and the cast at the end reads it.
      this.blockType = getBlockType();
      if (!(this.blockType instanceof LayerBlock)) {
        return;
      }
    } else if (!world.isRemote) {
      return;
    }
    if (assertionsDisabled) {
      throw null;
    }
    ((LayerBlock) this.blockType).updateState(this.world, this.position);
  }
}
