/*
 * Saddle slot for ArmorContainer. It accepts a stack only when the base slot check passes and the
 * item is Items.SADDLE. When Flags.branchFlag returns 0, the slot must also be empty.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class TypedSlot extends Slot2 {
   private static final long serialKey = Bootstrap3.create(0xe0d5ed5463920172L ^ 0x8ff6faef25ab5bd5L, 0x3664ecd83ffb8acdL ^ 0x59f1fbeb33f2ae66L, MethodHandles.lookup().lookupClass()).scale(0xf0c023992f22c8e2L ^ 0xf0c00f7d1b119de8L);
   final ArmorContainer owner;
   public static boolean assertionsDisabled;

   /**
    * Returns its argument unchanged, so the catch clause rethrows the original PayloadException.
    */
   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }

   TypedSlot(ArmorContainer owner, ItemContainer inventory, int index, int x, int y) {
      super(inventory, index, x, y);
      this.owner = owner;
   }

   @Override
   public boolean mayPlace(ItemStack stack) {
      long key = serialKey ^ (0xdb1f673e6e42438L ^ 0xdb1afa021028f79L);
      // The flag is read once per call, before any check, and decides whether occupancy is tested
      // below.
      int flow = Flags.branchFlag();

      try {
         boolean result;
         // Either failing check rejects the stack before the slot's contents are looked at.
         if (!super.mayPlace(stack) || stack.getItem() != Items.SADDLE) {
            result = false;
            return result;
         }

         if (assertionsDisabled) {
            throw null;
         }

         // with a zero flag only an empty slot accepts the item
         result = this.hasStack();
         if (flow == 0) {
            if (assertionsDisabled) {
               throw null;
            }

            if (result) {
               return false;
            }

            if (assertionsDisabled) {
               throw null;
            }

            result = true;
         }

         if (assertionsDisabled) {
            throw null;
         }

         return result;
      } catch (PayloadException failure) {
         throw unwrap(failure);
      }
   }
}
