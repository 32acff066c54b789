/*
 * Defines a block with four variants, held in the nested NameLookupG enum and exposed through one
 * enum property whose name is decrypted while the class initialises. Metadata, item damage and the
 * creative listing all use each variant's meta number. The four meta constants are copied from the
 * enum in the same static initialiser, and everything that touches typeProperty needs that
 * initialiser to have finished.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ColoredBlock2 extends Block {
   public static final NamedEnums typeProperty;
   /**
    * Copies of the four variant metas, 0 to 3, filled in the static initialiser right after
    * typeProperty.
    */
   public static final int metaFirst;
   public static final int metaSecond;
   public static final int metaThird;
   public static final int metaFourth;
   private static final long seed = Bootstrap3.create(0x652bf94e3354a01aL ^ 0xb6afa69bd81b4a8eL, 0x6c6f7184ca260b83L ^ 0x11bd33c8f49925a2L, MethodHandles.lookup().lookupClass()).scale(0xbf6b29d0809c6598L ^ 0xbf6b9f26710afa70L);
   // Integrity flag; when set, guarded paths fail with a NullPointerException.
   public static boolean halt;

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      // Output never exceeds the input length, so sizing chars to bytes.length is enough. A
      // three-byte lead with fewer than two bytes after it adds nothing.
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

   /**
    * Needs typeProperty, so it can only run after the static initialiser; the default variant is
    * FIRST.
    */
   public ColoredBlock2() {
      super(Material.eagerModifier);
      this.setDefaultState(this.blockState.getBaseState().withProperty(typeProperty, NameLookupG.FIRST));
      this.setCreativeTab(Category4.FIRST);
   }

   @Override
   public BlockState getStateFromMeta(int meta) {
      return this.getDefaultState().withProperty(typeProperty, NameLookupG.byMetadata(meta));
   }

   @Override
   public int getMeta(BlockState state) {
      return ((NameLookupG)state.getValue(typeProperty)).getMetadata();
   }

   /**
    * Returns the same number as getMeta, so an item's damage value names the same variant as the
    * placed block's meta.
    */
   @Override
   public int getDamageValue(BlockState state) {
      return ((NameLookupG)state.getValue(typeProperty)).getMetadata();
   }

   /**
    * Adds one stack per enum value in declaration order, metas 0 to 3.
    */
   @Override
   public void getSubBlocks(Item item, Category4 tab, List list) {
      NameLookupG[] types;
      int count = (types = NameLookupG.values()).length;

      for(int i = 0; i < count; ++i) {
         NameLookupG type = types[i];
         list.add(new ItemStack(item, 1, type.getMetadata()));
      }

   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property3[]{typeProperty});
   }

   // Decrypts the property name with a DES key derived from the seed.
   static {
      try {
         // The eight key bytes are this key split most significant byte first; the decrypted bytes
         // are decoded, interned and used as the property name.
         long key = seed ^ (0x2045115d3eb02745L ^ 0x2045561220a2af5bL);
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
         typeProperty = NamedEnums.of(name, NameLookupG.class);
         metaFirst = NameLookupG.FIRST.getMetadata();
         metaSecond = NameLookupG.SECOND.getMetadata();
         metaThird = NameLookupG.THIRD.getMetadata();
         metaFourth = NameLookupG.FOURTH.getMetadata();
      } catch(Throwable thrown) {
         // Rethrows any failure unchanged, so the class fails to initialise and none of the static
         // fields are set.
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

   /** The stone brick variants, by metadata: plain, mossy, cracked, carved. */
   public static enum NameLookupG implements Named {
      FIRST(0, "default"),
      SECOND(1, "mossy"),
      THIRD(2, "cracked"),
      FOURTH(3, "chiseled");

      private final int meta;
      private final String name;

      NameLookupG(int meta, String name) {
         this.meta = meta;
         this.name = name;
      }

      public int getMetadata() {
         return this.meta;
      }

      /**
       * Out-of-range metas fall back to FIRST: byMetadata(7) and byMetadata(-1) both use index 0,
       * while byMetadata(2) gives THIRD because each meta equals its ordinal.
       */
      public static NameLookupG byMetadata(int meta) {
         NameLookupG[] values = values();
         return values[meta < 0 || meta >= values.length ? 0 : meta];
      }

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
