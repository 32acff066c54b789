/*
 * A block with one VARIANT property over BitMasks values. Each variant supplies the block's loot
 * table and metadata, and metadata maps back to a state through BitMasks.byMeta. The item group
 * gets one stack per variant. The VARIANT name is decrypted from the class key at class load,
 * using the same DES and byte-decoding steps as the growing fence block.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WoodVariantBlock
extends Block {
    public static final CustomType VARIANT;
    /**
     * Class-wide value built once at class load. The static initializer derives the DES key from
     * it.
     */
    private static final long key = Bootstrap3.create(0xDE387F6AC118796AL ^ 0xB425527124BD6FBAL, 0xA7E197650222F818L ^ 0xC9B02215FA139095L, MethodHandles.lookup().lookupClass()).scale(0x9D9202AFA967BFA5L ^ 0x9D92B41378138AB2L);

    static {
        try {
            // Derives a DES key from the class key and decrypts the property name.
            long l = key ^ (0xF8271D04DF16D82FL ^ 0xF82752A8F526D90AL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] arrby = new byte[8];
            arrby[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Big-endian layout: byte i holds bits 63−8i down to 56−8i of l.
                arrby[i] = (byte)(l << i * 8 >>> 56);
            }
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[8]));
            byte[] arrby2 = "".getBytes("ISO-8859-1");
            String string = WoodVariantBlock.decodeBytes(cipher.doFinal(arrby2)).intern();
            // The property's values come from the BitMasks class.
            VARIANT = CustomType.of(string, BitMasks.class);
        } catch (Throwable throwable) {
            throw WoodVariantBlock.rethrow(throwable);
        }
    }

    public WoodVariantBlock(Modifier material) {
        super(material);
        // New blocks start at the DEFAULT variant and are listed in the first category.
        this.setDefaultState(this.stateContainer.getBaseState().withProperty(VARIANT, BitMasks.DEFAULT));
        this.setCategory(Category4.FIRST);
    }

    @Override
    public void fillItemGroup(Item item, Category4 itemGroup, List list) {
        long l = key ^ (0xF4C4E8E0A3AC8E39L ^ 0xF4C4FFE3FB94A60DL);
        int flag = Flags.getFlag();
        BitMasks[] arrn = BitMasks.values();
        int n = arrn.length;
        int n2 = 0;
        while (n2 < n) {
            BitMasks material = arrn[n2];
            list.add(new ItemStack(item, 1, material.getMeta()));
            ++n2;
            if (flag != 0) break;
        }
    }

    @Override
    public Category2 getLootTable(BlockState blockState) {
        // The loot table follows the variant, so each variant can drop differently.
        return ((BitMasks)blockState.getValue(VARIANT)).getCategory();
    }

    @Override
    public int getVariantMeta(BlockState blockState) {
        // Returns the same number that getMetaFromState stores.
        return ((BitMasks)blockState.getValue(VARIANT)).getMeta();
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        Property3[] arrts = new Property3[]{VARIANT};
        return new StateCombinations(this, arrts);
    }

    /**
     * Same decoding as in the fence block: bytes below 0xC0 pass through, two- and three-byte
     * sequences are combined, and a three-byte lead without two following bytes is skipped.
     */
    private static String decodeBytes(byte[] arrby) {
        int n = arrby.length;
        int n2 = 0;
        char[] arrc = new char[n];
        int n3 = 0;
        while (n3 < n) {
            char c;
            int n4;
            if ((n4 = arrby[n3] & 255) < 192) {
                arrc[n2++] = (char)n4;
            } else if (n4 < 224) {
                char c3 = (char)(n4 & 31);
                char c4 = (char)(c3 << 6 | (arrby[++n3] & 63));
                arrc[n2++] = c4;
            } else if (n3 < n - 2) {
                char c3 = (char)(n4 & 15);
                c = (char)(c3 << 12 | (arrby[++n3] & 63) << 6);
                char c4 = (char)(c | (arrby[++n3] & 63));
                arrc[n2++] = c4;
            }
            ++n3;
        }
        return new String(arrc, 0, n2);
    }

    @Override
    public int getMetaFromState(BlockState state) {
        return ((BitMasks)state.getValue(VARIANT)).getMeta();
    }

    @Override
    public BlockState getStateFromMeta(int n) {
        // Reverses getMetaFromState through BitMasks.byMeta, keeping every other property at its
        // default.
        return this.getDefaultState().withProperty(VARIANT, BitMasks.byMeta(n));
    }

    /**
     * The erased cast lets checked throwables from the static initializer escape unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
