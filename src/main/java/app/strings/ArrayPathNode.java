/*
 * Gives a block's item a translation key for each metadata value, and a value taken from its
 * block. getUnlocalizedName adds the pathSegments entry picked by the stack metadata to the base
 * key, and falls back to the base key when no array is set or the index is out of range. Suffixes
 * only appear after withPathSegments has been called. The constructor keeps the block as the
 * delegate that getMaxStack reads, and uses Flags.flowGuard to decide whether to reset durability
 * and whether to mark the item as having variants.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ArrayPathNode extends BlockItem {
   private String[] pathSegments;
   private final Block delegate;
   public static boolean checksDisabled;
   private static final long serialKey = Bootstrap3.create(0xb2465a3984eddc78L ^ 0xccf2e90bcf9f9634L, 0x6a00c422e5de062bL ^ 0xb49efa2f8c405de0L, MethodHandles.lookup().lookupClass()).scale(0xffa772128fdab6L ^ 0xff0d298b527426L);

   /**
    * Returns its argument unchanged.
    */
   public int score(int damage) {
      return damage;
   }

   /**
    * Keeps the caller's array reference without copying it, so later edits to that array change
    * the names. Returns this so the call can be chained after construction.
    */
   public ArrayPathNode withPathSegments(String[] pathSegments) {
      this.pathSegments = pathSegments;
      return this;
   }

   @Override
   public String getUnlocalizedName(ItemStack stack) {
      long keyMix = serialKey ^ (0xdabfff7991ae4910L ^ 0xdabfed1ccd7fa81eL);

      // With no segments set, every metadata value resolves to the block's base key.
      if (this.pathSegments == null) {
         if (checksDisabled) {
            throw null;
         }

         return super.getUnlocalizedName(stack);
      }

      int meta = stack.getMetadata();

      try {
         if (meta >= 0) {
            if (checksDisabled) {
               throw null;
            }

            // For example, with segments {"a","b"}, metadata 1 gives the base key plus ".b".
            // Metadata 2 or -1 skips this and reaches the base-key return below.
            if (meta < this.pathSegments.length) {
               String name = super.getUnlocalizedName(stack) + "." + this.pathSegments[meta];
               if (checksDisabled) {
                  throw null;
               }

               return name;
            }
         }
      } catch (PayloadException e) {
         throw propagate(e);
      }

      return super.getUnlocalizedName(stack);
   }

   /**
    * Returns the exception it is given, so callers can write throw propagate(e).
    */
   private static PayloadException propagate(PayloadException e) {
      return e;
   }

   public ArrayPathNode(Block block, boolean hasVariants) {
      super(block);
      long keyMix = serialKey ^ (0xdd78a2545d34f433L ^ 0xdd7889346160aee9L);
      int flow = Flags.flowGuard();
      this.delegate = block;

      // with a zero guard the durability is only reset for variant items
      if (flow == 0) {
         // Returning here also skips the setHasVariants call at the end.
         if (!hasVariants) {
            return;
         }

         try {
            if (checksDisabled) {
               throw null;
            }

            setDurability((int)((long)-1651072195 ^ -1651072195L));
         } catch (PayloadException e) {
            throw propagate(e);
         }

         if (checksDisabled) {
            throw null;
         }
      }

      // The argument evaluates to 1, so the item is marked as having variants whenever this line
      // is reached: with a non-zero guard, or with a zero guard and hasVariants true.
      setHasVariants((int)((long)2133703602 ^ 2133703603L) != 0);
   }

   @Override
   public int getMaxStack(ItemStack stack, int pass) {
      // Despite the method name, returns the delegate block's colorOf for the state decoded from
      // the stack's metadata.
      return this.delegate.colorOf(this.delegate.stateFromMeta(stack.getMetadata()));
   }
}
