/*
 * Holds a table of DES-encrypted strings and decrypts an entry on first use, keyed by an index and
 * a long. Results are served through method-handle call sites that rebind to a constant once they
 * have produced their value. The static initializer derives a key from seed, splits the packed
 * ciphertext into the encrypted array, and sizes decoded to match. The same class also keeps a
 * name-keyed map of RenderGroup objects. getOrCreate fills that map lazily and starts a
 * ResourceLoadThread for each new name, and draw renders whatever group getOrCreate returns.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor10 {
    /**
     * Maps a thread id to that thread's own Cipher, SecretKeyFactory and IV, so that decrypt never
     * shares one Cipher instance between threads.
     */
    private static final Map threadParams = new HashMap(13);

    /**
     * Every other long key in the class is derived from this value by XOR with constants, so it
     * must be set before the static block runs. Field initializers placed above the static block
     * run first.
     */
    private static final long seed = Bootstrap3.forClass(0x4f0d06c942fb4342L ^ 0xbc9e2dcdea00e6aaL,
            0xa3a23af055fe3734L ^ 0xec0ad5c4d41743d4L,
            MethodHandles.lookup().lookupClass())
            .scale((long)0x73414046b66093cL
                    ^ (long)0x734ee76cbb007d0L);

    /**
     * Entry i holds the ciphertext for index i, already turned into plain text once by the static
     * block's cipher. decrypt reads it back as ISO-8859-1 bytes and decrypts it a second time.
     */
    private static final String[] encrypted;

    /**
     * Memo of second-stage results, parallel to encrypted. A null entry means that index has not
     * been decrypted yet.
     */
    private static final String[] decoded;

    private static boolean assertionsDisabled;

    /**
     * Created lazily by getCache. Every caller shown reaches it through that method.
     */
    private static Map cache;

    static {
        try {
            // The long key is turned into eight big-endian DES key bytes. For example, for key
            // 0x0102030405060708 the loop yields the bytes 01 through 08.
            long key = seed ^ (0x2f22e82d34c4134aL ^ 0x2f2282382e940d6dL);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then unsigned-right by 56 isolates byte i, counting
                // from the most significant byte. For i=1 this gives 0x02 in the example above.
                keyBytes[i] = (byte)(key << (i * 8) >>> 56);
                if (assertionsDisabled) { throw null; }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey dk = factory.generateSecret(spec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init((int)(long)2L, dk, iv);

            encrypted = new String[2];
            // The first block has a fixed length of 48 chars. The length of every later block
            // comes from the char just before it.
            int block = 48;
            int pos = -1, index = 0;
            String encryptedString = "";
            // every block after the first is preceded by a char holding its length
            while (true) {
                pos++;
                // Each char is taken as one byte through ISO-8859-1, which maps chars 0 to 255
                // one-to-one onto bytes, so the ciphertext survives being stored as a String.
                String s = encryptedString.substring(pos, pos + block);
                if (assertionsDisabled) { throw null; }
                String plain = decodeUtf8(cipher.doFinal(s.getBytes(
                        "ISO-8859-1"
                ))).intern();
                if (assertionsDisabled) { throw null; }
                encrypted[index++] = plain;
                // pos now points at the next block's length char. Reaching or passing the end of
                // the string ends the split.
                if ((pos += block) >= encryptedString.length()) {
                    break;
                }
                block = (int)encryptedString.charAt(pos);
                if (assertionsDisabled) { throw null; }
            }
            // Sized to match encrypted so that decrypt can index both arrays with the same i.
            decoded = new String[encrypted.length];
            if (assertionsDisabled) { throw null; }
            cache = null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static final class CallSiteLinkage {
        /**
         * The four cells cache, in order, the constant bootstrap handle, the call site behind
         * decryptViaSite, the site-bootstrap handle and the call site behind decryptViaSite2.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<CallSiteLinkage>(4);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty cell, and the method returns whatever the cell
         * then holds. If two threads race, both end up with the first linkage stored.
         */
        static CallSiteLinkage keep(
                int cell,
                Object value,
                LinkageError error) {
            cells.compareAndSet(
                    cell,
                    null,
                    new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link is stored as its error, so every later use of the cell throws that same
         * error instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args[2] is the expected MethodType. The returned site is accepted only if its target
         * already has exactly that type, which invokeExact in the callers relies on.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0)
                        != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                // args[2] is used as a Class here. Passing the result through identity of that
                // class casts it to the requested constant type.
                return MethodHandles.identity(
                        (Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Reflective failures are mapped to the matching linkage error. A cause that is already a
         * LinkageError is returned as it is, and anything else falls back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }

            LinkageError error =
                    new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is kept for diagnosis: the inner cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(
                    thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets a checked throwable escape without being declared or
         * wrapped. The RuntimeException return type exists only so that callers can write throw
         * pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown)
                throws T {
            throw (T)thrown;
        }
    }

    /**
     * j counts the chars written, and it can lag behind i because multi-byte sequences collapse
     * into one char.
     */
    private static String decodeUtf8(byte[] bytes) {
        int j = (int)(0L ^ 0L);
        char[] chars = new char[bytes.length];

        // Decode UTF-8
        int i = 0;
        while (i < bytes.length) {
            int c = bytes[i] & 0xff;

            // Every byte below 0xC0 is copied straight across, continuation bytes 0x80 to 0xBF
            // included.
            if (c < 0xc0) {
                // 1 byte
                chars[j++] = (char) c;
                // Two-byte case: for example, C3 A9 gives ((0x03) << 6) | 0x29, which is 0xE9.
                if (assertionsDisabled) { throw null; }
            } else if (c < 0xe0) {
                // 2 bytes
                chars[j++] = (char) (((c & 0x1f) << 6)
                        | (bytes[++i] & 0x3f));
                if (assertionsDisabled) { throw null; }
            } else if (i < bytes.length - 2) {
                // 3 bytes
                chars[j++] = (char) (((c & 0x0f) << 12)
                        | ((bytes[++i] & 0x3f) << 6)
                        | (bytes[++i] & 0x3f));
            } // else malformed sequence

            // Advances past the last byte consumed, because the multi-byte branches already moved
            // i onto their final byte.
            i++;
            if (assertionsDisabled) { throw null; }
        }

        // Only the first j chars are filled, so the string is cut to that length.
        return new String(chars, 0, j);
    }

    /**
     * Builds a MutableCallSite whose first target collects the call's own arguments into an
     * Object[] and prepends caller, site and name. This matches the parameter list of
     * bootstrapConstant, which can then rebind the same site.
     */
    private static CallSite bootstrap(
            MethodHandles.Lookup caller,
            String name,
            MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle target =
                    bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[]{caller, site, name};
            // explicitCastArguments adapts the Object-typed collector to the site's declared type,
            // including its String return.
            site.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(target, 0, args),
                    type));
        } catch (Exception thrown) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), thrown);
        }
        if (assertionsDisabled) { throw null; }
        return site;
    }

    /**
     * Synchronized together with getOrCreate, so a registration and a lookup never touch the map
     * at the same time.
     */
    public synchronized static void register(
            String name,
            RenderGroup atlas) {
        getCache().put(name, atlas);
    }

    private static String decrypt(
            int i,
            long key) {
        try {
            // The stored index is scrambled: the real array index is recovered by XOR with the low
            // bits of key and a fixed constant. The key that arrives here therefore decides which
            // entry is read.
            i = i ^ (int)(key & (0x4dcde16ad5b7791bL ^ 0x4dcde16ad5b706e4L)) ^ (int)((long)-524745522 ^ -524719862);


            // Decryption runs only once per index, and later calls return the memoized string.
            if (decoded[i] == null) {
                Object[] priv;
                // The per-thread Cipher, factory and IV are built on a thread's first call and
                // reused after that. Only the key changes from call to call.
                if ((priv = (Object[]) threadParams.get(Thread.currentThread()
                        .getId())) == null) {
                    // první použití v tomhle threadu – setup
                    try {
                        priv = new Object[3];
                        priv[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        priv[1] = SecretKeyFactory.getInstance("DES");
                        priv[2] = new IvParameterSpec(new byte[8]);
                        threadParams.put(Thread.currentThread()
                                .getId(), priv);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) { throw null; }
                }

                // ––––– vezmu vstupní klíč (`key`) přímo a naformátuju
                byte[] keyBytes = new byte[8];
                // Same big-endian split as in the static block, but applied to the caller's key
                // rather than to seed.
                keyBytes[0] = (byte) (key >>> 56);
                for (int ki = 1; ki < 8; ki++) {
                    keyBytes[ki] = (byte) (key << (ki * 8) >>> 56);
                    if (assertionsDisabled) { throw null; }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey dk = ((SecretKeyFactory) priv[1])
                        .generateSecret(spec);
                ((Cipher) priv[0]).init((int)(long)2L, dk, (IvParameterSpec) priv[2]);
                // Reverses the ISO-8859-1 storage used by the static block to get back the raw
                // ciphertext bytes.
                byte[] cipherBytes = encrypted[i].getBytes(
                        "ISO-8859-1");
                decoded[i] = decodeUtf8(((Cipher) priv[0]).doFinal(cipherBytes));
            }
            return decoded[i];
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Lazily creates the name-to-RenderGroup map. The key computed here is never read.
     */
    private static Map getCache() {
        long key = seed ^ (long)0x5eb38138974db78dL
                ^ (long)0x5eb39116232cc587L;
        try {
            if (cache != null) {
            } else {
                cache = new HashMap();
                if (assertionsDisabled) { throw null; }
            }
            return cache;
        } catch (PayloadException cause) {
            throw passThrough(cause);
        }
    }

    /**
     * Decrypts on the first call, then rebinds cs to a constant that drops the int and long
     * arguments, so every later call through the site returns the same string without decrypting
     * again.
     */
    private static Object bootstrapConstant(
            MethodHandles.Lookup caller,
            MutableCallSite cs,
            String name,
            Object[] args) {
        int id = ((Integer) args[0]).intValue();
        long key = ((Long) args[1]).longValue();
        String value = decrypt(id, key);
        MethodHandle target = MethodHandles.constant(String.class, value);
        cs.setTarget(MethodHandles.dropArguments(target, 0, int.class, long.class));
        return value;
    }



    /**
     * Renders the RenderGroup for this entity with the given colour values.
     */
    public static void draw(
            RenderContext model,
            Entity2 entity,
            float red,
            float green) {
        long key = seed ^ (long)0x22e443ef4dbf537cL
                ^ (long)0x22e42e3fb019f6a8L;
        int debug = Flags.renderFlag();
        RenderGroup atlas = getOrCreate(entity);
        // When renderFlag returns 0 and no group exists, the method returns without rendering.
        if (debug == 0) {
            if (atlas == null) {
                return;
            }
            if (assertionsDisabled) { throw null; }
        }
        atlas.render(model, entity, red, green);
    }

    /**
     * Returns its argument, so throw passThrough(cause) rethrows the same exception object.
     */
    private static PayloadException passThrough(PayloadException cause) {
        return cause;
    }

    /**
     * A null name gives null. A known name gives its cached group. A new name gets an empty group
     * that is cached at once, plus a background load.
     */
    public synchronized static RenderGroup getOrCreate(Entity2 entity) {
        long key = seed ^ (long)0xd62d446e8165111bL
                ^ (long)0xd62d029709ca856eL;
        String name = entity.getName();
        RenderGroup response;
        try {
            if (name == null) {
                if (assertionsDisabled) { throw null; }
                response = null;
                return response;
            }
            response = (RenderGroup)getCache()
                    .get(name);
            if (response != null) {
                return response;
            }
            if (assertionsDisabled) { throw null; }
            // The group goes into the cache before the load thread starts, so a second call for
            // the same name returns it rather than starting another load.
            response = new RenderGroup();
            getCache().put(name, response);
            ResponseHandler handler = new ResponseHandler(name);
            // The request string is the name placed between two decrypted strings. Each comes from
            // its own call site, because each site becomes a constant for the first string it
            // returns.
            String url = decryptViaSite((int)((long)-1726793696 ^ -1726793545),
                    0xb964e48568e7c292L ^ 0xed667ee0e3493861L ^ key)
                    + name
                    + decryptViaSite2((int)((long)-1485728798 ^ -1485724051),
                    0xf343f223791a17f4L ^ 0xaa36afcbae5ad81eL ^ key);
            // Loading runs on its own thread, and this method returns the empty group without
            // waiting for it.
            new ResourceLoadThread(url, handler).start();
        } catch (PayloadException cause) {
            throw passThrough(cause);
        }
        return response;
    }

    /**
     * Same unchecked-cast rethrow as CallSiteLinkage.pass. The static block uses it to let its
     * failure propagate unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e)
            throws T {
        throw (T)e;
    }

    /**
     * Looks up, once, a static method of this class with bootstrapType's signature and caches it
     * in cell 0. A lookup failure is cached too.
     */
    private static MethodHandle bootstrapHandle() {
        int cell = 0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(cell);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(
                        StringDecryptor10.class,
                        "",
                        bootstrapType());
                linkage = CallSiteLinkage.keep(cell, handle, null);
            } catch (ReflectiveOperationException thrown) {
                linkage = CallSiteLinkage.keep(cell,
                        null,
                        CallSiteLinkage.failure(thrown));
            } catch (LinkageError thrown) {
                linkage = CallSiteLinkage.keep(cell, null, thrown);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{
                MethodHandles.Lookup.class,
                MutableCallSite.class,
                String.class,
                Object[].class
        };
        return MethodType.methodType(Object.class, params);
    }

    /**
     * On first use this links cell 1 by running the site-bootstrap handle with this class's lookup
     * and decryptType. It then invokes the site's target with id and key.
     */
    private static String decryptViaSite(
            int id,
            long key) {
        int cell = 1;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(cell);
        if (linkage == null) {
            try {
                CallSite site = (CallSite)CallSiteLinkage.site(
                        siteBootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptType());
                linkage = CallSiteLinkage.keep(cell, site, null);
            } catch (LinkageError thrown) {
                linkage = CallSiteLinkage.keep(
                        cell,
                        null,
                        thrown);
            }
        }
        try
        {
            CallSite site = (CallSite) linkage.get();
            MethodHandle target = site.getTarget();
            // invokeExact needs the static types (int, long)String to match the target exactly,
            // which decryptType and the check in CallSiteLinkage.site together guarantee.
            String result = (String) target.invokeExact(id, key);
            return result;
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 2 a handle to a static method with siteBootstrapType's signature, the same
     * shape as bootstrap, so that both call-site cells link through one handle.
     */
    private static MethodHandle siteBootstrapHandle() {
        int cell = 2;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(cell);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(
                        StringDecryptor10.class,
                        "",
                        siteBootstrapType());
                linkage = CallSiteLinkage.keep(cell, handle, null);
            } catch (ReflectiveOperationException thrown) {
                linkage = CallSiteLinkage.keep(cell,
                        null,
                        CallSiteLinkage.failure(thrown));
            } catch (LinkageError thrown) {
                linkage = CallSiteLinkage.keep(cell, null, thrown);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType siteBootstrapType() {
        Class<?>[] params = new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * Matches decrypt's parameter and return types. It is also the type the linked call sites must
     * carry.
     */
    private static MethodType decryptType() {
        Class<?>[] params = new Class<?>[]{
                int.class,
                long.class
        };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same as decryptViaSite but linked into cell 3. Keeping a separate site keeps its own
     * constant apart from the one held by cell 1.
     */
    private static String decryptViaSite2(
            int id,
            long key) {
        int cell = 3;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(cell);
        if (linkage == null) {
            try {
                CallSite site = (CallSite) CallSiteLinkage.site(
                        siteBootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        decryptType());
                linkage = CallSiteLinkage.keep(cell, site, null);
            } catch (LinkageError thrown) {
                linkage = CallSiteLinkage.keep(cell, null, thrown);
            }
        }
        try
        {
            CallSite site = (CallSite) linkage.get();
            MethodHandle target = site.getTarget();
            String result = (String) target.invokeExact(id, key);
            return result;
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
}
