/*
 * Menu that joins a TradeInventory's three slots with the player's inventory and hotbar for one
 * ClickListener owner. canUse admits only the player the owner currently reports from getScene.
 * dropCarried clears that link and returns the two input stacks. On content changes the
 * TradeInventory runs mergeSlots before the usual Container handling.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class PlayerContainer extends Container {
   public static boolean assertionsDisabled;
   /**
    * Its getScene result decides canUse, and dropCarried sets that scene to null.
    */
   private ClickListener owner;
   private final World context;
   /**
    * Two input slots, 0 and 1, and the output slot 2, added to the menu first.
    */
   private TradeInventory inputSlots;
   private static final long key = Bootstrap3.lookup(0x677df948ae85372cL ^ 0x365d5d2dde7958fdL, 0xf23d08e3ed1d28f5L ^ 0x1735d8292eb0271cL, MethodHandles.lookup().lookupClass()).deriveKey(0x967f6d8951ace808L ^ 0x967ff4f59522848dL);

   /**
    * Passes the selection straight to the TradeInventory.
    */
   public void setSelectedIndex(int index) {
      this.inputSlots.setSlotIndex(index);
   }

   public TradeInventory getSlots() {
      return this.inputSlots;
   }

   /**
    * mergeSlots runs before the base Container reacts to the change.
    */
   @Override
   public void onContentsChanged(ItemContainer inventory) {
      this.inputSlots.mergeSlots();
      super.onContentsChanged(inventory);
   }

   @Override
   public boolean canUse(Player player) {
      long localKey = key ^ (0x45d260dc89031159L ^ 0x45d25c8ae10e62f0L);
      if(this.owner.getScene() == player) {
         if(assertionsDisabled) {
            throw null;
         }

         return true;
      }

      return false;
   }

   /**
    * Slots are 0–1 inputs, 2 output, 3–29 inventory and 30–38 hotbar. Returns a copy of the stack
    * taken before the move, or null if the slot is empty or no item moved.
    */
   @Override
   public ItemStack quickMoveStack(Player player, int index) {
      long localKey = key ^ (0x5da4306124ba17deL ^ 0x5da4754785bc94ceL);
      ItemStack result = null;
      Slot2 slot = (Slot2)this.slots.get(index);
      if(slot != null && slot.hasStack()) {
         if(assertionsDisabled) {
            throw null;
         }

         ItemStack stack = slot.getStack();
         result = stack.copy();
         // Taking the output sends it to inventory or hotbar with the flag set, and mergeStacks
         // then gets the moved stack and its copy.
         if(index == 2) {
            if(!this.mergeItemStack(stack, 3, 39, true)) {
               if(assertionsDisabled) {
                  throw null;
               }

               return null;
            }

            slot.mergeStacks(stack, result);
            if(assertionsDisabled) {
               throw null;
            }
         } else if(index == 0 || index == 1) {
            if(!this.mergeItemStack(stack, 3, 39, false)) {
               return null;
            }
         } else if(index >= 3 && index < 30) {
            if(assertionsDisabled) {
               throw null;
            }

            if(!this.mergeItemStack(stack, 30, 39, false)) {
               if(assertionsDisabled) {
                  throw null;
               }

               return null;
            }
         } else if(index >= 30 && index < 39) {
            if(assertionsDisabled) {
               throw null;
            }

            if(!this.mergeItemStack(stack, 3, 30, false)) {
               if(assertionsDisabled) {
                  throw null;
               }

               return null;
            }
         }

         // A spent stack empties the slot, while a remainder stays and the slot is refreshed.
         if(stack.count == 0) {
            slot.putStack((ItemStack)null);
            if(assertionsDisabled) {
               throw null;
            }
         } else {
            slot.refresh();
         }

         if(stack.count == result.count) {
            return null;
         }

         slot.onSlotUpdate(player, stack);
      }

      return result;
   }

   /**
    * Unlinks the owner from any player. Then, when the world is not remote, drops input stacks 0
    * and 1 if they are present.
    */
   @Override
   public void dropCarried(Player player) {
      long localKey = key ^ (0x9853381d8932665cL ^ 0x9853503e3da1bc12L);
      super.dropCarried(player);
      this.owner.setScene((Player)null);
      super.dropCarried(player);
      if(!this.context.isRemote) {
         ItemStack stack = this.inputSlots.getStack(0);
         if(stack != null) {
            player.dropItem(stack, false);
            if(assertionsDisabled) {
               throw null;
            }
         }

         stack = this.inputSlots.getStack(1);
         if(stack != null) {
            player.dropItem(stack, false);
            if(assertionsDisabled) {
               throw null;
            }
         }
      }

   }

   /**
    * Player slot n from 9 to 35 sits at column n % 9 and row n / 9 - 1, so slot 20 is drawn at 44,
    * 102. Hotbar slot n is drawn at 8 + n * 18, 142.
    */
   public PlayerContainer(PlayerInventory inventory, ClickListener owner, World context) {
      long localKey = key ^ (0xe75216c2388079a8L ^ 0xe75229a25d1d40acL);
      this.owner = owner;
      this.context = context;
      this.inputSlots = new TradeInventory(inventory.player, owner);
      this.addSlot(new Slot2(this.inputSlots, 0, 36, 53));
      this.addSlot(new Slot2(this.inputSlots, 1, 62, 53));
      this.addSlot(new SlotTransfer(inventory.player, owner, this.inputSlots, 2, 120, 53));

      // the main inventory rows
      int row = 0;
      while(row < 3) {
         for(int column = 0; column < 9; ++column) {
            this.addSlot(new Slot2(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
         }

         ++row;
      }

      // hotbar
      for(int column = 0; column < 9; ++column) {
         this.addSlot(new Slot2(inventory, column, 8 + column * 18, 142));
      }

   }

   /**
    * Data updates are ignored.
    */
   @Override
   public void onDataChanged(int id, int value) {
   }
}
