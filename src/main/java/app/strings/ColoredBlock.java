/*
 * Defines a colored slab block whose state combines a color property with, for half-height
 * variants, a top or bottom slab type. The static initializer builds the color property from a
 * DES-decrypted name, and that property feeds the default state, the state definition and the
 * state conversions. Item damage and block metadata carry the color index in their low three bits,
 * and half slabs add bit value 8 for the top half. As a result, getStateIndex and
 * getStateFromIndex undo each other for color indices 0 to 7.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class ColoredBlock extends SlabBlock2 {
   /**
    * Holds the BitMasks-valued color property and is assigned once in the static initializer, so a
    * failure there surfaces as a class-initialization error instead of leaving the property null.
    */
   public static final NamedEnums COLOR_PROPERTY;
   /**
    * Derived once per class from two constants, the class itself and a scale factor; the
    * decryption key is this value XORed with a further constant.
    */
   private static final long KEY_SEED = Bootstrap3.create(0x56078acb1988f377L, 0x0f55ebc19dd15f24L, MethodHandles.lookup().lookupClass()).scale(0x08762d2fcfd8L);
   // Never set in this class; while false, the guarded failure paths are not taken.
   public static boolean checksBypassed;

   static {
      try {
         // The property name is stored DES-encrypted under a key derived from KEY_SEED.
         long key = KEY_SEED ^ 0x472ef94f8080L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the 64-bit key most significant byte first: byte 0 is bits 63–56, and for i = 1
         // the left shift by 8 followed by the unsigned right shift by 56 keeps bits 55–48, and so
         // on.
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
            if (checksBypassed) {
               throw null;
            }
         }
         // A zero initialization vector is used, so decryption depends only on the key and the
         // stored bytes.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (checksBypassed) {
            throw null;
         }
         // The decrypted bytes go through bytesToString rather than a standard charset, and the
         // result is interned before it becomes the property name.
         String name = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (checksBypassed) {
            throw null;
         }
         COLOR_PROPERTY = NamedEnums.of(name, BitMasks.class);
      } catch (Throwable failure) {
         // rethrow lets the original throwable escape unchanged, checked or not, instead of
         // wrapping it.
         throw rethrow(failure);
      }
   }

   @Override
   public Object getTypeValue(ItemStack itemStack) {
      // Item damage stores the color index, and masking with 7 keeps only the low three bits, so
      // damage 13 maps to color index 5.
      return BitMasks.forIndex(itemStack.getDamage() & 7);
   }

   public ColoredBlock() {
      super(Material.defaultModifier);
      // Half-height variants start as bottom slabs; full-height ones skip this because
      // createStateDefinition gives them no slab type property.
      BlockState state = stateContainer.createDefault();

      try {
         if (!this.isFullHeight()) {
            if (checksBypassed) {
               throw null;
            }

            state = state.put(typeProperty, SlabType.BOTTOM);
         }
      } catch (PayloadException failure) {
         // unwrap returns its argument unchanged, so the caught exception is rethrown as is.
         throw unwrap(failure);
      }

      this.setDefaultState(state.put(COLOR_PROPERTY, BitMasks.WHITE));
      this.setCreativeTab(CreativeTab.FIRST);
   }

   @Override
   public String getVariantName(int meta) {
      // The variant name is the base name, a dot, and then the name of the color that the metadata
      // selects.
      return super.getBaseName() + '.' + BitMasks.forIndex(meta).getName();
   }

   @Override
   public void addCreativeItems(Item item, CreativeTab tab, List list) {
      int flags = Flags.currentFlags();

      // The concrete item gets no creative entries from this block.
      if (item == Item.fromBlock(Blocks.CONCRETE)) {
         return;
      }

      BitMasks[] colors = BitMasks.values();
      int length = colors.length;

      // Adds one stack per color, with damage equal to the color index that getTypeValue reads
      // back; a nonzero flags value stops the loop after the first color.
      for (int i = 0; i < length; ++i) {
         BitMasks color = colors[i];
         list.add(new ItemStack(item, 1, color.getIndex()));
         if (flags == 0) {
            continue;
         }

         return;
      }
   }

   @Override
   public int getColorIndex(BlockState state) {
      return ((BitMasks) state.getValue(COLOR_PROPERTY)).getIndex();
   }

   @Override
   public Property2 createState() {
      return COLOR_PROPERTY;
   }

   @Override
   public int getStateIndex(BlockState state) {
      int meta = ((BitMasks) state.getValue(COLOR_PROPERTY)).getIndex();
      // Full-height blocks encode only the color, while half slabs set bit value 8 when on top, so
      // color 5 on top gives 5 | 8 = 13 and color 5 on the bottom gives 5.
      int full = this.isFullHeight() ? 1 : 0;

      if (full != 0) {
         return meta;
      }

      if (checksBypassed) {
         throw null;
      }

      if (state.getValue(typeProperty) != SlabType.TOP) {
         return meta;
      }

      if (checksBypassed) {
         throw null;
      }

      meta |= 8;
      return meta;
   }

   @Override
   public BlockState getStateFromIndex(int meta) {
      // The low three bits pick the color, so 13 gives color 5; bit value 8 then picks top over
      // bottom for half slabs and is ignored for full-height ones.
      BlockState state = this.getDefaultState().put(COLOR_PROPERTY, BitMasks.forIndex(meta & 7));

      if (this.isFullHeight()) {
         return state;
      }

      SlabType half;
      if ((meta & 8) != 0) {
         half = SlabType.TOP;
      } else {
         if (checksBypassed) {
            throw null;
         }

         half = SlabType.BOTTOM;
         if (checksBypassed) {
            throw null;
         }
      }

      return state.put(typeProperty, half);
   }

   @Override
   protected BlockStateContainer createStateDefinition() {
      // The property list must match what the constructor and getStateFromIndex put: full-height
      // blocks carry only color, and half slabs also carry the slab type.
      if (this.isFullHeight()) {
         BlockStateContainer container = new BlockStateContainer(this, new Property2[]{COLOR_PROPERTY});
         if (checksBypassed) {
            throw null;
         }

         return container;
      }

      return new BlockStateContainer(this, new Property2[]{typeProperty, COLOR_PROPERTY});
   }

   @Override
   public Item getDropType(BlockState state, Random random, int fortune) {
      // Both this and getRandomTickChance return the wooden slab item regardless of color or
      // state.
      return Item.fromBlock(Blocks.WOODEN_SLAB);
   }

   @Override
   public Item getRandomTickChance(World flags, BlockPos pos) {
      return Item.fromBlock(Blocks.WOODEN_SLAB);
   }

   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable failure) throws T {
      throw (T) failure;
   }

   // Decodes a UTF-8 variant in which every byte below 0xC0 stands for itself.
   private static String bytesToString(byte[] bs) {
      int count = 0;
      int length = bs.length;
      // One char per byte is enough capacity, since each decoded char uses at least one byte;
      // count tracks how many chars are filled.
      char[] cs = new char[length];

      for (int k = 0; k < length; ++k) {
         int l = 0xFF & bs[k];
         if (l < 0xC0) {
            cs[count++] = (char) l;
            if (checksBypassed) {
               throw null;
            }
         } else if (l < 0xE0) {
            // The two-byte form takes five bits from the lead byte and six from the next, so 0xC3
            // 0xA9 gives 0x03 << 6 | 0x29 = 0xE9.
            cs[count++] = (char) ((l & 0x1F) << 6 | bs[++k] & 0x3F);
            if (checksBypassed) {
               throw null;
            }
         } else if (k < length - 2) {
            // The three-byte form is read only when two bytes follow; otherwise the lead byte is
            // skipped and yields no char.
            cs[count++] = (char) ((l & 0x0F) << 12 | (bs[++k] & 0x3F) << 6 | bs[++k] & 0x3F);
         }

         if (checksBypassed) {
            throw null;
         }
      }

      return new String(cs, 0, count);
   }

}
