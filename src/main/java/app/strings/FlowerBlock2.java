/*
 * Block whose state holds a single FlowerVariant property, so each variant is its own metadata
 * value. The static initializer builds that property once, taking its name from a DES decryption
 * under a key derived from KEY. All state, meta and drop methods then read VARIANT. Metadata
 * round-trips: getMetaFromState and damageDropped return the variant's meta, and getStateFromMeta
 * maps it back through FlowerVariant.fromMeta.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FlowerBlock2 extends Block {
    private static final long KEY = Bootstrap3.create(0x46ac11f717e48ea7L, 0xe755c41c05fc3b0bL, MethodHandles.lookup().lookupClass()).derive(0x37292f462c0fL);
    public static final CustomType VARIANT;
    public static boolean assertionsDisabled;

    // Derives a DES key from the class key and decrypts the property name.
    static {
        try {
            long key = KEY ^ 0x792e4c2de403L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The 64-bit key is split into eight bytes, most significant first, to form the DES
            // key; CBC mode needs the 8-byte IV.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte) (key >>> 56), (byte) (key << 8 >>> 56), (byte) (key << 16 >>> 56), (byte) (key << 24 >>> 56), (byte) (key << 32 >>> 56), (byte) (key << 40 >>> 56), (byte) (key << 48 >>> 56), (byte) (key << 56 >>> 56)})), new IvParameterSpec(new byte[8]));
            VARIANT = CustomType.of(decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern(), FlowerVariant.class);
        } catch (Throwable th) {
            // Any failure aborts class initialization, so no instance can exist with VARIANT
            // unset.
            throw rethrow(th);
        }
    }

    public FlowerBlock2() {
        super(Material.eagerModifier);
        // VARIANT is already set here because static initialization finishes before any
        // constructor runs.
        setDefaultState(blockStateContainer.getBaseState().withProperty(VARIANT, FlowerVariant.PRIMARY));
        setCreativeTab(Category4.FIRST);
    }

    @Override
    public void getSubBlocks(Item item, CreativeTab creativeTab, List list) {
        long key = KEY ^ 0x5971b9edb615L;
        // Adds one stack of count 1 per variant, with damage set to that variant's meta, so each
        // variant shows as a separate item.
        for (FlowerVariant flowerVariant : FlowerVariant.values()) {
            list.add(new ItemStack(item, 1, flowerVariant.getMeta()));
        }
    }

    @Override
    public int getMetaFromState(BlockState blockState) {
        return ((FlowerVariant) blockState.getValue(VARIANT)).getMeta();
    }

    @Override
    public int damageDropped(BlockState blockState) {
        return ((FlowerVariant) blockState.getValue(VARIANT)).getMeta();
    }

    /**
     * The cast to the inferred unchecked T lets checked exceptions propagate unwrapped. The
     * RuntimeException return type only lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw ((T) th);
    }

    // Decodes UTF-8 style encoded bytes into a string.
    private static String decodeChars(byte[] bArr) {
        int i = 0;
        int length = bArr.length;
        // A sequence never yields more chars than bytes, so length is enough; i counts the chars
        // written.
        char[] cArr = new char[length];
        int i2 = 0;
        while (i2 < length) {
            int i4 = 255 & bArr[i2];
            // Lead bytes below 0xC0 become one char. Those below 0xE0 start a two-byte pair: for
            // example, 0xC3 0xA9 gives (3<<6)|0x29 = 233.
            if (i4 < 192) {
                cArr[i++] = (char) i4;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i4 < 224) {
                char c = (char) ((char) (i4 & 31) << 6);
                i2++;
                cArr[i++] = (char) (c | (char) (bArr[i2] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i2 < length - 2) {
                char c = (char) ((char) (i4 & 15) << 12);
                i2++;
                c = (char) (c | (char) (bArr[i2] & 63) << 6);
                i2++;
                cArr[i++] = (char) (c | (char) (bArr[i2] & 63));
            }
            i2++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(cArr, 0, i);
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, VARIANT);
    }

    @Override
    public BlockState getStateFromMeta(int i) {
        return getDefaultState().withProperty(VARIANT, FlowerVariant.fromMeta(i));
    }
}
