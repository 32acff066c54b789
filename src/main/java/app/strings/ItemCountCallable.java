/*
 * Builds a one-line description of the owner's pending entities: their count, then a label, then
 * their text form. The label is made once, when the class initializes. A key from Bootstrap3 is
 * turned into DES key bytes, the cipher output is turned into characters by decodeChars, and the
 * result is interned. Any failure in that setup is rethrown unchecked, so the class fails to
 * initialize rather than running with label unset.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ItemCountCallable implements Callable {
    final ResourceHolder owner;

    ItemCountCallable(ResourceHolder owner) {
        this.owner = owner;
    }

    @Override
    public String call() {
        // The count and the listed contents come from two separate getPendingEntities lookups, so
        // they can differ if the owner's collection changes between them.
        return ResourceHolder.getPendingEntities(owner).size() + label + ResourceHolder.getPendingEntities(owner).toString();
    }


    /**
     * This field is declared above the static block so that it is set first, because static
     * initializers run in text order and the block below reads it.
     */
    private static final long key = Bootstrap3.create(0x8c829ec1d8df4e1fL ^ 0xaf8ad3f79cc472c3L,
            0x62cb0be90ae303aL ^ 0xeac398a9e2147cL, MethodHandles.lookup().lookupClass())
            .scale(0xabf5c81d9a7301f8L ^ 0xabf543091fb848dbL);
    private static final String label;

    // Decrypts the label with a DES key derived from the class key.
    static {
        try {
            long keyMaterial = key ^ (0x6ea29ba488c4e2dfL ^ 0x6ea28ae3c2503c83L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = -260148277 ^ -260148279;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[1782429585 ^ 1782429593];
            // The first key byte comes from a right shift alone. The loop fills each remaining
            // position from the same long, shifted left by a multiple of i and then right, so each
            // byte takes different bits.
            keyBytes[224269123 ^ 224269123] = (byte) ((int) (keyMaterial >>> (825229679 ^ 825229655)));

            for (int i = 217527552 ^ 217527553; i < (894730383 ^ 894730375); ++i) {
                keyBytes[i] = (byte) ((int) (keyMaterial << i * (1040701223 ^ 1040701231) >>> (-179839577 ^ -179839585)));
            }

            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1673350780 ^ -1673350772]));
            label = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Writing throw in front of the call tells the compiler that the block ends here,
            // which the final label field needs for definite assignment.
            throw sneakyThrow(thrown);
        }
    }

    // Decodes one-, two- and three-byte UTF-8 style sequences into a string.
    private static String decodeChars(byte[] bytes) {
        int count = 188627842 ^ 188627842;
        char[] chars = new char[bytes.length];
        int index = 1795976163 ^ 1795976163;

        while (true) {
            int length = bytes.length;

            while (true) {
                if (index >= length) {
                    return new String(chars, 177057460 ^ 177057460, count);
                }

                int value;
                // Each char uses at least one byte, so count never outruns chars. The masked lead
                // byte picks the branch. The three-byte branch runs only when two more bytes
                // remain; otherwise the lead byte is skipped.
                if ((value = (1446654380 ^ 1446654291) & bytes[index]) < (998182999 ^ 998183063)) {
                    chars[count++] = (char) value;
                } else if (value < (107017987 ^ 107018211)) {
                    chars[count++] = (char) ((char) (value & (-1771930829 ^ -1771930836)) << (560252747 ^ 560252749)
                            | (char) (bytes[++index] & (-696706871 ^ -696706826)));
                } else if (index < bytes.length - (1146417704 ^ 1146417706)) {
                    chars[count++] = (char) ((char) (value & (161734483 ^ 161734492)) << (-357429856 ^ -357429844)
                            | (char) (bytes[++index] & (871048762 ^ 871048709)) << (-2023932816 ^ -2023932810)
                            | (char) (bytes[++index] & (800528687 ^ 800528656)));
                }

                ++index;
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
