/*
 * Defines a block whose shape and state follow its neighbours, with five boolean connection flags
 * and a variant property. The static initializer builds a DES key from a seed, decrypts six names
 * and creates the properties from them. At run time, connectState and computeShape both ask
 * canConnectTo about neighbouring positions: one sets the flags and the other sets the bounds.
 * Only the variant is kept in metadata, and the connection flags are worked out again from the
 * world.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PaneBlock2 extends Block {
   /**
    * Connection flags start as false in the default state and are set per position by
    * connectState, never read from metadata.
    */
   public static final BooleanProperty UP;
   public static final BooleanProperty NORTH;
   public static final BooleanProperty EAST;
   public static final BooleanProperty SOUTH;
   public static final BooleanProperty WEST;
   /**
    * The only property kept in metadata; getStateFromMeta, getMetaFromState and
    * getMetaFromBlockState all go through ArmType metadata.
    */
   public static final CustomType VARIANT;
   // Never set, so the guarded throws are unreachable.
   public static boolean assertionsDisabled;
   /**
    * The seed comes from a Bootstrap3 lookup tied to this class and is mixed with a constant below
    * to form the DES key.
    */
   private static final long seed = Bootstrap3.lookup(0x668066cdece9086cL ^ 0x4fe5e2cbf676c7aL,
         0xe45029ff586d4ef2L ^ 0x1b70becf5511e8beL, MethodHandles.lookup().lookupClass())
         .get(0x1c9cc09da7538b90L ^ 0x1c9c1cb9ec8b5a67L);

   // Decrypts the property names and creates the properties.
   static {
      try {
         long key = seed ^ (0xe418dcf540998d53L ^ 0xe418b3224ce312daL);
         Cipher cipher = Cipher.getInstance("");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] decryptionKey = new byte[8];
         decryptionKey[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            // Takes the bytes from the top down, so for key 0x0102030405060708 the array becomes
            // 01, 02, …, 08.
            decryptionKey[i] = (byte) (key << i * 8 >>> 56);
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(decryptionKey)),
               new IvParameterSpec(new byte[8]));

         String[] strings = new String[6];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunk = 8;
         int index = -1;
         boolean lastBlock = false;
         while (true) {
            index++;
            // The first piece always has 8 characters. Each later piece is preceded by one
            // character that gives its length, which is why index is moved up one before each
            // substring.
            String part = data.substring(index, index + chunk);
            strings[count++] = packChars(cipher.doFinal(part.getBytes(""))).intern();
            if ((index += chunk) < length) {
               // For example, after the first piece index is 8, the character at 8 gives the next
               // length n, and the next piece runs from 9 to 9 + n.
               chunk = data.charAt(index);
               if (assertionsDisabled) {
                  throw null;
               }
               continue;
            }
            if (lastBlock) {
               break;
            }
            // Continue with the second block of encrypted names.
            data = "";
            length = "".length();
            chunk = 8;
            index = -1;
            lastBlock = true;
         }

         // The decrypted names are not in declaration order, so each property picks its own slot
         // in the array.
         UP = BooleanProperty.create(strings[2]);
         NORTH = BooleanProperty.create(strings[3]);
         EAST = BooleanProperty.create(strings[1]);
         SOUTH = BooleanProperty.create(strings[5]);
         WEST = BooleanProperty.create(strings[0]);
         VARIANT = CustomType.of(strings[4], ArmType.class);
      } catch (Throwable t) {
         // Throwing the result lets the compiler accept that the static finals are always assigned
         // or the block ends abruptly.
         throw sneakyThrow(t);
      }
   }

   public PaneBlock2(Block base) {
      super(base.material);
      this.setDefaultState(this.blockState.getBaseState().withProperty(UP, Boolean.valueOf(false)).withProperty(NORTH, Boolean.valueOf(false)).withProperty(EAST, Boolean.valueOf(false)).withProperty(SOUTH, Boolean.valueOf(false)).withProperty(WEST, Boolean.valueOf(false)).withProperty(VARIANT, ArmType.DEFAULT));
      this.setHardness(base.hardness);
      // The block keeps the base block's hardness but only a third of its blast resistance.
      this.setResistance(base.resistance / 3.0F);
      this.setSoundType(base.soundType);
      this.setCreativeTab(Category4.FIRST);
   }

   @Override
   public BlockState connectState(BlockState state, WorldAccess world, BlockPos pos) {
      return state.withProperty(UP, Boolean.valueOf(!world.isAirBlock(pos.up())))
            .withProperty(NORTH, Boolean.valueOf(this.canConnectTo(world, pos.stepX())))
            .withProperty(EAST, Boolean.valueOf(this.canConnectTo(world, pos.stepSouth())))
            .withProperty(SOUTH, Boolean.valueOf(this.canConnectTo(world, pos.stepNegativeX())))
            .withProperty(WEST, Boolean.valueOf(this.canConnectTo(world, pos.stepNegativeZ())));
   }

   /**
    * Barriers never connect, and blocks of the same kind or ConnectableBlock always do. Anything
    * else must be an opaque full cube whose material is not NON_CONNECTING.
    */
   public boolean canConnectTo(WorldAccess world, BlockPos pos) {
      Block block = world.getBlockState(pos).getBlock();
      if (block == Blocks.BARRIER) {
         return false;
      }
      if (block == this || block instanceof ConnectableBlock) {
         return true;
      }
      return block.material.isOpaque() && block.isFullCube() && block.material != Material.NON_CONNECTING;
   }

   @Override
   public boolean isPathfindable(WorldAccess world, BlockPos pos, Direction facing) {
      boolean result;
      // Only the upward case asks the parent; every side direction counts as passable.
      if(facing == Direction.UP) {
         result = super.isPathfindable(world, pos, facing);
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public void computeShape(WorldAccess world, BlockPos pos) {
	   // The box starts as a centred post from 0.25 to 0.75 on both axes. Each connection pushes
	   // one face of the post out to the block edge.
	   float fromX = 0.25F;
       float toX = 0.75F;
       float fromZ = 0.25F;
       float toZ = 0.75F;
       float height = 1.0F;
       boolean connectsEast = this.canConnectTo(world, pos.stepX());
       boolean connectsWest = this.canConnectTo(world, pos.stepNegativeX());
       boolean connectsNorth = this.canConnectTo(world, pos.stepNegativeZ());
       boolean connectsSouth = this.canConnectTo(world, pos.stepSouth());

       if (connectsEast) {
           fromZ = 0.0F;
       }

       if (connectsWest) {
           toZ = 1.0F;
       }

       if (connectsNorth) {
           fromX = 0.0F;
       }

       if (connectsSouth) {
           toX = 1.0F;
       }

       // A straight run on one axis gets a thinner and lower box.
       if (connectsEast && connectsWest && !connectsNorth && !connectsSouth) {
           // For example, a straight run along one axis goes from 0.0 to 1.0 on that axis, 0.3125
           // to 0.6875 across it, and 0.8125 high.
           height = 0.8125F;
           fromX = 0.3125F;
           toX = 0.6875F;
       } else if (!connectsEast && !connectsWest && connectsNorth && connectsSouth) {
           height = 0.8125F;
           fromZ = 0.3125F;
           toZ = 0.6875F;
       }
       
       setBlockBounds(fromX, 0.0F, fromZ, toX, height, toZ);
   }
   
   @Override
   public BoundingBox getStateForPlacement(World world, BlockPos pos, BlockState state) {
       this.computeShape(world, pos);
       // Overwrites the top that computeShape just set, so the parent call works with a height of
       // 1.5 blocks.
       maxY = 1.5D;
       return super.getStateForPlacement(world, pos, state);
   }
   
   @Override
   public BlockState getStateFromMeta(int meta) {
      // Metadata holds only the variant, and the flags stay false until connectState fills them
      // in.
      return this.getDefaultState().withProperty(VARIANT, ArmType.byMetadata(meta));
   }

   @Override
   public int getMetaFromState(BlockState state) {
      return ((ArmType)state.getValue(VARIANT)).getMetadata();
   }

   @Override
   public boolean isOpaqueSide(WorldAccess world, BlockPos pos) {
	   // None of the faces count as opaque or full, because the shape is usually smaller than a
	   // whole cube.
	   return false;
   }

   @Override
   public boolean isFullCube() {
	   return false;
   }

   @Override
   public boolean isTranslucent() {
	   return false;
   }

   @Override
   protected BlockStateContainer createBlockState() {
      // The property order here is UP, NORTH, EAST, WEST, SOUTH, which differs from the order of
      // the fields.
      return new BlockStateContainer(this, new Property3[]{UP, NORTH, EAST, WEST, SOUTH, VARIANT});
   }

   @Override
   public int getMetaFromBlockState(BlockState state) {
      return ((ArmType)state.getValue(VARIANT)).getMetadata();
   }

   @Override
   public void addSubtypes(Item item, CreativeTab tab, List list) {
      ArmType[] types = ArmType.values();
      int count = types.length;

      for(int i = 0; i < count; ++i) {
    	  ArmType type = types[i];
         // Adds one stack of size 1 for each ArmType, with the variant metadata as the item
         // damage.
         list.add(new ItemStack(item, 1, type.getMetadata()));
      }

   }
   
   private static String packChars(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int count = 0;
      int index = 0;

      for(int length = chars.length; index < length; ++index) {
         int value = 255 & bytes[index];
         // Values below 192 are copied as single characters, which includes the range 128 to 191.
         if(value < 192) {
            chars[count++] = (char)value;
            if(assertionsDisabled) {
               throw null;
            }
            continue;
         }

         if(value < 224) {
            // Two-byte form: for example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
            chars[count++] = (char)((value & 31) << 6 | bytes[++index] & 63);
            if(assertionsDisabled) {
               throw null;
            }
            continue;
         }

         // A three-byte lead is decoded only when two more bytes follow, and otherwise it is
         // dropped. Because of this, count can end up smaller than the byte count.
         if(index < length - 2) {
            chars[count++] = (char)((value & 15) << 12 | (bytes[++index] & 63) << 6 | bytes[++index] & 63);
         }

         if(assertionsDisabled) {
        	 throw null;
         }
      }

      return new String(chars, 0, count);
   }

   // Rethrows any throwable without wrapping it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Because of erasure the cast is never checked, so checked exceptions pass through without
      // being declared.
      throw (T) thrown;
   }

}
