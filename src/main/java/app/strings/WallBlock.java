/*
 * Thin wall-mounted block whose SHAPE property names a horizontal facing backed by a solid
 * neighbor on the opposite side. Placement picks a supported facing, a neighbor change removes the
 * block once that support is gone, and meta stores the facing's index. Before bounding boxes are
 * returned, updateShape resizes the block's single shared shape to an eighth-thick slab for the
 * state at that position. The static initializer must complete, building SHAPE, before the
 * constructor uses it for the default state.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WallBlock extends Block {

   private static final long key = Bootstrap3.create(0xce5de8c3b984613eL ^ 0x853b72735607e713L, 0x48edca5497f56ca4L ^ 0xcd11bcd0c3c8b9c4L, MethodHandles.lookup().lookupClass())
      .scale(0x6f93f8cb99bb0dfdL ^ 0x6f9319be0f68255eL);
   public static final EnumProperty SHAPE;
   public static boolean assertionsDisabled;


   @Override
   public boolean isFullBlock() {
      return false;
   }

   @Override
   public BoundingBox getExtendedState(World world, BlockPos pos, BlockState state) {
      // The shape lives on the block object, not per position, so it has to be refreshed for this
      // position before the parent builds a box from it.
      this.updateShape(world, pos);
      return super.getExtendedState(world, pos, state);
   }

   @Override
   public boolean isOpaque() {
      return false;
   }

   @Override
   public int getMetaFromState(BlockState state) {
      return ((Direction)state.getValue(SHAPE)).getIndex();
   }

   static {
      try {
         // The DES key is derived from the class key; the property name is decrypted with it.
         long seed = key ^ (0x6ba22f5fedaf4864L ^ 0x6ba2003ddd23775eL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 474876604 ^ 474876606;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The loop below writes indices 0 through 7, so the array holds eight bytes, the key
         // length DESKeySpec reads.
         byte[] keyBytes = new byte[1057892070 ^ 1057892078];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for(int index = 1; index < 8; ++index) {
            // Each step moves byte i of seed to the top and keeps it, so the key is big-endian:
            // for index 1 the second-highest byte lands in keyBytes[1].
            keyBytes[index] = (byte)((int)(seed << index * 8 >>> 56));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String name = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();

         SHAPE = EnumProperty.create(name, Direction.Plane.HORIZONTAL);
      } catch (Throwable exc) {
         throw rethrowUnchecked(exc);
      }
   }

   @Override
   protected StateCombinations createBlockState() {
      return new StateCombinations(this, new Property3[]{SHAPE});
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length;
      char[] result = new char[length = bytes.length];
      int index = 0;

      while(index < length) {
         int current;
         // Bytes below 0xC0 become one char each, so ASCII and stray continuation bytes both pass
         // through unchanged.
         if((current = 0xFF & bytes[index]) < 0xC0) {
            result[count++] = (char)current;
         } else if(current < 0xE0) {
            // Two-byte form joins five bits of the lead with six of the next byte: 0xC3 0xA9 gives
            // (0x03 << 6) | 0x29 = 0xE9.
            char high = (char)((char)(current & 0x1F) << 6);
            ++index;
            char combined = (char)(high | (char)(bytes[index] & 0x3F));
            result[count++] = combined;
         } else if(index < length - 2) {
            char high = (char)((char)(current & 0x0F) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & 0x3F));
            result[count++] = combined;
         }

         ++index;
      }

      // Multi-byte sequences shrink into single chars, so count can be below the input length and
      // only the filled prefix is used.
      return new String(result, 0, count);
   }

   @Override
   public EnumBlockRenderType getRenderLayer() {
      return EnumBlockRenderType.ENTITY;
   }

   @Override
   public void updateShape(WorldAccess world, BlockPos pos) {
      BlockState state;
      if((state = world.getBlockState(pos)).getFactory() == this) {
         // With v = 0.125 a NORTH facing gives a box from z 0.875 to 1, while any facing without
         // its own case takes the default slab at x 0 to 0.125.
         float v = 0.125F;
         // Thin box against the side given by SHAPE.
         switch((Direction)state.getValue(SHAPE)) {
         case NORTH:
            this.setShape(0.0F, 0.0F, 1.0F - v, 1.0F, 1.0F, 1.0F);
            break;
         case SOUTH:
            this.setShape(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, v);
            break;
         case WEST:
            this.setShape(1.0F - v, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            break;
         default:
            this.setShape(0.0F, 0.0F, 0.0F, v, 1.0F, 1.0F);
         }
      }

   }

   @Override
   public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighbor) {
      Direction facing = (Direction)state.getValue(SHAPE);
      // Power is dropped before removal, and the parent handler still runs afterwards in both
      // cases.
      if(!this.canConnectTo(world, pos, facing)) {
         this.setPower(world, pos, state, 0);
         world.removeBlock(pos);
      }

      super.neighborChanged(world, pos, state, neighbor);
   }

   @Override
   public BoundingBox getActualState(World world, BlockPos pos) {
      this.updateShape(world, pos);
      return super.getActualState(world, pos);
   }

   @Override
   public BlockState getStateForPlacement(World world, BlockPos pos, Direction direction, float x, float y, float z, int meta, LivingEntity placer) {
      // The clicked side wins when it is horizontal and supported; otherwise horizontal directions
      // are tried in iteration order and the first supported one is used.
      if(direction.getAxis().isHorizontal() && this.canConnectTo(world, pos, direction)) {
         return this.getDefaultState().withProperty(SHAPE, direction);
      }

      Iterator iterator = Direction.Plane.HORIZONTAL.iterator();

      Direction candidate;
      do {
         if(!iterator.hasNext()) {
            // With no supported side at all the default NORTH state is still returned.
            return this.getDefaultState();
         }
         candidate = (Direction)iterator.next();
      } while(!this.canConnectTo(world, pos, candidate));

      return this.getDefaultState().withProperty(SHAPE, candidate);
   }

   protected boolean canConnectTo(World world, BlockPos pos, Direction side) {
      // Support is sought one step toward the opposite of side, so a NORTH facing checks the
      // neighbor in the opposite direction.
      return world.getBlockState(pos.offsetByDirection(side.getOpposite())).getFactory().isSolid();
   }

   @Override
   public BlockState getStateFromMeta(int meta) {
      Direction facing = Direction.byIndex(meta);
      // Up or down indices map to NORTH so SHAPE only holds horizontal values; getMetaFromState
      // writes the index back.
      if(facing.getAxis() == Direction.Axis.Y) {
         facing = Direction.NORTH;
      }

      return this.getDefaultState().withProperty(SHAPE, facing);
   }

   protected WallBlock() {
      super(Material.quotedModifier);
      this.setDefaultState(this.stateBuilder.base().withProperty(SHAPE, Direction.NORTH));
      this.setCreativeTab(Category4.SECOND);
   }

   @Override
   public boolean hasWallNeighbors(World world, BlockPos pos) {
      // True when any one of the four horizontal neighbors is solid.
      return world.getBlockState(pos.stepNegativeZ()).getFactory().isSolid()
         || world.getBlockState(pos.stepSouth()).getFactory().isSolid()
         || world.getBlockState(pos.stepX()).getFactory().isSolid()
         || world.getBlockState(pos.stepNegativeX()).getFactory().isSolid();
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
