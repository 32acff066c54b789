/*
 * Base for generators that write blocks into a World. prepareFor sets one position to dirt through
 * the applyFeature method it calls on itself. isReplaceable decides which existing blocks a
 * generator may overwrite, with a rule that depends on the global mode from Flags. addDecorations
 * is an empty hook here, so it places nothing unless a subclass overrides it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public abstract class AbstractGenerator extends AbstractTickRule {
   private static final long KEY = Bootstrap3.of(0xf4b191fffadd4fc3L ^ 0x10958efdb43a66b3L,
         0xa9b68338fffc656bL ^ 0x249c3bfc549abca5L, MethodHandles.lookup().lookupClass())
         .get(0x6bdb1c7a46cbf6faL ^ 0x6bdbe21e79bb5fb8L);
   public static boolean abortFlag;

   /**
    * Passes the enabled switch straight to the parent rule.
    */
   public AbstractGenerator(boolean enabled) {
      super(enabled);
   }

   public void addDecorations(World flags, Random random, BlockPos pos) {
   }

   protected void prepareFor(World flags, BlockPos pos) {
      long key = KEY ^ 0x000032f321a7b27eL;
      // Skips the write when dirt is already there.
      if (flags.getBlockState(pos).getBlock() == BlockTypes.DIRT) {
         return;
      }
      // The default state of dirt is written through applyFeature, so every block other than dirt
      // at pos is replaced.
      this.applyFeature(flags, pos, BlockTypes.DIRT.getDefaultState());
      if (abortFlag) {
         throw null;
      }
   }

   /**
    * OPEN material is always replaceable. Otherwise, mode 0 accepts LOOSE material or the listed
    * blocks, and any other mode accepts only grass.
    */
   protected boolean isReplaceable(Block block) {
      long key = KEY ^ 0x0000169f58546a4eL;
      // The mode is read on every call, so the accepted set follows whatever global mode is
      // current at that moment.
      int mode = Flags.mode();
      if (block.getMaterial() != Material.OPEN) {
         boolean matches;
         if (mode == 0) {
            if (abortFlag) {
               throw null;
            }
            // The leaves check goes by material, so it covers every leaf block, while the
            // remaining blocks are matched by identity.
            matches = block.getMaterial() == Material.LEAVES
                  || block == BlockTypes.GRASS
                  || block == BlockTypes.DIRT
                  || block == BlockTypes.LOG
                  || block == BlockTypes.LOG2
                  || block == BlockTypes.SAPLING
                  || block == BlockTypes.VINE;
         } else {
            matches = block == BlockTypes.GRASS;
         }

         if (!matches) {
            return false;
         }
      }

      if (abortFlag) {
         throw null;
      }
      return true;
   }
}
