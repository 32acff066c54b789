/*
 * Models a type whose values are enum constants identified by their names, built from a whole enum
 * class, a predicate-filtered enum class, an explicit collection or an array. The constructor
 * keeps an immutable set of the constants and a name-to-constant map, and rejects two constants
 * that share a name. Formatting a value casts it to Enum and returns its name. A static
 * initializer derives a DES key from a seed and decrypts the text used in the duplicate-name
 * error.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CustomType extends EncryptedIdentity {
    /**
     * Immutable copy of the values passed to the constructor, in their iteration order, and
     * returned by getValues.
     */
    private final ImmutableSet constants;
    public static boolean assertionsDisabled;
    private static final String duplicateMessage;
    /**
     * Keyed by each constant's getName(); filled only by the constructor.
     */
    private final Map constantsByName;
    // Seed for the DES key that decrypts this class's strings
    private static final long keySeed = Bootstrap3.forClass(0xa4d15b023d0dac5cL ^ 0x1325869016063c78L,
            0xf5c5aa9abd4a6cc9L ^ 0xa8517a113eb2ac6dL, MethodHandles.lookup().lookupClass())
            .deriveKey(0xd018c9dc126b052eL ^ 0xd0189face97cbb64L);

    public String nameOf(Comparable value) {
        // Delegates to format, so an override of format changes this result too.
        return this.format(value);
    }

    @Override
    public String format(Comparable value) {
        // The value must be an Enum that also implements Named, or the casts fail with
        // ClassCastException.
        return this.nameOfConstant((Enum) value);
    }

    public static CustomType of(String name, Class type) {
        return ofFiltered(name, type, Predicates.alwaysTrue());
    }

    public static CustomType ofFiltered(String name, Class type, Predicate filter) {
        // The filter is a view over a fresh list of all constants, so the predicate is applied
        // when the constructor iterates and copies it.
        return create(name, type, Collections2.filter(Lists.newArrayList(type.getEnumConstants()), filter));
    }

    public static CustomType create(String name, Class type, Collection values) {
        return new CustomType(name, type, values);
    }

    public static CustomType ofArray(String name, Class type, Enum[] values) {
        return create(name, type, Lists.newArrayList(values));
    }

    /**
     * Every value must be an Enum implementing Named; names are checked in iteration order, so for
     * two constants both named "a" the second throws with duplicateMessage followed by a and a
     * closing quote.
     */
    protected CustomType(String name, Class type, Collection values) {
        super(name, type);
        this.constantsByName = Maps.newHashMap();
        this.constants = ImmutableSet.copyOf(values);
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            Enum constant = (Enum) iterator.next();
            String constantName = ((Named) constant).getName();

            try {
                if (this.constantsByName.containsKey(constantName)) {
                    throw new IllegalArgumentException(duplicateMessage + constantName + "'");
                }
            } catch (IllegalArgumentException e) {
                // unwrap returns its argument, so the same exception is rethrown unchanged.
                throw unwrap(e);
            }

            this.constantsByName.put(constantName, constant);
            if (assertionsDisabled) {
                throw null;
            }
        }

    }

    public String nameOfConstant(Enum constant) {
        return ((Named) constant).getName();
    }

    @Override
    public Collection getValues() {
        return this.constants;
    }

    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }

    // Decodes UTF-8-like encoded bytes into a string
    private static String decode(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;

        while (index < length) {
            int current = 255 & bytes[index];
            if (current < 192) {
                chars[count++] = (char) current;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (current < 224) {
                char high = (char) ((char) (current & 31) << 6);
                char combined = (char) (high | (char) (63 & bytes[++index]));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (current & 15) << 12);
                char middle = (char) (high | (char) (63 & bytes[++index]) << 6);
                char combined = (char) (middle | (char) (63 & bytes[++index]));
                chars[count++] = combined;
            }

            ++index;
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(chars, 0, count);
    }

    /**
     * The cast is erased, so a checked exception leaves the static initializer without being
     * declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        try {
            long key = keySeed ^ (0x17f62f92801ec7c8L ^ 0x17f621ad09133a5bL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int index = 1;
            while (index < 8) {
                // Shifting left by 8 × index and then right by 56 isolates byte index, most
                // significant first, so the key fills keyBytes big-endian.
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                index++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            // ISO-8859-1 maps each char to a single byte before decryption; the decoded text is
            // interned.
            String message = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            duplicateMessage = message;
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Any cipher or key failure aborts class initialization.
            throw sneakyThrow(thrown);
        }
    }
}
