/*
 * Crafting menu bound to a crafting table block, with a 3x3 grid, one result slot, the player's
 * inventory and the hotbar. Whenever the contents change, onContentsChanged asks ActionRegistry
 * for a recipe matching the grid in this World and writes it into slot 0 of container.
 * quickMoveStack moves stacks between these regions by slot index. canUse keeps the menu open only
 * while the block is still a crafting table and the player is near it. dropCarried gives the grid
 * contents back to the player on the non-remote side.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ChestContainer extends Container {
   public static boolean assertionsDisabled;
   /**
    * Block position that canUse checks for block type and player distance.
    */
   private BlockPos holder;
   /**
    * Holds the computed result in its slot 0; canInsertInto refuses slots backed by it.
    */
   public ItemContainer container;
   /**
    * The 3x3 grid, whose slot for a cell is column + row * 3, giving 0–8.
    */
   public ActionList slotGrid = new ActionList(this, 3, 3);
   private World context;
   private static final long key = Bootstrap3.lookup(0x5c0732d9c3b5e239L ^ 0x7109848a62d0fe5cL, 0x609e073956e15f6dL ^ 0x61ab2c955702e4ebL, MethodHandles.lookup().lookupClass()).deriveKey(0x66279eaa5faaec00L ^ 0x6627ec1b08e26a92L);

   /**
    * Slots are numbered in the order they are added: 0 result, 1–9 grid, 10–36 inventory, 37–45
    * hotbar. Grid slots and any other index go to inventory and hotbar alike. Returns a copy of
    * the stack taken before the move, or null if the slot is empty or nothing moved.
    */
   @Override
   public ItemStack quickMoveStack(Player player, int index) {
      long localKey = key ^ (0x5c88711836e05afaL ^ 0x5c8815a49e618aaeL);
      ItemStack result = null;
      Slot2 slot = (Slot2)this.slots.get(index);
      if(slot == null || !slot.hasStack()) {
         return result;
      }

      if(assertionsDisabled) {
         throw null;
      }

      ItemStack stack = slot.getStack();
      result = stack.copy();
      // The result goes to inventory or hotbar with the flag set, and mergeStacks then gets the
      // moved stack and its original copy.
      if(index == 0) {
         if(!this.mergeItemStack(stack, 10, 46, true)) {
            if(assertionsDisabled) {
               throw null;
            }

            return null;
         }

         slot.mergeStacks(stack, result);
         if(assertionsDisabled) {
            throw null;
         }
      } else if(index >= 10 && index < 37) {
         if(assertionsDisabled) {
            throw null;
         }

         if(!this.mergeItemStack(stack, 37, 46, false)) {
            if(assertionsDisabled) {
               throw null;
            }

            return null;
         }
      } else if(index >= 37 && index < 46) {
         if(assertionsDisabled) {
            throw null;
         }

         if(!this.mergeItemStack(stack, 10, 37, false)) {
            if(assertionsDisabled) {
               throw null;
            }

            return null;
         }
      } else if(!this.mergeItemStack(stack, 10, 46, false)) {
         return null;
      }

      // A fully merged stack empties its slot, while a remainder stays and the slot is refreshed.
      if(stack.count == 0) {
         slot.putStack((ItemStack)null);
         if(assertionsDisabled) {
            throw null;
         }
      } else {
         slot.refresh();
      }

      // An unchanged count means no item moved: a stack of 12 with no room anywhere still holds
      // 12, so null is returned.
      if(stack.count == result.count) {
         return null;
      }

      slot.onSlotUpdate(player, stack);
      return result;
   }

   /**
    * Recomputes the result from the whole grid, whichever inventory changed.
    */
   @Override
   public void onContentsChanged(ItemContainer inventory) {
      this.container.sendStack(0, ActionRegistry.getInstance().findMatchingRecipe(this.slotGrid, this.context));
   }

   /**
    * Slots sit on an 18-pixel pitch; grid row 1, column 2 lands at 30 + 36, 17 + 18 = 66, 35.
    * Inventory rows use player slots 9–35 and the hotbar uses 0–8.
    */
   public ChestContainer(PlayerInventory inventory, World context, BlockPos holder) {
      long localKey = key ^ (0x6635e7dee1bd232fL ^ 0x663583b905a8fb66L);
      this.container = new FixedChunkArray();
      int flowFlag = Flags.loopFlag();
      this.context = context;
      this.holder = holder;
      this.addSlot(new SlotGroup2(inventory.player, this.slotGrid, this.container, 0, 124, 35));

      // the grid and inventory rows are only added while the flow flag is clear
      int row = 0;
      while(row < 3 && flowFlag == 0) {
         for(int column = 0; column < 3; ++column) {
            this.addSlot(new Slot2(this.slotGrid, column + row * 3, 30 + column * 18, 17 + row * 18));
         }

         ++row;
      }

      row = 0;
      while(row < 3 && flowFlag == 0) {
         for(int column = 0; column < 9; ++column) {
            this.addSlot(new Slot2(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
         }

         ++row;
      }

      // hotbar; a set flow flag ends construction after the first slot
      for(int column = 0; column < 9; ++column) {
         this.addSlot(new Slot2(inventory, column, 8 + column * 18, 142));
         if(flowFlag != 0) {
            return;
         }
      }

      this.onContentsChanged(this.slotGrid);
   }

   private static PayloadException unwrap(PayloadException exception) {
      return exception;
   }

   /**
    * Refuses result-container slots and otherwise defers to the Container check.
    */
   @Override
   public boolean canInsertInto(ItemStack stack, Slot2 slot) {
      long localKey = key ^ (0x78bbc08fdae820aeL ^ 0x78bbd98c327c3abaL);

      try {
         if(slot.container == this.container) {
            return false;
         }

         if(!super.canInsertInto(stack, slot)) {
            return false;
         }
      } catch (PayloadException exception) {
         throw unwrap(exception);
      }

      if(assertionsDisabled) {
         throw null;
      }

      return true;
   }

   /**
    * Needs the squared distance from the block centre to be at most 64, which is within 8 blocks;
    * an offset of (6, 0, 5) gives 36 + 25 = 61 and passes.
    */
   @Override
   public boolean canUse(Player player) {
      long localKey = key ^ (0x1364b73efc22c8ddL ^ 0x1364aaf29da8e830L);

      try {
         if(this.context.getBlockState(this.holder).getBlock() != Blocks.CRAFTING_TABLE) {
            if(assertionsDisabled) {
               throw null;
            }

            return false;
         }
      } catch (PayloadException exception) {
         throw unwrap(exception);
      }

      try {
         if(player.getDistanceSq(this.holder.getX() + 0.5D, this.holder.getY() + 0.5D, this.holder.getZ() + 0.5D) <= 64.0D) {
            if(assertionsDisabled) {
               throw null;
            }

            return true;
         }
      } catch (PayloadException exception) {
         throw unwrap(exception);
      }

      return false;
   }

   /**
    * After the base handling, drops each non-null stack of the nine grid slots for the player, but
    * only when the world is not remote.
    */
   @Override
   public void dropCarried(Player player) {
      long localKey = key ^ (0x61c64709cf295943L ^ 0x61c60eb0723dd049L);
      super.dropCarried(player);
      if(!this.context.isRemote) {
         for(int slot = 0; slot < 9; ++slot) {
            ItemStack stack = this.slotGrid.getStack(slot);
            if(stack != null) {
               player.dropItem(stack, false);
               if(assertionsDisabled) {
                  throw null;
               }
            }
         }
      }

   }
}
