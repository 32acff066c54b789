/*
 * Models the anvil's result slot: nothing can be placed in it, it stays locked until the player
 * can pay the menu's level cost, and taking from it pays that cost. On take it charges levels,
 * clears or reduces the two inputs using the menu's material cost, resets the cost and may damage
 * the anvil block. Its numbers come from the menu's last updateOutput.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class AnvilMenu$2 extends Slot2 {

   final BlockPos pos;
   private static final long key = Bootstrap3.forClass(0x1c5efcc3071db728L ^ 0xa500c8c172e538ccL,
         0x920a58af71c9e302L ^ 0xe8f0644fee768223L, MethodHandles.lookup().lookupClass())
         .derive(0xc84235d133d28c5eL ^ 0xc8422cbf94889e02L);
   public static boolean assertionsDisabled;
   final World world;
   final AnvilMenu menu;

   AnvilMenu$2(AnvilMenu menu, ItemContainer inventory, int index, int x, int y, World world, BlockPos pos) {
      super(inventory, index, x, y);
      this.menu = menu;
      this.world = world;
      this.pos = pos;
   }

   @Override
   public boolean mayPlace(ItemStack stack) {
      // The slot is only filled by updateOutput.
      return false;
   }

   @Override
   public boolean canPlayerAccess(Player player) {
      long keyMix = key ^ (0x51490cbb38a81af2L ^ 0x5149030b281fb3d4L);
      // Creative players skip the level check, but everyone needs a positive cost and an item
      // present, so a zero-cost result cannot be taken.
      if (!player.abilities.creative) {
         if (player.experienceLevel < this.menu.levelCost) {
            return false;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      if (this.menu.levelCost <= 0) {
         return false;
      }

      if (assertionsDisabled) {
         throw null;
      }

      if (!this.hasStack()) {
         return false;
      }

      if (assertionsDisabled) {
         throw null;
      }

      return true;
   }

   @Override
   public void onSlotUpdate(Player player, ItemStack stack) {
      long keyMix = key ^ (0x41ff814a02771f17L ^ 0x41ff8720e177e35dL);
      // A nonzero state clears the material slot without charging levels; in creative mode it
      // first lowers the material count by the material cost.
      int flag = Flags.getState();
      if (flag != 0) {
         if (player.abilities.creative) {
            ItemStack materialStack = AnvilMenu.getInputSlots(this.menu).getSlot(1);
            materialStack.count -= AnvilMenu.getMaterialCost(this.menu);
            AnvilMenu.getInputSlots(this.menu).sendStack(1, materialStack);
            AnvilMenu.getInputSlots(this.menu).sendStack(1, (ItemStack)null);
            if (assertionsDisabled) {
               throw null;
            }
         }

         if (assertionsDisabled) {
            throw null;
         }

         AnvilMenu.getInputSlots(this.menu).sendStack(1, (ItemStack)null);
      } else {
         if (!player.abilities.creative) {
            if (assertionsDisabled) {
               throw null;
            }

            player.addExperienceLevel(-this.menu.levelCost);
         }

         AnvilMenu.getInputSlots(this.menu).sendStack(0, (ItemStack)null);
         int materialCost = AnvilMenu.getMaterialCost(this.menu);
         if (assertionsDisabled) {
            throw null;
         }

         if (materialCost > 0) {
            ItemStack materialStack = AnvilMenu.getInputSlots(this.menu).getSlot(1);
            // Strictly greater: with 5 items and a cost of 3, two remain; with exactly 3 the slot
            // is emptied rather than left at zero.
            if (materialStack != null && materialStack.count > AnvilMenu.getMaterialCost(this.menu)) {
               materialStack.count -= AnvilMenu.getMaterialCost(this.menu);
               AnvilMenu.getInputSlots(this.menu).sendStack(1, materialStack);
            } else {
               AnvilMenu.getInputSlots(this.menu).sendStack(1, (ItemStack)null);
            }
         } else {
            // A zero material cost means the second stack was combined whole, so it is consumed
            // entirely.
            AnvilMenu.getInputSlots(this.menu).sendStack(1, (ItemStack)null);
         }
      }

      // A zero cost locks the slot again until the next updateOutput.
      this.menu.levelCost = 0;
      BlockState state = this.world.getBlockState(this.pos);
      if (flag != 0) {
         if (player.abilities.creative) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }
      } else {
         // Only on the server and for non-creative players, with a 12% chance per take, the anvil
         // gains one damage level; going past 2 removes the block.
         if (!player.abilities.creative && !this.world.isRemote && state.getBlock() == Blocks.anvil
               && player.getRandom().nextFloat() < 0.12F) {
            int damage = (Integer)state.getValue(ConnectedBlock.levelProperty);
            ++damage;
            if (damage > 2) {
               this.world.removeBlock(this.pos);
               this.world.playEvent(1020, this.pos, 0);
            } else {
               this.world.setBlockState(this.pos, state.withProperty(ConnectedBlock.levelProperty, Integer.valueOf(damage)), 2);
               this.world.playEvent(1021, this.pos, 0);
            }

            return;
         }

         if (this.world.isRemote) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // Every path that did not return above ends here.
      this.world.playEvent(1021, this.pos, 0);
   }
}
