/*
 * Defines a horizontally facing block with a small integer level that sets its light output and
 * opens a container screen on the server side. Its two state properties are created in the static
 * initializer. That initializer DES-decrypts their names from a packed string, using a key derived
 * from the class seed, so the properties exist before any constructor or state method runs.
 * getMetaFromState packs the facing index and level into metadata, and getStateFromMeta unpacks
 * them. Placement takes the level from the item metadata and faces the block opposite the placer's
 * horizontal facing.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConnectedBlock extends SpreadBlock {

   /**
    * Per-class seed; each method XORs it with its own constant pair to get a local key, and the
    * key built in the static initializer becomes the DES key there.
    */
   private static final long seedKey = Bootstrap3.create(
         0xded560c709172d77L ^ 0xc6af4e9d8ad9afd1L,
         0x1cdcf65a7526e27fL ^ 0xe692c30eb08c01fL,
         MethodHandles.lookup().lookupClass()
   ).scale(0xf598c31bf1f02c21L ^ 0xf598591e36adaf44L);

   /**
    * Not assigned in the shown code; when true, every guarded point throws a NullPointerException
    * through throw null.
    */
   public static boolean debugFlag;

   /**
    * Created in the static initializer and limited to horizontal directions.
    */
   public static final EnumProperty typeProperty;
   /**
    * Created in the static initializer with range 0 to 2; getLightLevel returns it directly.
    */
   public static final IntegerProperty levelProperty;

   protected ConnectedBlock() {
      super(Material.greedyModifier);

      // The default state faces south at level 0, since both XORed constants are equal.
      this.setDefaultState(this.blockState.getBaseState().put(typeProperty, Direction.SOUTH).put(levelProperty, (int) ((long) 903959619 ^ 903959619)));
      this.setHardness((int) ((long) 1466773546 ^ 1466773546));
      this.setCreativeTab(Category4.SECOND);
   }

   /**
    * On the client (isRemote) it only reports the click as handled; on the server it opens the
    * screen described by a new ConnectedBlockContainerProvider for this world and position, and
    * both paths return true.
    */
   @Override
   public boolean openScreen(World world, BlockPos pos, Table state, Player player, Direction side, float hitX, float hitY, float hitZ) {
      long key = seedKey
            ^ 0x8a19593aba909854L ^ 0x8a191e07a5114582L;

      boolean powered = world.isRemote;
      if (powered) {
         return true;
      }

      if (debugFlag) {
         throw null;
      }

      player.displayGui(new ConnectedBlockContainerProvider(world, pos));
      if (debugFlag) {
         throw null;
      }

      return true;
   }

   @Override
   public void onRemoved(World world, BlockPos pos) {
      world.playEvent(1022, pos, (int) ((long) 857712838 ^ 857712838));
   }

   @Override
   public boolean canSurviveAt(WorldAccess world, BlockPos pos, Direction side) {
      // Always true whatever the side, because the two constants differ only in their lowest bit.
      return ((int) ((long) -1652402057 ^ -1652402058) != 0);
   }

   @Override
   public void addSubItems(Item item, Category4 tab, List list) {
      // Adds three stacks of one item each, with metadata 0, 1 and 2.
      list.add(new ItemStack(item, 1, (int) ((long) 92501356 ^ 92501356)));
      list.add(new ItemStack(item, (int) ((long) -2108060808 ^ -2108060807), 1));
      list.add(new ItemStack(item, (int) ((long) -456395521 ^ -456395522), (int) ((long) 570642306 ^ 570642304)));
   }

   @Override
   public Table getCreativePlacementState(Table state) {
      return this.getDefaultState().put(typeProperty, Direction.NORTH);
   }

   @Override
   public boolean isFullCube() {
      // The constants are equal, so the result is false; together with isOpaqueCube the block
      // counts as neither full nor opaque.
      return ((int) ((long) 1312245050 ^ 1312245050) != 0);
   }

   @Override
   public boolean isOpaqueCube() {
      return ((int) ((long) -636692370 ^ -636692370) != 0);
   }

   @Override
   public int getLightLevel(Table state) {
      // Light output equals the level, 0 to 2.
      return (Integer) state.getValue(levelProperty);
   }

   @Override
   public void addCollisionBoxes(WorldAccess world, BlockPos pos) {
      long key = seedKey
            ^ 0x5127c2e43ed86f37L ^ 0x5127db8caab20a6eL;

      Direction side = (Direction)world.getInventory(pos).getValue(typeProperty);
      // A FLAT shape gives a box inset by 0.125 on both z faces; any other shape gives the same
      // inset on the x faces.
      if (side.getShape() == Direction.Axis.FLAT) {
         if (debugFlag) {
            throw null;
         }

         this.setBounds(0.0F, 0.0F, 0.125F, 1.0F, 1.0F, 0.875F);
         if (debugFlag) {
            throw null;
         }
      } else {
         this.setBounds(0.125F, 0.0F, 0.0F, 0.875F, 1.0F, 1.0F);
         if (debugFlag) {
            throw null;
         }
      }
   }

   @Override
   protected void onSpawned(MinecartEntity entity) {
      // The constants XOR to 7, so the spawned minecart is always set powered.
      entity.setPowered((int) ((long) 1877943339 ^ 1877943340) != 0);
   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property3[]{typeProperty, levelProperty});
   }

   @Override
   public Table getStateFromMeta(int meta) {
      // Mask 3 selects the facing index and bits 2 and 3 the level: for meta 6, 6 & 3 = 2 gives
      // facing index 2 and (6 & 15) >> 2 = 1 gives level 1.
      return this.getDefaultState().put(typeProperty, Direction.fromIndex(meta & (int) ((long) -877233061 ^ -877233064))).put(levelProperty, (meta & 15) >> (int) ((long) 922236298 ^ 922236296));
   }

   @Override
   public int getMetaFromState(Table state) {
      // Inverse of getStateFromMeta: the facing index fills bits 0 and 1 and the level is shifted
      // into bits 2 and 3, so facing index 2 with level 1 gives 2 | 4 = 6.
      return (int) ((long) -692011902 ^ -692011902) | ((Direction)state.getValue(typeProperty)).getIndex() | ((Integer) state.getValue(levelProperty)) << 2;
   }

   @Override
   public Table getPlacementState(World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ, int meta, LivingEntity entity) {
      // The block faces opposite the placer's horizontal facing, and its level is the item
      // metadata shifted right by 2.
      Direction facing = entity.getHorizontalFacing().getOpposite();
      return super.getPlacementState(world, pos, side, hitX, hitY, hitZ, meta, entity).put(typeProperty, facing).put(levelProperty, meta >> 2);
   }

   static {
      try {
         // The eight bytes of this key, most significant first, become the DES key, used in CBC
         // mode with an all-zero IV.
         long key = seedKey
               ^ 0xf765e7b0b887b685L ^ 0xf765fb56a4a082feL;

         // DES key derived from the class seed, used to decrypt the property names
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; ++i) {
            // Shifting left by 8 * i and then unsigned right by 56 leaves byte i counted from the
            // most significant end.
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
            if (debugFlag) {
               throw null;
            }
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         String[] names = new String[2];
         int count = 0;
         String blob = "";
         int length = blob.length();
         int size = 8;
         int offset = -1;
         // each chunk after the first is prefixed by its length
         while (true) {
            ++offset;
            // The offset starts at -1 or sits on a length char, so the increment above steps onto
            // the first char of the chunk.
            String chunk = blob.substring(offset, offset + size);
            if (debugFlag) {
               throw null;
            }
            // The decrypted bytes become chars through decodeBytes and are interned.
            String name = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (debugFlag) {
               throw null;
            }
            names[count++] = name;
            if ((offset += size) >= length) {
               break;
            }
            // The char after each chunk gives the next chunk's length; the loop ends once offset
            // reaches the end of the packed string.
            size = blob.charAt(offset);
            if (debugFlag) {
               throw null;
            }
         }
         if (debugFlag) {
            throw null;
         }

         // The second decoded name labels the facing property and the first the level property.
         typeProperty = EnumProperty.create(names[1], Direction.Plane.HORIZONTAL);
         levelProperty = IntegerProperty.of(names[0], (int) ((long) -1869413166 ^ -1869413166), (int) ((long) 613987391 ^ 613987389));
      } catch (Throwable t) {
         // Any failure is rethrown unchanged through sneakyThrow, so class initialization fails
         // rather than leaving the properties null.
         throw sneakyThrow(t);
      }
   }

   // Decodes one-, two- and three-byte character sequences
   private static String decodeBytes(byte[] bytes) {
      // One char per byte is an upper bound, and count records how many were produced; for bytes
      // 0xC3 0xA9 the two-byte branch gives (3 << 6) | 0x29 = 233.
      char[] chars = new char[bytes.length];
      int count = 0;
      for (int i = 0; i < chars.length; ++i) {
         int val = bytes[i] & 255;
         if (val < 192) {
            chars[count++] = (char) val;
            if (debugFlag) {
               throw null;
            }
         } else if (val < 224) {
            char c = (char) ((val & 31) << 6);
            c |= (char) (bytes[++i] & 63);
            chars[count++] = c;
            if (debugFlag) {
               throw null;
            }
         } else if (i < chars.length - 2) {
            char c = (char) ((val & 15) << 12);
            c |= (char) (bytes[++i] & 63) << 6;
            c |= (char) (bytes[++i] & 63);
            chars[count++] = c;
         }
         if (debugFlag) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable T) throws T {
      // The unchecked cast to T lets a checked throwable escape without a throws clause, and the
      // return type lets callers write throw sneakyThrow(t).
      throw (T) T;
   }
}
