/*
 * Base for rules that change the world: each subclass implements generate, and the protected
 * helpers turn a block and an index into a state and write it. The notifyNeighbors choice is fixed
 * at construction (false for the no-argument constructor) and decides the flag passed to
 * setBlockState.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public abstract class AbstractTickRule {
   private static final long cacheKey = Bootstrap3.create(0x3031d78804d554b8L ^ 0x3cb0314905ceb8d4L, 0xb35e3a44a9bca44fL ^ 0x29b8b82b4f107c0dL, MethodHandles.lookup().lookupClass()).scale(0x3b391262ae5ecfa3L ^ 0x3b39dd1d2816cc4dL);
   private final boolean notifyNeighbors;
   private static boolean checksOff;

   public AbstractTickRule(boolean notifyNeighbors) {
      this.notifyNeighbors = notifyNeighbors;
   }

   public AbstractTickRule() {
      this(false);
   }

   public void onUpdate() {
   }

   public abstract boolean generate(World world, Random random, BlockPos pos);

   protected void applyWithNode(World world, BlockPos pos, Block block) {
      this.applyAtIndex(world, pos, block, 0);
   }

   /**
    * applyWithNode passes index 0 here; stateFor on the block maps the index to the state that
    * applyFeature writes.
    */
   protected void applyAtIndex(World world, BlockPos pos, Block block, int index) {
      this.applyFeature(world, pos, block.stateFor(index));
   }

   // sets the state with flag 3 when neighbours are notified, otherwise with flag 2
   protected void applyFeature(World world, BlockPos pos, Table state) {
      // A nonzero mode returns before any write, so the call then leaves the world unchanged.
      int mode = Flags.modeFlag();
      if (mode != 0) {
         return;
      }

      if (this.notifyNeighbors) {
         if (checksOff) {
            throw rethrowUnchecked(null);
         }

         world.setBlockState(pos, state, 3);
         return;
      }

      world.setBlockState(pos, state, 2);
      if (checksOff) {
         throw rethrowUnchecked(null);
      }
   }

   private static PayloadException rethrowUnchecked(PayloadException e) {
      return e;
   }
}
