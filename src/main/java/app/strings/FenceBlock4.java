/*
 * Defines a thin block attached by one horizontal facing, stored in a direction property whose
 * name is decrypted in the static initializer. The facing places the collision box against one
 * face of the cell. It is saved as the direction's index, and reading that index back forces
 * vertical directions to NORTH. When a neighbor changes, the block checks the cell behind it and
 * drops itself if that cell's material is not solid, then defers to the superclass.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FenceBlock4 extends ThinBlock {
   private static final long KEY_SEED = Bootstrap3.create(0x375da3c8fdd3cc0eL, 0xa3690b1674b385e8L, MethodHandles.lookup().lookupClass()).scale(0xcb36ef66bd5cL);
   /**
    * This direction property is limited to the horizontal plane and is set in the static
    * initializer before the constructor's default state uses it.
    */
   public static final EnumProperty FENCE_TYPE;
   // Never set in this class; while false, the guarded failure paths are not taken.
   public static boolean checksDisabled;

   static {
      try {
         // The property name is stored DES-encrypted under a key derived from KEY_SEED.
         long key = KEY_SEED ^ 0x1b2b8ccbd786L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; ++i) {
            // Fills the key bytes from most to least significant, the layout that DESKeySpec reads
            // as the eight raw key bytes.
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
            if (checksDisabled) {
               throw null;
            }
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (checksDisabled) {
            throw null;
         }
         // The decrypted bytes are decoded by bytesToString and interned to form the property
         // name.
         String name = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (checksDisabled) {
            throw null;
         }
         FENCE_TYPE = EnumProperty.create(name, Direction.Plane.HORIZONTAL);
      } catch (Throwable failure) {
         // rethrow passes the original throwable out of the initializer unchanged.
         throw rethrow(failure);
      }
   }

   @Override
   public void addCollisionBoxes(WorldAccess world, BlockPos pos) {
      Direction facing = (Direction) world.getInventory(pos).getValue(FENCE_TYPE);
      int flags = Flags.currentFlags();
      // Every box spans heights 0.28125 to 0.78125 and the full width along its face, with a depth
      // of 0.125.
      float bottom = 0.28125F;
      float top = 0.78125F;
      float min = 0.0F;
      float max = 1.0F;
      float thickness = 0.125F;
      // Resets to the full cube first, so a facing without its own case keeps full-cube bounds.
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
      if (flags == 0) {
         switch (facing) {
            case NORTH:
               // NORTH hugs the face at z = 1, spanning z from 0.875 to 1.
               this.setBounds(min, bottom, 1.0F - thickness, max, top, 1.0F);
               if (checksDisabled) {
                  throw null;
               }
               return;
            case SOUTH:
               // SOUTH hugs z = 0 and WEST hugs x = 1, while EAST falls through to the shared box
               // at x = 0 below.
               this.setBounds(min, bottom, 0.0F, max, top, thickness);
               return;
            case WEST:
               this.setBounds(1.0F - thickness, bottom, min, 1.0F, top, max);
               return;
            case EAST:
               break;
            default:
               return;
         }
      } else {
         // With flags set, the south and west boxes are applied before the east one.
         this.setBounds(min, bottom, 0.0F, max, top, thickness);
         if (checksDisabled) {
            throw null;
         }
         this.setBounds(1.0F - thickness, bottom, min, 1.0F, top, max);
         if (checksDisabled) {
            throw null;
         }
      }

      // This line is reached for EAST and after the flagged sequence, so on those paths the last
      // bounds set are the box from x = 0 to 0.125.
      this.setBounds(0.0F, bottom, min, thickness, top, max);
      if (checksDisabled) {
         throw null;
      }
   }

   @Override
   public int getStateIndex(BlockState state) {
      return ((Direction) state.getValue(FENCE_TYPE)).getIndex();
   }

   @Override
   public BlockState getStateFromIndex(int meta) {
      // Vertical directions have no place in a horizontal property, so their indices map to NORTH;
      // horizontal indices round-trip with getStateIndex.
      Direction facing = Direction.fromIndex(meta);
      if (facing.getOrientation() == Direction.Axis.VERTICAL) {
         facing = Direction.NORTH;
      }

      return this.getDefaultState().put(FENCE_TYPE, facing);
   }

   @Override
   protected BlockStateContainer createStateDefinition() {
      return new BlockStateContainer(this, new Property3[]{FENCE_TYPE});
   }

   @Override
   public void neighborChanged(World world, BlockPos pos, BlockState state, Block neighborBlock) {
      Direction facing = (Direction) state.getValue(FENCE_TYPE);
      try {
         // Looks one step against the facing, at the cell the block rests on; if that cell's
         // material is not solid, the block drops as an item and is removed.
         if (!world.getBlockState(pos.subtract(facing.getOffset())).getMaterial().isSolid()) {
            this.dropBlock(world, pos, state, 0);
            world.removeBlock(pos);
         }
      } catch (PayloadException failure) {
         throw unwrap(failure);
      }

      if (checksDisabled) {
         throw null;
      }

      // The superclass handler runs whether or not the block was removed.
      super.neighborChanged(world, pos, state, neighborBlock);
   }

   public FenceBlock4() {
      // New blocks face NORTH until a placement state replaces this default.
      this.setDefaultState(stateContainer.createDefault().put(FENCE_TYPE, Direction.NORTH));
   }

   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable failure) throws T {
      // The erased cast lets any throwable, checked or not, leave without being declared.
      throw (T) failure;
   }

   // Decodes a UTF-8 variant in which every byte below 0xC0 stands for itself.
   private static String bytesToString(byte[] bs) {
      int count = 0;
      int length = bs.length;
      char[] cs = new char[length];

      for (int k = 0; k < length; ++k) {
         int l = 0xFF & bs[k];
         if (l < 0xC0) {
            cs[count++] = (char) l;
            if (checksDisabled) {
               throw null;
            }
         } else if (l < 0xE0) {
            // The two-byte form joins five bits from the lead byte with six from the next byte.
            cs[count++] = (char) ((l & 0x1F) << 6 | bs[++k] & 0x3F);
            if (checksDisabled) {
               throw null;
            }
         } else if (k < length - 2) {
            // The three-byte form joins four, six and six bits and runs only when two more bytes
            // remain.
            cs[count++] = (char) ((l & 0x0F) << 12 | (bs[++k] & 0x3F) << 6 | bs[++k] & 0x3F);
         }

         if (checksDisabled) {
            throw null;
         }
      }

      return new String(cs, 0, count);
   }

}
