/*
 * Builds, when called, a one-line summary of a World's players: their count, a separator string,
 * then the list's own text. The separator is made once at class load. The static initializer
 * derives DES key bytes from the long key, decrypts stored text in CBC mode, decodes it with
 * decodeBytes and interns it. Any failure there is rethrown unchecked, so the class fails to
 * initialize.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class VaultSummary implements Callable {
    private static boolean $assertionsDisabled;

    private static final String emptyStringHash;

    /**
     * Java runs static initializers in textual order, so this is set before the static block reads
     * it to form the DES key bytes.
     */
    private static final long key = Bootstrap3.create(0xebdd75f58790c443L ^ 0xe1279d6c7aba46ebL, 0xc57d68d9c24dfeb5L ^ 0x4a94cb3e3f4d99d0L, MethodHandles.lookup().lookupClass()).scale(0x2d3f36b7a95d63e8L ^ 0x2d3f7d5c4599f0edL);

    final World owner;

    // Decodes a UTF-8 style byte sequence into a string.
    private static String decodeBytes(byte bytes[]) {
        char chars[] = new char[bytes.length];
        int i = (int) (0x87026300L ^ (long) 0x87026300L);
        for (int j = (int) (0x4a9b2a07L ^ (long) 0x4a9b2a07L); j < bytes.length; j++) {
            int l = (int) (0x3abd975cL ^ (long) 0x3abd97a3L) & bytes[j];
            if (l < (int) (0xd037a6e0L ^ (long) 0xd037a620L)) {
                chars[i++] = (char) l;
                if ($assertionsDisabled) throw null;
            } else if (l < (int) (0x4dcea6a9L ^ (long) 0x4dcea649L)) {
                // Two-byte form: the lead byte's low bits become the high part, and the next byte,
                // consumed by ++j, fills the low part.
                char c = (char) ((char) (l & (int) (0x846b4963L ^ (long) 0x846b497cL)) << (int) (0xf58cb485L ^ (long) 0xf58cb483L));
                c |= (char) (bytes[++j] & (int) (0xdcedc768L ^ (long) 0xdcedc757L));
                chars[i++] = c;
                if ($assertionsDisabled) throw null;
            } else if (j < bytes.length - (int) (0x6b4a89a0L ^ (long) 0x6b4a89a2)) {
                char c = (char) ((char) (l & (int) (0xa0174e6eL ^ (long) 0xa0174e61L)) << (int) (0x9dc23afbL ^ (long) 0x9dc23af7L));
                c |= (char) (bytes[++j] & (int) (0xdc91fbffL ^ (long) 0xdc91fbc0L)) << (int) (0x86592d74L ^ (long) 0x86592d72L);
                c |= (char) (bytes[++j] & (int) (0xdaa1a18eL ^ (long) 0xdaa1a1b1L));
                chars[i++] = c;
            }
            if ($assertionsDisabled) throw null;
        }

        // Only the first i chars are kept, so multi-byte input yields a string shorter than the
        // array.
        return new String(chars, (int) (0xf512c1b4L ^ (long) 0xf512c1b4L), i);
    }

    VaultSummary(World owner) {
        this.owner = owner;
    }

    @Override
    public String call() {
        long l1 = key ^ (0x87aa18ab73937874L ^ 0x87aa380975dbc5acL);
        // Joins the size, the separator built at class load and the list's toString; two players
        // give "2", then the separator, then the list text.
        return owner.players.size() + emptyStringHash + owner.players.toString();
    }

    static {
        try {
            long l1 = key ^ (0xe1f4093f792d9d84L ^ 0xe1f445d8411e1ba3L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i = (int) (0x5e069d2eL ^ (long) 0x5e069d2cL);
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[(int) (0xc6a2ac56L ^ (long) 0xc6a2ac5eL)];
            // The first key byte comes from a right shift alone; each later one shifts its byte to
            // the top first, then down.
            keyBytes[(int) (0xffd64f69L ^ (long) 0xffd64f69L)] = (byte) (int) (l1 >>> (int) (0x9e82012aL ^ (long) 0x9e820112L));
            for (int j = (int) (0x12236827L ^ (long) 0x12236826L); j < (int) (0xf1af9956L ^ (long) 0xf1af995eL); j++) {
                keyBytes[j] = (byte) (int) (l1 << j * (int) (0x713ec5abL ^ (long) 0x713ec5a3L) >>> (int) (0x62bf3b0aL ^ (long) 0x62bf3b32));
                if ($assertionsDisabled) throw null;
            }

            cipher.init(i, secretkeyfactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) (0xe447c768L ^ (long) 0xe447c760L)]));
            int index =  (int) (0xe6d27d32L ^(long) 0x192d82cdL) ;
            String s = "";
            if ($assertionsDisabled) throw null;
            // The plaintext is decoded with decodeBytes and interned before being stored as the
            // separator.
            String s1 = decodeBytes(cipher.doFinal(s.getBytes("ISO-8859-1"))).intern();
            if ($assertionsDisabled) {
                throw null;
            }
            emptyStringHash = s1;
            if ($assertionsDisabled) throw null;
        } catch (Throwable throwable) {
            // Checked and unchecked failures alike leave through rethrow, so class initialization
            // fails.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
