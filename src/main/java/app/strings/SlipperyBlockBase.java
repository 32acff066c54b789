package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import com.google.common.base.Predicate;

/**
 * Block state packs a wood type into bits 0-1 of the metadata and a CUSTOM_TYPE axis into bits
 * 2-3.
 */
public class SlipperyBlockBase extends CarpetBlock2
{
    public static final CustomType typeKey;
    /**
     * Seed for desKey in the static block; changing any constant here changes the key, so the
     * property name no longer decrypts.
     */
    private static final long key = Bootstrap3.create(0xb3ba2cfc5a47d184L ^ 0x8ca94dbe27291a27L, 0xefe8cd270ddb6c81L ^ 0x5abd19b514e86802L, MethodHandles.lookup().lookupClass()).scale(0x2c682520f7f019cbL ^ 0x2c680c1e42d284d1L);
    
    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, new Property3[] { SlipperyBlockBase.typeKey, CUSTOM_TYPE });
    }
    
    @Override
    public Table stateFromMeta(final int meta) {
        // Bits 0-1 pick the type, and % 4 keeps the index in 0-3. For example, meta 6 gives type
        // index 2, and its bits 2-3 (value 4) give X.
        Table iBlockState = this.getDefaultState().put(SlipperyBlockBase.typeKey, BlockStates.byMetadata((meta & (int)((long)2080474000 ^ 2080474003)) % (int)((long)2081562768 ^ 2081562772)));
        switch (meta & (int)((long)1926782855 ^ 1926782859)) {
            case 0: {
                iBlockState = iBlockState.put(CUSTOM_TYPE, Axis.Y);
                break;
            }
            case 4: {
                iBlockState = iBlockState.put(CUSTOM_TYPE, Axis.X);
                break;
            }
            case 8: {
                iBlockState = iBlockState.put(CUSTOM_TYPE, Axis.Z);
                break;
            }
            // Only the remaining mask value, 12, reaches here, and it maps to NONE.
            default: {
                iBlockState = iBlockState.put(CUSTOM_TYPE, Axis.NONE);
                break;
            }
        }
        return iBlockState;
    }
    
    @Override
    public int damageDropped(final Table state) {
        return ((BlockStates)state.getValue(SlipperyBlockBase.typeKey)).getMeta();
    }
    
    public SlipperyBlockBase() {
        this.setDefaultState(this.blockState.getBaseState().put(SlipperyBlockBase.typeKey, BlockStates.OAK).put(CarpetBlock2.CUSTOM_TYPE, Axis.Y));
    }
    
    @Override
    public void collectSubBlocks(final Item itemIn, final Category4 tab, final List list) {
        // Four stacks of size 1, one per listed type, with the type meta as damage.
        list.add(new ItemStack(itemIn, (int)((long)687418721 ^ 687418720), BlockStates.OAK.getMeta()));
        list.add(new ItemStack(itemIn, (int)((long)-1295844934 ^ -1295844933), BlockStates.SPRUCE.getMeta()));
        list.add(new ItemStack(itemIn, (int)((long)2139146407 ^ 2139146406), BlockStates.BIRCH.getMeta()));
        list.add(new ItemStack(itemIn, (int)((long)-137191013 ^ -137191014), BlockStates.JUNGLE.getMeta()));
    }
    
    @Override
    public int getDropCount(final Table state) {
        int i = (int)((long)-1879924227 ^ -1879924227);
        final BlockStates type = (BlockStates)state.getValue(SlipperyBlockBase.typeKey);
        i |= type.getMeta();
        switch ((Axis)state.getValue(CUSTOM_TYPE)) {
            case X: {
                i |= (int)((long)2043661666 ^ 2043661670);
                break;
            }
            case Z: {
                i |= (int)((long)646221895 ^ 646221903);
                break;
            }
            case NONE: {
                i |= (int)((long)-1935070064 ^ -1935070052);
                break;
            }
            default:
                break;
        }
        return i;
    }
    
    @Override
    protected ItemStack createStack(final Table state) {
        return new ItemStack(Item.owner(this), (int)((long)1154492345 ^ 1154492344), ((BlockStates)state.getValue(SlipperyBlockBase.typeKey)).getMeta());
    }
    
    static {
        // The property name is stored DES-encrypted and decrypted at class load
        try {
            // Mode 2 is Cipher.DECRYPT_MODE; the key bytes and IV must match those used to
            // encrypt.
            final long desKey = key ^ (0xdc9a4a7799179ac0L ^ 0xdc9a3900b3da3a74L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)((long)1006995348 ^ 1006995350);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[(int)((long)-120632272 ^ -120632264)];
            // Key bytes are desKey in big-endian order: byte 0 is bits 56-63, and byte i is
            // (desKey << 8i) >>> 56.
            keyBytes[(int)((long)1550619064 ^ 1550619064)] = (byte)(desKey >>> (int)((long)-1814663652 ^ -1814663644));
            for (int i = (int)((long)211979164 ^ 211979165); i < (int)((long)1740761570 ^ 1740761578); ++i) {
                keyBytes[i] = (byte)(desKey << i * (int)((long)1566697149 ^ 1566697141) >>> (int)((long)159812975 ^ 159812951));
            }
            // The IV is eight zero bytes, one DES block.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)-1774057684 ^ -1774057692)]));
            final String name = decodeString(cipher.doFinal("\u00db z\u00b5\u00acl\u00fa\u00b8".getBytes("ISO-8859-1"))).intern();
            typeKey = CustomType.ofFiltered(name, BlockStates.class, new Predicate<BlockStates>() {
                @Override
                public boolean apply(final BlockStates type) {
                    return this.matchesType(type);
                }
                
                // Accepts only the types whose metadata is below 4
                public boolean matchesType(final BlockStates type) {
                    final int meta = type.getMeta();
                    if (meta >= (int)((long)-1908164922 ^ -1908164926)) {
                        return false;
                    }
                    return true;
                }
            });
        }
        catch (Throwable thrown) {
            // Any failure, checked or not, leaves class initialisation, so typeKey is never seen
            // unassigned.
            throw rethrow(thrown);
        }
    }
    
    // Decodes modified UTF-8 bytes into a string
    private static String decodeString(final byte[] inBytes) {
        int builderIndex = (int)((long)-549387938 ^ -549387938);
        final char[] outChars = new char[inBytes.length];
        for (int inBytesLength = inBytes.length, i = (int)((long)-1506330139 ^ -1506330139); i < inBytesLength; ++i) {
            // Masked to 0-255 because Java bytes are signed.
            final int inByteVal = (int)((long)-331573367 ^ -331573386) & inBytes[i];
            // Bytes below 0xC0, including 0x80-0xBF, become one char each.
            if (inByteVal < (int)((long)1759054875 ^ 1759055067)) {
                outChars[builderIndex++] = (char)inByteVal;
            }
            else if (inByteVal < (int)((long)1028837720 ^ 1028837816)) {
                // Five bits from the lead byte and six from the next. For example, C3 A9 gives (3
                // << 6) | 0x29 = 0xE9.
                outChars[builderIndex++] = (char)(((char)(inByteVal & (int)((long)74238320 ^ 74238319)) << (int)((long)-935817747 ^ -935817749)) | (char)(inBytes[++i] & (int)((long)441564754 ^ 441564781)));
            }
            else if (i < inBytes.length - (int)((long)-2134042290 ^ -2134042292)) {
                outChars[builderIndex++] = (char)(((char)(inByteVal & (int)((long)177034835 ^ 177034844)) << (int)((long)-713466527 ^ -713466515)) | ((char)(inBytes[++i] & (int)((long)1860034752 ^ 1860034815)) << (int)((long)-1987038713 ^ -1987038719)) | (char)(inBytes[++i] & (int)((long)911485073 ^ 911485102)));
            }
        }
        // At most one char per byte, so the result is trimmed to the chars written.
        return new String(outChars, (int)((long)-781054174 ^ -781054174), builderIndex);
    }
    
    /**
     * Throws its argument unchanged, even a checked exception, without declaring it; it never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
