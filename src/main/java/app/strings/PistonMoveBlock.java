/*
 * Item form of the lily pad that places one on still water when used. onAdded raycasts from the
 * player, checks edit rights on the hit block, and requires water with age 0 under an air space
 * before placing. Every path returns the same stack object, changed only by the count decrement.
 */
package app.strings;

public class PistonMoveBlock extends ArrayPathNode {

   public PistonMoveBlock(Block b) {
      super(b, false);
   }

   @Override
   public int getMaxStack(ItemStack stack, int index) {
	   // The index argument is ignored; the damage is turned into a lily pad state and back into
	   // its metadata.
	   return Blocks.LILY_PAD.getMetadata(Blocks.LILY_PAD.getStateFromMeta(stack.getDamage()));
       }

   @Override
   public ItemStack onAdded(ItemStack stack, World f, Player p) {
      Context hit = this.raycast(f, p, true);
      if (hit == null) {
         return stack;
      } else if (hit.mode != Context.Mode.BLOCK) {
         return stack;
      } else {
         BlockPos pos = hit.getPosition();
         // Edit rights are checked on the block hit and, for the stack, on the neighbour on the
         // hit face.
         if (f.isModifiable(p, pos) && p.canEdit(pos.offsetByDirection(hit.route), hit.route, stack)) {
            BlockPos above = pos.stepY();
            final Table iblockstate = f.getBlockState(pos);
            // Placement requires water with age 0 and empty space at the position above.
            if (iblockstate.getBlock().getMaterial() == Material.WATER && (Integer) iblockstate.getValue(RedstoneWireBlock2.age) == 0 && f.getBlockState(above).getBlock().getMaterial() == Material.AIR) {
               f.setBlockState(above, Blocks.LILY_PAD.getDefaultState());
               // Creative players keep the stack count unchanged.
               if (!p.abilities.creative) {
                  --stack.count;
               }
               // The statistic is recorded only after a pad is actually placed.
               p.addStat(Registry.blockRow[idOf(this)]);
            }
            return stack;
         } else {
            return stack;
         }
      }
   }
}
