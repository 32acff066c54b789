/*
 * An abstract block that is either full height or a half-height slab whose half is held in a
 * TOP/BOTTOM state property. The class constant and that property are set once at class load; the
 * constructor and most methods then branch on the subclass's isFullHeight answer. Placement picks
 * the half from the clicked face and hit height, and updateBoundingBox reads that half back to
 * size the shared bounds before collision boxes are built. isSideSolid compares the half of this
 * cell with the half of the cell at pos minus the side vector.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class Fluid extends Block {
   /**
    * Half property whose values are SlabType; placement writes it, and bounds and side checks read
    * it only when the state's block passes the relevant check.
    */
   public static final CustomType typeProperty;
   public static boolean debugFlag = false;
   /**
    * Class-wide long computed once at load from Bootstrap3, seeded with this class; each method
    * XORs it with its own constant into a local key.
    */
   private static final long key = Bootstrap3.create(
         0x46c3f64faac8fe6aL ^ 0x6a54c454cabcbe6eL, 0xaf9484c9db7ecfeaL ^ 0x9b1882996b59e1a3L, MethodHandles.lookup().lookupClass()
      )
      .scale(0x7883cc433eae7352L ^ 0x7883924bc3a502beL);

   // Decrypts the name of the half property with a DES key derived from the class key.
   static {
      try {
         long staticKey = key ^ (0xc2029915800ee7aaL ^ 0xc202a106972f7e51L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Bytes are filled big-endian: byte 0 is the top 8 bits of staticKey.
         keyBytes[0] = (byte)(staticKey >>> 56);

         for (int index = 1; index < 8; index++) {
            // Shifting left by index*8 and then keeping the top 8 bits picks the index-th byte
            // from the top; index 1 takes bits 55 to 48.
            keyBytes[index] = (byte)(staticKey << index * 8 >>> 56);
            if (debugFlag) {
               throw null;
            }
         }

         // CBC with an all-zero eight-byte IV, so the first block decodes using the key alone.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (debugFlag) {
            throw null;
         }

         typeProperty = CustomType.of(decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern(), SlabType.class);
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the static block through rethrow, so class
         // initialisation fails instead of leaving typeProperty unset.
         throw rethrow(thrown);
      }
   }

   public Fluid(Modifier material) {
      super(material);
      long methodKey = key ^ (0x1ee411d025ebd810L ^ 0x1ee45127399a2a32L);
      // isFullHeight is called from this constructor before the subclass constructor body runs, so
      // an override must not rely on subclass instance fields.
      if (this.isFullHeight()) {
         this.fullBlock = true;
         if (debugFlag) {
            throw null;
         }
      } else {
         // Half-height blocks start with the lower-half box, from y 0 to 0.5.
         this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
      }

      this.setLightOpacity(255);
   }

   @Override
   public boolean isSideSolid(WorldAccess world, BlockPos pos, Direction side) {
      long methodKey = key ^ (0xfa7de2fee6a4f6e5L ^ 0xfa7da2fc395b2b88L);
      // Any non-zero mode skips the neighbour logic and reports solid exactly when the block is
      // full height.
      int mode = Flags.mode();
      boolean full = this.isFullHeight();
      if (mode != 0) {
         return full;
      }

      if (full) {
         if (debugFlag) {
            throw null;
         }

         boolean result = super.isSideSolid(world, pos, side);
         if (debugFlag) {
            throw null;
         }

         return result;
      }

      // Sides other than up and down only show where the parent would show them.
      if (side != Direction.DOWN) {
         if (debugFlag) {
            throw null;
         }

         if (side != Direction.UP) {
            boolean rendered = super.isSideSolid(world, pos, side);
            if (debugFlag) {
               throw null;
            }

            if (!rendered) {
               return false;
            }
         }
      }

      BlockPos neighborPos = pos.subtract(side.getVector());
      BlockState state = world.getInventory(pos);
      BlockState neighborState = world.getInventory(neighborPos);
      boolean top = false;
      // A cell's half is read only when its block passes isSameBlock; otherwise it counts as not
      // top.
      if (isSameBlock(state.getFactory())) {
         if (debugFlag) {
            throw null;
         }

         top = state.getValue(typeProperty) == SlabType.TOP;
      }

      boolean neighborTop = false;
      if (isSameBlock(neighborState.getFactory())) {
         if (debugFlag) {
            throw null;
         }

         neighborTop = neighborState.getValue(typeProperty) == SlabType.TOP;
      }

      // With a top-half neighbour, UP is always solid, DOWN is solid if the parent says so, and
      // any other side is solid unless this cell passes isSameBlock and is itself a top half.
      if (neighborTop) {
         if (debugFlag) {
            throw null;
         }

         if (side == Direction.UP) {
            return true;
         }

         if (side == Direction.DOWN) {
            boolean rendered = super.isSideSolid(world, pos, side);
            if (debugFlag) {
               throw null;
            }

            if (rendered) {
               return true;
            }
         }

         boolean slab = isSameBlock(state.getFactory());
         if (debugFlag) {
            throw null;
         }

         return !slab || !top;
      } else {
         // Otherwise DOWN is always solid, UP defers to the parent, and a horizontal side is false
         // only for a matching bottom half: NORTH with parent true, a plain neighbour and this
         // cell BOTTOM gives !true || false, which is false.
         if (side == Direction.DOWN) {
            if (debugFlag) {
               throw null;
            }

            return true;
         }

         if (side == Direction.UP) {
            boolean rendered = super.isSideSolid(world, pos, side);
            if (debugFlag) {
               throw null;
            }

            if (rendered) {
               return true;
            }
         }

         boolean slab = isSameBlock(state.getFactory());
         if (debugFlag) {
            throw null;
         }

         return !slab || top;
      }
   }

   @Override
   public int getWeight(Random random) {
      long methodKey = key ^ (0xca67c60244e8632aL ^ 0xca67e2de9dd9e780L);
      try {
         if (this.isFullHeight()) {
            if (debugFlag) {
               throw null;
            }

            // Full-height blocks weigh 2, half-height ones 1.
            return 2;
         }
      } catch (PayloadException failure) {
         throw wrapException(failure);
      }

      return 1;
   }

   @Override
   public boolean isSolid() {
      return this.isFullHeight();
   }

   @Override
   public BlockState getStateForPlacement(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
      long methodKey = key ^ (0x99d47e21ac5805bL ^ 0x99d1ffe2be094f4L);
      // The state starts as BOTTOM, so a full-height block is always placed with the bottom value.
      BlockState state = (BlockState) super.getStateForPlacement(world, pos, side, hitX, hitY, hitZ, meta, placer).put(typeProperty, SlabType.BOTTOM);
      try {
         if (this.isFullHeight()) {
            if (debugFlag) {
               throw null;
            }

            return state;
         }
      } catch (PayloadException failure) {
         throw wrapException(failure);
      }

      if (side != Direction.UP) {
         if (side != Direction.DOWN) {
            if (debugFlag) {
               throw null;
            }

            // A horizontal face hit at or below mid height gives a bottom slab; hitY 0.75 gives
            // TOP, and exactly 0.5 stays BOTTOM.
            if (hitY <= 0.5) {
               return state;
            }
            return state.put(typeProperty, SlabType.TOP);
         } else {
            if (debugFlag) {
               throw null;
            }

            return state;
         }
      } else {
         // Clicking the upward face yields a top slab; the downward face keeps BOTTOM.
         return state.put(typeProperty, SlabType.TOP);
      }
   }

   @Override
   public void addCollisionBoxes(World world, BlockPos pos, BlockState state, BoundingBox mask, List list, Entity2 entity) {
      // The bounds are instance state shared by every position, so they are resized for this
      // position's half before the parent builds the boxes from them.
      this.updateBoundingBox(world, pos);
      super.addCollisionBoxes(world, pos, state, mask, list, entity);
   }

   @Override
   public boolean isOpaque() {
      return this.isFullHeight();
   }

   @Override
   protected boolean isPassable() {
      // Never passable, whatever the height.
      return false;
   }

   /**
    * True only for Blocks.WATER, Blocks.LAVA and Blocks.ICE; any other block, this one included,
    * gives false.
    */
   protected static boolean isSameBlock(Block block) {
      long methodKey = key ^ (0xed8b918a6cfe6660L ^ 0xed8bc4b6395d73dcL);
      if (block != Blocks.WATER && block != Blocks.LAVA) {
         if (debugFlag) {
            throw null;
         }

         if (block != Blocks.ICE) {
            return false;
         }
      }

      if (debugFlag) {
         throw null;
      }

      return true;
   }

   @Override
   public void updateBoundingBox(WorldAccess world, BlockPos pos) {
      long methodKey = key ^ (0x6729f39f86d5ef85L ^ 0x6729bd8d6f0fa0b3L);
      try {
         if (this.isFullHeight()) {
            this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            if (debugFlag) {
               throw null;
            }

            return;
         }
      } catch (PayloadException failure) {
         throw wrapException(failure);
      }

      BlockState state = world.getInventory(pos);
      // If the block at pos is not this one, the bounds are left as the last call set them.
      if (state.getFactory() == this) {
         if (state.getValue(typeProperty) == SlabType.TOP) {
            if (debugFlag) {
               throw null;
            }

            // A top slab fills y 0.5 to 1.
            this.setBlockBounds(0.0F, 0.5F, 0.0F, 1.0F, 1.0F, 1.0F);
            if (debugFlag) {
               throw null;
            }
         } else {
            this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
         }
      }
   }

   @Override
   public void updateShape() {
      long methodKey = key ^ (0x3063f9c7360ef861L ^ 0x306386da196d476bL);
      try {
         if (this.isFullHeight()) {
            this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            if (debugFlag) {
               throw null;
            }

            return;
         }
      } catch (PayloadException failure) {
         throw wrapException(failure);
      }

      // Without a position, a half-height block takes the lower-half box.
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
   }

   @Override
   public int getFaceOcclusion(World world, BlockPos pos) {
      // Only the lowest three bits of the parent's value are kept.
      return super.getFaceOcclusion(world, pos) & 7;
   }

   public String getBaseName() {
      return this.getUnlocalizedName();
   }

   public abstract Property3 getVariantProperty();

   public abstract String getVariantName(int meta);

   /**
    * The switch that every height, weight, opacity and placement branch reads.
    */
   public abstract boolean isFullHeight();

   public abstract Object getTypeValue(ItemStack stack);

   /**
    * Returns the same instance unchanged.
    */
   private static PayloadException wrapException(PayloadException failure) {
      return failure;
   }

   /**
    * Single bytes below 192 map straight to one char; lead bytes 192 to 223 join the next byte, so
    * 0xC3 0xA9 gives (3 << 6) | 41 = 233.
    */
   private static String decodeString(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];

      for (int index = 0; index < bytes.length; index++) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[length++] = (char)value;
         } else if (value < 224) {
            chars[length++] = (char)((char)(value & 31) << 6
               | (char)(bytes[++index] & 63));
         } else if (index < bytes.length - 2) {
            chars[length++] = (char)((char)(value & 15) << 12
               | (char)(bytes[++index] & 63) << 6
               | (char)(bytes[++index] & 63));
         }

         if (debugFlag) {
            throw null;
         }
      }

      return new String(chars, 0, length);
   }

   /**
    * The unchecked cast to T lets a checked Throwable leave without being declared; the method
    * always throws, and the RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /** Which half of the cell a slab fills. */
   public static enum SlabType implements Named {
      TOP("top"),
      BOTTOM("bottom");

      /**
       * An alias for BOTTOM, not a third value.
       */
      public static final SlabType LOWER = BOTTOM;

      /**
       * The lowercase text that getName and toString both return.
       */
      private final String name;

      SlabType(String name) {
         this.name = name;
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
