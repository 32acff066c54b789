/*
 * A layered block whose state holds one integer setting, LAYERS, limited to 1 through 8 and named
 * by text decrypted when the class loads. The layer count drives metadata conversion, collision
 * height, replaceability, harvest drops and the power level that BlockPosContext.getItemId
 * reports. canSurvive judges the block below, and neighborChanged removes the block through
 * tryReplaceLayers when that check fails. A random tick removes the block once the surface height
 * exceeds 11. setLayerHeight writes the block's bounds, which getBoundingBox reads for its
 * horizontal extent.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SnowLayerBlock3
extends Block {
   private static final long key = Bootstrap3.create(0x263d55c8e2ab92c2L, 0x7be6a774129a2464L, MethodHandles.lookup().lookupClass()).derive(0xd728561f82a5L);
   public static final IntRangeSetting LAYERS;

   static {
      try {
         // Any failure in this block is rethrown unchanged, so the class fails to initialize.
         long l = key ^ 0x295d383eef1L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int n = Cipher.DECRYPT_MODE;
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         // the DES key is built from the bytes of the class key
         byte[] byArray2 = new byte[8];
         // Bytes are taken most significant first: byte k is (l << 8k) >>> 56, so the top byte of
         // l becomes byte 0 and the lowest becomes byte 7.
         byArray2[0] = (byte)(l >>> 56);
         int n4 = 1;
         while (n4 < 8) {
            byArray2[n4] = (byte)(l << n4 * 8 >>> 56);
            ++n4;
         }
         cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(byArray2)), new IvParameterSpec(new byte[8]));
         String string4 = SnowLayerBlock3.decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         // The decrypted bytes are decoded to text, interned, and used as the name of an integer
         // setting bounded to 1 through 8.
         LAYERS = IntRangeSetting.create(string4, 1, 8);
      }
      catch (Throwable throwable) {
         throw SnowLayerBlock3.sneakyThrow(throwable);
      }
   }

   private static PayloadException wrapException(PayloadException payloadException) {
      return payloadException;
   }

   /**
    * Casting to the unchecked type parameter lets any Throwable be thrown without a throws clause;
    * the method never returns normally.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
      throw (T)throwable;
   }

   /**
    * Builds chars from one-, two- and three-byte sequences. Bytes below 192 map directly. A lead
    * byte of 192 to 223 joins its low 5 bits with 6 bits of the next byte, so 0xC3 0xA9 gives
    * 0xE9. A lead byte of 224 or more is used only when two bytes follow, and is dropped
    * otherwise.
    */
   private static String decodeBytes(byte[] byArray) {
      int n;
      int n2 = 0;
      char[] cArray = new char[n = byArray.length];
      int n3 = 0;
      while (n3 < n) {
         int n4;
         if ((n4 = 255 & byArray[n3]) < 192) {
            cArray[n2++] = (char)n4;
         } else if (n4 < 224) {
            char c = (char)((char)(n4 & 31) << 6);
            char c2 = (char)(c | (char)(byArray[++n3] & 63));
            cArray[n2++] = c2;
         } else if (n3 < n - 2) {
            char c = (char)((char)(n4 & 15) << 12);
            char c3 = (char)(c | (char)(byArray[++n3] & 63) << 6);
            char c4 = (char)(c3 | (char)(byArray[++n3] & 63));
            cArray[n2++] = c4;
         }
         ++n3;
      }
      return new String(cArray, 0, n2);
   }

   @Override
   public int getDropCount(Random random) {
      return 0;
   }

   @Override
   public BlockState getStateFromMeta(int n) {
      // Only the low three bits of meta count, mapping 0..7 to layers 1..8; meta 9 gives 9 & 7 =
      // 1, so 2 layers.
      return this.getDefaultState().put(LAYERS, Integer.valueOf((n & 7) + 1));
   }

   @Override
   public boolean canBeReplaced(WorldAccess di, BlockPos bw) {
      long l = key ^ 0x1308b5a38524L;
      try {
         // Layer counts 1 to 4 can be replaced, 5 to 8 cannot.
         if ((Integer)di.getBlockState(bw).getValue(LAYERS) < 5) {
            return true;
         }
      }
      catch (PayloadException payloadException) {
         throw SnowLayerBlock3.wrapException(payloadException);
      }
      return false;
   }

   @Override
   public void harvestBlock(World ds, Player o, BlockPos bw, BlockState blockState, TileEntity tileEntity) {
      // The stack size is layers plus one, so 3 layers drop 4 items; removal and the stat lookup
      // by this block's id follow.
      this.dropItem(ds, bw, new ItemStack(Items.dropItem, (Integer)blockState.getValue(LAYERS) + 1, 0));
      ds.removeBlock(bw);
      o.addStat(Registry.blockTable[Block.getId(this)]);
   }

   @Override
   public BoundingBox getBoundingBox(World ds, BlockPos bw, BlockState blockState) {
      // Height is (layers - 1) / 8 of a block: 1 layer gives a zero-height box and 3 layers a top
      // at y + 0.25; the horizontal extent comes from the current bounds.
      int n = (Integer)blockState.getValue(LAYERS) - 1;
      return new BoundingBox(bw.getX() + this.minX, bw.getY() + this.minY, bw.getZ() + this.minZ, bw.getX() + this.maxX, bw.getY() + n * 0.125f, bw.getZ() + this.maxZ);
   }

   private boolean tryReplaceLayers(World ds, BlockPos bw, BlockState blockState) {
      long l = key ^ 0x1ba2b83e174eL;
      try {
         // When the block cannot stay, applyState runs before removeBlock so it still sees the
         // state passed in.
         if (!this.canSurvive(ds, bw)) {
            this.applyState(ds, bw, blockState, 0);
            ds.removeBlock(bw);
            return false;
         }
      }
      catch (PayloadException payloadException) {
         throw SnowLayerBlock3.wrapException(payloadException);
      }
      return true;
   }

   @Override
   public void onRemove(WorldAccess di, BlockPos bw) {
      this.setLayerHeight((Integer)di.getBlockState(bw).getValue(LAYERS));
   }

   @Override
   public boolean canSurvive(World ds, BlockPos bw) {
      long l = key ^ 0x42b42d6b18cL;
      BlockState blockState = ds.getBlockState(bw.down());
      Block below = blockState.getBlock();
      try {
         // Checks run in this order: air and ice below always refuse, and the joinedModifier
         // material accepts without the opacity test. Only after those are opacity and isExplicit
         // required.
         if (below == Blocks.AIR) {
            return false;
         }
         if (below == Blocks.ICE) {
            return false;
         }
         if (below.getMaterial() == Material.joinedModifier) {
            return true;
         }
         // a full stack of layers below also supports this block
         if (below == this && (Integer)blockState.getValue(LAYERS) == 7) {
            return true;
         }
         if (!below.isOpaque()) {
            return false;
         }
         return below.material.isExplicit();
      }
      catch (PayloadException payloadException) {
         throw SnowLayerBlock3.wrapException(payloadException);
      }
   }

   @Override
   public void neighborChanged(World ds, BlockPos bw, BlockState blockState, Block neighbor) {
      this.tryReplaceLayers(ds, bw, blockState);
   }

   @Override
   public int getPowerLevel(BlockState blockState) {
      return (Integer)blockState.getValue(LAYERS) - 1;
   }

   @Override
   public Item getItemDropped(BlockState blockState, Random random, int n) {
      return Items.dropItem;
   }

   protected void setLayerHeight(int n) {
      // n layers give a height of n / 8, so 4 gives 0.5 and 0 gives a flat shape.
      this.setBounds(0.0f, 0.0f, 0.0f, 1.0f, n / 8.0f, 1.0f);
   }

   @Override
   public boolean isFullCube() {
      return false;
   }

   @Override
   public boolean isMaxLayer(World ds, BlockPos bw) {
      long l = key ^ 0x9068d0fc6bfL;
      try {
         if ((Integer)ds.getBlockState(bw).getValue(LAYERS) == 1) {
            return true;
         }
      }
      catch (PayloadException payloadException) {
         throw SnowLayerBlock3.wrapException(payloadException);
      }
      return false;
   }

   @Override
   public boolean isOpaque() {
      return false;
   }

   @Override
   public boolean isSolidOnSide(WorldAccess di, BlockPos bw, Direction bq) {
      long l = key ^ 0x95776663a96L;
      try {
         // The top face counts as solid for every layer count; other directions use the superclass
         // answer.
         if (bq == Direction.UP) {
            return true;
         }
      }
      catch (PayloadException payloadException) {
         throw SnowLayerBlock3.wrapException(payloadException);
      }
      return super.isSolidOnSide(di, bw, bq);
   }

   @Override
   public void updateShape() {
      this.setLayerHeight(0);
   }

   @Override
   protected StateCombinations createBlockState() {
      Property3[] property3Array = new Property3[1];
      property3Array[0] = LAYERS;
      return new StateCombinations(this, property3Array);
   }

   @Override
   public void randomTick(World ds, BlockPos bw, BlockState blockState, Random random) {
      long l = key ^ 0x3bfbbb13910eL;
      try {
         // Unlike PlantBlock2, no Flags mask is checked here; a surface height above 11 removes
         // the block.
         if (ds.getHeight(Heightmap.SURFACE, bw) <= 11) {
            return;
         }
         this.applyState(ds, bw, ds.getBlockState(bw), 0);
         ds.removeBlock(bw);
      }
      catch (PayloadException payloadException) {
         throw SnowLayerBlock3.wrapException(payloadException);
      }
   }

   protected SnowLayerBlock3() {
      super(Material.yieldingModifier);
      this.setDefaultState(this.stateContainer.getBaseState().put(LAYERS, Integer.valueOf(1)));
      this.setBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.125f, 1.0f);
      this.setTickRandomly(true);
      this.setCreativeTab(Category4.SECOND);
      // Runs last, so the bounds end at height 0 instead of the 0.125 set just above, while the
      // default state keeps LAYERS at 1.
      this.updateShape();
   }
}
