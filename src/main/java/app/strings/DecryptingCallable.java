/*
 * Provides a Callable whose call method returns either the secret from SecretStrings or one of
 * several messages held in an encrypted string table, choosing by Flags.current(), by comparing
 * the secret with a table entry, and by whether GameClient's class has signers. Table entries are
 * decrypted lazily: each decryptSiteN helper links a MutableCallSite through bootstrap, whose
 * first invocation runs bootstrapConstant, which decrypts the entry with DES/CBC using a key built
 * from its long argument and rebinds the site to a constant handle. The static initializer must
 * finish first, because it fills encryptedNames and allocates decryptedNames, which decryptString
 * reads and writes. CallSiteLinkage keeps the resolved handles and call sites in six slots, so
 * later calls reuse the first stored result.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DecryptingCallable implements Callable {

    /**
     * Plaintext cache parallel to encryptedNames; a null slot means the entry has not been
     * decrypted yet, and decryptString fills it on first use.
     */
    private static final String[] decryptedNames;
    /**
     * Ciphertext table produced by the static initializer; each String holds one byte per char and
     * is turned back into bytes with ISO-8859-1 before the second DES decryption in decryptString.
     */
    private static final String[] encryptedNames;
    /**
     * Computed once at class load; the static initializer and call each XOR it with constants to
     * get their seeds, so a change here changes every derived key.
     */
    private static final long     keySeed = Bootstrap3.create(0xAE1CF607031863E1L ^ 0x4540ADAA95E2D622L,
                                                            0xDED3C9C09F9A3BEAL ^ 0x5AA2814E71B75903L, MethodHandles.lookup().lookupClass())
            .scale(0x21B7A912DF0F8222L ^ 0x21B709A406E2E094L);


    /**
     * Owning client, set once by the constructor.
     */
    final GameClient                                                     host;
    // Per-thread cipher, key factory and IV used by decryptString
    private static final Map<Long, Object[]>                              threadCache = new HashMap<>(
                                                                                              983385244
                                                                                                      ^ 983385233);

    private static boolean assertionsOff;

    // Decrypts the encrypted string table with a DES key derived from the seed
    static {
        try {
            // The initializer's own key seed, derived from keySeed; its bytes become the DES key
            // below.
            long seed = keySeed ^ (0xEEE7CF867B750433L ^ 0xEEE7A51D82877621L);
            Cipher desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 1315093639 ^ 1315093637;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[223006076 ^ 223006068];
            // Key bytes are the seed in big-endian order: byte x is the seed shifted left x*8 bits
            // and then right 56, so seed 0x0102030405060708 gives key bytes 01 02 03 04 05 06 07
            // 08.
            keyBytes[0] = (byte) (seed >>> 56);
            int x = 1;
            while (x < 8) {
                keyBytes[x] = (byte) (seed << x * 8 >>> 56);
                x++;
                if (assertionsOff) {
                    throw null;
                }
            }
            desCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                           new IvParameterSpec(new byte[8]));
            // Four entries, matching the length of decryptedNames, so any index decryptString
            // computes must fall in 0 to 3.
            String[] decrypted = new String[4];
            int idx = 0;
            String source = "";
            int sourceLen = "".length();
            int dataLen = 72;
            int dataIdx = -1;
            // Walks a length-prefixed layout: dataLen is the length of the next chunk, and after a
            // chunk is stored, dataIdx += dataLen lands on a char that is read as the following
            // chunk's length; the increment at the top (or before the next substring) steps past
            // that char.
            m1: while (true) {
                dataIdx++;
                String data = source.substring(dataIdx, dataIdx + dataLen);
                // Stage -1 marks chunks of the first source segment, handled by the default
                // branch; stage 0 marks the second segment, whose end publishes the table and
                // leaves the loop.
                int stage = -1;
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Each chunk is mapped to bytes one per char, decrypted, decoded by
                    // decodeChars and interned, and the result is stored as one table entry.
                    String value = decodeChars(desCipher.doFinal(data.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                    case 0: {
                        decrypted[idx++] = value;
                        if ((dataIdx += dataLen) < sourceLen) {
                            dataLen = source.charAt(dataIdx);
                            if (assertionsOff) {
                                throw null;
                            }
                            break;
                        }
                        // The first-pass plaintexts are themselves the ciphertexts that
                        // decryptString later decrypts again, and decryptedNames starts all null
                        // so every entry is decrypted lazily.
                        encryptedNames = decrypted;
                        decryptedNames = new String[4];
                        if (assertionsOff) {
                            throw null;
                        }
                        break m1;
                    }
                    default: {
                        decrypted[idx++] = value;
                        if ((dataIdx += dataLen) < sourceLen) {
                            dataLen = source.charAt(dataIdx);
                            if (assertionsOff) {
                                throw null;
                            }
                            continue m1;
                        }
                        // First segment exhausted: reset the cursor for the second segment, whose
                        // first chunk length is 16; leaving the switch then reads that chunk with
                        // stage 0.
                        source = "";
                        sourceLen = "".length();
                        dataLen = 16;
                        dataIdx = -1;
                        break;
                    }
                    }
                    dataIdx++;
                    data = source.substring(dataIdx, dataIdx + dataLen);
                    stage = 0;
                } while (!assertionsOff);
                throw null;
            }
        } catch (final Throwable t0) {
            // Any failure, checked ones included, escapes the initializer unchanged; the JVM then
            // reports it as ExceptionInInitializerError unless it is already an Error, and the
            // class stays unusable.
            throw rethrow(t0);
        }
    }

    /**
     * Decodes bytes as variable-length chars: a byte below the first threshold is copied as one
     * char, a lead below 0xE0 takes two bytes, and other leads take three.
     */
    private static String decodeChars(byte[] in) {
        int j = 0, inLen = in.length;
        char[] decrypted = new char[inLen];
        for (int i = 0; i < inLen; i++) {
            int c = 0xFF & in[i];
            if (c < (534968222 ^ 534968158)) {
                decrypted[j++] = (char)c;
                if (assertionsOff) {
                    throw null;
                }
            } else if (c < 0xE0) {
                // Two-byte form: five low bits of the lead and six of the next byte; for 0xC3 0xA9
                // this gives (0x03 << 6) | 0x29 = 0xE9.
                char c2 = (char)(c & 0x1F);
                c2 = (char)(c2 << 6);
                c2 = (char)(c2 | 0x3F & in[++i]);
                decrypted[j++] = c2;
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < inLen - 2) {
                char c2 = (char)(c & 0xF);
                c2 = (char)(c2 << 12);
                c2 = (char)(c2 | (0x3F & in[++i]) << 6);
                c2 = (char)(c2 | 0x3F & in[++i]);
                decrypted[j++] = c2;
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // j counts chars written, fewer than inLen when multi-byte forms occur, so only the filled
        // prefix becomes the String.
        return new String(decrypted, 0, j);
    }

    DecryptingCallable(GameClient owner) {
        this.host = owner;
    }

    /**
     * Delegates to call, returning its String as an Object.
     */
    public Object callObject() {
        return call();
    }


    // Links a call site to bootstrapConstant, which replaces it with the decrypted string
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodType, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector boxes the site's int and long into one Object[] for bootstrapConstant's
            // last parameter, insertArguments fixes lookup, site and name in front, and
            // explicitCastArguments turns the Object result into the site's String type.
            MethodHandle handle = MethodHandles.insertArguments(
                    DecryptingCallable.bootstrapMethod0().asCollector( Object[].class ,  type.parameterCount()),
                   0,
                   new Object[] {lookup, site, methodType}
            );
            handle = MethodHandles.explicitCastArguments(handle, type);
            site.setTarget(handle);
        }
        catch (Exception e) {
            // Linking failures become unchecked, with the name and type in the message.
            throw new RuntimeException( "" +  "" +  methodType + "" + type.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    // Decrypts and caches the table entry selected by key and seed
    private static String decryptString(int key, long seed) {
        try {
            // The table index mixes key with the low bits of seed and a constant; an index outside
            // 0 to 3 throws ArrayIndexOutOfBoundsException, which rethrow passes on.
            int i = key ^ (int) (seed & (0x7DEC9BDB53E74663L ^ 0x7DEC9BDB53E7399CL)) ^ (-1867039836 ^ -1867042775);
            // A non-null slot returns the cached plaintext without touching any cipher.
            if (decryptedNames[i] == null) {
                Object[] cipher;
                // Cipher, key factory and IV are looked up by the current thread's id, so a thread
                // reuses its own Cipher instead of creating one per entry.
                if ((cipher = (Object[])DecryptingCallable.threadCache.get(Thread.currentThread().getId())) ==  null) {
                    try {
                        cipher = new Object[3];
                        cipher[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipher[1] = SecretKeyFactory.getInstance("DES");
                        cipher[2] = new IvParameterSpec(new byte[8]);
                        DecryptingCallable.threadCache.put(Thread.currentThread().getId(), cipher);
                    } catch (final Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Same big-endian layout as the initializer, but built from the seed argument, so
                // each call site's seed selects its own key.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(seed >>> 56);
                int x = 1;
                while (x < 8) {
                    keyBytes[x] = (byte)(seed << x * 8 >>> 56);
                    ++x;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The Cipher is reinitialised with mode 2, Cipher.DECRYPT_MODE, and the cached
                // zero IV on every miss, because the key differs per call.
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey key2 = ((SecretKeyFactory) cipher[1]).generateSecret(spec);
                ((Cipher) cipher[0]).init(2, key2, (IvParameterSpec) cipher[2]);
                // ISO-8859-1 maps each char back to the single byte the initializer built it from.
                final byte[] bytes = encryptedNames[i].getBytes("ISO-8859-1");
                decryptedNames[i] = decodeChars(((Cipher) cipher[0]).doFinal(bytes));
            }
            return decryptedNames[i];
        } catch (final Throwable t0) {
            throw rethrow(t0);
        }
    }

    /**
     * Runs only on a site's first invocation: decrypts the entry, retargets the site to a constant
     * handle and returns the value for this call, so later invocations get the same String without
     * decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String methodType, Object[] args) {
        String decrypted = decryptString((Integer) args[0],
                ((Long) args[1]).longValue());
        MethodHandle lookup2 = MethodHandles.constant( String.class ,  decrypted);
        // Dropping the int and long parameters keeps the handle's type equal to the site's (int,
        // long)String type, which setTarget requires.
        lookup2 = MethodHandles.dropArguments(lookup2, 0,  (Class<?>[]) new Class[] { int.class , long.class });
        site.setTarget(lookup2);
        return decrypted;
    }
    /**
     * Returns its argument unchanged so call can write throw passThrough(a2) and rethrow the same
     * exception.
     */
    private static PayloadException passThrough(PayloadException e) {
        return e;
    }


    /**
     * Returns the secret as-is when Flags.current() is non-zero; otherwise a mismatch with the
     * first entry returns the second entry with the secret appended, a match with an unsigned
     * GameClient class returns the third, and a match with a signed class returns the fourth. Each
     * seed is two constants XORed with l, so each depends on keySeed.
     */
    @Override
    public String call() {
        long l = keySeed ^ (0xA0898A6BFC92408EL ^ 0xA089AF489D1FF6FEL);
        int state = Flags.current();
        final String secret = SecretStrings.getSecret();
        if (state != 0) {
            return secret;
        }
        try {
            if (!secret.equals(DecryptingCallable.decryptSite0(-1832450654 ^ -1832429618,
                                                               0x61DE860983A48E92L ^ 0x73F4291A10B16624L ^ l))) {
                if (assertionsOff) {
                    throw null;
                }
                return DecryptingCallable.decryptSite1(-472440653 ^ -472417804,
                                                       0x313F778795B0FE1BL ^ 0x72788A55885B9D84L ^ l)
                        + secret + "";
            }
            // getSigners returns null when the class has no signers.
            if (GameClient.class.getSigners() == null) {
                return DecryptingCallable.decryptSite2(1862815547 ^ 1862819298,
                                                       0x68F97E2503BA54AAL ^ 0x21BD85B99DE17CA8L ^ l);
            }
            return DecryptingCallable.decryptSite3(-414979218 ^ -415004778,
                                                   0xFCFAD2704DCD6591L ^ 0xE9271645A3D5B3B0L ^ l);
        }
        catch (PayloadException a2) {
            throw passThrough(a2);
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, is thrown as it is; the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable arg0) throws T {
		throw (T) arg0;
    }

    /**
     * Resolves, in slot 0, the handle bootstrap wraps; a lookup failure is stored as a
     * LinkageError, and get rethrows it on this and every later call.
     */
    private static MethodHandle bootstrapMethod0() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodHandle method = MethodHandles.lookup().findStatic(DecryptingCallable.class, "", DecryptingCallable.bootstrapType0());
                // keep returns whichever entry won the slot, which may have been stored by another
                // thread.
                linkage = CallSiteLinkage.keep(0, method, null);
            }
            catch (final ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(e));
            }
            catch (final LinkageError e2) {
                linkage = CallSiteLinkage.keep(0, null, e2);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Lookup, MutableCallSite, String and Object[] returning Object, which matches
     * bootstrapConstant's parameter list, so the resolved handle accepts the three inserted
     * arguments and the collected array.
     */
    private static MethodType bootstrapType0() {
        final Class<?>[] array = new Class<?>[4];
        array[0] = MethodHandles.Lookup.class;
        array[1] = MutableCallSite.class;
        array[2] = String.class;
        array[3] = Object[].class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * On first use links a call site in slot 1 by passing bootstrapMethod1 to
     * CallSiteLinkage.site, then invokes the site's current target, which runs bootstrapConstant
     * once and returns the constant afterwards.
     */
    private static String decryptSite0(final int arg0, final long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                final Object callSite = CallSiteLinkage.site(DecryptingCallable.bootstrapMethod1(), MethodHandles.lookup(), "", DecryptingCallable.decryptType());
                linkage = CallSiteLinkage.keep(1, callSite, null);
            }
            catch (final LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        try {
            // invokeExact needs the String cast and the exact int and long argument types to match
            // decryptType, or it throws WrongMethodTypeException.
            final String s1 = (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
            return s1;
        }
        catch (final Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Resolves the bootstrap handle in slot 2; the four decrypt sites all share it.
     */
    private static MethodHandle bootstrapMethod1() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                MethodHandle method = MethodHandles.lookup().findStatic(DecryptingCallable.class, "", DecryptingCallable.bootstrapType1());
                linkage = CallSiteLinkage.keep(2, method, null);
            }
            catch (final ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
            }
            catch (final LinkageError e2) {
                linkage = CallSiteLinkage.keep(2, null, e2);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Lookup, String and MethodType returning CallSite, matching bootstrap's signature.
     */
    private static MethodType bootstrapType1() {
        final Class<?>[] array = new Class<?>[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * Type of every decrypt site; site() also checks a linked target against it.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
    }

    /**
     * Same linking and invocation as decryptSite0, using slot 3.
     */
    private static String decryptSite1(final int arg0, final long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                final Object callSite = CallSiteLinkage.site(DecryptingCallable.bootstrapMethod1(), MethodHandles.lookup(), "", DecryptingCallable.decryptType());
                linkage = CallSiteLinkage.keep(3, callSite, null);
            }
            catch (final LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            final String s1 = (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
            return s1;
        }
        catch (final Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same linking and invocation as decryptSite0, using slot 4.
     */
    private static String decryptSite2(final int arg0, final long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                final Object callSite = CallSiteLinkage.site(DecryptingCallable.bootstrapMethod1(), MethodHandles.lookup(), "", DecryptingCallable.decryptType());
                linkage = CallSiteLinkage.keep(4, callSite, null);
            }
            catch (final LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            final String s1 = (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
            return s1;
        }
        catch (final Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same linking and invocation as decryptSite0, using slot 5.
     */
    private static String decryptSite3(final int arg0, final long arg1) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                final Object callSite = CallSiteLinkage.site(DecryptingCallable.bootstrapMethod1(), MethodHandles.lookup(), "", DecryptingCallable.decryptType());
                linkage = CallSiteLinkage.keep(5, callSite, null);
            }
            catch (final LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            final String s1 = (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
            return s1;
        }
        catch (final Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    // Caches each linked handle or call site, or the error raised while linking it
    private static final class CallSiteLinkage {

        /**
         * The resolved handle or call site; read only when err is null.
         */
        final Object value;
        /**
         * Stored linking failure; when set, get throws it instead of returning value.
         */
        final LinkageError err;
        static final AtomicReferenceArray<CallSiteLinkage> cells;

        static {
            // Six slots: 0 and 2 hold bootstrap handles, and 1 and 3 to 5 hold the four decrypt
            // sites.
            cells = new AtomicReferenceArray<CallSiteLinkage>(6);
        }

        private CallSiteLinkage(final Object val_, final LinkageError e) {
            value = val_;
            err = e;
        }

        static CallSiteLinkage keep(final int index, final Object val_, final LinkageError e) {
            // compareAndSet installs the entry only into an empty slot, so when threads race,
            // every caller gets the single winning entry.
            CallSiteLinkage.cells.compareAndSet(index, null, new CallSiteLinkage(val_, e));
            return CallSiteLinkage.cells.get(index);
        }

        Object get() {
            if (this.err != null) {
                throw this.err;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, and accepts only a CallSite whose
         * target type equals args[2]; Errors pass through, while any other Throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);
                if (result instanceof CallSite) {
                    final MethodType type = ((CallSite)result).getTarget().type();
                    if (!type.equals(args[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return result;
                }
                else {
                    throw new ClassCastException();
                }
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first, invokes it, and
         * casts the result through an identity handle of the Class in args[2].
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Class<?> t = (Class<?>)args[2];
                return MethodHandles.identity(t).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable t2) {
                throw new BootstrapMethodError(t2);
            }
        }

        /**
         * A LinkageError cause is returned directly; otherwise the exception is mapped to the
         * matching error, for example NoSuchMethodException to NoSuchMethodError, with its message
         * and cause kept. Other types become IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError ret = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                ret = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                ret = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                ret = new NoSuchFieldError(e.getMessage());
            }
            ret.initCause((e.getCause() == null) ? e : e.getCause());
            return ret;
        }

        /**
         * Throws any Throwable unchanged through erasure, the same way as rethrow, for the decrypt
         * sites' invokeExact calls.
         */
        static <T extends Throwable> RuntimeException pass( final Throwable throwable ) throws T {
            throw (T) throwable;
        }
    }

}
