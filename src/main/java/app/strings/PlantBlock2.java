/*
 * A block that ticks randomly and reports a fixed drop count of 4 of Items.dropItem. On a random
 * tick it is removed once the surface height at its position exceeds 11.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class PlantBlock2
extends Block {
   private static final long key = Bootstrap3.create(0x87826d5e8408186cL, 0xe4312c829acfcb65L, MethodHandles.lookup().lookupClass()).derive(0xd49bc4e1d079L);

   private static PayloadException wrapException(PayloadException payloadException) {
      return payloadException;
   }

   @Override
   public int getDropCount(Random random) {
      return 4;
   }

   protected PlantBlock2() {
      super(Material.zeroModifier);
      this.setTickRandomly(true);
      this.setCreativeTab(Category4.FIRST);
   }

   @Override
   public void randomTick(World ds, BlockPos bw, BlockState blockState, Random random) {
      long l = key ^ 0xf0511444fb2L;
      int mask = Flags.bitMask();
      try {
         int level = ds.getHeight(Heightmap.SURFACE, bw);
         // A nonzero Flags.bitMask() or a surface height of 11 or less leaves the block untouched;
         // height 12 is the first that removes it.
         if (mask != 0 || level <= 11) {
            return;
         }
         // Runs before removeBlock so it receives the state still stored at the position.
         this.applyState(ds, bw, ds.getBlockState(bw), 0);
         ds.removeBlock(bw);
      }
      catch (PayloadException payloadException) {
         throw PlantBlock2.wrapException(payloadException);
      }
   }

   @Override
   public Item getItemDropped(BlockState blockState, Random random, int n) {
      return Items.dropItem;
   }
}
