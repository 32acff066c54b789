/*
 * Biome with three modes held in currentMode: normal, mutated and base. The constructor flag
 * selects mutated mode and sets treesPerChunk to 3; copyFrom selects base mode when createMutated
 * derives a variant of an existing biome. The mode decides which top and filler blocks
 * decorateTerrain picks for a noise value before it hands off to generateTerrain. buildSurface
 * adds stone-replacing ore and up to seven decorator blobs after the parent pass. A name suffix is
 * decrypted once during class initialisation for copyFrom to append.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MutatedBiome extends Biome {

   /**
    * Mode codes compared against currentMode; the constructor fixes them at 0, 1 and 2.
    */
   private int normalMode;
   private int mutatedMode;
   private int baseMode;
   private int currentMode;
   /**
    * Returned by two of every three getSpawnEntry rolls.
    */
   private DefaultBiomeFactory fixedEntry = new DefaultBiomeFactory(false);
   private AbstractTickRule decorator;


   @Override
   protected Biome createMutated(int id) {
      // The new instance starts in normal mode. copyFrom then switches it to base mode and
      // overwrites its colour, name, dimensions and climate with this biome's.
      return (new MutatedBiome(id, false)).copyFrom(this);
   }

   protected MutatedBiome(int id, boolean mutated) {
      super(id);
      this.decorator = new BlobFeature(Blocks.modeBlock.getDefaultState().withProperty(ModeBlock.modeProperty, BlockMode.DEFAULT), 9);
      this.normalMode = 0;
      this.mutatedMode = 1;
      this.baseMode = 2;
      this.currentMode = this.normalMode;
      if(mutated) {
         this.surfaceBuilder.treesPerChunk = 3;
         this.currentMode = this.mutatedMode;
      }

   }

   private MutatedBiome copyFrom(Biome parent) {
      this.currentMode = this.baseMode;
      this.setColor(parent.color, true);
      // decodedName is set in the static initializer, which has run before any instance exists.
      this.withName(parent.name + decodedName);
      this.withParams(new Dimensions(parent.baseHeight, parent.baseVariation));
      this.setParams(parent.temperature, parent.rainfall);
      return this;
   }

   @Override
   public AbstractGenerator getSpawnEntry(Random random) {
      // nextInt(3) yields 1 or 2 for fixedEntry and 0 for the parent's choice.
      return (AbstractGenerator)(random.nextInt(3) > 0?this.fixedEntry:super.getSpawnEntry(random));
   }

   @Override
   public void decorateTerrain(World world, Random random, CipherStrings buffer, int x, int z, double noise) {
      // topBlock and fillerBlock are shared instance state and are reset on every call, so one
      // column's choice never carries over to the next.
      this.topBlock = Blocks.GRASS.getDefaultState();
      this.fillerBlock = Blocks.DIRT.getDefaultState();
      // Traced cases: normal or base mode with noise 1.5 gives stone, and base mode with noise 2.5
      // or -1.5 gives gravel. Mutated mode with noise 2.5 keeps grass over dirt, because it never
      // takes the stone branch.
      if(!(noise < -1.0D || noise > 2.0D) || this.currentMode != this.baseMode) {
         if(noise > 1.0D && this.currentMode != this.mutatedMode) {
            this.topBlock = Blocks.STONE.getDefaultState();
            this.fillerBlock = Blocks.STONE.getDefaultState();
         }
      } else {
         this.topBlock = Blocks.GRAVEL.getDefaultState();
         this.fillerBlock = Blocks.GRAVEL.getDefaultState();
      }

      this.generateTerrain(world, random, buffer, x, z, noise);
   }

   @Override
   public void buildSurface(World world, Random random, BlockPos pos) {
      int exitFlag = Flags.exitFlag();
      super.buildSurface(world, random, pos);
      // 3 to 8 attempts, each landing at y 4..31 within the chunk's 16x16 area. Only stone is
      // replaced, with update flag 2.
      int veins = 3 + random.nextInt(6);

      // a nonzero flag leaves each loop after its first pass
      for(int vein = 0; vein < veins; ++vein) {
         int dx = random.nextInt(16);
         int dy = random.nextInt(28) + 4;
         int dz = random.nextInt(16);
         BlockPos target = pos.offsetBy(dx, dy, dz);
         // The check comes before placement, so a nonzero flag places no ore at all.
         if(exitFlag != 0) {
            break;
         }
         if(world.getBlockState(target).getBlock() == Blocks.STONE) {
            world.setBlockState(target, Blocks.emeraldOre.getDefaultState(), 2);
         }
      }

      // With a zero flag the decorator runs seven times. With a nonzero flag the loop starts at
      // veins: veins 5 gives one pass, and veins 7 or 8 gives none.
      for(int pass = exitFlag != 0 ? veins : 0; pass < 7; ++pass) {
         int dx = random.nextInt(16);
         int dy = random.nextInt(64);
         int dz = random.nextInt(16);
         this.decorator.generate(world, random, pos.offsetBy(dx, dy, dz));
         if(exitFlag != 0) {
            break;
         }
      }

   }
   /**
    * Bytes below 0xC0 map directly to a char, lead bytes below 0xE0 combine with one follower, and
    * others combine with two followers when two remain, otherwise they are skipped. For example,
    * C3 A9 gives (0x03<<6)|0x29 = 0xE9.
    */
   private static String decodeModifiedUtf8(byte[] arr) {
      char[] chars = new char[arr.length];
      int idx = 0;

      for (int i = 0; i < arr.length;) {
         int b = arr[i] & 0xFF;
         if (b < 0xC0) {
            chars[idx++] = (char) b;
            i++;
         } else if (b < 0xE0) {
            chars[idx++] = (char) (((b & 0x1F) << 6) | (arr[i + 1] & 0x3F));
            i += 2;
         } else if (i < arr.length - 2) {
            chars[idx++] = (char) (((b & 0x0F) << 12) | ((arr[i + 1] & 0x3F) << 6) | (arr[i + 2] & 0x3F));
            i += 3;
         } else {
            i++;
         }
      }
      return new String(chars, 0, idx);
   }

   /**
    * Computed by Bootstrap3 at class initialisation. It is declared before the static block, so it
    * is already set when the block reads it.
    */
   private static final long cipherKey = Bootstrap3.create(0xb6c67f868b112cf2L ^ 0x719e7ca92ffd543aL, 0xccd2bec5a6833a03L ^ 0x7c2ca6c1f09cc60fL, MethodHandles.lookup().lookupClass()).scale(0xf14b4c1dc26cb380L ^ 0xf14b0c55a3a29670L);
   private static final String decodedName;
   static {
      try {
         // The XOR result is split big-endian into eight bytes. key[0] takes bits 63..56, and
         // key[i] takes byte i by shifting it to the top and back down.
         long keyBits = cipherKey ^ (0x18e682dc522dac44L ^ 0x18e6913fc5b241b4L);
         byte[] key = new byte[8];
         key[0] = (byte) (keyBits >>> 56);
         for (int i = 1; i < 8; i++) {
            key[i] = (byte) (keyBits << i * 8 >>> 56);
         }
         // DES in CBC mode with PKCS5 padding and an IV of eight zero bytes. The ISO-8859-1 bytes
         // of the literal are decrypted, then decoded and interned.
         Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         decryptCipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                 new IvParameterSpec(new byte[8]));
         decodedName = decodeModifiedUtf8(decryptCipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Any failure, checked or not, is rethrown unchanged and so aborts class initialisation.
         throw sneakyThrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
