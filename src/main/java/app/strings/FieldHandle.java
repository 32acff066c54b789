/*
 * Looks up a named declared field on the class supplied by a ReflectiveClass once, caches it, and
 * reads or writes it through Dispatcher. The constructor triggers the lookup; getField stores the
 * Field, made accessible, or leaves it null, and hasField reports whether one was found. The
 * static block derives an eight-byte DES key from seed, decrypts the prefix used in the
 * missing-field warning, and decodes it with decodeChars. Static initializers run in textual
 * order, so seed is set before that block reads it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FieldHandle {
    /**
     * Computed once at class load. Every local k in this class, including the one that becomes the
     * decryption key, is seed XOR a constant.
     */
    private static final long seed = Bootstrap3.create(0x13B60EEBE68234C9L ^ 0xFEE0F05CC8B23BA1L, 0xBD7BEA8D4F2F7B0EL ^ 0xDAD2E830922AA1CEL, MethodHandles.lookup().lookupClass()).scale(0x996D9228C091F669L ^ 0x996DFE135FBE15A7L);
    private static final String logPrefix;
    private ReflectiveClass owner = null;
    private String fieldName = null;
    /**
     * Starts false; getField sets it to true before it tries the lookup.
     */
    private boolean resolved = ((int) ((long) 180716483 ^ 180716483) != 0);
    private Field field = null;

    private static Exception unwrap(Exception wrapper) {
        return wrapper;
    }

    public Field getField() {
        long k = seed ^ (0xA23FFB986854C8FBL ^ 0xA23F990966070E2AL);
        // Once resolved, the cached field is returned without another lookup, even when it is
        // null.
        if (resolved) {
            return field;
        }
        // Set before the lookup so a failed lookup is never retried: later calls return null
        // without logging the warning again.
        resolved = ((int) ((long) 279285180 ^ 279285181) != 0);
        Class<?> hostClass = owner.loadClass();
        // If the owning class cannot be loaded, the handle stays resolved with a null field.
        if (hostClass == null) {
            return null;
        }
        try {
            this.field = hostClass.getDeclaredField(fieldName);
            // Lets Dispatcher read and write the field even when it is not public.
            this.field.setAccessible(((int) ((long) 1640222485 ^ 1640222484) != 0));
        } catch (NoSuchFieldException noField) {
            // The warning is the decrypted prefix, then the class name, a dot and the field name.
            Config.warn(logPrefix + hostClass.getName() + "." + fieldName);
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return field;
    }

    /**
     * With a nonzero work flag, or before any lookup, it goes through getField; otherwise it reads
     * the cached field. It returns true only if a Field was found.
     */
    public boolean hasField() {
        long k = seed ^ (0x617CDC4B9C0CE27CL ^ 0x617CDC19EB8E84E6L);
        int flag = Flags.getWorkFlag();
        if (flag != 0 | !resolved) {
            return getField() != null;
        }
        return field != null;
    }

    /**
     * The lookup runs at construction, so a missing-field warning is logged when the handle is
     * created.
     */
    public FieldHandle(ReflectiveClass owner, String fieldName) {
        this.owner = owner;
        this.fieldName = fieldName;
        getField();
    }

    /**
     * Passes null and this handle to Dispatcher.invoke and returns whatever that call returns.
     */
    public Object getValue() {
        return Dispatcher.invoke(null, this);
    }

    // Turns the decrypted one-, two- and three-byte sequences back into chars.
    private static String decodeChars(byte[] data) {
        // Counts chars written. Each char uses at least one byte, so a buffer of data.length chars
        // is always large enough.
        int outputLength = (int) ((long) -2128175663 ^ -2128175663);
        char[] buffer = new char[data.length];
        int idx = (int) ((long) 1465332368 ^ 1465332368);
        while (idx < data.length) {
            // Masking with 0xFF turns the signed byte into a value from 0 to 255.
            int b = data[idx] & (int) ((long) 930484409 ^ 930484294);
            // Bytes below 0xC0 become one char each, bytes from 0xC0 to 0xDF start a two-byte
            // sequence, and larger bytes start a three-byte one.
            if (b < (int) ((long) 1106548655 ^ 1106548591)) {
                buffer[outputLength++] = (char) b;
            } else if (b < (int) ((long) 904938650 ^ 904938618)) {
                int b1 = data[++idx] & (int) ((long) -1893071513 ^ -1893071528);
                // Example: 0xC3 0xA9 gives ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) = (3 << 6) | 0x29
                // = 0xE9.
                char ch = (char) (((b & (int) ((long) -413182802 ^ -413182799)) << (int) ((long) -1929664427 ^ -1929664429)) | b1);
                buffer[outputLength++] = ch;
            } else if (idx < data.length - (int) ((long) 1144587243 ^ 1144587241)) {
                int b1 = data[++idx] & (int) ((long) 150954025 ^ 150954006);
                int b2 = data[++idx] & (int) ((long) -1783110037 ^ -1783110060);
                // Example: 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                char ch = (char) (((b & (int) ((long) 1613225646 ^ 1613225633)) << (int) ((long) 1659622419 ^ 1659622431))
                        | (b1 << (int) ((long) 120065782 ^ 120065776))
                        | b2);
                buffer[outputLength++] = ch;
            }
            // Moves past the last byte the branch consumed.
            idx++;
        }
        // Only the first outputLength chars are kept, so the unused tail of the buffer is left
        // out.
        return new String(buffer, (int) ((long) -721865435 ^ -721865435), outputLength);
    }

    public boolean getBoolean() {
        // Any value other than Boolean.TRUE, including null, gives false.
        return Boolean.TRUE.equals(this.getValue());
    }

    public void setValue(Object value) {
        // Passes null, this handle and the new value to Dispatcher.invoke.
        Dispatcher.invoke(null, this, value);
    }

    // Decrypts the warning prefix with a DES key derived from the seed.
    static {
        try {
            long k = seed ^ (0x9038780DE678CBC5L ^ 0x90387FF0B656795BL);
            byte[] cipherMaterial = new byte[8];
            // Splits k into eight key bytes, most significant first: (k << 8i) >>> 56 isolates
            // byte i, counted from the top.
            cipherMaterial[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                cipherMaterial[i] = (byte) (k << (i * 8) >>> 56);
            }
            Cipher cipherInstance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            DESKeySpec keySpec = new DESKeySpec(cipherMaterial);
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            IvParameterSpec ivParams = new IvParameterSpec(new byte[8]);
            cipherInstance.init(mode, secretKey, ivParams);
            byte[] cipherData = new byte[0];
            byte[] decrypted = cipherInstance.doFinal(cipherData);
            // The decrypted bytes are decoded into chars and interned before being stored.
            logPrefix = decodeChars(decrypted).intern();
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged, so class initialization fails
            // and logPrefix is never left unassigned.
            throw rethrow(t);
        }
    }

    /**
     * The cast to the type variable is unchecked and erased, so a checked Throwable escapes
     * undeclared. The RuntimeException return type lets callers write throw rethrow(t), so the
     * compiler sees that branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
