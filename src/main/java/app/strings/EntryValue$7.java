/*
 * Builds a line reporting the owning entry's version together with a text picked by that version.
 * Strings are kept as cipher text in encoded, filled by the static initializer from
 * length-prefixed chunks, and lookup turns a slot into plain text on first use and caches it in
 * decoded. call() reaches lookup only through the siteN methods: each links its own call site once
 * via Linkage, and the first invocation of that site rebinds it to a constant handle, so later
 * calls skip linking and decryption. Linkage keeps either the linked object or its LinkageError in
 * one of six shared cells.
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

class EntryValue$7 implements Callable {
    /**
     * One cipher-text string per slot, in the order the static initializer read the chunks; lookup
     * indexes it by the slot derived from id and key.
     */
    private static final String[] encoded;
    final EntryValue owner;
    private static final long seed = Bootstrap3.create(0xf8106eacb155c1e1L ^ 0xf2f7a75fff9f8f99L,
            0x8c81e80d278956f6L ^ 0xd9f5d15d17808017L, MethodHandles.lookup().lookupClass())
            .scale(0x5d4498034d4d542L ^ 0x5d45d1c2b35a2adL);
    private static boolean assertionsOff;
    /**
     * Every slot starts null; lookup fills a slot the first time it is asked for and returns the
     * stored string after that.
     */
    private static final String[] decoded;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, built on the
     * thread's first miss in lookup, so each thread initializes its own Cipher instead of sharing
     * one between init and doFinal.
     */
    private static final Map cache = new HashMap<>((int) ((long) 630905069 ^ 630905056));

    static {
        try {
            long key = seed ^ (0x6cc88d705d05af44L ^ 0x6cc88306d102e999L);
            Cipher cipherRef;
            Cipher cipher = cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1146327672 ^ -1146327670);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Each key byte is taken from key by a left shift that grows with the index and a
            // fixed right shift.
            byte[] keyBytes = new byte[(int) ((long) -1526551011 ^ -1526551019)];
            keyBytes[(int) ((long) 564022048 ^ 564022048)] = (byte) (int) (key >>> (int) ((long) 788105881 ^ 788105889));
            int index = (int) ((long) -1736303321 ^ -1736303322);
            while (index < (int) ((long) 1009407564 ^ 1009407556)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) -267604520 ^ -267604528)
                        >>> (int) ((long) -1041845108 ^ -1041845068));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1349013961 ^ 1349013953)]));
            String[] strings = new String[(int) ((long) 1301874152 ^ 1301874156)];
            int outIndex = (int) ((long) 862193960 ^ 862193960);
            String text = "";
            // After the first chunk, whose length is set in step, every chunk is preceded by a
            // char holding its length; pos lands on that char, and the pre-increment at the top of
            // the loop steps past it before substring takes the chunk.
            int textLength = ""
                    .length();
            int step = (int) ((long) 20499101 ^ 20499085);
            int pos = (int) ((long) -1135736584 ^ 1135736583);
            outer: while (true) {
                pos++;
                String chunk = text.substring(pos, pos + step);
                // state tells which packed text is being read: the first text is read under the
                // starting state, and when it runs out the default branch switches text,
                // textLength, step and pos to the second; case 0 reads the second and, at its end,
                // publishes the collected strings.
                int state = (int) ((long) 1701148036 ^ -1701148037);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // doFinal returns the cipher to its state right after init, so the single init
                    // above serves every chunk in turn.
                    String decodedPart = decode(cipherRef.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (state) {
                        case 0:
                            strings[outIndex++] = decodedPart;
                            if ((pos += step) < textLength) {
                                step = text.charAt(pos);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // encoded is assigned only here, after both texts are read, so a
                            // failure partway leaves the class uninitialized rather than
                            // half-filled.
                            encoded = strings;
                            // decoded gets its own array of null slots, so each string is
                            // decrypted lazily by lookup when first needed.
                            decoded = new String[(int) ((long) 350226498 ^ 350226502)];
                            if (assertionsOff) {
                                throw null;
                            }
                            break outer;
                        default:
                            strings[outIndex++] = decodedPart;
                            if ((pos += step) < textLength) {
                                step = text.charAt(pos);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue outer;
                            }
                            text = "";
                            textLength = ""
                                    .length();
                            step = (int) ((long) -5242 ^ -5218);
                            pos = (int) ((long) -662681758 ^ 662681757);
                            break;
                    }
                    pos++;
                    chunk = text.substring(pos, pos + step);
                    state = (int) ((long) -185116464 ^ -185116464);
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    EntryValue$7(EntryValue entry) {
        owner = entry;
    }

    /**
     * Returns the plain text for an id and key, decrypting encoded[slot] only when decoded[slot]
     * is still null. On a miss it fetches or builds this thread's helpers, derives a DES key from
     * key, runs the cipher over the stored bytes and stores the decoded result; later calls for
     * that slot return the stored string.
     */
    private static String lookup(int id, long key) {
        try {
            // The slot is id XOR the masked low bits of key XOR a constant; a slot outside the
            // arrays makes the access below throw ArrayIndexOutOfBoundsException, passed on by
            // rethrow.
            int slot = id ^ (int) (key & (0xaa77268717b2b3aL ^ 0xaa77268717b54c5L)) ^ (int) ((long) 1559981666 ^ 1559981392);
            if (decoded[slot] == null) {
                Object[] helpers;
                init: {
                    try {
                        // Keyed by thread id, so a thread builds its helper trio once and reuses
                        // it on every later miss.
                        Long threadId = Thread.currentThread().getId();
                        helpers = (Object[]) EntryValue$7.cache.get(threadId);
                        if (helpers != null) {
                            break init;
                        }
                        helpers = new Object[(int) ((long) 449872794 ^ 449872793)];
                        helpers[(int) ((long) -1463658353 ^ -1463658353)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        helpers[(int) ((long) -548284606 ^ -548284605)] = SecretKeyFactory.getInstance("DES");
                        helpers[(int) ((long) 1140072540 ^ 1140072542)] = new IvParameterSpec(new byte[(int) ((long) 259165423
                                ^ 259165415)]);
                        EntryValue$7.cache.put(threadId, helpers);
                    } catch (Exception e) {
                        // Failure to obtain the algorithms is wrapped unchecked and then leaves
                        // lookup through the outer catch and rethrow.
                        throw new RuntimeException("", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[(int) ((long) -1690079052 ^ -1690079044)];
                keyBytes[(int) ((long) 60254180 ^ 60254180)] = (byte) (int) (key >>> (int) ((long) -168177292 ^ -168177332));
                int pos = (int) ((long) 1162308505 ^ 1162308504);
                while (pos < (int) ((long) 1603540814 ^ 1603540806)) {
                    keyBytes[pos] = (byte) (int) (key << pos * (int) ((long) -2026757102 ^ -2026757094)
                            >>> (int) ((long) -71195226 ^ -71195234));
                    pos++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // The thread's cipher is re-initialized with this key on every miss, so slots can
                // use different keys while sharing one Cipher object.
                SecretKey secretKey = ((SecretKeyFactory) helpers[(int) ((long) 277775744 ^ 277775745)]).generateSecret(spec);
                ((Cipher) helpers[(int) ((long) -1078880748 ^ -1078880748)])
                        .init((int) ((long) 1373856233 ^ 1373856235), secretKey,
                        (IvParameterSpec) helpers[(int) ((long) 1693502186 ^ 1693502184)]);
                // ISO-8859-1 turns each char back into exactly one byte, recovering the stored
                // cipher bytes.
                byte[] bytes = encoded[slot].getBytes("ISO-8859-1");
                decoded[slot] = decode(((Cipher) helpers[(int) ((long) -1180303416 ^ -1180303416)]).doFinal(bytes));
            }
            return decoded[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Fills the pattern from site3 with the owner's version and a text chosen by that version,
     * starting from the text returned by site0.
     */
    @Override
    public String call() {
        long key = seed ^ (0xc8798073a0e3fc07L ^ 0xc879dadd18b3a720L);
        String text = site0((int) ((long) 11381321 ^ 11389392), 0x944c35c3b954af5cL ^ 0xe1c1f9585fa12948L ^ key);
        done: {
            fallback: {
                try {
                    guarded: {
                        check: {
                            try {
                                // 19132 leaves the switch and takes site1's text, 19133 jumps out
                                // of guarded and takes site2's, and any other version keeps
                                // site0's. A throwable from getVersion, site1 or site2 reaches the
                                // outer catch, which keeps the text obtained so far.
                                switch (owner.getVersion()) {
                                    case 19132:
                                        break;
                                    case 19133:
                                        break guarded;
                                    default:
                                        break fallback;
                                }
                            } catch (Throwable e) {
                                throw unwrap(e);
                            }
                            text = site1((int) ((long) -70095550 ^ -70098250),
                                    0xabda466972765c7bL ^ 0xae72006b73013601L ^ key);
                            break fallback;
                        }
                    }
                    text = site2((int) ((long) -1912492582 ^ -1912477906), 0xb4dce19a0b226e7dL ^ 0xac1a831aa6144105L ^ key);
                } catch (Throwable e) {
                    break done;
                }
            }
            if (assertionsOff) {
                throw null;
            }
        }
        String format = site3((int) ((long) 381066843 ^ 381059941), 0xd0e9de6e2127a304L ^ 0xf297d169fe985bb5L ^ key);
        Object[] args = new Object[(int) ((long) 892690223 ^ 892690221)];
        // getVersion is read again here, so the printed value is the one current at this point,
        // not the one the switch saw.
        args[(int) ((long) -167310756 ^ -167310756)] = owner.getVersion();
        args[(int) ((long) -252380551 ^ -252380552)] = text;
        return String.format(format, args);
    }

    /**
     * Returns its argument unchanged, so the inner catch rethrows exactly what getVersion threw.
     */
    private static Throwable unwrap(Throwable e) {
        return e;
    }

    /**
     * Turns cipher output into chars, treating each unsigned lead byte as a one-, two- or
     * three-byte group; a three-byte lead too close to the end yields no char.
     */
    private static String decode(byte[] bs) {
        int outIndex = (int) ((long) -571918845 ^ -571918845);
        int length;
        char[] chars = new char[length = bs.length];
        int index = (int) ((long) -672785542 ^ -672785542);
        while (index < length) {
            int value;
            if ((value = (int) ((long) 1667621606 ^ 1667621401) & bs[index]) < (int) ((long) -1152846340 ^ -1152846532)) {
                chars[outIndex++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) 1745166029 ^ 1745165869)) {
                char hi = (char) ((char) (value & (int) ((long) 2011608014 ^ 2011608017))
                        << (int) ((long) -205765528 ^ -205765522));
                index++;
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) -327526860 ^ -327526901)));
                chars[outIndex++] = mid;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) -707505403 ^ -707505401)) {
                char hi = (char) ((char) (value & (int) ((long) 1366307932 ^ 1366307923))
                        << (int) ((long) 667194440 ^ 667194436));
                index++;
                char mid = (char) (hi | (char) (bs[index] & (int) ((long) 396483685 ^ 396483674))
                        << (int) ((long) -469560449 ^ -469560455));
                index++;
                char lo = (char) (mid | (char) (bs[index] & (int) ((long) 1169642861 ^ 1169642834)));
                chars[outIndex++] = lo;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) -681718891 ^ -681718891), outIndex);
    }

    /**
     * Creates a mutable call site of the requested type whose first target is handle1, with
     * lookup, the site itself and s fixed in front and the call's own arguments gathered into an
     * Object[]. explicitCastArguments boxes the int and long and casts the Object result back to
     * the site's return type. Passing the site in lets the first call retarget it.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs all of the call site's parameters, here an int and a long, into
            // one trailing Object[].
            MethodHandle handle = handle1().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[(int) ((long) 154857631 ^ 154857628)];
            args[(int) ((long) -2065325354 ^ -2065325354)] = lookup;
            args[(int) ((long) -940897394 ^ -940897393)] = site;
            args[(int) ((long) -1351184111 ^ -1351184109)] = s;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -564723786 ^ -564723786), args), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Expects args[0] as an Integer id and args[1] as a Long key, the boxed forms produced by the
     * collector in bootstrap. It fetches the text through lookup, returns it to the first caller,
     * and swaps the site's target for a constant.
     */
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String s, Object[] args) {
        String value = lookup(((Integer) args[(int) ((long) -70498915 ^ -70498915)]).intValue(),
                ((Long) args[(int) ((long) 1326102172 ^ 1326102173)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] paramTypes = new Class[(int) ((long) -1906288549 ^ -1906288551)];
        paramTypes[(int) ((long) -1268732539 ^ -1268732539)] = int.class;
        paramTypes[(int) ((long) 282131011 ^ 282131010)] = long.class;
        // dropArguments makes the constant accept and ignore an int and a long, matching type1, so
        // every later invocation of this site returns the same string whatever id and key are
        // passed.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -295806477 ^ -295806477), paramTypes));
        return value;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use and invokes its call site with id and key. invokeExact needs the
     * target type to be exactly (int, long) returning String, which Linkage.site has already
     * checked against type1.
     */
    private static String site0(int id, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, both build a call site, but keep stores only the
                // first, and both go on to use that one.
                linked = Linkage.keep(0, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            // Whatever the target throws is passed on unchanged, checked or not.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up a static method of this class with the shape given by type0 and caches the handle
     * in cell 1. A lookup failure is turned into a LinkageError by Linkage.failure and stored, so
     * every later call throws that same error from get().
     */
    private static MethodHandle handle0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EntryValue$7.class, "", type0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the shape of the arguments the siteN
     * methods hand to Linkage.site.
     */
    private static MethodType type0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) returning String: the parameters of every siteN method and the type that
     * Linkage.site requires of each linked target.
     */
    private static MethodType type1() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links the same way as site0 but in its own cell 2; each call point needs its own site
     * because resolve fixes a site to one string.
     */
    private static String site1(int id, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Separate cell 3 keeps this call point's constant apart from the others.
     */
    private static String site2(int id, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4 holds the site that yields the format pattern used by call().
     */
    private static String site3(int id, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up a static method of this class shaped like type2 and caches it in cell 5, storing a
     * LinkageError instead when the lookup fails.
     */
    private static MethodHandle handle1() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, MethodHandles.lookup().findStatic(EntryValue$7.class, "", type2()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(5, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, MutableCallSite and String match the leading arguments bootstrap inserts; Object[]
     * receives the collected call arguments.
     */
    private static MethodType type2() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Records the outcome of one linking step: value when it succeeded, error when it failed.
     */
    private static final class Linkage {
        /**
         * Cells 0, 2, 3 and 4 hold call sites; cells 1 and 5 hold method handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null keeps the first outcome stored; a thread that loses the race
         * gets the winner's record, so all threads share one object per cell.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on each call, so a failed link fails the same way every time
         * instead of being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the MethodType supplied by the siteN method. A result that is not a
         * CallSite, or whose target type differs, is rejected; Errors pass through and other
         * throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checking the type here ensures that the later invokeExact in siteN does not fail
                // with a type mismatch.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters and a Lookup first; the result
         * goes through identity of the Class in arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException NoSuchMethodError, NoSuchFieldException
         * NoSuchFieldError, and anything else IncompatibleClassChangeError, with the cause, or the
         * exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows through an erased generic cast, so checked throwables leave undeclared; callers
         * write throw pass(...) to end the path for the compiler.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
