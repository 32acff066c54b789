/*
 * Defines a thin panel block that hangs on the side of a supporting block, either flat against the
 * top or the bottom of its cell or swung upright against the support. The panel's facing, open
 * flag and upper or lower half are packed into four metadata bits. The collision and ray-trace
 * bounds are one shared field, so they are rebuilt from the state at a position before each use.
 * Redstone power or a player click switches the open flag, and the panel drops as an item when its
 * support stops qualifying. The static initializer decrypts the three property names before the
 * properties are built.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FenceBlock3 extends Block {
   /**
    * Seed value that the static initializer combines with a second constant to form the DES key.
    */
   private static final long key = Bootstrap3.of(0xc3ed2ded5be50513L, 0x90254b8a9145c30bL, MethodHandles.lookup().lookupClass()).keyFor(0xde0b9a707fb1L);
   public static final EnumProperty sideProperty;
   public static final BooleanProperty connectedProperty;
   public static final CustomType typeProperty;
   public static boolean assertionsDisabled;

   @Override
   protected StateCombinations createBlockState() {
      return new StateCombinations(this, sideProperty, connectedProperty, typeProperty);
   }

   /**
    * Reads only the low two bits, so any int maps to a horizontal direction. For example, 6
    * becomes 2, which is WEST.
    */
   protected static Direction fromMeta(int meta) {
      switch(meta & 3) {
      case 0:
         return Direction.NORTH;
      case 1:
         return Direction.SOUTH;
      case 2:
         return Direction.WEST;
      default:
         return Direction.EAST;
      }
   }

   /**
    * Bits 0 and 1 hold the facing, bit 2 the open flag, and bit 3 the half. For example, meta 13
    * (8+4+1) gives SOUTH, open and TOP.
    */
   @Override
   public Table getStateFromMeta(int meta) {
      Table state = this.getDefaultState().put(sideProperty, fromMeta(meta));
      state = state.put(connectedProperty, Boolean.valueOf((meta & 4) != 0));
      Fluid.SlabType half = (meta & 8) == 0 ? Fluid.SlabType.BOTTOM : Fluid.SlabType.TOP;
      return state.put(typeProperty, half);
   }

   /**
    * Inverse of getStateFromMeta. SOUTH, open and TOP give 1|4|8 = 13, so the values round-trip.
    */
   @Override
   public int getMetaFromState(Table state) {
      int meta = 0 | getMetaFromSide((Direction)state.getValue(sideProperty));
      if ((Boolean)state.getValue(connectedProperty)) {
         meta |= 4;
      }

      if (state.getValue(typeProperty) == Fluid.SlabType.TOP) {
         meta |= 8;
      }

      return meta;
   }

   protected static int getMetaFromSide(Direction side) {
      switch(side) {
      case NORTH:
         return 0;
      case SOUTH:
         return 1;
      case WEST:
         return 2;
      default:
         return 3;
      }
   }

   /**
    * Only a click on a horizontal face sets the facing and the half. A click on the top or bottom
    * face keeps the defaults. A hit at exactly 0.5 counts as BOTTOM.
    */
   @Override
   public Table getPlacementState(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
      Table state = this.getDefaultState();
      if (side.getAxis().isHorizontal()) {
         state = state.put(sideProperty, side);
         state = state.put(connectedProperty, Boolean.valueOf(false));
         Fluid.SlabType half = hitY > 0.5F ? Fluid.SlabType.TOP : Fluid.SlabType.BOTTOM;
         state = state.put(typeProperty, half);
      }

      return state;
   }

   protected FenceBlock3(Modifier modifier) {
      super(modifier);
      this.setDefaultState(this.stateCombinations.getBaseState().put(sideProperty, Direction.NORTH).put(connectedProperty, Boolean.valueOf(false)).put(typeProperty, Fluid.SlabType.BOTTOM));
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
      this.setCategory(Category4.TENTH);
   }

   @Override
   public boolean isOpaqueCube() {
      return false;
   }

   @Override
   public boolean isFullCube() {
      return false;
   }

   /**
    * Returns true while the open flag is false.
    */
   @Override
   public boolean isConnectedAt(WorldAccess world, BlockPos pos) {
      return !(Boolean)world.getInventory(pos).getValue(connectedProperty);
   }

   @Override
   public EnumBlockRenderType getRenderShape() {
      return EnumBlockRenderType.MODEL;
   }

   @Override
   public void setPostShape() {
      // Sets a thin middle band from 6.5/16 to 9.5/16 of the height.
      this.setBounds(0.0F, 0.40625F, 0.0F, 1.0F, 0.59375F, 1.0F);
   }

   @Override
   public void refreshConnections(WorldAccess world, BlockPos pos) {
      this.updateShapes(world.getInventory(pos));
   }

   /**
    * The bounds belong to the block object rather than to a position, so they are refreshed for
    * this position before the superclass traces against them.
    */
   @Override
   public Context collisionRayTrace(World world, BlockPos pos, Vector3 start, Vector3 end) {
      this.refreshConnections(world, pos);
      return super.collisionRayTrace(world, pos, start, end);
   }

   @Override
   public BoundingBox onBlockAdded(World world, BlockPos pos) {
      this.refreshConnections(world, pos);
      return super.onBlockAdded(world, pos);
   }

   @Override
   public BoundingBox getCollisionBox(World world, BlockPos pos, Table state) {
      this.refreshConnections(world, pos);
      return super.getCollisionBox(world, pos, state);
   }

   /**
    * Leaves the previous bounds untouched when the state at the position belongs to a different
    * block.
    */
   public void updateShapes(Table state) {
      if (state.getBlock() != this) {
         return;
      }

      boolean top = state.getValue(typeProperty) == Fluid.SlabType.TOP;
      Boolean open = (Boolean)state.getValue(connectedProperty);
      Direction side = (Direction)state.getValue(sideProperty);
      if (top) {
         // A closed panel is a 3/16-thick slab at the top or the bottom of the cell.
         this.setBounds(0.0F, 0.8125F, 0.0F, 1.0F, 1.0F, 1.0F);
      } else {
         this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.1875F, 1.0F);
      }

      if (!open) {
         return;
      }

      // An open panel stands upright against its support, which lies opposite the facing. NORTH
      // therefore occupies z from 0.8125 to 1.
      if (side == Direction.NORTH) {
         this.setBounds(0.0F, 0.0F, 0.8125F, 1.0F, 1.0F, 1.0F);
      }

      if (side == Direction.SOUTH) {
         this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.1875F);
      }

      if (side == Direction.WEST) {
         this.setBounds(0.8125F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
      }

      if (side == Direction.EAST) {
         this.setBounds(0.0F, 0.0F, 0.0F, 0.1875F, 1.0F, 1.0F);
      }
   }

   @Override
   public void onNeighborChange(World world, BlockPos pos, Table state, Block neighbor) {
      // Runs only when the world's isRemote flag is false.
      if (!world.isRemote) {
         BlockPos attachedPos = pos.offset(((Direction)state.getValue(sideProperty)).opposite());
         if (!isConnectable(world.getInventory(attachedPos).getBlock())) {
            world.removeBlock(pos);
            // The captured state is still used to drop the item after the block has been removed.
            this.dropAsItem(world, pos, state, 0);
            return;
         }

         boolean powered = world.isBlockPowered(pos);
         // Acts only when the position is powered or the neighbor can supply power. It then sets
         // the open flag to match the power and plays one of two events only if the flag actually
         // changed.
         if (powered || neighbor.canProvidePower()) {
            boolean open = (Boolean)state.getValue(connectedProperty);
            if (open != powered) {
               world.setBlockState(pos, state.put(connectedProperty, Boolean.valueOf(powered)), 2);
               world.playEvent((Player)null, powered ? 1003 : 1006, pos, 0);
            }
         }
      }
   }

   @Override
   public boolean canPlaceOn(World world, BlockPos pos, Direction side) {
      // Rejects the top and bottom faces, and requires the block behind the clicked face to pass
      // isConnectable.
      if (side.getAxis().isVertical()) {
         return false;
      }

      if (!isConnectable(world.getInventory(pos.offset(side.opposite())).getBlock())) {
         return false;
      }

      return true;
   }

   /**
    * Accepts opaque full cubes, GLOWSTONE, and any SlabBlock2 or Liquid instance.
    */
   private static boolean isConnectable(Block block) {
      if (block.material.isOpaque() && block.isFullCube()) {
         return true;
      }

      if (block == Blocks.GLOWSTONE) {
         return true;
      }

      if (block instanceof SlabBlock2) {
         return true;
      }

      return block instanceof Liquid;
   }

   @Override
   public boolean onActivated(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
      // With IRON material a click is reported as handled but changes nothing.
      if (this.material == Material.IRON) {
         return true;
      } else {
         // The state returned by withRow for the open flag is stored with flag 2, and its new open
         // value selects the event played.
         state = state.withRow(connectedProperty);
         world.setBlockState(pos, state, 2);
         world.playEvent(player, (Boolean)state.getValue(connectedProperty) ? 1003 : 1006, pos, 0);
         return true;
      }
   }

   /**
    * Decodes one-, two- and three-byte sequences. For example, 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
    * A three-byte lead byte without two following bytes adds nothing. The output never has more
    * chars than there are input bytes, so the array is large enough.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      char[] chars = new char[bytes.length];
      int count = 0;
      int index = 0;

      for(; index < chars.length; ++index) {
         int value;
         if ((value = bytes[index] & 255) < 128) {
            chars[count++] = (char)value;
            continue;
         }

         if (value < 224) {
            chars[count++] = (char)((char)(value & 31) << 6 | (char)(bytes[++index] & 63));
            continue;
         }

         if (index < bytes.length - 2) {
            chars[count++] = (char)((char)(value & 15) << 12 | (char)(bytes[++index] & 63) << 6 | (char)(bytes[++index] & 63));
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Throws any Throwable unchecked. The declared return type lets callers write throw
    * rethrow(...), so the final fields count as assigned on every path.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      try {
         // decrypts the names passed to the property factories
         long seed = key ^ 0x205b3e10d06fL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Spreads the seed into eight key bytes, most significant first. A seed of
         // 0x0102030405060708 gives the bytes 01 through 08.
         keyBytes[0] = (byte)(seed >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(seed << i * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] names = new String[3];
         int count = 0;
         String data = "";
         int length = "".length();
         // The first record is 8 chars long. After that, a single char at the current offset gives
         // the next record's length, and the offset moves past it before the substring is taken.
         int chunkLength = 8;
         int offset = -1;
         while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char from 0 to 255 to a single byte, so the ciphertext bytes
            // are recovered exactly before decryption.
            names[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = data.charAt(offset);
         }

         // The names are used out of order: index 1 for the facing, 2 for the open flag and 0 for
         // the half.
         sideProperty = EnumProperty.create(names[1], Direction.Plane.HORIZONTAL);
         connectedProperty = BooleanProperty.create(names[2]);
         typeProperty = CustomType.of(names[0], Fluid.SlabType.class);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
}
