/*
 * Block with two state properties: layoutKey, a BlockStates value limited by LayoutStateFilter,
 * and CUSTOM_TYPE, an Axis. withStateFlags and computeFlags convert between a state and a 4-bit
 * number. The low two bits hold the layout's metadata minus 4, and bits 2–3 hold the axis. The
 * static initializer decrypts the property name and builds layoutKey. It has to finish before any
 * constructor runs, because the default state and createFields both read layoutKey.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PageLayoutTracker extends CarpetBlock2 {
    private static final long decodeKey = Bootstrap3.create(0xbeee2715013c4ab3L ^ 0xe06eb5abbc41812aL, 0x3d69b3487a9c7593L ^ 0xc8153740160e2e35L, MethodHandles.lookup().lookupClass()).scale(0xc33458585886234dL ^ 0xc334e474ad64825cL);
    /**
     * Assigned only in the static block; if that block throws, the class fails to initialize and
     * layoutKey is never usable.
     */
    public static final NamedEnums layoutKey;
    public static boolean assertionsOff;

    public PageLayoutTracker() {
        // Default state is the SPROUT layout with axis Y, which computeFlags encodes as 0 in bits
        // 2–3.
        this.setDefaultState(this.stateContainer.getBaseState().put(PageLayoutTracker.layoutKey, BlockStates.SPROUT).put(PageLayoutTracker.CUSTOM_TYPE, Axis.Y));
    }

    @Override
    public void addSubtypes(final Item item, final Category4 creativeTabs, final List list) {
        // Item damage is the state's metadata minus 4, the same offset createPageAction and
        // getStateValue use. These two stacks therefore line up with the SPROUT and RIPE states.
        list.add(new ItemStack(item, 1, BlockStates.SPROUT.getMeta() - 4));
        list.add(new ItemStack(item, 1, BlockStates.RIPE.getMeta() - 4));
    }

    @Override
    public BlockState withStateFlags(final int n) {
        final int flag = Flags.flagB();
        // The low two bits plus 4 select the layout; for n = 6, 6 & 3 = 2, so fromMeta(6) is used.
        BlockState state = this.getDefaultState().put(PageLayoutTracker.layoutKey, BlockStates.fromMeta((n & 3) + 4));
        if (flag == 0) {
            // Bits 2–3 pick the axis: 0 gives Y, 4 gives X, 8 gives Z, 12 gives NONE. For n = 6, 6
            // & 12 = 4, so the axis is X.
            switch (n & 12) {
                case 0:
                    return state.put(PageLayoutTracker.CUSTOM_TYPE, Axis.Y);
                case 4:
                    return state.put(PageLayoutTracker.CUSTOM_TYPE, Axis.X);
                case 8:
                    return state.put(PageLayoutTracker.CUSTOM_TYPE, Axis.Z);
                default:
                    return state.put(PageLayoutTracker.CUSTOM_TYPE, Axis.NONE);
            }
        }
        // with the flag set the types are applied one after another
        state = state.put(PageLayoutTracker.CUSTOM_TYPE, Axis.X);
        state = state.put(PageLayoutTracker.CUSTOM_TYPE, Axis.Z);
        return state.put(PageLayoutTracker.CUSTOM_TYPE, Axis.NONE);
    }

    @Override
    protected StateCombinations createFields() {
        // Both properties must be listed here for the state container to build every combination
        // that put and getValue rely on.
        final Property3[] array = new Property3[2];
        array[0] = PageLayoutTracker.layoutKey;
        array[1] = PageLayoutTracker.CUSTOM_TYPE;
        return new StateCombinations(this, array);
    }

    @Override
    protected ItemStack createPageAction(final BlockState state) {
        // The dropped or picked stack carries the layout's metadata minus 4, matching the values
        // addSubtypes lists.
        return new ItemStack(Item.getItemFromBlock(this), 1, ((BlockStates) state.getValue(PageLayoutTracker.layoutKey)).getMeta() - 4);
    }

    @Override
    public int computeFlags(final BlockState state) {
        // The low bits come from the layout; a layout with metadata 6 contributes 2.
        int n2 = 0 | ((BlockStates) state.getValue(PageLayoutTracker.layoutKey)).getMeta() - 4;
        // Y adds nothing, matching case 0 in withStateFlags. Layout metadata 6 with axis X gives 2
        // | 4 = 6, and withStateFlags(6) decodes that back to the same state.
        switch ((Axis) state.getValue(PageLayoutTracker.CUSTOM_TYPE)) {
            case Z: {
                n2 |= 8;
                if (PageLayoutTracker.assertionsOff) {
                    throw null;
                }
                break;
            }
            case NONE: {
                // NONE sets both bits 2 and 3 and returns at once instead of breaking.
                n2 |= 12;
                return n2;
            }
            case X: {
                n2 |= 4;
                if (PageLayoutTracker.assertionsOff) {
                    throw null;
                }
                break;
            }
            default:
                break;
        }
        return n2;
    }

    @Override
    public int getStateValue(final BlockState state) {
        return ((BlockStates) state.getValue(PageLayoutTracker.layoutKey)).getMeta() - 4;
    }

    // Decodes the modified UTF-8 bytes produced by the cipher.
    private static String decodeString(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] value = new char[length];
        int i = 0;
        while (i < length) {
            final int n2 = 0xFF & array[i];
            // Any byte below 0xC0, including a stray continuation byte, becomes one char
            // unchanged.
            if (n2 < 0xC0) {
                value[n++] = (char) n2;
                if (PageLayoutTracker.assertionsOff) {
                    throw null;
                }
            } else if (n2 < 0xE0) {
                // Two-byte form: five bits from the lead byte and six from the next. For example,
                // 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char c = (char) ((char) (n2 & 0x1F) << 6);
                i++;
                char c2 = (char) (c | (char) (array[i] & 0x3F));
                value[n++] = c2;
                if (PageLayoutTracker.assertionsOff) {
                    throw null;
                }
            } else if (i < length - 2) {
                char c = (char) ((char) (n2 & 0x0F) << 12);
                i++;
                char c2 = (char) (c | (char) (array[i] & 0x3F) << 6);
                i++;
                char c3 = (char) (c2 | (char) (array[i] & 0x3F));
                value[n++] = c3;
            }
            i++;
            if (PageLayoutTracker.assertionsOff) {
                throw null;
            }
        }
        // n counts the chars actually written, which can be fewer than the byte count.
        return new String(value, 0, n);
    }

    /**
     * The unchecked cast lets a checked exception leave the static block unwrapped. The declared
     * return type lets the caller write throw so the compiler sees the block end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Derives a DES key from decodeKey and decrypts the name passed to NamedEnums.ofFiltered.
    static {
        try {
            // The DES key material is decodeKey XOR a fixed mask.
            final long l = PageLayoutTracker.decodeKey ^ (0xb6d31e532ab33de0L ^ 0xb6d300f853748994L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            array[0] = (byte) (l >>> 56);
            int i = 1;
            while (i < 8) {
                // Bytes are taken big-endian. For i = 1, shifting left 8 and then right 56
                // isolates the second-highest byte.
                array[i] = (byte) (l << i * 8 >>> 56);
                i++;
                if (PageLayoutTracker.assertionsOff) {
                    throw null;
                }
            }
            // CBC decryption with an IV of eight zero bytes; doFinal also strips the PKCS5
            // padding.
            instance.init(Cipher.DECRYPT_MODE, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            if (PageLayoutTracker.assertionsOff) {
                throw null;
            }
            // intern returns the canonical String instance for the decoded name.
            final String s = decodeString(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (PageLayoutTracker.assertionsOff) {
                throw null;
            }
            layoutKey = NamedEnums.ofFiltered(s, BlockStates.class, new LayoutStateFilter());
        } catch (Throwable thrown) {
            // Whatever is thrown reaches the JVM as-is. A non-Error throwable is then wrapped in
            // ExceptionInInitializerError, and the class stays unusable.
            throw sneakyThrow(thrown);
        }
    }
}
