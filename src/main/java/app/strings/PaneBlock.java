/*
 * Defines a block whose state combines a horizontal facing from the base class with three flags:
 * open, powered and in-wall. The static initializer decrypts the three flag names once, before any
 * instance exists. Players toggle the open flag in onBlockActivated, and neighborChanged opens or
 * closes the block when its power level changes. Metadata stores the facing index, with 4 for open
 * and 8 for powered; in-wall is not stored and is recomputed in getActualState. Bounds and
 * collision boxes are thin slabs oriented by the facing axis.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PaneBlock extends CipherBlockBase {
   public static final BooleanProperty POWERED;
   public static final BooleanProperty IN_WALL;
   public static final BooleanProperty OPEN;
   // seed of the DES key that decrypts the property names
   private static final long STRING_KEY = Bootstrap3.create(0x3dedbfefde99887fL, 0x56cb2b3e953ed820L, MethodHandles.lookup().lookupClass()).scale(0x3e141d5016daL);

   static {
      try {
         // The key bytes are the big-endian bytes of this seed: shifting left by i*8 and then
         // unsigned-right by 56 isolates byte i, so i = 1 yields bits 48 to 55.
         long seed = STRING_KEY ^ 0x5500293f51fcL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(seed >>> 56);
         for(int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(seed << i * 8 >>> 56);
         }

         // Decryption uses CBC with an all-zero IV, and the same cipher instance is reused for
         // each chunk.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] names = new String[3];
         int count = 0;
         String encoded = "";
         int length = encoded.length();
         int chunkLength = 8;
         int index = -1;
         // each chunk is followed by the length of the next one
         while(true) {
            index++;
            String chunk = encoded.substring(index, index + chunkLength);
            // ISO-8859-1 maps each character to exactly one byte, so the chunk's characters are
            // the ciphertext bytes.
            names[count++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if((index += chunkLength) >= length) {
               break;
            }

            chunkLength = encoded.charAt(index);
         }

         // Names are assigned in reverse order: the first decrypted name becomes IN_WALL and the
         // third becomes OPEN.
         OPEN = BooleanProperty.create(names[2]);
         POWERED = BooleanProperty.create(names[1]);
         IN_WALL = BooleanProperty.create(names[0]);
      } catch (Throwable thrown) {
         // Rethrows the failure unchanged, which aborts class initialization.
         throw sneakyThrow(thrown);
      }
   }

   public PaneBlock() {
      super(Material.defaultModifier);
      setDefaultState(stateCombinations.getBaseState().put(OPEN, Boolean.valueOf(false)).put(POWERED, Boolean.valueOf(false)).put(IN_WALL, Boolean.valueOf(false)));
      setCategory(Category4.defaultCategory);
   }

   @Override
   public void updateBounds(WorldAccess world, BlockPos pos) {
      // A facing on the Z axis gives a slab from z 0.375 to 0.625 across the full x width; any
      // other axis gives the x-narrow slab.
      Direction.Axis axis = ((Direction)world.getInventory(pos).getValue(property)).getAxis();
      if(axis == Direction.Axis.Z) {
         setBounds(0.0F, 0.0F, 0.375F, 1.0F, 1.0F, 0.625F);
         return;
      }

      setBounds(0.375F, 0.0F, 0.0F, 0.625F, 1.0F, 1.0F);
   }

   @Override
   public int getMetaFromState(BlockState state) {
      // For example, facing index 2 while open and powered gives 2 | 4 | 8 = 14, and
      // getStateFromMeta reads bits 4 and 8 back.
      int meta = 0 | ((Direction)state.getValue(property)).getHorizontalIndex();
      if((Boolean)state.getValue(POWERED)) {
         meta |= 8;
      }

      if((Boolean)state.getValue(OPEN)) {
         meta |= 4;
      }

      return meta;
   }

   /**
    * Decodes one-, two- and three-byte UTF-8-style sequences. For example, 0xC3 0xA9 gives (0x03
    * << 6) | 0x29 = 0xE9. Count tracks how many chars were written, so the result is trimmed to
    * that length.
    */
   private static String decodeUtf(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      for(int i = 0; i < length; i++) {
         int value = 0xFF & bytes[i];
         if(value < 0xC0) {
            chars[count++] = (char)value;
         } else if(value < 0xE0) {
            char high = (char)((char)(value & 0x1F) << 6);
            i++;
            chars[count++] = (char)(high | (char)(bytes[i] & 0x3F));
         } else if(i < length - 2) {
            char high = (char)((char)(value & 0x0F) << 12);
            i++;
            char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
            i++;
            chars[count++] = (char)(middle | (char)(bytes[i] & 0x3F));
         }
      }

      return new String(chars, 0, count);
   }

   @Override
   public BoundingBox getCollisionBox(World world, BlockPos pos, BlockState state) {
      // An open block has no collision box.
      if((Boolean)state.getValue(OPEN)) {
         return null;
      }

      Direction.Axis axis = ((Direction)state.getValue(property)).getAxis();
      if(axis == Direction.Axis.Z) {
         // The box rises 1.5 above the base, higher than the 1.0 height set in updateBounds.
         return new BoundingBox(pos.getX(), pos.getY(), pos.getZ() + 0.375F, pos.getX() + 1, pos.getY() + 1.5F, pos.getZ() + 0.625F);
      }

      return new BoundingBox(pos.getX() + 0.375F, pos.getY(), pos.getZ(), pos.getX() + 0.625F, pos.getY() + 1.5F, pos.getZ() + 1);
   }

   @Override
   public boolean canPlaceBlockAt(World world, BlockPos pos) {
      // The block can be placed only on top of a block whose material is solid.
      if(world.getBlockState(pos.down()).getBlock().getMaterial().isSolid()) {
         return super.canPlaceBlockAt(world, pos);
      } else {
         return false;
      }
   }

   @Override
   public BlockState getActualState(BlockState state, WorldAccess world, BlockPos pos) {
      Direction.Axis axis = ((Direction)state.getValue(property)).getAxis();
      // For a Z-axis facing, the west and east neighbours are checked; for an X-axis facing, the
      // north and south ones. The flag is only ever raised here, because the stored state always
      // comes from metadata with in-wall false.
      if(axis == Direction.Axis.Z
            && (world.getInventory(pos.west()).getBlock() == Blocks.COBBLESTONE_WALL || world.getInventory(pos.east()).getBlock() == Blocks.COBBLESTONE_WALL)
            || axis == Direction.Axis.X
            && (world.getInventory(pos.north()).getBlock() == Blocks.COBBLESTONE_WALL || world.getInventory(pos.south()).getBlock() == Blocks.COBBLESTONE_WALL)) {
         state = state.put(IN_WALL, Boolean.valueOf(true));
      }

      return state;
   }

   @Override
   public boolean isNorthConnected(WorldAccess world, BlockPos pos) {
      return (Boolean)world.getInventory(pos).getValue(OPEN);
   }

   @Override
   public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighborBlock) {
      if(world.isRemote) {
         return;
      }

      boolean powered = world.isBlockPowered(pos);
      // Returns early when the block is unpowered and the changed neighbour cannot provide power.
      if(!powered && !neighborBlock.canProvidePower()) {
         return;
      }

      // A rising edge opens the block and plays event 1003; a falling edge closes it only if both
      // open and powered are set. If power arrives while the block was already opened by hand,
      // only POWERED is set, and a later loss of power then closes it.
      if(powered && !(Boolean)state.getValue(OPEN) && !(Boolean)state.getValue(POWERED)) {
         world.setBlockState(pos, state.put(OPEN, Boolean.valueOf(true)).put(POWERED, Boolean.valueOf(true)), 2);
         world.playEvent((Player)null, 1003, pos, 0);
         return;
      }

      if(!powered && (Boolean)state.getValue(OPEN) && (Boolean)state.getValue(POWERED)) {
         world.setBlockState(pos, state.put(OPEN, Boolean.valueOf(false)).put(POWERED, Boolean.valueOf(false)), 2);
         world.playEvent((Player)null, 1006, pos, 0);
         return;
      }

      if(powered != ((Boolean)state.getValue(POWERED)).booleanValue()) {
         world.setBlockState(pos, state.put(POWERED, Boolean.valueOf(powered)), 2);
      }
   }

   @Override
   public boolean canConnectTo(WorldAccess world, BlockPos pos, Direction side) {
      return true;
   }

   @Override
   public BlockState getStateFromMeta(int meta) {
      return getDefaultState().put(property, Direction.fromHorizontalIndex(meta))
            .put(OPEN, Boolean.valueOf((meta & 4) != 0))
            .put(POWERED, Boolean.valueOf((meta & 8) != 0));
   }

   @Override
   public boolean isNormalCube() {
      return false;
   }

   @Override
   public BlockState getStateForPlacement(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
      return getDefaultState().put(property, placer.getHorizontalFacing()).put(OPEN, Boolean.valueOf(false)).put(POWERED, Boolean.valueOf(false)).put(IN_WALL, Boolean.valueOf(false));
   }

   @Override
   public boolean onBlockActivated(World world, BlockPos pos, BlockState state, Player player, Direction side, float hitX, float hitY, float hitZ) {
      BlockState newState;
      if((Boolean)state.getValue(OPEN)) {
         newState = state.put(OPEN, Boolean.valueOf(false));
         world.setBlockState(pos, newState, 2);
      } else {
         // When opening, a block facing opposite the player's look direction turns to face that
         // direction.
         Direction facing = Direction.fromAngle(player.yaw);
         if(state.getValue(property) == facing.getOpposite()) {
            state = state.put(property, facing);
         }

         newState = state.put(OPEN, Boolean.valueOf(true));
         world.setBlockState(pos, newState, 2);
      }

      int event;
      // Events match neighborChanged: 1003 for opening and 1006 for closing.
      if((Boolean)newState.getValue(OPEN)) {
         event = 1003;
      } else {
         event = 1006;
      }

      world.playEvent(player, event, pos, 0);
      return true;
   }

   @Override
   protected StateCombinations createBlockState() {
      // Lists every property the states carry, including the facing property inherited from the
      // base class.
      return new StateCombinations(this, new Property3[]{property, OPEN, POWERED, IN_WALL});
   }

   @Override
   public boolean isFullCube() {
      return false;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
