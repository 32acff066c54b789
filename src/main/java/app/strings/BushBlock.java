/*
 * Defines a plant block with one enum property choosing its variant; the property is built during
 * class initialisation from a name decrypted with a key derived from seed. The constructor and
 * every state and metadata method need that property, so they depend on the static initialiser
 * having finished. Random ticks may replace the block with a large plant. A player holding shears
 * gets the block itself dropped with its variant meta, and ordinary drops give seeds only some of
 * the time.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BushBlock extends PoweredBlock implements RandomTickListener {
   public static final CustomType typeProperty;
   /**
    * Set once per class. Each method mixes it with its own constant, and the static initialiser's
    * mix becomes the DES key, so changing these constants changes the decrypted name.
    */
   private static final long seed = Bootstrap3.create(0x70381327b77bcc1cL ^ 0x7e2e72fc9577014bL, 0x2d6d62d8fb476be3L ^ 0x140530197e89f30aL, MethodHandles.lookup().lookupClass()).scale(0xc36015cb2b86118L ^ 0xc36fd739ab3fabdL);
   // Integrity flag; when set, guarded paths fail with a NullPointerException.
   public static boolean halt;

   /**
    * A margin of 0.4 gives a box from 0.1 to 0.9 on x and z and from 0 to 0.8 in height. The
    * default variant is DEAD_BUSH.
    */
   protected BushBlock() {
      super(Material.lazyModifier);
      this.setDefaultState(this.blockState.getBaseState().withProperty(typeProperty, Palette.DEAD_BUSH));
      float margin = 0.4F;
      this.setBlockBounds(0.5F - margin, 0.0F, 0.5F - margin, 0.5F + margin, 0.8F, 0.5F + margin);
   }

   /**
    * Returns true for every variant except DEAD_BUSH.
    */
   @Override
   public boolean canApply(World world, BlockPos pos, Table state, boolean client) {
      long key = seed ^ (0x779f6cc0f304fb94L ^ 0x779f3399b8e4fa3aL);

      try {
         if(state.getValue(typeProperty) != Palette.DEAD_BUSH) {
            if(halt) {
               throw null;
            }
            return true;
         }
      } catch (PayloadException e) {
         throw e;
      }
      return false;
   }

   @Override
   public BlockState getStateFromMeta(int meta) {
      return this.getDefaultState().withProperty(typeProperty, Palette.byMetadata(meta));
   }

   @Override
   public int getMeta(BlockState state) {
      return ((Palette)state.getValue(typeProperty)).getMetadata();
   }

   /**
    * Reads the state actually stored at pos and asks that state's block for its meta, so another
    * block there supplies its own value.
    */
   @Override
   public int getPickBlockMeta(World world, BlockPos pos) {
      BlockState state;
      return (state = world.getBlockState(pos)).getFactory().getMeta(state);
   }

   /**
    * Lists only metas 1 and 2; meta 0 gets no stack.
    */
   @Override
   public void getSubBlocks(Item item, Category4 tab, List list) {
      long key = seed ^ (0x3d4b8d5191e25518L ^ 0x3d4bd659c541a19cL);

      for(int meta = 1; meta < 3; ++meta) {
         list.add(new ItemStack(item, 1, meta));
         if(halt) {
            throw null;
         }
      }

   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property3[]{typeProperty});
   }

   /**
    * Seeds come with a chance of 1 in 8, when nextInt(8) returns 0; otherwise the result is null.
    */
   @Override
   public Item getItemDrop(BlockState state, Random random, int fortune) {
      long key = seed ^ (0xc9efc40921df63d7L ^ 0xc9eff771cd8b96a1L);

      try {
         if(random.nextInt(8) == 0) {
            Item drop = Items.seeds;
            if(halt) {
               throw null;
            }
            return drop;
         }
      } catch (PayloadException e) {
         throw e;
      }
      return null;
   }

   /**
    * Fortune 0 gives nextInt(1), so always 1 item; fortune 2 gives 1 plus 0 to 4, so 1 to 5. A
    * negative fortune makes the bound 0 or less, and nextInt then throws IllegalArgumentException.
    */
   @Override
   public int quantityDropped(int fortune, Random random) {
      return 1 + random.nextInt(2 * fortune + 1);
   }

   @Override
   public boolean shouldConnect(World world, BlockPos pos, BlockState state) {
      return this.isValidNeighbor(world.getBlockState(pos.stepDown()).getFactory());
   }

   @Override
   public boolean isReplaceable(World world, BlockPos pos) {
      return true;
   }

   @Override
   public int getTickDelay() {
      return ColorLookup.lookup(0.5D, 1.0D);
   }

   @Override
   public boolean tickRandomCheck(World world, Random random, BlockPos pos, Table state) {
      return true;
   }

   /**
    * FERN grows into the FERN kind of large plant and every other variant into the GRASS kind, but
    * only where canPlaceAt allows it.
    */
   @Override
   public void tickRandom(World world, Random random, BlockPos pos, Table state) {
      WirePower type = WirePower.GRASS;
      if(state.getValue(typeProperty) == Palette.FERN) {
         type = WirePower.FERN;
      }

      if(Blocks.largePlant.canPlaceAt(world, pos)) {
         Blocks.largePlant.placeAt(world, pos, type, 2);
         if(halt) {
            throw null;
         }
      }

   }

   @Override
   public int getPowerLevel(WorldAccess world, BlockPos pos, int pass) {
      return world.getTile(pos).getColorFor(pos);
   }

   /**
    * On the server, holding shears awards the stat indexed by this block's id and drops this block
    * as an item carrying the variant's meta. When flag is zero that path returns before the
    * superclass handling; otherwise the superclass runs as well.
    */
   @Override
   public void onEntityCollision(World world, Player player, BlockPos pos, BlockState state, TileEntity entity) {
      long key = seed ^ (0xcc88ab01c505443aL ^ 0xcc88c1a9438974e1L);
      int flag = Flags.primaryFlag();
      if(!world.isRemote) {
         ItemStack stack = player.getCurrentItem();
         if(flag == 0) {
            if(halt) {
               throw null;
            }
            if(stack != null) {
               if(halt) {
                  throw null;
               }
               stack = player.getCurrentItem();
               if(halt) {
                  throw null;
               }
            }
         }

         if((flag != 0 || stack != null) && stack.getItem() == Items.shears) {
            if(halt) {
               throw null;
            }
            player.addStat(Registry.blockTable[Block.getIdFromBlock(this)]);
            this.spawnAsEntity(world, pos, new ItemStack(this, 1, ((Palette)state.getValue(typeProperty)).getMetadata()));
            if(flag == 0) {
               return;
            }
         }
      }

      super.onEntityCollision(world, player, pos, state, entity);
      if(halt) {
         throw null;
      }
   }

   @Override
   public int getRenderType() {
      return 3;
   }

   /**
    * States of other blocks go to the superclass. For this block, DEAD_BUSH has a fixed value and
    * the other variants share the ColorLookup value that is also used as the tick delay.
    */
   @Override
   public int getLightValue(BlockState state) {
      long key = seed ^ (0x2af110026d3f8da8L ^ 0x2af11a104cf56cb6L);
      if(state.getFactory() != this) {
         return super.getLightValue(state);
      } else {
         Palette type = (Palette)state.getValue(typeProperty);
         if(type == Palette.DEAD_BUSH) {
            if(halt) {
               throw null;
            }
            return 16777215;
         }
         return ColorLookup.lookup(0.5D, 1.0D);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      // Bytes below 192 become one char. A lead byte from 192 to 223 joins its low 5 bits with 6
      // bits of the next byte, e.g. 0xC3 0xA9 gives (3<<6)|41 = 233. Higher leads take three bytes
      // when two more remain, and otherwise add nothing.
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

   // Decrypts the property name with a DES key derived from the seed.
   static {
      // seed is declared above, so its initialiser has run by now. Key bytes are taken most
      // significant first: key 0x0102030405060708 gives bytes 01 through 08.
      try {
         long key = seed ^ (0x2c82891014449387L ^ 0x2c82c6cdd113c8e5L);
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
         typeProperty = CustomType.of(name, Palette.class);
      } catch(Throwable thrown) {
         // Any failure is rethrown unchanged, so the class fails to initialise.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The unchecked cast lets any Throwable, checked or not, be thrown without wrapping; the return
    * type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
