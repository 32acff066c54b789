/*
 * Builds a one-line description of the owner's tracked entities in the same shape: size, label,
 * then contents. The label comes from a static initializer that derives DES key bytes from a
 * Bootstrap3 key, decrypts, decodes the bytes to characters and interns the result. Failures there
 * stop class initialization.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ListSizeCallable implements Callable {
    final ResourceHolder owner;

    ListSizeCallable(ResourceHolder owner) {
        this.owner = owner;
    }

    @Override
    public String call() {
        // Each call reads the collection twice, so size and contents are not taken from a single
        // snapshot.
        return ResourceHolder.getTrackedEntities(owner).size() + label + ResourceHolder.getTrackedEntities(owner).toString();
    }


    /**
     * The static block reads this value, so it must stay declared before that block.
     */
    private static final long key = Bootstrap3.create(0x1147dee78076d183L ^ 0xe6d8c8a2883c797L,
            0x9404e3dfa1a8e93L ^ 0x5e0b9afa424d1ad5L, MethodHandles.lookup().lookupClass())
            .scale(0x6f1c9ed1ad95841L ^ 0x6f1af313ab5f808L);
    private static final String label;

    // Decrypts the label with a DES key derived from the class key.
    static {
        try {
            long keyMaterial = key ^ (0x23de7344ae567c31L ^ 0x23de5cf064c89447L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 15935724 ^ 15935726;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[-893921788 ^ -893921780];
            // Key bytes are cut from a single long: the first by a plain right shift, and the rest
            // in the loop by shifts that depend on i.
            keyBytes[-2073452992 ^ -2073452992] = (byte) ((int) (keyMaterial >>> (-1198664375 ^ -1198664335)));

            for (int i = -159288630 ^ -159288629; i < (-770064719 ^ -770064711); ++i) {
                keyBytes[i] = (byte) ((int) (keyMaterial << i * (1630913615 ^ 1630913607) >>> (-518915721 ^ -518915761)));
            }

            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1528753602 ^ 1528753610]));
            // intern makes equal label strings share one instance. The decoded length is count,
            // not the raw byte length, because multi-byte sequences collapse into one char.
            label = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes one-, two- and three-byte UTF-8 style sequences into a string.
    private static String decodeChars(byte[] bytes) {
        int count = 2089516775 ^ 2089516775;
        // A buffer sized to the byte count is always large enough, since no branch produces more
        // than one char per byte it consumes.
        char[] chars = new char[bytes.length];
        int index = -1280657718 ^ -1280657718;

        while (true) {
            int length = bytes.length;

            while (true) {
                if (index >= length) {
                    return new String(chars, -337164786 ^ -337164786, count);
                }

                int value;
                if ((value = (546697802 ^ 546697909) & bytes[index]) < (385200376 ^ 385200184)) {
                    chars[count++] = (char) value;
                } else if (value < (-1273157996 ^ -1273158028)) {
                    chars[count++] = (char) ((char) (value & (224893999 ^ 224894000)) << (616807860 ^ 616807858) | (char) (bytes[++index] & (179705395 ^ 179705356)));
                } else if (index < bytes.length - (1967856408 ^ 1967856410)) {
                    chars[count++] = (char) ((char) (value & (1512157656 ^ 1512157655)) << (-835898990 ^ -835898978) | (char) (bytes[++index] & (180950182 ^ 180950169)) << (-1512422898 ^ -1512422904) | (char) (bytes[++index] & (42776019 ^ 42776044)));
                }

                ++index;
            }
        }
    }

    /**
     * At the call site T is inferred as RuntimeException, so any Throwable, checked or not, can
     * leave the static block without a throws clause. The declared return type lets callers write
     * throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
