/*
 * Defines a biome type whose constructor can mark a snowy variant, which switches the top block to
 * snow; creature spawns are cleared either way. When the class loads, a static block turns a
 * class-level long into an 8-byte DES key. It decrypts a byte sequence in CBC mode and decodes the
 * result into the interned suffix that createMutated appends to the name. createMutated builds a
 * variant instance with raised height and variation. In buildSurface, variant instances place one
 * tree-layer feature and two grass-layer features at random surface spots before the base
 * implementation runs.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ForestBiome extends Biome {
   /**
    * Built with argument 4 in the constructor and generated twice per buildSurface call on
    * variants.
    */
   private DiskFeature2 grassLayer;
   private static final long key = Bootstrap3.create(0x4d402be3ae8f97c7L ^ 0xb0a0d5821f54350bL,
         0xee9ccd30f749c14fL ^ 0xccd008824611a9a7L, MethodHandles.lookup().lookupClass())
      .scale(0x64aeff78cd8e15a4L ^ 0x64aeca190181ee23L);
   /**
    * Checked in buildSurface to decide whether the extra features are placed.
    */
   private boolean variant;
   private DiscFeature treeLayer = new DiscFeature();
   /**
    * Assigned once in the static initializer and appended to the mutated biome's name.
    */
   private static final String suffix;

   static {
      try {
         // The DES key is taken from the bytes of the class key, most significant first.
         long seed = key ^ (0x4eb0c3dbfae53db7L ^ 0x4eb0fe1fa9b998b5L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);

         for (int index = 1; index < 8; index++) {
            // Shifting left by index*8 and then right by 56 isolates one byte: index 1 keeps bits
            // 55..48, and index 7 keeps the lowest byte.
            keyBytes[index] = (byte)(seed << index * 8 >>> 56);
         }

         // The IV is eight zero bytes; with PKCS5 padding a wrong key usually makes doFinal throw,
         // and class initialization then fails.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         suffix = unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // rethrow's RuntimeException return type lets this be a throw statement, so the compiler
         // accepts that suffix is assigned on every path that completes.
         throw rethrow(thrown);
      }
   }

   public ForestBiome(int id, boolean variant) {
      super(id);
      this.grassLayer = new DiskFeature2(4);
      this.variant = variant;
      if (variant) {
         this.topBlock = BlockTypes.SNOW.defaultState();
      }

      // Runs after super(id), so both variants drop whatever spawns the base constructor
      // registered.
      this.creatureSpawns.clear();
   }

   @Override
   protected Biome createMutated(int id) {
      long methodKey = key ^ (0x9e3359ed463b4bd9L ^ 0x9e33227336a3b3cdL);
      // withParams gets +0.1 offsets, but the fields are then set directly to +0.3 and +0.4; for
      // example, baseHeight 0.1 and baseVariation 0.2 give 0.4 and 0.6.
      Biome mutated = new ForestBiome(id, true)
         .setColor(13828095, true)
         .withName(this.name + suffix)
         .setSnowy()
         .setParams(0.0F, 0.5F)
         .withParams(new Dimensions(this.baseHeight + 0.1F, this.baseVariation + 0.1F));
      mutated.baseHeight = this.baseHeight + 0.3F;
      mutated.baseVariation = this.baseVariation + 0.4F;
      return mutated;
   }

   @Override
   public AbstractGenerator getSpawnEntry(Random random) {
      // Returns a new instance on each call; random plays no part.
      return new DefaultBiomeFactory(false);
   }

   @Override
   public void buildSurface(World flags, Random random, BlockPos pos) {
      long methodKey = key ^ (0xdbc6e4378bc6ccL ^ 0xdbbea30042d11bL);
      if (this.variant) {
         for (int attempt = 0; attempt < 1; attempt++) {
            // nextInt(16)+8 gives 8..23, so features land offset from the chunk corner at pos.
            int offsetX = random.nextInt(16) + 8;
            int offsetZ = random.nextInt(16) + 8;
            this.treeLayer.generate(flags, random, flags.getTopPosition(pos.offsetBy(offsetX, 0, offsetZ)));
         }

         for (int attempt = 0; attempt < 2; attempt++) {
            int offsetX = random.nextInt(16) + 8;
            int offsetZ = random.nextInt(16) + 8;
            this.grassLayer.generate(flags, random, flags.getTopPosition(pos.offsetBy(offsetX, 0, offsetZ)));
         }
      }

      // Runs after the variant features for every instance.
      super.buildSurface(flags, random, pos);
   }

   // Decodes one-, two- and three-byte sequences into chars.
   private static String unpackChars(byte[] bytes) {
      // count is the number of chars written; each char consumes at least one byte, so it never
      // exceeds bytes.length.
      int count = 0;
      char[] chars = new char[bytes.length];

      for (int index = 0; index < chars.length; index++) {
         int value = 0xFF & bytes[index];
         // Bytes below 0xC0, including stray 0x80..0xBF continuation bytes, are copied unchanged.
         if (value < 0xC0) {
            chars[count++] = (char)value;
         } else if (value < 0xE0) {
            // Two-byte case, for example 0xC3 0xA9: (0x03<<6)|0x29 = 0xE9.
            char combined = (char)(value & 0x1F);
            combined = (char)(combined << 6);
            index++;
            combined = (char)(combined | (char)(bytes[index] & 0x3F));
            chars[count++] = combined;
         } else if (index < chars.length - 2) {
            char combined = (char)(value & 0x0F);
            combined = (char)(combined << 12);
            index++;
            combined = (char)(combined | (char)((bytes[index] & 0x3F) << 6));
            index++;
            combined = (char)(combined | (char)(bytes[index] & 0x3F));
            chars[count++] = combined;
         }
      }

      return new String(chars, 0, count);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // T is erased, so the cast does nothing at run time and checked throwables pass through
      // unwrapped and undeclared.
      throw (T) thrown;
   }
}
