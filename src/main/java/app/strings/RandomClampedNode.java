/*
 * Returns a fixed ColorLookup.lookup(0.5, 1.0) value from getHarvestLevel for tinted wire types
 * decoded from stack metadata, and defers to the superclass for every other type.
 * Flags.flowSelector decides which tinted types get the fixed value.
 */
package app.strings;

import com.google.common.base.Function;

import java.lang.invoke.MethodHandles;

public class RandomClampedNode extends IndexedNameType {
   public static boolean checksDisabled;
   private static final long modeKey = Bootstrap3.create(0x329cafcdaee92b75L ^ 0x85d9a992bb9e101aL, 0x6d9ee85f0c07f451L ^ 0x169535d8777754ffL, MethodHandles.lookup().lookupClass()).scale(0xbd4f259e55a472d0L ^ 0xbd4fa5ab41e255b3L);

   public RandomClampedNode(Block block, Block otherBlock, Function nameFunction) {
      super(block, otherBlock, nameFunction);
   }

   @Override
   public int getHarvestLevel(ItemStack stack, int pass) {
      long keyMix = modeKey ^ (0xf087e429ffcab9fL ^ 0xf0810c0ced744e2L);
      int flow = Flags.flowSelector();
      WirePower type = WirePower.byMeta(stack.getMetadata());

      // a zero selector only checks the first tinted type
      WirePower compared = WirePower.TINTED;
      try {
         if (flow != 0) {
            // With a non-zero selector, TINTED returns here and TINTED_VARIANT becomes the next
            // comparison, so both tinted types get the fixed value.
            if (type == compared) {
               return ColorLookup.lookup(0.5, 1.0);
            }

            if (checksDisabled) {
               throw null;
            }

            compared = WirePower.TINTED_VARIANT;
         }
      } catch (PayloadException e) {
         throw propagate(e);
      }

      // Any type that differs from compared gets the superclass's value for the same stack and
      // pass.
      if (type != compared) {
         int color = super.getHarvestLevel(stack, pass);
         if (checksDisabled) {
            throw null;
         }

         return color;
      }

      return ColorLookup.lookup(0.5, 1.0);
   }

   private static PayloadException propagate(PayloadException e) {
      return e;
   }
}
