/*
 * Defines a block whose seven kinds, listed in the nested NameLookupA enum, are stored in one enum
 * property built during class initialisation from a decrypted name. State, metadata and item
 * damage all convert through each kind's meta number, and the creative listing and drops are
 * chosen by kind. The static initialiser must finish before any constructor or state method runs.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlantBlock3 extends Block {
   // Integrity flag; when set, guarded paths fail with a NullPointerException.
   public static boolean halt;
   /**
    * Declared before the static block, so it is set by the time the key is derived.
    */
   private static final long seed = Bootstrap3.create(0x82e00511d7e4eb6dL ^ 0x254c6645bbd3c183L, 0xffdeb3022e319aceL ^ 0xb8408c475af12dacL, MethodHandles.lookup().lookupClass()).scale(0x44542570a0865f2aL ^ 0x4454e1a17af521cdL);
   public static final CustomType typeProperty;

   public PlantBlock3() {
      super(Material.eagerModifier);
      this.setDefaultState(this.blockState.getBaseState().withProperty(typeProperty, NameLookupA.STONE));
      this.setCreativeTab(Category4.FIRST);
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      // Decodes one to three bytes per char: 0x41 becomes 65 directly, and 0xC3 0xA9 gives
      // (3<<6)|41 = 233.
      int count = 0;
      char[] chars = new char[bytes.length];
      int index = 0;
      int length = bytes.length;

      while(index < length) {
         int value;
         if((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
            if(halt) {
               throw null;
            }
         } else if(value < 224) {
            value &= 31;
            ++index;
            chars[count++] = (char)(value << 6 | bytes[index] & 63);
            if(halt) {
               throw null;
            }
         } else if(index < bytes.length - 2) {
            value &= 15;
            ++index;
            value = value << 6 | bytes[index] & 63;
            ++index;
            chars[count++] = (char)(value << 6 | bytes[index] & 63);
         }

         ++index;
         if(halt) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   @Override
   public BlockState getStateFromMeta(int meta) {
      return this.getDefaultState().withProperty(typeProperty, NameLookupA.byMetadata(meta));
   }

   @Override
   public int getMeta(BlockState state) {
      return ((NameLookupA)state.getValue(typeProperty)).getMetadata();
   }

   /**
    * Same value as getMeta, so items and placed blocks share one numbering.
    */
   @Override
   public int getDamageValue(BlockState state) {
      return ((NameLookupA)state.getValue(typeProperty)).getMetadata();
   }

   /**
    * Adds every kind in declaration order, but when Flags.primaryFlag() is nonzero the loop stops
    * after the first, so only STONE is listed.
    */
   @Override
   public void getSubBlocks(Item item, Category4 tab, List list) {
      int flag = Flags.primaryFlag();
      NameLookupA[] types;
      int count = (types = NameLookupA.values()).length;

      for(int i = 0; i < count; ++i) {
         NameLookupA type = types[i];
         list.add(new ItemStack(item, 1, type.getMetadata()));
         if(flag != 0) {
            break;
         }
      }

   }

   /**
    * STONE yields cobblestone, and all six other kinds yield plain stone rather than themselves.
    */
   @Override
   public Item getItemDrop(BlockState state, Random random, int fortune) {
      if(state.getValue(typeProperty) == NameLookupA.STONE) {
         Item drop = Item.fromBlock(Blocks.cobblestone);
         if(halt) {
            throw null;
         }
         return drop;
      }
      return Item.fromBlock(Blocks.stone);
   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property3[]{typeProperty});
   }

   // Decrypts the property name with a DES key derived from the seed.
   static {
      try {
         // Key bytes run from the key's most significant byte down, e.g. 0x0102030405060708 gives
         // 01 to 08.
         long key = seed ^ (0x47145e7a221d9b89L ^ 0x47147bfdc76b83ffL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
            if(halt) {
               throw null;
            }
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if(halt) {
            throw null;
         }
         String name = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if(halt) {
            throw null;
         }
         typeProperty = CustomType.of(name, NameLookupA.class);
      } catch(Throwable thrown) {
         // Any failure is rethrown unchanged, and the class fails to initialise.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Throws the given Throwable through an unchecked cast, so checked exceptions pass without
    * wrapping.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /** The kinds of stone, by metadata: plain stone, then three coloured stones each with its polished form. */
   public static enum NameLookupA implements Named {
      STONE(0, "stone"),
      WARM(1, "warm"),
      POLISHED_WARM(2, "polished_warm"),
      LIGHT(3, "light"),
      POLISHED_LIGHT(4, "polished_light"),
      GREY(5, "grey"),
      POLISHED_GREY(6, "polished_grey");

      /**
       * Aliases of STONE; each compares equal to STONE with ==.
       */
      public static final NameLookupA PLAIN = STONE;
      public static final NameLookupA DEFAULT = STONE;
      public static final NameLookupA baseVariant = STONE;
      // the three coloured stones that world generation scatters in blobs
      public static final NameLookupA variantOne = WARM;
      public static final NameLookupA variantTwo = LIGHT;
      public static final NameLookupA variantThree = GREY;

      private final int meta;
      private final String name;

      NameLookupA(int meta, String name) {
         this.meta = meta;
         this.name = name;
      }

      public int getMetadata() {
         return this.meta;
      }

      /**
       * Same value as getMetadata.
       */
      public int metadata() {
         return this.meta;
      }

      /**
       * Each meta equals its ordinal, so the array index works: byMetadata(4) is POLISHED_LIGHT,
       * and byMetadata(9) or a negative meta falls back to STONE.
       */
      public static NameLookupA byMetadata(int meta) {
         NameLookupA[] values = values();
         return values[meta < 0 || meta >= values.length ? 0 : meta];
      }

      /**
       * getName and toString both return the lower-case name passed to the constructor.
       */
      @Override
      public String getName() {
         return this.name;
      }

      @Override
      public String toString() {
         return this.name;
      }
   }
}
