/*
 * Builds a string from three system properties separated by two constant strings, where the
 * property names and separators exist only as DES-processed table entries. The static initializer
 * derives a DES key from the class key, runs the packed table through the cipher and unpack, and
 * stores the results in encrypted. call asks five linkedString methods for its pieces; each lazily
 * links a MutableCallSite through bootstrap, whose first invocation runs bootstrapConstant, calls
 * decrypt, and retargets the site to a constant handle so later calls skip decryption.
 * CallSiteLinkage keeps each linked handle or site, or its linkage error, in one shared atomic
 * array.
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

// Returns three system properties joined by two constant strings; all names are stored encrypted.
class SystemPropertyCallable implements Callable {
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, built on first use inside
     * decrypt and reused for every later slot that thread decrypts.
     */
    private static final Map threadCache;

    // Never set; only guards unreachable branches.
    private static boolean assertionsOff;

    /**
     * Set once by the constructor from its ErrorReport argument.
     */
    final ErrorReport owner;

    /**
     * Computed once from Bootstrap3.create with this class as lookup class, then scaled; the
     * static initializer and call both derive their key material from it by XOR.
     */
    private static final long key = Bootstrap3.create(0x8ce785543a25503aL ^ 0xccf2ba44b0cca43bL,
            0x1a9ea478a228075fL ^ 0x818a972095df83dfL, MethodHandles.lookup().lookupClass())
            .scale(0x485889d663b9cfcbL ^ 0x48581602a3945122L);

    /**
     * Plaintext cache with one slot per table entry, filled lazily by decrypt; a null slot means
     * that entry has not been decrypted yet.
     */
    private static final String[] decoded;

    /**
     * Entries produced by the static initializer; decrypt reads each one back as ISO-8859-1 bytes,
     * so each char maps to exactly one byte.
     */
    private static final String[] encrypted;

    // Builds the DES cipher from the class key and splits the packed table into its encrypted entries.
    static {
        try {
            threadCache = new HashMap<>((int) ((long) -218702435 ^ -218702448));
            // Key material for the table cipher, kept apart from the per-call seeds that decrypt
            // receives.
            long derived = key ^ (0xbdf7b022e7e032f1L ^ 0xbdf7cd6ea103df2cL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -366492291 ^ -366492289);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -860070358 ^ -860070366)];
            // Byte 0 comes from a plain right shift; the loop below fills the rest by shifting
            // left by position times a step and then right, so each key byte takes a different
            // slice of the long.
            keyBytes[(int) ((long) -83752821 ^ -83752821)] = (byte) (int) (derived >>> (int) ((long) 1450246234 ^ 1450246242));
            int position = (int) ((long) -390293133 ^ -390293134);
            while (position < (int) ((long) -1771695269 ^ -1771695277)) {
                keyBytes[position] = (byte) (int) (derived << position * (int) ((long) 1748575703 ^ 1748575711)
                        >>> (int) ((long) 409859896 ^ 409859840));
                position++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -1982435493 ^ -1982435501)]));
            // Collects one processed entry per chunk; count is the next free index.
            String[] entries = new String[(int) ((long) 246547181 ^ 246547176)];
            int count = (int) ((long) -93342750 ^ -93342750);
            String packed = "";
            int length = ""
                    .length();
            // The first chunk's length; after each chunk the char at the new offset gives the next
            // chunk's length, so the table is a sequence of length-prefixed chunks.
            int chunkLength = (int) ((long) 803764615 ^ 803764647);
            // offset is advanced at the top of the loop before each substring, so it starts one
            // step ahead of that increment.
            int offset = (int) ((long) 666284478 ^ -666284479);
            // The labelled loop walks the table chunk by chunk; state picks whether reaching the
            // end finishes the table (case 0) or switches to a second table (default).
            outer: while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                int state = (int) ((long) -59816305 ^ 59816304);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // ISO-8859-1 turns each char into one byte; the cipher output is then decoded
                    // by unpack and interned.
                    String entry = unpack(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (state) {
                        case 0:
                            entries[count++] = entry;
                            // After storing, offset skips past the chunk; if text remains, break
                            // leaves the switch and the inner loop reads the next chunk.
                            if ((offset += chunkLength) < length) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // End of the table: publish the entries and allocate the lazy
                            // plaintext cache that decrypt fills.
                            encrypted = entries;
                            decoded = new String[(int) ((long) 455913344 ^ 455913349)];
                            if (assertionsOff) {
                                throw null;
                            }
                            break outer;
                        default:
                            entries[count++] = entry;
                            if ((offset += chunkLength) < length) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                // continue outer goes back to the loop top, which advances offset
                                // and reads the next chunk.
                                continue outer;
                            }
                            // When the first table ends in this state, the loop moves on to a
                            // second table with its own first-chunk length and start offset.
                            packed = "";
                            length = ""
                                    .length();
                            chunkLength = (int) ((long) -1914461780 ^ -1914461772);
                            offset = (int) ((long) 1598542733 ^ -1598542734);
                            break;
                    }
                    offset++;
                    chunk = packed.substring(offset, offset + chunkLength);
                    // Reset so the next pass through the switch takes case 0.
                    state = (int) ((long) 254670603 ^ 254670603);
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unchecked; since this runs during class
            // initialization, the JVM reports a non-Error in an ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    @Override
    public String call() {
        // Each string request passes an index and a seed derived from the class key; decrypt
        // combines them to choose the slot and uses the seed as DES key material.
        long seed = key ^ (0xcf68643cfa5b1c8eL ^ 0xcf6836f4d584a2bcL);
        // Pieces are joined in a fixed order: property, separator, property, separator, property,
        // each resolved through its own call site.
        return System.getProperty(linkedString0((int) ((long) 71936590 ^ 71935098),
                0x6806fffb2159d23eL ^ 0x57664f564299bc14L ^ seed))
                + linkedString1((int) ((long) -1852967722 ^ -1852984641), 0xe492c875badd8270L ^ 0xc9d887eaddbea402L ^ seed)
                + System.getProperty(linkedString2((int) ((long) -1184552014 ^ -1184536343),
                0x77788fc67a07539bL ^ 0x5f41c453ef55f0dcL ^ seed))
                + linkedString3((int) ((long) 938635124 ^ 938620291), 0x81b80c7b3ddf824dL ^ 0xf29d3a0caed938a7L ^ seed)
                + System.getProperty(linkedString4((int) ((long) -2058622014 ^ -2058636078),
                0x9406408d4bf0be85L ^ 0x805c496d1be8018aL ^ seed));
    }

    // Links a call site whose first invocation decrypts its string and then binds it as a constant.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // A MutableCallSite is used so bootstrapConstant can replace its target after the first
        // call.
        MutableCallSite site = new MutableCallSite(type);

        try {
            // constantHandle refers to bootstrapConstant; asCollector packs the site's int and
            // long arguments into its trailing Object[] parameter.
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[(int) ((long) -1893966706 ^ -1893966707)];
            arguments[(int) ((long) -809675070 ^ -809675070)] = lookup;
            arguments[(int) ((long) -1087529768 ^ -1087529767)] = site;
            arguments[(int) ((long) -367836331 ^ -367836329)] = name;
            // lookup, site and name are bound as leading arguments, leaving only the collected
            // array, and explicitCastArguments adapts the result to the site type, such as the
            // Object return to String.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -1132091466 ^ -1132091466), arguments), type));
        } catch (Exception e) {
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Runs on the first invocation of a site: decrypts using the collected index and seed, then
     * retargets the site to a constant, so later calls return the cached string directly; it also
     * returns the value to the current call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decrypt(((Integer) arguments[(int) ((long) -959021510 ^ -959021510)]).intValue(),
                ((Long) arguments[(int) ((long) 1966561659 ^ 1966561658)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) -944170631 ^ -944170629)];
        dropped[(int) ((long) 955199550 ^ 955199550)] = Integer.TYPE;
        dropped[(int) ((long) -717573370 ^ -717573369)] = Long.TYPE;
        // Dropping an int and a long keeps the new target's type equal to the site type, which
        // setTarget requires.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 2087482639 ^ 2087482639), dropped));
        return value;
    }

    /**
     * Keeps the enclosing report; the callable has no other instance state.
     */
    SystemPropertyCallable(ErrorReport outer) {
        this.owner = outer;
    }

    // Decrypts the table entry chosen by index and seed; ciphers are cached per thread, results per entry.
    private static String decrypt(int index, long seed) {
        try {
            // The slot mixes index with masked low bits of seed and a constant, so each caller's
            // index and seed only work as a pair; a mismatched pair picks another slot or fails
            // the array access.
            int slot = index ^ (int) (seed & (0x4170cbe5f66c688cL ^ 0x4170cbe5f66c1773L))
                    ^ (int) ((long) 1343712862 ^ 1343696303);
            // Only the first request for a slot decrypts; later requests read the cache. Two
            // threads that both find null both decrypt and store a result.
            if (decoded[slot] == null) {
                Object[] cached;
                lookup: {
                    try {
                        // Keyed by thread id so each thread reuses its own Cipher, as a Cipher
                        // holds state between init and doFinal.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) threadCache.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }
                        // A thread seen for the first time gets an array holding a cipher, a key
                        // factory and an IV, read back below by the same index expressions.
                        cached = new Object[(int) ((long) -581527936 ^ -581527933)];
                        cached[(int) ((long) 1298492836 ^ 1298492836)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) -2127395297 ^ -2127395298)] = SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) -1487249814 ^ -1487249816)] = new IvParameterSpec(new byte[(int) ((long) -44238616
                                ^ -44238624)]);
                        threadCache.put(threadId, cached);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Key bytes come from seed the same way the static initializer derives them from
                // the class key, so each seed gives its own DES key.
                byte[] keyBytes = new byte[(int) ((long) -1583509094 ^ -1583509102)];
                keyBytes[(int) ((long) -1186625990 ^ -1186625990)] = (byte) (int) (seed
                        >>> (int) ((long) -2135899531 ^ -2135899571));
                int position = (int) ((long) 753492184 ^ 753492185);
                while (position < (int) ((long) -1725845215 ^ -1725845207)) {
                    keyBytes[position] = (byte) (int) (seed << position * (int) ((long) -1406033782 ^ -1406033790)
                            >>> (int) ((long) -2145020457 ^ -2145020433));
                    position++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // A fresh key and init on each decryption reset the cached cipher before doFinal.
                SecretKey secret = ((SecretKeyFactory) cached[(int) ((long) 112154299 ^ 112154298)]).generateSecret(spec);
                ((Cipher) cached[(int) ((long) -801350644 ^ -801350644)])
                        .init((int) ((long) 292575358 ^ 292575356), secret,
                        (IvParameterSpec) cached[(int) ((long) 1912856842 ^ 1912856840)]);
                byte[] bytes = encrypted[slot].getBytes("ISO-8859-1");
                // unpack turns the cipher output into characters before the result is cached.
                decoded[slot] = unpack(((Cipher) cached[(int) ((long) 1654752793 ^ 1654752793)]).doFinal(bytes));
            }
            return decoded[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes one- to three-byte UTF-8 style sequences into characters.
    private static String unpack(final byte[] bytes) {
        int written = (int) ((long) -91424646 ^ -91424646);
        int length;
        // chars is sized to the byte count, the most characters possible since each needs at least
        // one byte; written counts the filled ones and only that prefix is returned.
        char[] chars = new char[length = bytes.length];
        int position = (int) ((long) -2003259083 ^ -2003259083);
        while (position < length) {
            int current;
            // current is the byte masked to an unsigned value; below the first threshold it is a
            // single-byte character.
            if ((current = (int) ((long) 704795955 ^ 704796108) & bytes[position]) < (int) ((long) -1077253216 ^ -1077253280)) {
                chars[written++] = (char) current;
                if (assertionsOff) {
                    throw null;
                }
            } else if (current < (int) ((long) 1556984902 ^ 1556984998)) {
                // Two-byte case: the lead byte's low bits are shifted up and joined with the next
                // byte's low bits.
                char high = (char) ((char) (current & (int) ((long) -1691648262 ^ -1691648283))
                        << (int) ((long) -157505924 ^ -157505926));
                position++;
                char combined = (char) (high | (char) (bytes[position] & (int) ((long) -1169163985 ^ -1169164016)));
                chars[written++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (position < length - (int) ((long) 1931343710 ^ 1931343708)) {
                char high = (char) ((char) (current & (int) ((long) -611385139 ^ -611385150))
                        << (int) ((long) -1327831669 ^ -1327831673));
                position++;
                char middle = (char) (high | (char) (bytes[position] & (int) ((long) 1355661821 ^ 1355661762))
                        << (int) ((long) -1199551574 ^ -1199551572));
                position++;
                char combined = (char) (middle | (char) (bytes[position] & (int) ((long) 1519474103 ^ 1519474056)));
                chars[written++] = combined;
            }
            // Steps past the last byte the branch consumed.
            position++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) -1768175341 ^ -1768175341), written);
    }

    /**
     * Declared to return RuntimeException so callers can write throw rethrow(...); the unchecked
     * generic cast rethrows thrown unchanged, without wrapping checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use to a call site built by bootstrapHandle for stringType, then
     * invokes its current target; invokeExact needs the exact (int, long)String type that the
     * arguments and cast supply. A stored linkage error is rethrown on every later call.
     */
    private static String linkedString0(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        // Two threads can both link here; keep installs the first result and both use what the
        // cell holds.
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cached in cell 1 and shared by all five linkedString methods; a reflective failure is stored
     * as the matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SystemPropertyCallable.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // The bootstrap type (Lookup, String, MethodType)CallSite.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
        // The call-site type (int, long)String, checked by site and required by invokeExact.
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as linkedString0, using cell 2.
     */
    private static String linkedString1(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as linkedString0, using cell 3.
     */
    private static String linkedString2(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as linkedString0, using cell 4.
     */
    private static String linkedString3(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as linkedString0, using cell 5.
     */
    private static String linkedString4(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cached in cell 6; bootstrap wraps this handle, typed by constantType, into each site's first
     * target.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(SystemPropertyCallable.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        // Matches bootstrapConstant: (Lookup, MutableCallSite, String, Object[])Object.
        return MethodType.methodType(Object.class, parameters);
    }

    // Holds each lazily linked handle or call site, or the error its linkage raised.
    private static final class CallSiteLinkage {

        /**
         * Seven cells: 0 and 2 to 5 for the string sites, 1 for the bootstrap handle, 6 for the
         * constant handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int which, Object value, LinkageError error) {
            // First writer wins: compareAndSet only fills an empty cell and the cell's current
            // content is returned, so threads that race agree on one result.
            cells.compareAndSet(which, null, new CallSiteLinkage(value, error));
            return cells.get(which);
        }

        Object get() {
            // A stored linkage error is thrown on every access, so a failed link fails the same
            // way each time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and type, then checks that the result is
         * a CallSite whose target type equals args[2], the requested type; any non-Error failure
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object value = handle.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                // Accepts only a handle with at least two parameters whose first is Lookup, then
                // casts its result through identity for the type in args[2].
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError a JVM link would raise: a LinkageError
         * cause is returned as is; otherwise access, method and field lookup failures map to their
         * Error counterparts, anything else to IncompatibleClassChangeError, with the cause or the
         * exception itself attached.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            Throwable cause = error.getCause();
            if (cause instanceof LinkageError) {
                return (LinkageError) cause;
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            result.initCause(cause != null ? cause : error);
            return result;
        }

        /**
         * Same unchecked rethrow as rethrow, so a Throwable from invokeExact reaches the caller
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
