/*
 * Provides a Callable that reports the owner's current profiler section, or a fixed fallback
 * string. The fallback is decrypted once in the static initializer: a DES key is built from the
 * per-class seed, a CBC cipher decrypts a byte array, and decodeString rebuilds the characters. A
 * failure there is rethrown unchecked and stops the class from initializing. Each call then reads
 * the profiler's state afresh, so the answer follows the profiler at the time of the call.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class LazyStringTask implements Callable<String> {

    final GameClient owner;

    /* Returns the profiler's current section; falls back to the decrypted name when the profiler is not active. */
    @Override
    public String call() {
        final long key = seed ^ (0x7fddc36ae4c05b48L ^ 0x7fddb2156b5340a4L);
        final int branch = Flags.branch();

        try {
            // The fallback needs both a nonzero Flags.branch() and an inactive profiler; when
            // branch is zero, the current section is returned even while the profiler is inactive.
            if(branch != 0 && !owner.profiler.active) {
                return LazyStringTask.name;
            }
        } catch(final PayloadException ex) {
            // unwrap returns its argument unchanged, so the same PayloadException instance is
            // rethrown.
            throw unwrap(ex);
        }

        final String section = owner.profiler.currentSection();
        if(assertionsOff)
            throw null;
        return section;
    }
    
    /**
     * The static initializer reads this field, and because static fields and blocks run in source
     * order, it must stay declared above that block.
     */
    private static final long seed = Bootstrap3.create(0x846ef1b8a5c78945L ^ 0x1a383d283be7e64eL,
            0xeedd22081e5820faL ^ 0xf09ebe5f1e99575eL, MethodHandles.lookup().lookupClass())
            .scale(0xee78eb017ff510acL ^ 0xee7875447341efabL);
    /**
     * Private and never assigned in this class, so it stays false and the throw null checks never
     * fire.
     */
    private static boolean assertionsOff;
    /**
     * Blank final set only by the static initializer; call falls back on it.
     */
    private static final String name;

    /* Turns the decrypted bytes back into characters, one to three bytes each. */
    private static String decodeString(final byte[] src)
    {
        final char[] dst = new char[src.length];
        int i = 0;
        int j = 0;
        // The single-byte, two-byte and three-byte branches each consume their own continuation
        // bytes, and the shared i++ at the loop's end moves past the last one.
        for(final int length = src.length; i < length;)
        {
            final int c = (-81162058 ^ -81162167) & src[i];
            if(c < (992019929 ^ 992019737))
            {
                dst[j++] = (char)c;
                if(assertionsOff)
                    throw null;
            }
            else if(c < (2135118011 ^ 2135117915))
            {
                final char high = (char)((char)(c & (994251930 ^ 994251909)) << (514042015 ^ 514042009));
                i++;
                dst[j++] = (char)(high | (char)(src[i] & (-1891557103 ^ -1891557074)));
                if(assertionsOff)
                    throw null;
            }
            else if(i < length - (-343763813 ^ -343763815))
            {
                final char high = (char)((char)(c & (-1207026629 ^ -1207026636)) << (1086789781 ^ 1086789785));
                i++;
                final char middle = (char)(high | (char)(src[i] & (-1011188688 ^ -1011188721)) << (586154104 ^ 586154110));
                i++;
                dst[j++] = (char)(middle | (char)(src[i] & (602215027 ^ 602214988)));
            }
            i++;
            if(assertionsOff)
                throw null;
        }

        // Only the first j chars are kept, since multi-byte sequences leave dst partly unused.
        return new String(dst, 0, j);
    }


    /* Decrypts the fallback name. */
    static 
    {
        try
        {
            final long key = seed ^ (0x9b7539e301bf79c1L ^ 0x9b7518d424238f06L);
            final Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 625811342 ^ 625811340;
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[-74910584 ^ -74910592];

            // The unsigned shift puts zeros in the high bits, so the first key byte comes only
            // from key's own bits.
            keyBytes[0] = (byte)(key >>> (324380704 ^ 324380696));
            for(int i = -2079067484 ^ -2079067483; i < (-1668334179 ^ -1668334187); i++)
            {
                // Each index shifts key by a different amount before the unsigned right shift,
                // pulling out a separate slice per key byte.
                keyBytes[i] = (byte)(key << i * (1573058400 ^ 1573058408) >>> (1089793455 ^ 1089793431));
                if(assertionsOff)
                    throw null;
            }
            // The IV array is fresh and therefore zero-filled.
            c.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1426402258 ^ -1426402266]));
            final int length = 123347269 ^ -123347270;
            if(assertionsOff)
                throw null;
            // One byte per source char under ISO-8859-1; interning makes equal results share a
            // single instance.
            final String s = decodeString(c.doFinal("".getBytes("ISO-8859-1"))).intern();
            if(assertionsOff)
                throw null;
            name = s;
            if(assertionsOff)
                throw null;
        }
        catch(final Throwable t)
        {
            // Written as throw so the compiler treats the catch as ending abruptly, keeping the
            // blank final name definitely assigned.
            throw rethrow(t);
        }
    }

    LazyStringTask(final GameClient owner)
    {
        this.owner = owner;
    }

    private static PayloadException unwrap(PayloadException ex) {
        return ex;
    }

    /**
     * The unchecked cast lets any Throwable, checked ones included, escape without a throws clause
     * at the call site.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
