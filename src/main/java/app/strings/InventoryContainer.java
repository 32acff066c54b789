/*
 * Builds a menu with one row of container slots, one per inventory entry, followed by 27 player
 * slots and 9 hotbar slots, all shifted down by 51. quickMoveStack moves a shift-clicked stack
 * between the container side and the player side, and canUse defers entirely to the inventory. The
 * constructor opens the inventory for the player, and dropCarried closes it, so a menu that was
 * opened is closed through dropCarried.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class InventoryContainer extends Container {
   private static final long serialKey = Bootstrap3.create(0x506add7d4c122ae9L ^ 0xc73a7ab11d1df44cL, 0x95b0bc07b7337f18L ^ 0xd9460cf15c655df9L, MethodHandles.lookup().lookupClass()).scale(0x34f5d756352c8e5eL ^ 0x34f54702182ee8e5L);
   /**
    * Its size is both the number of container slots built first and the boundary quickMoveStack
    * uses between container and player indexes.
    */
   private final ItemContainer inventory;
   public static boolean assertionsDisabled;

   @Override
   public void dropCarried(Player player) {
      super.dropCarried(player);
      this.inventory.closeInventory(player);
   }

   @Override
   public boolean canUse(Player player) {
      return this.inventory.isUsableByPlayer(player);
   }

   @Override
   public ItemStack quickMoveStack(Player player, int index) {
      long key = serialKey ^ (0xdd0101cb25682dd6L ^ 0xdd01033af3df6329L);
      ItemStack result = null;
      Slot2 slot = (Slot2)this.slots.get(index);

      try {
         if (slot == null) {
            return result;
         }

         if (!slot.hasStack()) {
            return result;
         }
      } catch (PayloadException failure) {
         throw unwrap(failure);
      }

      if (assertionsDisabled) {
         throw null;
      } else {
         ItemStack stack = slot.getStack();
         result = stack.copy();
         if (index < this.inventory.getSize()) {
            if (!this.moveItemStack(stack, this.inventory.getSize(), this.slots.size(), (int)((long)2091749146 ^ 2091749147L) != 0)) {
               if (assertionsDisabled) {
                  throw null;
               }

               return null;
            }
         } else if (!this.moveItemStack(stack, (int)((long)-1376208650 ^ (long)-1376208650), this.inventory.getSize(), (int)((long)899875977 ^ 899875977L) != 0)) {
            return null;
         }

         // An emptied stack clears the source slot; a partial move leaves the remainder and
         // refreshes the slot.
         if (stack.count == 0) {
            slot.putStack((ItemStack)null);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            slot.refresh();
         }

         return result;
      }
   }

   public InventoryContainer(PlayerInventory playerInventory, ItemContainer inventory, Player player) {
      super();
      long key = serialKey ^ (0x50e6b1a3c824a779L ^ 0x50e6b4c5c19fc29eL);
      this.inventory = inventory;
      // The player opens the inventory here, and dropCarried closes it again.
      inventory.openInventory(player);
      // offsetY is 51: the first player row sits at y 51, each later row 18 lower, and the hotbar
      // at 58 + 51 = 109.
      int offsetY = (int)((long)-772114593 ^ (long)-772114580);
      int index = (int)((long)-1393277784 ^ (long)-1393277784);

      // container slots
      while(true) {
         // Container index i sits at x = 44 + i * 18 and y = 20, so a 5-slot inventory spans x 44
         // to 116.
         if (index < inventory.getSize()) {
            try {
               this.addSlot(new Slot2(inventory, index, (int)((long)-139927632 ^ (long)-139927652) + index * (int)((long)-1449609148 ^ (long)-1449609130), (int)((long)1465906407 ^ 1465906419L)));
               ++index;
               continue;
            } catch (PayloadException failure) {
               throw unwrap(failure);
            }
         }

         index = (int)((long)-1333443308 ^ (long)-1333443308);
         break;
      }

      // player inventory rows, the counter now runs over the rows
      int columnStart;
      rows:
      while(true) {
         rowCheck: {
            try {
               // Rows 0 to 2 each add nine slots with player index column + row * 9 + 9 (9 to 35),
               // at x = 8 + column * 18 and y = row * 18 + 51.
               if (index >= (int)((long)-913724035 ^ (long)-913724034)) {
                  break rowCheck;
               }

               columnStart = (int)((long)275606838 ^ 275606838L);
            } catch (PayloadException failure) {
               throw unwrap(failure);
            }

            if (assertionsDisabled) {
               throw null;
            }

            int column = columnStart;
            while(true) {
               step: {
                  if (column < (int)((long)748182329 ^ 748182320L)) {
                     try {
                        this.addSlot(new Slot2(playerInventory, column + index * (int)((long)-1866025284 ^ (long)-1866025291) + (int)((long)-409769392 ^ (long)-409769383), (int)((long)376524993 ^ 376525001L) + column * (int)((long)-313214698 ^ (long)-313214716), index * (int)((long)818214020 ^ 818214038L) + offsetY));
                        ++column;
                        continue;
                     } catch (PayloadException failure) {
                        throw unwrap(failure);
                     }
                  }

                  ++index;
               }

               continue rows;
            }
         }

         columnStart = (int)((long)-287464005 ^ (long)-287464005);
         break;
      }

      // hotbar
      int hotbarSlot = columnStart;
      // Hotbar indexes 0 to 8 are placed at x = 8 + slot * 18.
      while(hotbarSlot < (int)((long)814461023 ^ 814461014L)) {
         this.addSlot(new Slot2(playerInventory, hotbarSlot, (int)((long)1239149116 ^ 1239149108L) + hotbarSlot * (int)((long)1008625810 ^ 1008625792L), (int)((long)1892601970 ^ 1892601928L) + offsetY));
         ++hotbarSlot;
      }
   }

   /**
    * Returns its argument unchanged, so the catch clauses rethrow the original PayloadException.
    */
   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }
}
