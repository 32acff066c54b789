/*
 * Represents a resource location made of the two parts handled by ResourceIdentifier, plus a path
 * after the first '#'. A supplied path is lowercased, and a built-in default string is used when
 * the path is empty or absent. splitLocation splits the text; the first two parts go to the
 * superclass and the third becomes path2, which toString, equals and hashCode all add to the
 * superclass's result. The default strings come from a table that the static initializer decrypts
 * with DES and that decrypt decrypts again per entry, using keys derived from the class seed.
 * linkDecrypt and linkDecryptAlt reach decrypt through MutableCallSites that CallSiteLinkage
 * builds once and caches, and each site turns into a constant after its first call.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class Response extends ResourceIdentifier {
    /**
     * Expects location to hold at least three entries: [0] and [1] go to the superclass and [2] is
     * the path. StringUtils.isEmpty treats null and "" alike, so both get the decrypted default;
     * any other path is lowercased, so 'Docs' is stored as 'docs'.
     */
    protected Response(int complexitySeed, String[] location) {
        super(0, pickNames(location));
        // l mixes the class seed with a fixed mask and forms part of the key passed to linkDecrypt
        // below.
        long l = seed ^ (0x6c57641e1b9b78c2L ^ 0x6c576decda70dd39L);

        this.path2 = StringUtils.isEmpty(location[2]) ? linkDecrypt(1852517753 ^ 1852526659, 0x25d0dfbc0e5fcb26L ^ 0x204a865b2126b2e9L ^ l) : location[2].toLowerCase();
    }

    // The superclass takes the first two parts of the location.
    private static String[] pickNames(String[] location) {
        // Copying into a new two-element array means the superclass never sees the path entry.
        String[] names;
        (names = new String[2])[1] = location[1];
        names[0] = location[0];
        return names;
    }

    /**
     * Parses one string: for 'a#Docs', 'a' is handed to ResourceIdentifier.split and the path
     * becomes 'docs'.
     */
    public Response(String data) {
        this(0, splitLocation(data));
    }

    /**
     * Joins proof's text and version with '#' and parses the result again. Splitting stops at the
     * first '#', so a proof printing as 'x#y' with version 'v' gives 'x#y#v' and the path 'y#v'.
     */
    public Response(ResourceIdentifier proof, String version) {
        this(proof.toString(), version);
    }

    public Response(String data, String path) {
        this(0, splitLocation(buildLocation(data, path)));
    }
    /**
     * A null path is replaced by a decrypted default before joining. An empty path yields 'data#',
     * so it falls back to the constructor's default instead.
     */
    private static String buildLocation(String data, String path) {
        return new StringBuilder().append(data).append('#').append(path == null ? linkDecryptAlt(-1177153960 ^ -1177138792,
                (0xa11da8d1e60ce9bL ^ 0x23a8e6dc77e65ee6L ^ app.strings.Response.seed) ^ 0x46130c0216428078L ^ 0x4613338a962af6caL) : path).toString();
    }

    @Override
    public String toString() {
        // Produces the same shape that splitLocation parses: superclass text, '#', then the stored
        // path.
        return new StringBuilder().append(super.toString()).append('#').append(path2).toString();
    }

    @Override
    public boolean equals(Object delegate) {
        // Accepts any Response, subclasses included, and compares path2 case-sensitively. Supplied
        // paths are already lowercased, so paths that differ only in case compare equal.
        return this == delegate
                || (delegate instanceof app.strings.Response
                && super.equals(delegate)
                && path2.equals(((app.strings.Response) delegate).path2));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects get equal hashes.
        return 31 * super.hashCode() + path2.hashCode();
    }

    /**
     * Declared before the static block, and static initializers run in textual order, so seed is
     * ready when the block derives its key. Each key derived in this class is this value XORed
     * with fixed masks.
     */
    private static final long seed = Bootstrap3.create(
            0xf9c7ad21d54f2f47L ^ 0x948928510359662cL,
            0xf918c57d792b4b15L ^ 0x925c8d06c8b1b01cL,
            MethodHandles.lookup().lookupClass()
    ).scale(0xd5f9fec8cf76fc79L ^ 0xd5f978314914facdL);

    /**
     * Holds the table after the first DES layer; decrypt removes a second layer from each entry.
     */
    private static final java.lang.String[] encodedStrings;
    /**
     * Per-thread cipher objects for decrypt, keyed by thread id, because a Cipher keeps state
     * between init and doFinal.
     */
    private static final java.util.Map cipherCache;
    /**
     * Path part: lowercased when supplied, otherwise a decrypted default.
     */
    private final java.lang.String path2;
    /**
     * Fully decoded entries, filled lazily by decrypt at the same index as in encodedStrings.
     */
    private static final java.lang.String[] decodedCache;

    // Decrypts the string table with a key derived from the class seed.
    static {
        try {

            cipherCache = new HashMap(13);
            {
                long l = (seed ^ (0x27f4fcfd7f6a4d3fL ^ 0x27f4fb26573cd986L));

                javax.crypto.Cipher cp = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
                int mode = javax.crypto.Cipher.DECRYPT_MODE;
                javax.crypto.SecretKeyFactory skf = javax.crypto.SecretKeyFactory.getInstance("DES");
                byte[] key = new byte[1 << 3];
                java.lang.String masterList = "";

                // Spreads l into eight bytes, most significant first: l = 0x0102030405060708 gives
                // the key {1,2,3,4,5,6,7,8}.
                key[0] = (byte) (l >>> 56);
                for (int i = 1; i < 8; i++)
                    key[i] = (byte) (l << 8 * i >>> 56);

                cp.init(mode, skf.generateSecret(
                                new javax.crypto.spec.DESKeySpec(key)),
                        new javax.crypto.spec.IvParameterSpec(
                                new byte[8]));

                // Sized for two entries; k advances once per piece.
                java.lang.String[] strings = new java.lang.String[2];
                int k = 0;
                int lower = masterList.length();
                int per = 16;
                int i = -1;
                // Each piece is followed by a char giving the length of the next one.
                while (true) {
                    // Steps past the length char that was just read; on the first pass this moves
                    // i from -1 to 0. With a 16-char first piece, i reaches 16, the char there
                    // gives the next length n, and the next piece spans 17 to 17+n.
                    i++;
                    java.lang.String piece = masterList.substring(i, i + per);

                    // ISO-8859-1 maps each char to exactly one byte, so the cipher text comes back
                    // out of the String unchanged; the plaintext is then decoded by b and
                    // interned.
                    strings[k++] = b(cp.doFinal(
                            piece.getBytes("ISO-8859-1"))).intern();
                    if ((i += per) >= lower) {
                        break;
                    }
                    per = masterList.charAt(i);
                }
                encodedStrings = strings;
            }

            decodedCache = new java.lang.String[
                    encodedStrings.length];

        } catch (Throwable x) {
            // Throws the original throwable without wrapping it; a non-Error thrown here surfaces
            // as ExceptionInInitializerError.
            throw rethrow(x);
        }
    }

    public String getPath() {
        return path2;
    }

    /**
     * Throws x as itself: the cast to T is erased, so checked exceptions pass through without
     * being declared. The RuntimeException return type only lets callers write throw; the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Decodes UTF-8-style bytes into chars. Bytes below 192 map directly, 192 to 223 start a
     * two-byte char, and higher values start a three-byte char; for example 0xC3 0xA9 gives (3 <<
     * 6) | 0x29 = 0xE9. A three-byte lead with fewer than two bytes after it is dropped.
     */
    private static java.lang.String b(byte[] array) {
        int length = array.length;
        int index = 0;
        char[] dest = new char[length];
        for (int i = 0; i < length;) {
            int c = array[i] & 255;

            if (c < 192) {
                dest[index++] = (char) c;
            } else if (c < 224) {
                c &= 31;
                i++;
                dest[index++] = (char) (
                        c << 6 | (array[i] & 63));
            } else if (i < length - 2) {
                c &= 15;
                i++;
                c = c << 6 | (array[i] & 63);
                i++;
                dest[index++] = (char) (
                        c << 6 | (array[i] & 63));
            }
            i++;
        }
        // index counts the chars written, which is at most the byte count, so only that prefix of
        // dest is used.
        return new String(dest, 0, index);
    }

    // Decrypts and caches the string table entry selected by index and key.
    private static java.lang.String decrypt(int index,
                                            long verify) {
        try {
            // The stored slot is found by XORing index with the low bits of verify and with a
            // fixed constant.
            index ^= (int) (verify & (0xb55ec9bed8a925fdL ^ 0xb55ec9bed8a95a02L)) ^ (-1789400777 ^ -1789417738);

            // Once a slot is filled, later calls return it without using verify again.
            if (decodedCache[index] == null) {
                java.lang.Object[] cp;

                write:
                {
                    try {
                        // Each thread gets its own Cipher, key factory and IV spec, kept as a
                        // three-element array and reused by that thread's later calls.
                        java.lang.Long tid =
                                java.lang.Thread.currentThread().getId();
                        cp = (java.lang.Object[]) cipherCache.get(tid);

                        if (cp != null) {
                            break write;
                        }
                        java.security.spec.AlgorithmParameterSpec ap = new javax.crypto.spec.
                                IvParameterSpec(
                                new byte[1 << 3]);

                        cp = new java.lang.Object[]{
                                javax.crypto.Cipher.getInstance(
                                        "DES/CBC/PKCS5Padding"),
                                javax.crypto.SecretKeyFactory.getInstance("DES"),
                                ap};

                        cipherCache.put(tid, cp);
                    } catch (Exception x) {
                        throw new RuntimeException("", x);
                    }
                }

                byte[] key = new byte[1 << 3];

                // Same big-endian byte spread as in the static block, here taken from verify.
                key[0] = (byte) (verify >>> 56);
                for (int i = 1; i < 8; i++)
                    key[i] = (byte) (verify << 8 * i >>> 56);

                // The cipher is initialised again with this key on every miss, which resets its
                // state, so one cached Cipher serves any slot.
                java.security.spec.KeySpec ks = new javax.crypto.spec.
                        DESKeySpec(key);

                ((javax.crypto.Cipher) cp[0]).init(
                        javax.crypto.Cipher.DECRYPT_MODE,
                        ((javax.crypto.SecretKeyFactory) cp[1])
                                .generateSecret(ks),
                        (java.security.spec.AlgorithmParameterSpec) cp[2]);

                // ISO-8859-1 turns the first-layer text back into its cipher bytes, one byte per
                // char.
                byte[] input = encodedStrings[index].getBytes(
                        "ISO-8859-1");

                decodedCache[index] = b(((javax.crypto.Cipher) cp[0]).doFinal(input));
            }
            return decodedCache[index];
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    /**
     * Splits at the first '#': for 'a#b#c' the path is 'b#c' and 'a' goes to
     * ResourceIdentifier.split. With no '#' the path stays null. When '#' is the first char, the
     * whole text, such as '#x', is passed to split and the path is 'x'.
     */
    protected static java.lang.String[] splitLocation(
            java.lang.String data) {
        long l = (seed ^ (0x50379f0ff8d4c5c8L ^ 0x5037a59d747c69a4L));
        java.lang.String e = data ;
        // Entries 0 and 1 are overwritten by the first two results of split in the copy below.
        java.lang.String[] resources = new java.lang.String[]{null, data, null};

        int pos = e.indexOf('#');

        if (pos >= 0) {
            resources[2] = e.substring(pos + 1, e.length());

            if (pos > 0) {
                e = e.substring(0, pos);
            }
        }

        java.lang.System.arraycopy(ResourceIdentifier.split(e), 0, resources, 0, 2);

        return resources;
    }

    /**
     * Builds the call site for linkDecrypt. Its first target is bootstrapConstant, with lookup,
     * site and name bound in front and the call's int and long collected into an Object[].
     * explicitCastArguments boxes those two arguments and casts the Object result back to String
     * to match context.
     */
    private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup
                                                               hostClass, java.lang.String name,
                                                       java.lang.invoke.MethodType context) {
        java.lang.invoke.MutableCallSite mycs = new java.lang.invoke.MutableCallSite(context);

        try {
            java.lang.invoke.MethodHandle updater = findBootstrapConstant(
            ).asCollector(java.lang.Object[].class, context.parameterCount());
            Object[] constants = new java.lang.Object[3];

            constants[0] = hostClass;
            constants[1] = mycs;
            constants[2] = name;

            // Let's snap the link on the first call with that point.
            mycs.setTarget(java.lang.invoke.MethodHandles.explicitCastArguments(
                    java.lang.invoke.MethodHandles.insertArguments(updater, 0, constants)
                    , context));
        } catch (Exception x) {
            // The error message names the site and the type being linked.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
                    .append(context.toString()).toString(), x);
        }

        return mycs;
    }

    /**
     * Runs on the first call through a site. It decrypts the string, then rebinds the site to a
     * constant handle that drops the int and long, so every later call through that site returns
     * this same string, whatever arguments it gets.
     */
    private static java.lang.Object bootstrapConstant
            (java.lang.invoke.MethodHandles.Lookup hostClass,
             java.lang.invoke.MutableCallSite callSite,
             java.lang.String field, java.lang.Object[] args) {

        // args holds the boxed int and long collected by bootstrap; the casts unbox them.
        java.lang.String result = decrypt((int) (args[0]), (long) (args[1]));
        java.lang.invoke.MethodHandle target =
                java.lang.invoke.MethodHandles.constant(
                        java.lang.String.class, result);

        target = java.lang.invoke.MethodHandles.dropArguments(target, 0, int.class, long.class);

        callSite.setTarget(target);

        return result;
    }

    // Resolves an encrypted string constant through a lazily bootstrapped call site.
    private static java.lang.String linkDecrypt(int index, long key) {
        // Cell 0 holds the site, built at most once and stored through keep, so concurrent first
        // calls share one site. A LinkageError raised while building is stored as well and
        // rethrown by get on each later call.
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(findBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int,long)String, which decryptType gives the site.
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Works like linkDecrypt but uses its own site in cell 3, so it keeps its own first string
     * apart from cell 0's.
     */
    private static java.lang.String linkDecryptAlt(int index, long key) {
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(findBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodHandle findBootstrap() {
        // Cell 1 caches a handle to this class's static method with bootstrapType's signature. A
        // failed lookup is turned into a LinkageError and cached, so it is rethrown rather than
        // retried.
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                String edge = ""
                        .intern();
                linked = CallSiteLinkage.keep(1,
                        java.lang.invoke.MethodHandles.lookup().findStatic(
                                app.strings.Response.class, edge, bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,
                new java.lang.Class[]{java.lang.invoke.MethodHandles.Lookup.class,
                        java.lang.String.class,
                        java.lang.invoke.MethodType.class});
    }

    private static java.lang.invoke.MethodType decryptType() {
        return java.lang.invoke.MethodType.methodType(java.lang.String.class,
                new java.lang.Class[]{int.class, long.class});
    }

    private static java.lang.invoke.MethodHandle findBootstrapConstant() {
        // Same pattern in cell 2, for the handle that bootstrap wraps around each call site.
        CallSiteLinkage linked = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        java.lang.invoke.MethodHandles.lookup().findStatic(
                                app.strings.Response.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapConstantType() {
        // Matches bootstrapConstant's parameters: bootstrap binds the first three, and the call's
        // own arguments fill the Object[].
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class,
                new java.lang.Class[]{java.lang.invoke.MethodHandles.Lookup.class,
                        java.lang.invoke.MutableCallSite.class,
                        java.lang.String.class,
                        java.lang.Object[].class});
    }

    /**
     * Write-once cache of linkage results: cells 0 and 3 hold call sites, cells 1 and 2 hold
     * method handles.
     */
    private static final class CallSiteLinkage {

        static final java.util.concurrent.atomic.AtomicReferenceArray cells = new java.util.concurrent.atomic.AtomicReferenceArray(1 << 2);

        private CallSiteLinkage(Object old, LinkageError verifyError) {
            this.value = old;
            this.error = verifyError;
        }

        /**
         * Only the first value stored in a cell wins; a thread that loses the race gets the
         * winner's value back, so all callers see one result.
         */
        static CallSiteLinkage keep(int index, Object newValue, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(newValue, error));
            return (CallSiteLinkage) cells.get(index);
        }

        /**
         * Rethrows the stored error on every call instead of returning a value.
         */
        java.lang.Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Checks that bsm takes at least two parameters with a Lookup first, invokes it, and
         * converts the result through an identity handle for the Class in args[2]. Errors pass
         * through, and other throwables become BootstrapMethodError.
         */
        static java.lang.Object constant(
                java.lang.invoke.MethodHandle bsm,
                java.lang.Object... args) {
            try {
                if (bsm.type().parameterCount() < 2
                        || bsm.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Invokes bsm and requires a CallSite whose target type equals the MethodType in args[2];
         * for linkDecrypt that type is decryptType.
         */
        static java.lang.Object site(
                java.lang.invoke.MethodHandle bsm,
                java.lang.Object... args) {
            try {
                Object res = bsm.invokeWithArguments(args);
                if (!(res instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) res).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return res;
            } catch (Error error) {
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception type picks the error:
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError for the matching exceptions,
         * and IncompatibleClassChangeError for anything else.
         */
        static LinkageError failure(java.lang.ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new java.lang.IncompatibleClassChangeError(exception.getMessage());

            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(exception.getMessage());

            }
            // The new error's cause is the exception's own cause, or the exception itself when it
            // has none.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer class's rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }

        private final Object value;

        private final LinkageError error;
    }

}
