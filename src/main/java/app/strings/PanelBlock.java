/*
 * Defines a non-full, power-providing block with a facing and an enabled flag, backed by an
 * EntityUtil tile entity. Activating it on the server opens that tile entity as a container, and
 * its weak redstone output is read from the tile entity. Neighbor changes and scheduled ticks set
 * enabled to the inverse of incoming redstone power. Both properties are built in the static
 * initializer from DES-decrypted names, so class initialization must finish before any instance or
 * state exists.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PanelBlock extends PlantBlockBase {
   /**
    * Horizontal-style facing whose allowed values exclude Direction.UNKNOWN; stored in the low
    * three metadata bits.
    */
   public static final EnumProperty facing;
   /**
    * True while unpowered; stored inverted as metadata bit 8.
    */
   public static final BooleanProperty enabled4;

   public PanelBlock() {
      super(Material.finalModifier);
      this.setDefaultState(this.blockState.getBaseState().put(facing, Direction.NORTH).put(enabled4, true));
      this.setCreativeTab(Category4.TENTH);
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
   }

   @Override
   public int getRenderType() {
      return 3;
   }

   @Override
   public void onPlaced(World worldIn, BlockPos pos, Table state) {
      TileEntity tile = worldIn.getTileEntity(pos);
      if (tile instanceof EntityUtil) {
         PanelLogic.dropInventory(worldIn, pos, (EntityUtil)tile);
         worldIn.notifyNeighbors(pos, this);
      }

      super.onPlaced(worldIn, pos, state);
   }

   @Override
   public boolean isFullCube() {
      return false;
   }

   @Override
   public boolean isSolid() {
      return false;
   }

   @Override
   public boolean canProvidePower() {
      return true;
   }

   @Override
   public EnumBlockRenderType getRenderType2() {
      return EnumBlockRenderType.MODEL;
   }

   @Override
   public Table getStateFromMeta(int meta) {
      return this.getDefaultState().put(facing, getFacingFromMeta(meta)).put(enabled4, isEnabledMeta(meta));
   }

   /**
    * Masks to the low three bits, so meta 11 gives index 3.
    */
   public static Direction getFacingFromMeta(int meta) {
      return Direction.fromIndex(meta & 7);
   }

   /**
    * Set bit means disabled: meta 11 has bit 8 set and yields false, meta 3 yields true.
    */
   public static boolean isEnabledMeta(int meta) {
      return (meta & 8) != 8;
   }

   /**
    * Inverse of getStateFromMeta: facing index 3 while disabled gives 3 | 8 = 11, which decodes
    * back to the same state.
    */
   @Override
   public int getMetaFromState(Table state) {
      int meta = 0;
      meta |= ((Direction)state.getValue(facing)).getIndex();
      if (!(Boolean)state.getValue(enabled4)) {
         meta |= 8;
      }

      return meta;
   }

   /**
    * Weak power comes from the tile entity's contents, not from the block state.
    */
   @Override
   public int getWeakPower(World world, BlockPos pos) {
      TileEntity tileentity = world.getTileEntity(pos);
      return Container.redstoneSignalOf(tileentity);
   }

   @Override
   public TileEntity createSlot(World world, int meta) {
      return new EntityUtil();
   }

   /**
    * Faces away from the clicked side; an UNKNOWN opposite falls back to NORTH so the predicate on
    * facing is never violated.
    */
   @Override
   public Table getStateForPlacement(World world, BlockPos pos, Direction facing, float hitX, float hitY, float hitZ, int meta, LivingEntity placer) {
      Direction opposite = facing.getOpposite();
      if (opposite == Direction.UNKNOWN) {
         opposite = Direction.NORTH;
      }

      return this.getDefaultState().put(PanelBlock.facing, opposite).put(enabled4, Boolean.valueOf(true));
   }

   @Override
   public boolean canPlaceBlockOnSide(WorldAccess world, BlockPos pos, Direction side) {
      return true;
   }

   /**
    * Both properties must be listed here or put() on them fails for this block's states.
    */
   @Override
   protected StateCombinations createBlockState() {
      return new StateCombinations(this, new Property3[]{facing, enabled4});
   }

   /**
    * Client returns true with no action so the click is consumed; only the server opens the
    * container.
    */
   @Override
   public boolean onBlockActivated(World worldIn, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
      if (worldIn.isRemote) {
         return true;
      } else {
         TileEntity tile = worldIn.getTileEntity(pos);
         if (tile instanceof EntityUtil) {
            player.openContainer((ItemContainer)((EntityUtil)tile));
         }

         return true;
      }
   }

   @Override
   public void onNeighborChanged(World worldIn, BlockPos pos, Table state) {
      this.updatePowerState(worldIn, pos, state);
   }

   @Override
   public void updateTick(World worldIn, BlockPos pos, Table state, Block rand) {
      this.updatePowerState(worldIn, pos, state);
   }

   // The block is enabled while it is not powered.
   private void updatePowerState(World worldIn, BlockPos pos, Table state) {
      // The state is rewritten only when flags is zero and the computed value differs, avoiding
      // redundant setBlockState calls.
      int flags = Flags.currentFlags();
      boolean powered = worldIn.isBlockPowered(pos);
      boolean enabled = !powered;
      if (flags == 0 && enabled != (Boolean)state.getValue(enabled4)) {
         worldIn.setBlockState(pos, state.put(enabled4, enabled), 4);
      }

   }

   @Override
   public void setBlockBoundsBasedOnState(WorldAccess worldIn, BlockPos pos) {
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
   }

   @Override
   public void onEntityCollision(World worldIn, BlockPos pos, Table state, LivingEntity entityIn, ItemStack stack) {
      int flags = Flags.currentFlags();
      super.onEntityCollision(worldIn, pos, state, entityIn, stack);
      if (stack.isEmpty()) {
         TileEntity tile = worldIn.getTileEntity(pos);
         if (flags != 0 || tile instanceof EntityUtil) {
            EntityUtil tileEntity = (EntityUtil)tile;
            tileEntity.setStoredItemDamage(stack.getMetadata());
         }
      }

   }

   @Override
   public void addCollisionBoxesToList(World worldIn, BlockPos pos, Table state, BoundingBox mask, List list, Entity2 _collidingEntity) {
      float width = 0.125F;
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.625F, 1.0F);
      super.addCollisionBoxesToList(worldIn, pos, state, mask, list, _collidingEntity);
      this.setBounds(0.0F, 0.0F, 0.0F, width, 1.0F, 1.0F);
      super.addCollisionBoxesToList(worldIn, pos, state, mask, list, _collidingEntity);
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, width);
      super.addCollisionBoxesToList(worldIn, pos, state, mask, list, _collidingEntity);
      this.setBounds(1.0F - width, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
      super.addCollisionBoxesToList(worldIn, pos, state, mask, list, _collidingEntity);
      this.setBounds(0.0F, 0.0F, 1.0F - width, 1.0F, 1.0F, 1.0F);
      super.addCollisionBoxesToList(worldIn, pos, state, mask, list, _collidingEntity);
      // Restores full-cube bounds so callers after this method see the default bounds, not the
      // last wall.
      this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
   }

   // Decrypts the property names and creates the properties.
   static {
      long keyA = Bootstrap3.create(0x9c2634e00658af4fL ^ 0xb57dc91e2cfa5e7dL, 0xc47f693078fb2466L ^ 0x2ea9ad37e8f450ceL, MethodHandles.lookup().lookupClass()).scale(0xed545e74b32aac8cL ^ 0xed54a5cd002f8e30L);

      try {
         // Key bytes are taken most significant first, so a key of 0x0102030405060708 yields bytes
         // 01 through 08.
         long key = keyA ^ (0x4674898b087c1d7L ^ 0x4674c4dcd449e72L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(int)(key >>> 56);
         int keyIndex = 1;

         while (keyIndex < 8) {
            keyBytes[keyIndex] = (byte)(int)(key << keyIndex * 8 >>> 56);
            keyIndex++;
         }

         // CBC with an all-zero IV; each chunk goes through doFinal separately, so every chunk is
         // an independent padded ciphertext.
         cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decoded = new String[2];
         int count = 0;
         String encoded = "";
         int encodedLength = "".length();
         int chunkLength = 8;
         int offset = -1;

         // The first chunk is 8 chars long; after each chunk the next char gives the length of the
         // following chunk, and the loop ends once the offset reaches the end.
         while (true) {
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            // ISO-8859-1 maps each char to one byte, recovering the raw ciphertext bytes.
            byte[] in = chunk.getBytes("ISO-8859-1");
            String plain = decodeString(cipher.doFinal(in)).intern();
            decoded[count++] = plain;
            offset += chunkLength;
            if (offset >= encodedLength) {
               break;
            }

            chunkLength = encoded.charAt(offset);
         }

         // decoded[0] names the facing property and decoded[1] names the enabled property, in
         // order of decryption.
         facing = EnumProperty.create(decoded[0], new Predicate() {
            public boolean apply(Direction direction) {
               return direction != Direction.UNKNOWN;
            }

            @Override
            public boolean apply(Object object) {
               return this.apply((Direction)object);
            }
         });
         enabled4 = BooleanProperty.create(decoded[1]);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes bytes in a UTF-8 like format of one to three bytes per char.
   private static String decodeString(byte[] src) {
      int len = 0;
      int srcLen;
      char[] dst = new char[srcLen = src.length];
      int index = 0;

      while (index < srcLen) {
         int value;
         if ((value = 0xFF & src[index]) < 192) {
            dst[len++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 0x1F) << 6);
            index++;
            dst[len++] = (char)(high | (char)(src[index] & 0x3F));
         } else if (index < srcLen - 2) {
            char high = (char)((char)(value & 0x0F) << 12);
            index++;
            char middle = (char)(high | (char)(src[index] & 0x3F) << 6);
            index++;
            dst[len++] = (char)(middle | (char)(src[index] & 0x3F));
         }

         index++;
      }

      // Only the first len chars are used, since multi-byte sequences produce fewer chars than
      // input bytes.
      return new String(dst, 0, len);
   }

   /**
    * Throws any Throwable without a throws clause; the RuntimeException return type lets callers
    * write throw rethrow(t) so the compiler treats the path as ending.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
