/*
 * Defines a block whose state is a single variant property holding a BitMasks value; the
 * property's name is DES-decrypted and decoded in the static block. Metadata converts to and from
 * the variant through BitMasks.getMeta and BitMasks.fromMeta, and the loot category also comes
 * from the variant. Addition and placement call ChestBlock.scheduleAsyncUpdate, and whether a
 * remote world returns early depends on values read from Flags. The block drops nothing, renders
 * as a model, and reports itself as opaque but not a full cube.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VariantBlock2 extends ConnectingBlock {

    /**
     * XORed with constants to derive the DES key. It is declared above the static block, so it is
     * set before that block runs.
     */
    private static final long decodeKey = Bootstrap3.create(0xd3ccf54a7c67f7ceL ^ 0x5a05645bda382d40L, 0x138f5c17ee340eceL ^ 0xfdd486164621b7efL, MethodHandles.lookup().lookupClass()).scale(0x86d40ede8bf65defL ^ 0x86d4c5d86499ededL);
    public static boolean assertionsDisabled;
    public static final CustomType variant;

    static {
        try {
            long threadRandomSeed = decodeKey ^ (0x311b05b058c545beL ^ 0x311b654578b3afdbL);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory sf = SecretKeyFactory.getInstance("DES");
            byte[] dk = new byte[8];
            // Packs the key big-endian: dk[0] takes the seed's top byte and dk[7] its lowest.
            dk[0] = (byte) (threadRandomSeed >>> Long.SIZE - 8);
            for (int i = 1; i < 8; i++) {
                dk[i] = (byte) ((threadRandomSeed << i * 8) >>> Long.SIZE - 8);
                if (assertionsDisabled)
                    throw null;
            }
            c.init(
                    Cipher.DECRYPT_MODE,
                    sf.generateSecret(new DESKeySpec(dk)), new IvParameterSpec(new byte[8])
            );
            if (assertionsDisabled)
                throw null;

            String name = decodeBytes(c.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled)
                throw null;
            // The variant's allowed values come from the BitMasks type.
            variant = CustomType.of(name, BitMasks.class);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void onBlockAdded(World worldIn, BlockPos pos, BlockState state) {
        long threadRandomSeed = decodeKey ^ (0xf565890a4a897138L ^ 0xf565de1a7ce42773L);
        final int flag = Flags.branchFlag();
        // The early return for a remote world applies only when Flags.branchFlag() is nonzero;
        // with zero, the update is scheduled on both sides.
        if (flag != 0) {
            if (worldIn.isRemote) {
                return;
            }
            if (assertionsDisabled)
                throw null;
        }
        ChestBlock.scheduleAsyncUpdate(worldIn, pos);
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    @Override
    public void fillItemGroup(Item itemIn, CreativeTab tab, List list) {
        long threadRandomSeed = decodeKey ^ (0x7cddfa29003d645fL ^ 0x7cdd81a168fffb75L);
        int w = Flags.mask();
        // Adds one stack per BitMasks value in declaration order, each carrying its meta. A
        // nonzero mask stops the loop after the first value.
        for (final BitMasks type : BitMasks.values()) {
            list.add(new ItemStack(itemIn, 1, type.getMeta()));
            if (w != 0) {
                break;
            }
        }
    }

    @Override
    public int getVariantMeta(BlockState state) {
        return ((BitMasks) state.getValue(variant)).getMeta();
    }

    @Override
    public boolean isOpaqueCube() {
        // OR-ing with 1 makes the value nonzero, so this always returns true.
        return (0xff644A33 | 0x1) != 0x0;
    }

    @Override
    public Category2 getLootTable(BlockState state) {
        return ((BitMasks) state.getValue(variant)).getCategory();
    }

    // Turns the decrypted bytes back into characters.
    private static String decodeBytes(final byte[] bytes) {
        // Bytes below 192 map directly to one char. Leads from 192 to 223 combine with one
        // following byte, and higher leads need two more bytes or are dropped, so off stays within
        // bytes.length.
        int off = 0;
        final char[] encoded = new char[bytes.length];
        for (int i = 0, len = bytes.length; i < len; i++) {
            int c;
            if ((c = 255 & bytes[i]) < 192) {
                encoded[off++] = (char) c;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (c < 224) {
                encoded[off++] = (char) (((char) (c & 31)) << 6 | (char) (bytes[++i] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < len - 2) {
                final char char1 = (char) (((char) (c & 15)) << 12);
                i++;
                final char char2 = (char) (char1 | ((char) (bytes[i] & 63)) << 6);
                i++;
                final char char3 = (char) (char2 | (char) (bytes[i] & 63));
                encoded[off++] = char3;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(encoded, 0, off);
    }

    @Override
    public int getMetaFromState(BlockState state) {
        return ((BitMasks) state.getValue(variant)).getMeta();
    }

    @Override
    public void onPlaced(World worldIn, BlockPos pos, BlockState state) {
        long threadRandomSeed = decodeKey ^ (0x8322b6c443b9a1cL ^ 0x832329353415b68L);
        final int flag = Flags.mask();
        // Here the early return for a remote world applies when Flags.mask() is zero; a nonzero
        // mask schedules the update on both sides.
        if (flag == 0) {
            if (worldIn.isRemote) {
                return;
            }
            if (assertionsDisabled)
                throw null;
        }
        ChestBlock.scheduleAsyncUpdate(worldIn, pos);
    }

    public VariantBlock2(Modifier materialIn) {
        super(materialIn, false);
        setDefaultState(
                stateContainer.builder().put(variant, BitMasks.DEFAULT)
        );
        setCreativeTab(Category4.FIRST);
    }

    @Override
    public int quantityDropped(Random par1Random) {
        return 0;
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        // The variant is whatever BitMasks.fromMeta returns for the raw metadata, and
        // getMetaFromState maps it back through getMeta.
        return getDefaultState().put(variant, BitMasks.fromMeta(meta));
    }

    @Override
    public EnumBlockRenderType getRenderShape() {
        return EnumBlockRenderType.MODEL;
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property3[] { variant });
    }

    /**
     * The erased cast rethrows t unchanged, checked or not, and the return type lets the static
     * block write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
