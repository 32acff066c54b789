/*
 * Non-opaque block base plus a shared table, keyed by block identity, holding each block's meta
 * from before its first setSavedMeta call so restoreMeta can put it back. When Config is active,
 * connection to a position that holds this same block is refused; otherwise the parent decides.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.IdentityHashMap;
import java.util.Map;

public class ConnectingBlock3 extends Block {

   protected boolean connectsSideways;
   private static final long key = Bootstrap3.create(0x4e7532325f2df2aaL ^ 0xa1534c43294febbfL, 0xaf7838cdf5f734cdL ^ 0x993b8e49c0d1fa87L, MethodHandles.lookup().lookupClass())
      .scale(0xea6926d216be8e0eL ^ 0xea6968050c1e6e52L);
   // Original meta values of blocks whose meta was changed through setSavedMeta.
   private static Map savedStates = new IdentityHashMap<>();
   public static boolean assertionsDisabled;

   @Override
   public boolean isOpaque() {
      return false;
   }

   public static void setSavedMeta(Block target, int meta) {
      // Only the first call per block records a value, so after several changes restoreMeta still
      // returns to the meta held before the first one.
      if(!savedStates.containsKey(target)) {
         savedStates.put(target, Integer.valueOf(target.getMeta()));
      }

      target.setMeta(meta);
   }

   public static void restoreMeta(Block block) {
      if(savedStates.containsKey(block)) {
         int meta = ((Integer)savedStates.get(block)).intValue();
         // The entry stays in the table, so restoring again later gives the same original value.
         setSavedMeta(block, meta);
      }

   }

   protected ConnectingBlock3(Modifier modifier, boolean connectsSideways) {
      super(modifier);
      this.connectsSideways = connectsSideways;
   }

   @Override
   public boolean canConnect(WorldAccess world, BlockPos pos, Direction side) {
      if(Config.isActive() && world.getBlockState(pos).getFactory() == this) {
         return false;
      }

      return super.canConnect(world, pos, side);
   }
}
