/*
 * Implements a two-state block. It has one boolean property, created in the static block, which
 * appears to the age hooks as 0 or 15 and to the index hooks as 0 or 1. getMaxAge sets the target
 * level by scanning the entities in the box from makeShape, and the mode chosen at construction
 * decides which entities count. Static initializers run in textual order, so cipherSeed is set
 * before the static block reads it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FlagSetting extends AgeableBlock {
    /**
     * Built once at class load from Bootstrap3 and then only read by the static block below.
     */
    private static final long cipherSeed = Bootstrap3.create(0xdcb6364d3aebc855L ^ 0xbde31abd6f66458cL,
            0x4b4ba5f09c356335L ^ 0x114af48f56991d9fL, MethodHandles.lookup().lookupClass())
            .scale(0x7cdf424ce6098533L ^ 0x7cdfbe2d9e05501dL);
    public static final BooleanProperty flagKey;
    /**
     * Fixed at construction; getMaxAge switches on it to pick which entities to look for.
     */
    private final FlagMode mode;

    static {
        // decrypts the property name
        try {
            long key = cipherSeed ^ (0xb0afe81a3ae0d488L ^ 0xb0afa714b8349113L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is the value of Cipher.DECRYPT_MODE.
            int cipherMode = 2;
            final SecretKeyFactory keyFactor = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                // Splits the long into big-endian bytes. For i = 1, the left shift by 8 drops the
                // top byte and the unsigned right shift by 56 leaves the second-highest byte.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
            }
            cipher.init(cipherMode, keyFactor.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String name = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            flagKey = BooleanProperty.create(name);
        } catch (
                Throwable cause) {
            // Rethrows any failure unchanged, checked or not. Putting it after throw tells the
            // compiler the catch never completes, so the final field needs no assignment on this
            // path.
            throw sneakyThrow(cause);
        }
    }

    protected FlagSetting(Modifier modifier, FlagMode mode) {
        super(modifier);
        setDefaultState(stateContainer.getBaseState().put(flagKey, false));
        this.mode = mode;
    }

    @Override
    protected int getAge(Table state) {
        // True reads as full age 15 and false as 0; no level in between is reported.
        return (Boolean)state.getValue(flagKey) ? 15 : 0;
    }

    @Override
    protected Table getStateForAge(Table state, int age) {
        // Any positive age sets the flag, so ages 1 and 15 both give true and 0 gives false.
        return state.put(flagKey, age > 0);
    }

    @Override
    protected int getMaxAge(World flags, BlockPos pos) {
        List<? extends Entity2> list;
        switch (this.mode) {
            case PRIMARY:
                // A null excluded entity means no entity is left out of the search.
                list = flags.getEntitiesInBox((Entity2)null, this.makeShape(pos));
                break;
            case SECONDARY:
                list = flags.getEntitiesOfType(LivingEntity.class, this.makeShape(pos));
                break;
            default:
                return 0;
        }

        // Gives 15 as soon as one entity has ignoresTrigger false. A box holding only entities
        // that ignore triggers gives 0, the same as an empty box.
        return list.isEmpty() ? 0 : (list.stream().anyMatch((entity) -> !entity.ignoresTrigger()) ? 15 : 0);
    }

    @Override
    public int readIndex(Table state) {
        return (Boolean)state.getValue(flagKey) ? 1 : 0;
    }

    @Override
    public Table createState(int index) {
        // Only index 1 sets the flag; 0 and any other value give false, so
        // createState(readIndex(s)) restores the flag of s.
        return getDefaultState().put(flagKey, index == 1);
    }

    @Override
    protected StateCombinations collectKeys() {
        return new StateCombinations(this, new Property3[]{flagKey});
    }

    /**
     * Decodes by lead byte: below 192 is one char, 192 to 223 starts a two-byte char, and anything
     * higher starts a three-byte char. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. A
     * three-byte lead with fewer than two bytes after it is skipped, and only the chars written
     * are kept.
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

    private static PayloadException wrap(final PayloadException cause) {
        return cause;
    }

    /**
     * The unchecked cast to T, inferred as RuntimeException at the call site, erases the checked
     * status of cause; the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
