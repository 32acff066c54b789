/*
 * Implements a block whose level tracks how many entities are in the box from makeShape, relative
 * to a limit set per instance. The level is stored as one integer property bounded 0 to 15. The
 * age and index hooks both read and write that integer directly, so age, index and property value
 * are the same number. The property is built in the static block from cipherSeed.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LimitSetting extends AgeableBlock {
    public static final IntRangeSetting limitKey;
    /**
     * Entity count at which getMaxAge reaches 15; set once at construction.
     */
    private final int limit;
    /**
     * Declared before the static block, so it is already set when the block reads it.
     */
    private static final long cipherSeed = Bootstrap3.create(0x1cefbaa18ce0c62L ^ 0xf6bb5aaa9ed1850fL,
            0x649b690087abd5edL ^ 0xed7d1de32e887eabL, MethodHandles.lookup().lookupClass())
            .scale(0x6eb746643f2c58a0L ^ 0x6eb7a2bf0c11da5cL);

    static {
        // decrypts the property name
        try {
            long key = cipherSeed ^ (0x509d1e6a82646026L ^ 0x509d19caf35a95abL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = 2;
            final SecretKeyFactory keyFactor = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                // Takes byte i of key counting from the most significant, which gives the
                // big-endian form.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
            }
            cipher.init(cipherMode, keyFactor.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String name = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            limitKey = IntRangeSetting.of(name, 0, 15);
        } catch (
                Throwable cause) {
            // Rethrows any failure unchanged; the throw lets the compiler accept limitKey staying
            // unassigned on this path.
            throw sneakyThrow(cause);
        }
    }

    @Override
    protected int getAge(Table state) {
        return (Integer)state.getValue(limitKey);
    }

    @Override
    protected int getMaxAge(World flags, BlockPos pos) {
        // Caps the count at limit, so a crowd larger than limit cannot push the result above 15.
        int count = Math.min(flags.getEntitiesOfType(Entity2.class, this.makeShape(pos)).size(), this.limit);
        // Scales the capped count to 0..15, rounding up. Limit 10 with 3 entities gives 3/10*15 =
        // 4.5, then 5; 25 entities cap at 10 and give 15. A limit of 0 or less keeps count at or
        // below 0, so the 0 branch is taken before any division.
        return count <= 0 ? 0 : MathHelper.ceil((float)Math.min(this.limit, count) / (float)this.limit * 15.0F);
    }

    protected LimitSetting(String name, Modifier modifier, int limit) {
        super(modifier);
        setDefaultState(stateContainer.getBaseState().put(limitKey, 0));
        this.limit = limit;
    }

    @Override
    protected Table getStateForAge(Table state, int age) {
        // Stores age as it comes, with no clamping here.
        return state.put(limitKey, age);
    }

    @Override
    public int getPriority(World flags) {
        // Always 10, whatever world is passed.
        return 10;
    }

    @Override
    public int readIndex(Table state) {
        return (Integer)state.getValue(limitKey);
    }

    private static PayloadException wrap(final PayloadException cause) {
        return cause;
    }

    /**
     * Decodes one-, two- and three-byte sequences by their lead byte. A three-byte lead near the
     * end is skipped, so the string can be shorter than the array.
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

    @Override
    protected StateCombinations collectKeys() {
        return new StateCombinations(this, new Property3[]{limitKey});
    }

    @Override
    public Table createState(int index) {
        // The index goes straight into the property, so readIndex(createState(i)) returns i for
        // 0..15.
        return getDefaultState().put(limitKey, index);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
