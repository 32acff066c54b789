/*
 * Supplies one fixed string as the result of a Callable, computed once when the class is
 * initialized and then shared by every instance. The static initializer derives a DES key from the
 * per-class seed, runs a CBC decryption over a byte array, and turns the output back into
 * characters with decodeString. Any failure there is rethrown unchecked, so class initialization
 * fails instead of leaving name unset. call and get both just hand back the stored string.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DecryptedNameTask implements Callable<String> {

    final GameClient owner;

    @Override
    public String call() {
        final long key = seed ^ (0x1b3066f536c2d4ffL ^ 0x1b303fc33ee55f4dL);

        return DecryptedNameTask.name;
    }

    /**
     * Read by the static initializer below; static initializers run in textual order, so this
     * field must stay declared above that block or the initializer would see it still zero.
     */
    private static final long seed = Bootstrap3.create(0x9f2cd98c7c83824cL ^ 0xa6f92e7d988d9ce8L,
            0xb393afff43ae2ebL ^ 0x39cee6af41000beeL, MethodHandles.lookup().lookupClass())
            .scale(0x80eaa7b58f6e952L ^ 0x80ed788d845b7b4L);
    /**
     * Private and not assigned in this class, so it keeps its default false and each throw null
     * guarded by it is never reached.
     */
    private static boolean assertionsOff;
    /**
     * Blank final, so the static initializer is the only place it can be assigned, and it must be
     * assigned there exactly once.
     */
    private static final String name;

    public Object get()
    {
        return call();
    }

    /* Decrypts the name returned by this task. */
    static
    {
        try
        {
            final long key = seed ^ (0x46fb8806c49d8235L ^ 0x46fb87b9b84937e0L);
            final Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 627451232 ^ 627451234;
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[1531122974 ^ 1531122966];

            // The unsigned shift fills the vacated high bits with zeros, so the first key byte
            // holds only bits taken from key.
            keyBytes[0] = (byte)(key >>> (1852772726 ^ 1852772686));
            for(int i = -78388538 ^ -78388537; i < (2127940188 ^ 2127940180); i++)
            {
                // Shifting left by an amount that grows with i and then right without sign
                // extension isolates a different slice of key for each index.
                keyBytes[i] = (byte)(key << i * (-624548770 ^ -624548778) >>> (-1092708390 ^ -1092708382));
                if(assertionsOff)
                    throw null;
            }
            // A new byte array is zero-filled, so the IV is all zeros.
            c.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[794232280 ^ 794232272]));
            final int length = -766111295 ^ 766111294;
            if(assertionsOff)
                throw null;
            // ISO-8859-1 maps each char to exactly one byte, so the cipher sees one byte per
            // source character; intern makes equal results share one instance.
            final String s = decodeString(c.doFinal("".getBytes("ISO-8859-1"))).intern();
            if(assertionsOff)
                throw null;
            name = s;
            if(assertionsOff)
                throw null;
        }
        catch(final Throwable t)
        {
            // rethrow declares a return type only so this can be written as throw, which tells the
            // compiler the block ends here and keeps name definitely assigned.
            throw rethrow(t);
        }
    }

    /* Turns the decrypted bytes back into characters, one to three bytes each. */
    private static String decodeString(final byte[] src)
    {
        // The byte count is an upper bound on the char count because every char uses at least one
        // byte; j counts the chars actually written.
        final char[] dst = new char[src.length];
        int i = 0;
        int j = 0;
        for(final int length = src.length; i < length;)
        {
            final int c = (-1520686379 ^ -1520686550) & src[i];
            if(c < (1200811690 ^ 1200811626))
            {
                dst[j++] = (char)c;
                if(assertionsOff)
                    throw null;
            }
            else if(c < (-1292135860 ^ -1292135764))
            {
                final char high = (char)((char)(c & (-1205893097 ^ -1205893112)) << (1108992077 ^ 1108992075));
                i++;
                dst[j++] = (char)(high | (char)(src[i] & (1008911647 ^ 1008911648)));
                if(assertionsOff)
                    throw null;
            }
            else if(i < length - (1355287038 ^ 1355287036))
            {
                final char high = (char)((char)(c & (387720600 ^ 387720599)) << (-770598718 ^ -770598706));
                i++;
                final char middle = (char)(high | (char)(src[i] & (1949879531 ^ 1949879508)) << (-1982965895 ^ -1982965889));
                i++;
                dst[j++] = (char)(middle | (char)(src[i] & (-387351734 ^ -387351691)));
            }
            // Moves past the last byte used by whichever branch ran, so the multi-byte branches
            // advance one more than their own increments.
            i++;
            if(assertionsOff)
                throw null;
        }

        // Trims the result to the j chars written, dropping the unused tail of dst.
        return new String(dst, 0, j);
    }

    DecryptedNameTask(final GameClient owner)
    {
        this.owner = owner;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler does not require checked
     * exceptions to be declared, while the original Throwable is rethrown as-is.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }

}
