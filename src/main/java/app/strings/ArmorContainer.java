/*
 * Builds the menu for a Vehicle's inventory. Slot 0 is a saddle slot and slot 1 an armor slot.
 * When the Vehicle has a chest, a 3 by 5 chest grid follows. Then come 27 player slots and 9
 * hotbar slots. quickMoveStack moves a shift-clicked stack between the Vehicle side and the player
 * side. canUse keeps the menu open only while the inventory accepts the player and the Vehicle is
 * alive and within 8.0 of the player. The constructor opens the inventory for the player, and
 * dropCarried closes it, so the two calls pair up.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ArmorContainer extends Container {
   private static final long serialKey = Bootstrap3.create(0xd280e99969ca26c2L ^ 0xe2c86fe9de559442L, 0xdd068e27d6ae8402L ^ 0x6e7252dff93ce10fL, MethodHandles.lookup().lookupClass()).scale(0x87ab6ec868d596eaL ^ 0x87ab8db8773e785fL);
   /**
    * The Vehicle-side inventory; quickMoveStack treats container slot indexes below its size as
    * the Vehicle side and the rest as the player side.
    */
   private ItemContainer inventory;
   /**
    * This Vehicle gates canUse through isAlive and distance, decides through hasChest whether
    * chest slots are built, and is handed to the armor slot.
    */
   private Vehicle armorMatcher;
   public static boolean assertionsDisabled;

   @Override
   public ItemStack quickMoveStack(Player player, int index) {
      long key = serialKey ^ (0xc4264ab3bdbf15a8L ^ 0xc426345684432ed2L);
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
         // Vehicle-side stacks go to every slot after the Vehicle's own, from inventory.getSize()
         // up to slots.size(), with the flag true, while the player-side moves below pass false.
         if (index < this.inventory.getSize()) {
            if (!this.moveItemStack(stack, this.inventory.getSize(), this.slots.size(), (int)((long)125799477 ^ 125799476L) != 0)) {
               if (assertionsDisabled) {
                  throw null;
               }

               return null;
            }
         } else {
            // A player-side stack tries the armor slot (range 1 to 2), then the saddle slot (range
            // 0 to 1), then the chest slots (2 to the inventory size). The first candidate whose
            // condition holds decides the outcome, and a failed move returns null without trying
            // the rest.
            moved: {
               try {
                  // the equipment slot first, if it is empty
                  if (this.getSlot((int)((long)-1353617335 ^ (long)-1353617336)).mayPlace(stack) && !this.getSlot((int)((long)1738624323 ^ 1738624322L)).hasStack()) {
                     if (assertionsDisabled) {
                        throw null;
                     }

                     if (this.moveItemStack(stack, (int)((long)1978847220 ^ 1978847221L), (int)((long)-771680660 ^ (long)-771680658), (int)((long)359855597 ^ 359855597L) != 0)) {
                        break moved;
                     }

                     if (assertionsDisabled) {
                        throw null;
                     }

                     return null;
                  }

                  // Slot 0 is the TypedSlot, so this mayPlace also applies its saddle test and its
                  // own occupancy rule; no separate hasStack check is made here.
                  if (this.getSlot((int)((long)-1459172416 ^ (long)-1459172416)).mayPlace(stack)) {
                     if (this.moveItemStack(stack, (int)((long)-2077090168 ^ (long)-2077090168), (int)((long)-350439109 ^ (long)-350439110), (int)((long)2018828350 ^ 2018828350L) != 0)) {
                        break moved;
                     }

                     if (assertionsDisabled) {
                        throw null;
                     }

                     return null;
                  }

                  // Chest slots start at inventory index 2, so only an inventory larger than 2 has
                  // any; with size 2 the stack has nowhere left to go and null is returned.
                  if (this.inventory.getSize() > (int)((long)-437495823 ^ (long)-437495821)) {
                     if (this.moveItemStack(stack, (int)((long)209151199 ^ 209151197L), this.inventory.getSize(), (int)((long)-1297177608 ^ (long)-1297177608) != 0)) {
                        break moved;
                     }

                     if (assertionsDisabled) {
                        throw null;
                     }
                  }

                  return null;
               } catch (PayloadException failure) {
                  throw unwrap(failure);
               }
            }
         }

         try {
            // A count of 0 means the whole stack moved, so the source slot is cleared; otherwise
            // the slot keeps the remainder and is refreshed.
            if (stack.count == 0) {
               slot.putStack((ItemStack)null);
               if (assertionsDisabled) {
                  throw null;
               }
            } else {
               slot.refresh();
            }

            return result;
         } catch (PayloadException failure) {
            throw unwrap(failure);
         }
      }
   }

   @Override
   public void dropCarried(Player player) {
      super.dropCarried(player);
      this.inventory.closeInventory(player);
   }

   /**
    * Returns its argument unchanged, so each catch clause rethrows the same PayloadException.
    */
   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }

   @Override
   public boolean canUse(Player player) {
      long key = serialKey ^ (0x86dfb99075218b6eL ^ 0x86dfbe0585d640adL);
      int result;

      try {
         if (!this.inventory.isUsableByPlayer(player) || !this.armorMatcher.isAlive()) {
            result = (int)((long)1965809337 ^ 1965809337L);
            return result != 0;
         }

         if (assertionsDisabled) {
            throw null;
         }

         if (!(this.armorMatcher.getDistanceToEntity(player) < 8.0F)) {
            result = (int)((long)1965809337 ^ 1965809337L);
            return result != 0;
         }

         if (assertionsDisabled) {
            throw null;
         }

         result = (int)((long)915816031 ^ 915816030L);
         if (assertionsDisabled) {
            throw null;
         }

         return result != 0;
      } catch (PayloadException failure) {
         throw unwrap(failure);
      }
   }

   /**
    * The player opens the inventory here, and dropCarried closes it again.
    */
   public ArmorContainer(ItemContainer playerInventory, ItemContainer inventory, Vehicle armorMatcher, Player player) {
      super();
      long key = serialKey ^ (0x9290e7662f4d48bcL ^ 0x9290e39565dabe26L);
      this.inventory = inventory;
      this.armorMatcher = armorMatcher;
      // Three chest rows; offsetY = (3 - 4) * 18 = -18 moves the player rows and the hotbar up by
      // 18.
      int chestRows = (int)((long)-624306641 ^ (long)-624306644);
      inventory.openInventory(player);
      int offsetY = (chestRows - (int)((long)1122954816 ^ 1122954820L)) * (int)((long)-750773874 ^ (long)-750773860);

      int rowStart;
      addChest: {
         chest: {
            try {
               // The saddle slot (index 0) sits at (8, 18) and the armor slot (index 1) at (8,
               // 36), both backed by the Vehicle inventory.
               this.addSlot(new TypedSlot(this, inventory, (int)((long)-1264343160 ^ (long)-1264343160), (int)((long)-167927088 ^ (long)-167927080), (int)((long)1922431461 ^ 1922431479L)));
               this.addSlot(new EquipmentSlot(this, inventory, (int)((long)1469999659 ^ 1469999658L), (int)((long)-1071486831 ^ (long)-1071486823), (int)((long)-1588126970 ^ (long)-1588126942), armorMatcher));
               // Without a chest the grid is skipped; either way rowStart is set to 0 on leaving
               // the block, and that value seeds the player row loop.
               rowStart = armorMatcher.hasChest() ? 1 : 0;

               if (rowStart == 0) {
                  break chest;
               }
            } catch (PayloadException failure) {
               throw unwrap(failure);
            }

            if (assertionsDisabled) {
               throw null;
            }

            // chest slots
            int chestRow = (int)((long)-1246052393 ^ (long)-1246052393);
            // Inventory index is 2 + column + row * 5, placed at x = 80 + column * 18 and y = 18 +
            // row * 18. For example, row 1 column 4 is index 11 at (152, 36).
            while(chestRow < chestRows) {
               rowStart = (int)((long)-1696527059 ^ (long)-1696527059);

               int chestColumn = rowStart;
               while(true) {
                  if (chestColumn < (int)((long)123813533 ^ 123813528L)) {
                     try {
                        this.addSlot(new Slot2(inventory, (int)((long)460571981 ^ 460571983L) + chestColumn + chestRow * (int)((long)345556919 ^ 345556914L), (int)((long)-801786542 ^ (long)-801786622) + chestColumn * (int)((long)-1852684964 ^ (long)-1852684978), (int)((long)1061150280 ^ 1061150298L) + chestRow * (int)((long)-686625252 ^ (long)-686625266)));
                        ++chestColumn;
                        continue;
                     } catch (PayloadException failure) {
                        throw unwrap(failure);
                     }
                  }

                  ++chestRow;
                  break;
               }
            }
         }

         rowStart = (int)((long)-284378752 ^ (long)-284378752);
      }

      // player inventory rows
      int row = rowStart;
      int columnStart;
      while(true) {
         if (row < (int)((long)1326568380 ^ 1326568383L)) {
            columnStart = (int)((long)1867015502 ^ 1867015502L);

            int column = columnStart;
            while(true) {
               if (column < (int)((long)1421282044 ^ 1421282037L)) {
                  try {
                     this.addSlot(new Slot2(playerInventory, column + row * (int)((long)1371543989 ^ 1371543996L) + (int)((long)6670552 ^ 6670545L), (int)((long)-43454948 ^ (long)-43454956) + column * (int)((long)1000251666 ^ 1000251648L), (int)((long)-630842259 ^ (long)-630842357) + row * (int)((long)-1767342055 ^ (long)-1767342069) + offsetY));
                     ++column;
                     continue;
                  } catch (PayloadException failure) {
                     throw unwrap(failure);
                  }
               }

               ++row;
               break;
            }

            continue;
         }

         // columnStart gets 0 only on loop exit, and that value starts the hotbar counter.
         columnStart = (int)((long)-1560870053 ^ (long)-1560870053);
         break;
      }

      // hotbar
      int hotbarSlot = columnStart;

      // Player indexes 0 to 8 form the hotbar at x = 8 + slot * 18 and y = 160 + offsetY = 142.
      while(hotbarSlot < (int)((long)1990759344 ^ 1990759353L)) {
         this.addSlot(new Slot2(playerInventory, hotbarSlot, (int)((long)-2004139187 ^ (long)-2004139195) + hotbarSlot * (int)((long)-346460313 ^ (long)-346460299), (int)((long)-993164894 ^ (long)-993165054) + offsetY));
         ++hotbarSlot;
      }

   }
}
