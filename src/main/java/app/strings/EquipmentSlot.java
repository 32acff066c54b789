/*
 * Armor slot tied to a Vehicle. It accepts a stack only when the base slot check passes, the
 * Vehicle can wear armor and Vehicle.isArmor accepts the item. It is enabled only while the
 * Vehicle can wear armor.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class EquipmentSlot extends Slot2 {
   public static boolean assertionsDisabled;
   final ArmorContainer owner;
   final Vehicle armorMatcher;
   private static final long serialKey = Bootstrap3.create(0x396d6655b8c750aeL ^ 0x51541b64af91f3c5L, 0xdcb3eb088c4cd027L ^ 0x614a194d7e947d8fL, MethodHandles.lookup().lookupClass()).scale(0xa12bc81c2116141fL ^ 0xa12b0f9ca54c2b1eL);

   @Override
   public boolean mayPlace(ItemStack stack) {
      long key = serialKey ^ (0x9d52f90aff9c9d9cL ^ 0x9d52c455ea88b436L);

      boolean result;
      try {
         result = super.mayPlace(stack);
         if (!result) {
            return false;
         }

         if (assertionsDisabled) {
            throw null;
         }

         result = this.armorMatcher.canWearArmor();
         if (assertionsDisabled) {
            throw null;
         }

         if (!result) {
            return false;
         }

         if (assertionsDisabled) {
            throw null;
         }

         result = Vehicle.isArmor(stack.getItem());
         if (assertionsDisabled) {
            throw null;
         }

         if (!result) {
            return false;
         }

         if (assertionsDisabled) {
            throw null;
         }

         result = true;
      } catch (PayloadException failure) {
         throw unwrap(failure);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return result;
   }

   /**
    * Returns its argument unchanged, so the catch clause rethrows the original PayloadException.
    */
   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }

   @Override
   public boolean isEnabled() {
      return this.armorMatcher.canWearArmor();
   }

   EquipmentSlot(ArmorContainer owner, ItemContainer inventory, int index, int x, int y, Vehicle armorMatcher) {
      super(inventory, index, x, y);
      this.owner = owner;
      this.armorMatcher = armorMatcher;
   }
}
