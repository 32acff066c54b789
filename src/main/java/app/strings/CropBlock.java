/*
 * Implements a growing crop block whose single integer state property, an age from 0 to 7, drives
 * growth, drops and bonus growth. The static initializer builds that property from cipherSeed, and
 * the constructor uses it for the default state, so both must finish first. randomTick advances
 * age by one step with odds from getGrowthChance, while tickRandom jumps it by several steps
 * through incrementAge. getDrops and spawnFallenDrops then pay out according to whether age has
 * reached 7.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CropBlock extends PoweredBlock implements RandomTickListener {
   /**
    * Computed from Bootstrap3 at class load; the static block below reads it, which works only
    * because this field initializer runs earlier in textual order.
    */
   private static final long cipherSeed = Bootstrap3.create(0x3bf9110173e1a177L ^ 0x8f230074b5d41cbaL, 0xa43b8bb8b4a057c7L ^ 0x2daf51a4276eaee9L, MethodHandles.lookup().lookupClass())
      .derive(0x2b04a1fdfb8f6b56L ^ 0x2b0405528030b1d9L);
   public static final IntegerProperty ageProperty;

   protected CropBlock() {
      this.setDefaultState(this.stateDefinition.getBaseState().withValue(ageProperty, Integer.valueOf(0)));
      this.setTicksRandomly(true);
      float size = 0.5F;
      // With size 0.5 the box spans the whole cell on x and z, from 0 to 1, and is a quarter of a
      // block high.
      this.setBounds(0.5F - size, 0.0F, 0.5F - size, 0.5F + size, 0.25F, 0.5F + size);
      this.setCategory((Category4)null);
      this.setStrength(0.0F);
      this.setSound(Sounds.GRASS);
      this.finishInit();
   }

   @Override
   public boolean shouldConnect(World world, BlockPos pos, BlockState state) {
      // Being too dark with no sky access rejects placement before the block below is checked;
      // either enough light or open sky passes this test.
      if (world.getLight(pos) < 8 && !world.canSeeSky(pos)) {
         return false;
      }

      return this.isValidNeighbor(world.getBlockState(pos.stepDown()).getBlock());
   }

   protected Item getPlantType() {
      return Items.SEED;
   }

   /**
    * The score starts at 1 and adds, over the 3x3 cells below, 1 for soil or 3 for soil whose
    * level is above 0, with the eight off-centre cells counted at a quarter; moist soil under the
    * crop and dry soil all around gives 1 + 3 + 8 x 0.25 = 6.
    */
   protected static float getGrowthChance(Block block, World world, BlockPos pos) {
      float growth = 1.0F;
      BlockPos below = pos.stepDown();

      for(int dx = -1; dx <= 1; ++dx) {
         for(int dz = -1; dz <= 1; ++dz) {
            float chance = 0.0F;
            BlockState soil = world.getBlockState(below.add(dx, 0, dz));
            if (soil.getBlock() == Blocks.SOIL) {
               chance = 1.0F;
               if ((Integer)soil.getValue(GrowingBlock.level) > 0) {
                  chance = 3.0F;
               }
            }

            if (dx != 0 || dz != 0) {
               chance /= 4.0F;
            }

            growth += chance;
         }
      }

      BlockPos posX = pos.stepX();
      BlockPos posNegX = pos.stepNegativeX();
      BlockPos posNegZ = pos.stepNegativeZ();
      BlockPos posZ = pos.stepSouth();
      boolean firstAxis = block == world.getBlockState(posNegZ).getBlock()
         || block == world.getBlockState(posZ).getBlock();
      boolean secondAxis = block == world.getBlockState(posX).getBlock()
         || block == world.getBlockState(posNegX).getBlock();
      // Same-block neighbours on both a z side and an x side halve the score and return early,
      // skipping the diagonal check.
      if (firstAxis && secondAxis) {
         growth /= 2.0F;
         return growth;
      }

      boolean diagonal = block == world.getBlockState(posNegZ.stepX()).getBlock()
         || block == world.getBlockState(posZ.stepX()).getBlock()
         || block == world.getBlockState(posZ.stepNegativeX()).getBlock()
         || block == world.getBlockState(posNegZ.stepNegativeX()).getBlock();
      // Otherwise any same-block diagonal neighbour halves the score once.
      if (diagonal) {
         growth /= 2.0F;
      }

      return growth;
   }

   public void incrementAge(World world, BlockPos pos, BlockState state) {
      // Adds a bonus drawn by MathHelper.randomIntRange with bounds 2 and 5, then caps at 7; age 6
      // plus 2 gives 8, stored as 7.
      int age = ((Integer)state.getValue(ageProperty)).intValue() + MathHelper.randomIntRange(world.random, 2, 5);
      if (age > 7) {
         age = 7;
      }

      world.setBlockState(pos, state.withValue(ageProperty, Integer.valueOf(age)), 2);
   }

   @Override
   public Item getPlantTypeAt(World world, BlockPos pos) {
      return this.getPlantType();
   }

   // Decodes a UTF-8 style byte sequence into a string.
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // The array is sized to the byte count because every decoded char consumes at least one
      // byte; count tracks how many slots are filled.
      char[] chars = new char[length];
      int index = 0;

      while(index < length) {
         int value = 255 & bytes[index];
         // Bytes below 192 map straight to one char; 192 to 223 start a two-byte group using the
         // low 5 bits; higher lead bytes take two more bytes and are dropped when fewer than two
         // remain.
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & 63));
         }

         ++index;
      }

      return new String(chars, 0, count);
   }

   @Override
   public Item getDrops(BlockState state, Random random, int fortune) {
      // Fully grown crops yield getPlantTypeOverride, younger ones getPlantType.
      if (((Integer)state.getValue(ageProperty)).intValue() == 7) {
         return this.getPlantTypeOverride();
      }

      return this.getPlantType();
   }

   protected Item getPlantTypeOverride() {
      return Items.CROP;
   }

   @Override
   protected boolean isValidNeighbor(Block block) {
      return block == Blocks.SOIL;
   }

   @Override
   public boolean canApply(World world, BlockPos pos, Table state, boolean client) {
      // Bonus growth is allowed only before age 7.
      return ((Integer)state.getValue(ageProperty)).intValue() < 7;
   }

   @Override
   protected StateCombinations createBlockState() {
      return new StateCombinations(this, new Property3[]{ageProperty});
   }

   @Override
   public void spawnFallenDrops(World world, BlockPos pos, BlockState state, float chance, int fortune) {
      // The parent receives fortune 0, so fortune only affects the extra attempts below.
      super.spawnFallenDrops(world, pos, state, chance, 0);
      if (!world.isRemote) {
         int age = (Integer)state.getValue(ageProperty);
         if (age >= 7) {
            // At age 7 there are 3 + fortune attempts, each succeeding when nextInt(15) is at most
            // 7, which is 8 of 15 values; fortune 1 gives 4 tries.
            int attempts = 3 + fortune;

            for(int attempt = 0; attempt < attempts; ++attempt) {
               if (world.random.nextInt(15) <= age) {
                  this.dropItem(world, pos, new ItemStack(this.getPlantType(), 1, 0));
               }
            }
         }
      }

   }

   static {
      try {
         // The key bytes are the 8 bytes of seed in big-endian order, used for DES in CBC mode
         // with a zero IV.
         long seed = cipherSeed ^ (0xeb809d58470171eL ^ 0xeb811ca6edc336cL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)(seed << index * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The decrypted bytes go through decodeBytes and are interned to name the 0 to 7
         // property; any failure is rethrown unchecked, so class initialization fails.
         String name = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         ageProperty = IntegerProperty.create(name, 0, 7);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public boolean tickRandomCheck(World world, Random random, BlockPos pos, Table state) {
      return true;
   }

   @Override
   public void randomTick(World world, BlockPos pos, BlockState state, Random random) {
      super.randomTick(world, pos, state, random);
      // Growth needs a light level of at least 9 at the cell above.
      if (world.getLightLevel(pos.stepY()) >= 9) {
         int age = (Integer)state.getValue(ageProperty);
         if (age < 7) {
            float growth = getGrowthChance(this, world, pos);
            // The odds are 1 in (int)(25 / growth) + 1: growth 6 gives nextInt(5), one in five,
            // while growth 1 on bare ground gives one in 26.
            if (random.nextInt((int)(25.0F / growth) + 1) == 0) {
               world.setBlockState(pos, state.withValue(ageProperty, Integer.valueOf(age + 1)), 2);
            }
         }
      }

   }

   @Override
   public BlockState getStateForAge(int age) {
      return this.getDefaultState().withValue(ageProperty, Integer.valueOf(age));
   }

   @Override
   public int getAge(BlockState state) {
      return (Integer)state.getValue(ageProperty);
   }

   @Override
   public void tickRandom(World world, Random random, BlockPos pos, Table state) {
      // Casts the table to BlockState so incrementAge can apply the multi-step jump.
      this.incrementAge(world, pos, (BlockState) state);
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
