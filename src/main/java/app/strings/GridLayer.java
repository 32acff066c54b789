/*
 * Container pairing one EdgeCell over the board's index 0 with 36 player inventory slots, added in
 * that order so that container index 0 is the edge cell. quickMoveStack routes shift-clicked
 * stacks between these ranges, addListener sends each new listener the board, and onDataChanged
 * passes its id and value to the board's swapSlots.
 */
package app.strings;

public class GridLayer extends Container {
   private final EdgeCell edgeCell;
   private ItemContainer board;

   @Override
   public boolean canUse(Player player) {
      return this.board.isUsableByPlayer(player);
   }

   // Slot 0 is the edge cell, 1-27 the main inventory, 28-36 the hotbar.
   @Override
   public ItemStack quickMoveStack(Player player, int index) {
      ItemStack result = null;

      Slot2 slot = (Slot2)this.slots.get(index);

      if(slot != null) {
         if(slot.hasStack()) {
            ItemStack stack = slot.getStack();

            result = stack.copy();
            if(index == 0) {
               // Ranges are end-exclusive, so 1 to 37 covers player slots 1 through 36.
               if(!this.moveItemStack(stack, 1, 37, true)) {
                  return null;
               }

               slot.mergeStacks(stack, result);
            } else if(!this.edgeCell.hasStack() && this.edgeCell.mayPlace(stack) && stack.count == 1) {
               // Only a single accepted item goes into the edge cell
               if(!this.moveItemStack(stack, 0, 1, false)) {
                  return null;
               }
            } else if(index >= 1 && index < 28) {
               if(!this.moveItemStack(stack, 28, 37, false)) {
                  return null;
               }
            } else if(index >= 28 && index < 37) {
               if(!this.moveItemStack(stack, 1, 28, false)) {
                  return null;
               }
            } else if(!this.moveItemStack(stack, 1, 37, false)) {
               return null;
            }

            if(stack.count == 0) {
               slot.putStack((ItemStack)null);
            } else {
               slot.refresh();
            }

            // An unchanged count means nothing moved, so null is returned and onSlotUpdate is
            // skipped.
            if(stack.count == result.count) {
               return null;
            }

            slot.onSlotUpdate(player, stack);
         }
      }

      return result;
   }

   @Override
   public void addListener(ContainerListener listener) {
      super.addListener(listener);
      listener.onContainerAdded(this, this.board);
   }

   public ItemContainer getBoard() {
      return this.board;
   }

   @Override
   public void onDataChanged(int id, int value) {
      this.board.swapSlots(id, value);
   }

   public GridLayer(ItemContainer inventory, ItemContainer board) {
      int xBase;
      int yBase;
      int i;
      int col;

      this.board = board;
      this.addSlot(this.edgeCell = new EdgeCell(this, board, 0, 136, 110));
      xBase = 36;
      yBase = 137;

      // Main inventory: three rows of nine
      i = 0;
      while(i < 3) {
         col = 0;

         while(col < 9) {
            // Inventory indices start at 9: row i, column col maps to col + i*9 + 9, so row 2,
            // column 8 is index 35 at x 180, y 173.
            this.addSlot(new Slot2(inventory, col + i * 9 + 9, xBase + col * 18, yBase + i * 18));
            ++col;
         }

         ++i;
      }

      // Hotbar
      col = 0;
      while(col < 9) {
         // The hotbar uses inventory indices 0 to 8 at y 195, which is 22 pixels below the last
         // main row.
         this.addSlot(new Slot2(inventory, col, xBase + col * 18, 58 + yBase));
         ++col;
      }
   }
}
