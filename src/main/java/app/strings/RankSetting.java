/*
 * Defines a block with three variants held in one enum-valued property, defaulting to the first.
 * Each variant's index serves as its metadata. readIndex and readSize report it, createState maps
 * it back through byIndex, and addEntries lists one stack per variant. The property and the three
 * index constants are all set in the static block, which rethrows any failure so that class
 * loading fails with it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RankSetting extends Block {
    public static final CustomType rankKey;
    /**
     * rankA, rankB and rankC hold the indices of FIRST, SECOND and THIRD, which are 0, 1 and 2;
     * the static block assigns them.
     */
    public static final int rankC;
    public static final int rankB;
    public static final int rankA;

    static {
        // decrypts the property name
        try {
            // The Bootstrap3 value is XORed with a constant to form the 64-bit key material.
            long key = Bootstrap3.create(0xeffda463b373f63aL ^ 0x8d54f04478d0b321L, 0xe4d9356fb21fa493L
                    ^ 0xe67c6c86d5a416f2L, MethodHandles.lookup().lookupClass()).scale(0x86752caf5d72b78eL
                    ^ 0x8675a738a6494be5L) ^ (0x68cd2d1158e18e0dL ^ 0x68cd046f3ee33407L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = 2;
            final SecretKeyFactory keyFactor = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                // Copies byte i of key, counting from the most significant, so keyBytes is the
                // big-endian form of key.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
            }
            cipher.init(cipherMode, keyFactor.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String name = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            rankKey = CustomType.of(name, NameLookupJ.class);
            // Assigned after rankKey inside the try, so an earlier failure leaves none of these
            // set and the class fails to load.
            rankA = NameLookupJ.FIRST.getIndex();
            rankB = NameLookupJ.SECOND.getIndex();
            rankC = NameLookupJ.THIRD.getIndex();
        } catch (
                Throwable cause) {
            // The throw marks the catch as never completing, which satisfies definite assignment
            // of all four static finals.
            throw sneakyThrow(cause);
        }
    }

    @Override
    public int readIndex(Table state) {
        return ((NameLookupJ)state.getValue(rankKey)).getIndex();
    }

    @Override
    protected StateCombinations collectKeys() {
        return new StateCombinations(this, new Property3[]{rankKey});
    }

    /**
     * Below 192 is one byte, 192 to 223 is two bytes (0xC3 0xA9 gives 0xE9), and higher is three
     * bytes when two more remain; otherwise the lead is skipped. Only the chars written are kept.
     */
    private static String decodeString(byte[] bytes) {
        int chars = 0;
        char[] n = new char[bytes.length];
        int i = 0;
        while (i < n.length) {
            int c;
            if ((c = 255 & bytes[i++]) < 192) {
                n[chars++] = (char) c;
            } else if (c < 224) {
                n[chars++] = (char) ((c & 31) << 6 | 63 & bytes[i++]);
            } else if (i < n.length - 1) {
                n[chars++] = (char) ((c & 15) << 12 | (63 & bytes[i++]) << 6 | 63 & bytes[i++]);
            }
        }
        return new String(n, 0, chars);
    }

    public RankSetting() {
        super(Material.eagerModifier);
        // Every new state starts as FIRST.
        this.setDefaultState(this.stateContainer.getBaseState().put(rankKey, NameLookupJ.FIRST));
        this.setCategory(Category4.FIRST);
    }

    @Override
    public void addEntries(Item item, Category4 tab, List items) {
        // One stack per variant, in index order, with metadata 0, 1 and 2.
        items.add(new ItemStack(item, 1, rankA));
        items.add(new ItemStack(item, 1, rankB));
        items.add(new ItemStack(item, 1, rankC));
    }

    @Override
    public Table createState(int index) {
        // byIndex falls back to FIRST for an index outside 0..2.
        return this.getDefaultState().put(rankKey, NameLookupJ.byIndex(index));
    }

    @Override
    public int readSize(Table state) {
        // Returns the same value as readIndex.
        return ((NameLookupJ)state.getValue(rankKey)).getIndex();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable cause) throws T {
        // Throws cause with its checked status erased; it never returns.
        throw (T) cause;
    }

    /** The three kinds of this block by metadata; the names are those of their models. */
    public static enum NameLookupJ implements Named {
        FIRST(0, "prismarine"),
        SECOND(1, "prismarine_bricks"),
        THIRD(2, "dark_prismarine");

        /**
         * values() is in declaration order, and each constant's index equals its position, so
         * BY_INDEX[i].getIndex() == i.
         */
        private static final NameLookupJ[] BY_INDEX = values();
        private final int index;
        private final String name;

        NameLookupJ(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return this.index;
        }

        public static NameLookupJ byIndex(int index) {
            // Out-of-range input maps to slot 0, so byIndex(5) and byIndex(-1) both return FIRST.
            return BY_INDEX[index < 0 || index >= BY_INDEX.length ? 0 : index];
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            // Returns the same string as getName.
            return this.name;
        }
    }
}
