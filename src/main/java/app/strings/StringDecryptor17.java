/*
 * Holds a packed table of DES-encrypted strings, decrypts it once when the class loads, and later
 * turns an (index, key) pair into a plain string by decrypting one table entry again and caching
 * the result. call() uses two such strings: it fills a format string with details of the subject
 * block, and if anything throws it falls back to a second string followed by the block's
 * description. bootstrap and bootstrapConstant let a call site resolve its string on the first
 * call and then return it as a constant. The static block must finish before decryptString or call
 * runs, because both read the arrays and the key it sets up.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances compute one message for their owner and subject when called; the raw Callable type
 * lets call() declare a String result.
 */
class StringDecryptor17 implements Callable {

    /**
     * Maps a thread id to that thread's cipher, key factory and IV, so decryptString never shares
     * one Cipher object between threads.
     */
    private static final Map threadCiphers;

    private static boolean $assertionsDisabled;

    final World owner;

    final Block subject;

    /**
     * Base long for every key in this class; each derived key is this value XORed with a literal,
     * so the literals are only correct together with it.
     */
    private static final long key = Bootstrap3.create(0x1a534c998b837055L ^ 0x8c57012129bc0214L, 0xcf615c7ed9550177L ^ 0x2e3860ae81afbb30L, MethodHandles.lookup().lookupClass()).scale(0x2485f352690d90f1L ^ 0x2485ca7018a44e54L);

    /**
     * Filled by the static block's first decryption; each entry still needs a second, per-index
     * decryption in decryptString before it is usable.
     */
    private static final String[] encryptedStrings;

    /**
     * Parallel to encryptedStrings; a null slot means that entry has not been decrypted yet.
     */
    private static final String[] decryptedCache;

    // Decodes a UTF-8 style byte sequence into a string.
    private static String decodeBytes(byte bytes[]) {
        // A char never takes fewer bytes than one, so sizing the array to the byte count is always
        // enough, and the result is trimmed to i at the end.
        char chars[] = new char[bytes.length];
        int i = (int) (0x4fddbc35L ^ (long) 0x4fddbc35);
        for (int j = (int) (0x4edca2ecL ^ (long) 0x4edca2ecL); j < bytes.length; j++) {
            // The mask turns the signed byte into its unsigned value before the range tests below.
            int l = (int) (0x2a61e82cL ^ (long) 0x2a61e8d3L) & bytes[j];
            // Below the first threshold the byte is a whole char on its own.
            if (l < (int) (0x2695cfdaL ^ (long) 0x2695cf1aL)) {
                chars[i++] = (char) l;
                if ($assertionsDisabled) throw null;
            } else if (l < (int) (0x70c60bdL ^ (long) 0x70c605dL)) {
                char c = (char) ((char) (l & (int) (0x9fe7141fL ^ (long) 0x9fe71400L)) << (int) (0x942c3ed0L ^ (long) 0x942c3ed6L));
                c |= (char) (bytes[++j] & (int) (0x45da9aaaL ^ (long) 0x45da9a95L));
                chars[i++] = c;
                if ($assertionsDisabled) throw null;
            } else if (j < bytes.length - (int) (0x13e1c3dba4L ^ 0x13e1c3dba6L)) {
                char c = (char) ((char) (l & (int) (0x3fb60f36L ^ (long) 0x3fb60f39L)) << (int) (0xe5332326L ^ (long) 0xe533232aL));
                c |= (char) (bytes[++j] & (int) (0x127dc8b0L ^ (long) 0x127dc88fL)) << (int) (0xcfd9a072L ^ (long) 0xcfd9a074L);
                c |= (char) (bytes[++j] & (int) (0x17ec1bbL ^ (long) 0x17ec184L));
                chars[i++] = c;
            }
            if ($assertionsDisabled) throw null;
        }

        // Only the first i chars were written, so the length is i rather than chars.length.
        return new String(chars, (int) (0x4edddc2aL ^ (long) 0x4edddc2aL), i);
    }

    StringDecryptor17(World owner, Block subject) {
        this.owner = owner;
        this.subject = subject;
    }

    @Override
    public String call() {
        // The key for this call is derived from the class-wide key, which is why the key arguments
        // below are XORed with l1.
        long l1 = key ^ (0x387338a685b3c632L ^ 0x387367c42a7e8ddeL);
        try {
            // decryptString mixes part of the key into the index to pick the table slot, so index
            // and key must be passed as the matching pair.
            String s = decryptString((int) (0x011dd643L ^ (long) (int) (0x75be8bfcc13f01b9L ^ 0x75bfa2e1c022ac57L)), 0xb9cfcaf42cb75cf3L ^ 0xde946e33ff5ef07bL ^ l1);
            // The decrypted format string receives the subject's description, its state and its
            // class's canonical name, in that order.
            return String.format(s, new Object[]{
                    Block.describe(subject), subject.getState(), subject.getClass().getCanonicalName()
            });
        } catch (Throwable throwable) {
            // Any failure while decrypting or formatting falls back to a different table string
            // with the subject's description appended.
            return decryptString((int) (0xb2b74ca8L ^ (long) (int) (0x45a84937e144b159L ^ 0x45a8093753f38bc3L)), 0x2a5c535600b35c11L ^ 0x00eba5439bb1fd07L ^ l1) + Block.describe(subject);
        }
    }

    // Resolves a string from the table by a keyed index, decrypting it once with a per-thread DES cipher.
    private static String decryptString(int p0, long p1) {
        try {
            // Folds the low bits of the key and a constant into the index; if the result falls
            // outside the table, the array access throws and the failure is rethrown below.
            p0 ^= (int) (p1 & (0xf6962a90af06904eL ^ 0xf6962a90af06efb1L)) ^ (int) (0x4b489c0fba64e81dL ^ 0x4b489c0fba649225L);
            // Each slot is decrypted only once; later calls return the cached string directly.
            if (decryptedCache[p0] == null) {
                Object[] state;
                try {
                    // Cipher objects hold state, so each thread gets its own set, looked up by its
                    // id.
                    final Long threadId = Thread.currentThread().getId();
                    state = (Object[]) threadCiphers.get(threadId);
                    if (state == null) {
                        // The positions are fixed: cipher at 0, key factory at 1, IV at 2, and the
                        // steps below read them back by those positions.
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, state);
                        if ($assertionsDisabled) throw null;
                    }
                } catch (final Exception e) {
                    // A missing algorithm or provider is wrapped so callers see a single unchecked
                    // failure.
                    throw new RuntimeException("", e);
                }
                // The eight DES key bytes come from the key long: the first from a right shift,
                // each later one from shifting the long left by an amount that grows with its
                // index and then back right.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (p1 >>> (int) (0x5e2500bbceb3b3b1L ^ 0x5e2500bbceb3b389L));
                for (int i = (int) (0x375d050bL ^ (long) 0x375d050a); i < keyBytes.length; ++i) {
                    keyBytes[i] = (byte) (p1 << i * (int) (0x37118ff4L ^ (long) 0x37118ffc) >>> (int) (0x6345e176L ^ (long) 0x6345e14e));
                    if ($assertionsDisabled) throw null;
                }

                // The cipher is initialised again on every cache miss because each call can bring
                // a different key.
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) state[(int) (0x1c9e71fbL ^ (long) 0x1c9e71faL)]).generateSecret(keySpec);
                ((Cipher) state[(int) (0x10002a5cL ^ (long) 0x10002a5cL)]).init((int) (0x32993b07L ^ (long) 0x32993b05L), secretKey, (IvParameterSpec) state[(int) (0x54bfeb0ccc9c938fL ^ 0x54bfeb0ccc9c938dL)]);
                // ISO-8859-1 maps each char to exactly one byte, so the stored string turns back
                // into the same ciphertext bytes.
                final byte[] bytes = StringDecryptor17.encryptedStrings[p0].getBytes("ISO-8859-1");
                // The plaintext bytes go through decodeBytes before caching, so the cache holds
                // strings, not raw bytes.
                StringDecryptor17.decryptedCache[p0] = decodeBytes(((Cipher) state[(int) (0x9fb6863eda8d1829L ^ 0x9fb6863eda8d1829L)]).doFinal(bytes));
            }
            return decryptedCache[p0];
        } catch (Throwable throwable) {
            // Checked exceptions such as a padding failure leave unchanged and unwrapped, because
            // rethrow hides them from the compiler.
            throw rethrow(throwable);
        }
    }

    // Call-site bootstrap: links the site to bootstrapConstant with the lookup, site and name bound in front.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // A mutable site lets its target be replaced later, which bootstrapConstant relies on.
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            // asCollector packs the site's own arguments into the trailing Object[] that
            // bootstrapConstant expects.
            MethodHandle handle = MethodHandles.lookup().findStatic(StringDecryptor17.class, "bootstrapConstant",
                    MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class))
                    .asCollector(Object[].class, type.parameterCount());
            // Binding the lookup, the site and the name in front leaves only the call's own
            // arguments; explicitCastArguments adapts the handle to the site's declared type.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, callSite, name}), type));
        } catch (Exception e) {
            // Lookup failures are wrapped together with the site's name and type in the message.
            throw new RuntimeException(" : " + name + " : " + type.toString(), e);
        }
        if ($assertionsDisabled) throw null;
        return callSite;
    }

    // Resolves the string on first use and rebinds the call site to return it as a constant.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String type, Object args[]) {
        // The site's arguments arrive in call order: the int index first, then the long key.
        String s = decryptString(((Integer) args[(int) (0x119a4fc7L ^ (long) 0x119a4fc7L)]).intValue(), ((Long) args[(int) (0x154ae85L ^ (long) 0x154ae84L)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, s);
        // Dropping the int and long parameters keeps the site's type while ignoring its arguments,
        // so later calls return the cached string with no decryption.
        callSite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
        // The first call still returns the string directly, because only later calls see the new
        // target.
        return s;
    }

    static {
        try {
            // Created before anything else so the per-thread cache exists once the class is ready.
            threadCiphers = new HashMap((int) (0x501412b0L ^ (long) 0x501412bd));
            // The table key comes from the same base key as call() but through a different
            // literal.
            final long l1 = key ^ (0xd31a7732b6931fd1L ^ 0xd31a652299fab788L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int i = (int) (0x1b232fe6L ^ (long) 0x1b232fe4);
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // Same byte layout as in decryptString: the leading byte from a right shift, the
            // others from a left shift by index followed by a right shift.
            final byte[] keyBytes = new byte[(int) (0xc6d35dbeL ^ (long) 0xc6d35db6)];
            keyBytes[(int) (0xd6a8a81eL ^ (long) 0xd6a8a81eL)] = (byte) (int) (l1 >>> (int) (0x27476dd3L ^ (long) 0x27476deb));
            for (int j = (int) (0xdc0fca9L ^ (long) 0xdc0fca8); j < (int) (0xcec5b1fcL ^ (long) 0xcec5b1f4); ++j) {
                keyBytes[j] = (byte) (int) (l1 << j * (int) (0x461a1074L ^ (long) 0x461a107c) >>> (int) (0x4491ca3cL ^ (long) 0x4491ca04));
                if ($assertionsDisabled) throw null;
            }
            cipher.init(i, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) (0x64ae7e49L ^ (long) 0x64ae7e41)]));
            encryptedStrings = new String[(int) (0xc18a72c9L ^ (long) 0xc18a72cbL)];
            int index = (int) (0x4e926bddL ^ (long) 0x4e926bddL);
            final String s = "";
            int l3 = s.length();
            // The first chunk has no length char in front of it, so its length is set here; later
            // lengths are read from the text.
            int l2 = (int) (0xb915c6d9bcd638cfL ^ 0xb915c6d9bcd638e7L);
            // The loop's pre-increment skips the length char ahead of each chunk, so the start
            // value is placed one step before the first chunk.
            int i1 = (int) (0xb7fa955d62d1cd98L ^ 0xb7fa955d9d2e3267L);
            // Each entry is a length-prefixed chunk of the packed string table.
            while (true) {
                // After ++i1 steps over the length char, the next l2 chars form one ciphertext
                // chunk.
                final String s1 = s.substring(++i1, i1 + l2);
                if ($assertionsDisabled) throw null;
                // Each chunk decrypts to one table entry, which is interned so equal strings share
                // one instance.
                final String s2 = decodeBytes(cipher.doFinal(s1.getBytes("ISO-8859-1"))).intern();
                if ($assertionsDisabled) {
                    throw null;
                }
                encryptedStrings[index++] = s2;
                // After a chunk, i1 points at the next length char; reaching the end of s ends the
                // table.
                i1 += l2;
                if (i1 >= l3) {
                    break;
                }
                l2 = s.charAt(i1);
                if ($assertionsDisabled) throw null;
            }
            // The cache starts empty; decryptString fills it slot by slot on demand.
            decryptedCache = new String[(int) (0xdf8b5191L ^ (long) 0xdf8b5193)];
            if ($assertionsDisabled) throw null;
        } catch (final Throwable throwable) {
            // Any failure in the static block is rethrown unchanged, so the class fails to
            // initialise and every later use of it fails too.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
