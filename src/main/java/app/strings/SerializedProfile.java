package app.strings;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Converts a GameProfile to and from a JsonObject. The parent JsonSerializable holds the profile,
 * returned by getProfile(). Every JSON property name is fetched at run time through decryptSite0
 * to decryptSite5 instead of appearing as a literal.
 */
public class SerializedProfile extends JsonSerializable {
    /**
     * Computed once at class load. Static initializers run in textual order, and the static block
     * below reads seed, so this field must stay declared above that block. Each method XORs seed
     * with its own constant to build the long key that goes with each string index.
     */
    private static final long seed = Bootstrap3.create(0x1f694143a20fd32bL ^ 0x7e5c58188dd529c3L, 0x7bd081c9a9e488c3L ^ 0x3899de2f3f044b02L, MethodHandles.lookup().lookupClass()).scale(0x68d7357ed59b2cfaL ^ 0x68d7ad1b6eb4b0f2L);
    public static boolean assertionsDisabled;

    public SerializedProfile(GameProfile profile) {
        super(profile);
    }

    /**
     * parseProfile can return null, and the parent then receives a null profile together with the
     * raw object.
     */
    public SerializedProfile(JsonObject obj) {
        super(parseProfile(obj), obj);
    }

    /**
     * Returns null when a required property is missing or the id is not a UUID; otherwise it
     * builds a GameProfile from the id and name properties. When Flags.flag() returns 0, it checks
     * the properties named by both site 0 and site 1. When it returns anything else, it checks
     * only the site 0 property before reading.
     */
    private static GameProfile parseProfile(JsonObject obj) {
        try {
            // Each site call XORs in one more constant, so the long that reaches decryptString
            // depends on seed; the index and key at each call are a matched pair.
            long key = seed ^ (0xb650e736dd916583L ^ 0xb650c46fd98b587eL);
            int flag = Flags.flag();
            boolean has = obj.has(decryptSite0(1652115159 ^ 1652126767, 0xf2c8cddc2700d20bL ^ 0x87ec045d22232ce0L ^ key));
            if (flag == 0) {
                if (!has) {
                    return null;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                has = obj.has(decryptSite1(-1755899499 ^ -1755886484, 0xb0a7df652297fa0fL ^ 0xe751b727bd15e3e6L ^ key));
            }
            if (!has) {
                return null;
            }
            // If this property is absent, Gson's get returns null and getAsString throws
            // NullPointerException, which the outer catch passes on unchanged.
            String id = obj.get(decryptSite2(593216427 ^ 593220527, 0x5ed079473abbc1f4L ^ 0x148518e491ab1de1L ^ key)).getAsString();
            UUID uuid;

            // A malformed id such as "abc" makes UUID.fromString throw IllegalArgumentException.
            // The inner catch turns that into a null profile instead of an exception.
            try {
                uuid = UUID.fromString(id);
            } catch (Throwable e) {
                return null;
            }

            if (assertionsDisabled) {
                throw null;
            }
            return new GameProfile(uuid, obj.get(decryptSite3(1275703329 ^ 1275721842, 0xd144638ee34a48baL ^ 0xa7a93ec894214cfbL ^ key)).getAsString());
        } catch (Throwable t) {
            // rethrow hands the original Throwable on without wrapping it, including checked
            // exceptions, so callers see the exact exception type.
            throw rethrow(t);
        }
    }

    @Override
    protected void serialize(JsonObject obj) {
        try {
            long key = seed ^ (0x792bde5f6926791dL ^ 0x792be3114e180d07L);
            int flag = Flags.flag();
            // With no profile, super.serialize is skipped as well, so the object gets none of the
            // parent's fields either.
            if (getProfile() == null) {
                return;
            }
            String idKey = decryptSite4(-135382691 ^ -135386791, 0x159e9c1d947ce1b8L ^ 0x5fcbe3a91c48744aL ^ key);
            UUID id = ((GameProfile) getProfile()).getId();
            String idValue;
            // On this branch a null id makes toString throw NullPointerException. The other branch
            // writes a null id as an empty string.
            if (flag != 0) {
                idValue = id.toString();
            } else {
                if (assertionsDisabled) {
                    throw null;
                }
                idValue = id == null ? "" : ((GameProfile) getProfile()).getId().toString();
            }
            obj.addProperty(idKey, idValue);

            // If getName() returns null, Gson's addProperty stores JsonNull under this key.
            obj.addProperty(decryptSite5(-1639449303 ^ -1639467654, 0x78f94b9522746324L ^ 0xe1408c4763b2e82L ^ key),
                            ((GameProfile) getProfile()).getName());

            super.serialize(obj);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Per-thread cipher, key factory and IV, keyed by thread id
    private static final Map threadCiphers = new HashMap(-527374839 ^ -527374844);
    /**
     * Per-index cache filled by decryptString. A null slot means that index has not been resolved
     * yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Holds the strings produced by the static block's cipher pass. decryptString runs each one
     * through a second pass with a key taken from its call-site long.
     */
    private static final String[] encryptedStrings;
    static {
        try {
            // The DES key bytes are all taken from shifted copies of this value, so the key
            // depends only on seed.
            long a = seed ^ (0x59dbc4d138c606deL ^ 0x59dba47f3b470170L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKey key;
            {
                SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
                byte[] keyBytes = new byte[-386729735 ^ -386729743];
                keyBytes[793776480 ^ 793776480] = (byte) (a >>> (-678325376 ^ -678325320));
                for (int i = -1245392397 ^ -1245392398; i < (1313741249 ^ 1313741257); ++i) {
                    keyBytes[i] = (byte) (a << i * (1591319778 ^ 1591319786) >>> (-680476682 ^ -680476722));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // DESKeySpec reads the first eight bytes, and DES ignores each byte's low parity
                // bit.
                DESKeySpec spec = new DESKeySpec(keyBytes);
                key = skf.generateSecret(spec);
            }
            // doFinal resets the cipher after every chunk, so this one init serves all chunks of
            // both blobs.
            cipher.init(-1223262171 ^ -1223262169, key, new IvParameterSpec(new byte[-93903565 ^ -93903557]));

            // Two length-prefixed blobs; the first chunk of each has a fixed length
            String str = "";
            // j is the cursor, k the current chunk length and l the next output slot. Example: if
            // j sits on a length char of 3, ++j steps past it, substring takes the 3 chars that
            // follow, and j += 3 lands on the next length char.
            int length = str.length(),
                    j = -730484636 ^ 730484635,
                    k = -130241887 ^ -130241871,
                    l = 1951078628 ^ 1951078628;
            boolean secondBlob = false;
            String[] decrypted = new String[1195596961 ^ 1195596965];
            while (true) {
                ++j;
                String toDecrypt = str.substring(j, j + k);
                if (assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the chunk's raw
                // bytes come back unchanged.
                byte[] data = toDecrypt.getBytes("ISO-8859-1");
                String s = decodeUtf8(cipher.doFinal(data));
                decrypted[l++] = (s.intern());
                j += k;
                if (j < length) {
                    k = str.charAt(j);
                    continue;
                }
                // When the first blob runs out, the loop moves to the second blob with a fresh
                // cursor and first-chunk length. l is not reset, so the second blob's strings land
                // after the first blob's. The loop exits only after the second blob is exhausted.
                if (secondBlob) {
                    break;
                }
                str = "";
                length = str.length();
                k = -927314512 ^ -927314528;
                j = -1748122162 ^ 1748122161;
                secondBlob = true;
            }
            encryptedStrings = decrypted;
            decryptedStrings = new String[194665405 ^ 194665401];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Invoked on first use of a string call site; replaces the site's target with the decrypted constant
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // asCollector boxed the site's (int, long) arguments into this array, so they arrive as
        // Integer and Long.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class<?>[] parameters = {
                int.class,
                long.class
        };
        // The new target ignores its two arguments and returns the constant. Later calls at this
        // site skip decryptString, but they also get this first value whatever index and key they
        // pass, so each site must always be called with the same pair.
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameters));
        return value;
    }

    /**
     * Creates a site of the requested type whose first target collects the call arguments into an
     * Object[], prepends lookup, site and name, and casts the Object result to the site's return
     * type. The handle that siteBootstrapHandle looks up with siteType has exactly this method's
     * parameter and return types.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = {
                    lookup,
                    site,
                    name
            };
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // Reflective or type-adaptation failures are wrapped with the site name and type in
            // the message.
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Cached in cell 0. A lookup failure is stored as a LinkageError, so every later call rethrows
     * it instead of retrying.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(SerializedProfile.class, "", constantType()), (LinkageError)null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(0, (Object)null, CallSiteLinkage.failure(e));
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, (Object)null, e);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Has the same parameter and return types as resolveString.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {
                MethodHandles.Lookup.class,
                MutableCallSite.class,
                String.class,
                Object[].class
        };

        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * On first use, builds a call site of type (int, long)String in cell 1. invokeExact needs the
     * static types at the call to match that type exactly, so changing the cast or the argument
     * types gives WrongMethodTypeException.
     */
    private static String decryptSite0(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, (Object)null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            // pass rethrows the target's Throwable unchanged.
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Cached in cell 2 and shared by every decryptSite method.
     */
    private static MethodHandle siteBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(SerializedProfile.class, "", siteType()), (LinkageError)null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(e));
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, (Object)null, e);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };

        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type of every string call site. CallSiteLinkage.site compares each built site's target
     * type against it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {
                int.class,
                long.class
        };

        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decryptSite0, but the site lives in cell 3, so it keeps its own resolved string.
     */
    private static String decryptSite1(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, (Object)null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Own call site in cell 4.
     */
    private static String decryptSite2(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, (Object)null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Own call site in cell 5.
     */
    private static String decryptSite3(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, (Object)null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Own call site in cell 6.
     */
    private static String decryptSite4(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, (Object)null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Own call site in cell 7, the last of the eight cells.
     */
    private static String decryptSite5(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, (Object)null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    // Lazily linked handles and call sites, one cell each; a link failure is stored and rethrown on every use
    private static final class CallSiteLinkage {
        /**
         * Cell 0 holds the constant bootstrap handle, cell 2 the site bootstrap handle, and cells
         * 1 and 3 to 7 the call sites of decryptSite0 to decryptSite5.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray((int)(9 ^ 1));
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first entry for a cell. Threads that lose a race return the
         * winner's entry, so all callers share one value, and a stored error is permanent.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage)cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Requires the bootstrap result to be a CallSite whose target type equals the passed type
         * argument. Errors pass through as they are; any other Throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object o = bootstrap.invokeWithArguments(arguments);
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite cs = (CallSite)o;
                if (!cs.getTarget().type().equals(arguments[(1080683831 ^ 1080683829)])) {
                    throw new WrongMethodTypeException();
                }
                return o;
            } catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < (-1193399751 ^ -1193399749) || bootstrap.type().parameterType((int)(-1266478644 ^ -1266478644)) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
         * is that exception. A cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * The unchecked cast lets any Throwable, checked ones included, be thrown from a method
         * that declares none.
         */
        static <X extends Throwable> RuntimeException pass(Throwable t) throws X {
            throw (X) t;
        }
    }

    /**
     * Undoes the index masking by XORing in the low 15 bits of key and a constant, so a key that
     * does not match its index selects a different slot or fails with an out-of-bounds error. Each
     * resolved result is cached in decryptedStrings.
     */
    private static String decryptString(int index, long key) {
        try {
            index ^= (int)(key & 0x7fffL) ^ 1162984253 ^ 1162982317;
            if(decryptedStrings[index] == null) {
                // Each thread id gets its own cipher, key factory and IV on first use, because the
                // Cipher is re-initialized on every call.
                Object[] ciphers = (Object[]) threadCiphers.get(Thread.currentThread().getId());

                if(ciphers == null) {
                    try {
                        ciphers = new Object[1080683831 ^ 1080683828];

                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[355084257 ^ 355084265]);

                        threadCiphers.put(Thread.currentThread().getId(), ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }
                if (assertionsDisabled) {
                    throw null;
                }

                {
                    // The key bytes come from this call's long, so the cipher is re-initialized on
                    // each call rather than once.
                    byte[] keyBytes = new byte[1478867836 ^ 1478867828];

                    keyBytes[1302130691 ^ 1302130691] = (byte) (key >>> (442363314 ^ 442363274));
                    for (int i = 822715075 ^ 822715074; i < (-1925045287 ^ -1925045295); ++i) {
                        keyBytes[i] = (byte) (key << i * (-1560529147 ^ -1560529139) >>> (-1177794652 ^ -1177794660));
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }

                    DESKeySpec spec = new DESKeySpec(keyBytes);

                    SecretKeyFactory skf = (SecretKeyFactory) ciphers[(594729803 ^ 594729802)];
                    SecretKey secretKey = skf.generateSecret(spec);

                    ((Cipher) ciphers[(-1946515415 ^ -1946515415)]).init((1712708827 ^ 1712708825), secretKey, (IvParameterSpec) ciphers[2]);
                }

                // Turns the first-pass string back into its raw bytes with the same charset the
                // static block used.
                String encrypted = encryptedStrings[index];
                byte[] data = encrypted.getBytes("ISO-8859-1");

                byte[] decrypted = ((Cipher) ciphers[(3856536 ^ 3856536)]).doFinal(data);
                decryptedStrings[index] = (decodeUtf8(decrypted));
            }
            return decryptedStrings[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Decodes one-, two- and three-byte sequences; a truncated trailing sequence is skipped
    private static String decodeUtf8(byte[] bytes) {
        // Each byte sequence yields at most one char, so bytes.length bounds the output. i counts
        // the chars actually written, and the result is trimmed to i. For example, one three-byte
        // sequence gives i = 1.
        int i = 1293698079 ^ 1293698079, j, l = bytes.length;
        char[] out = new char[l];
        for (j = -600227095 ^ -600227095; j < l; ++j) {
            int c = bytes[j] & (-1875017504 ^ -1875017697);
            if (c < (-1466777007 ^ -1466776943)) {
                out[i++] = (char) c;
            } else if (c < (-562727357 ^ -562727261)) {
                char c2 = (char) (bytes[++j] & (-1432093649 ^ -1432093680));
                out[i++] = (char) (((char) (c & (1692905141 ^ 1692905130)) << (663000692 ^ 663000690)) | c2);
            } else if (j < l - (441802633 ^ 441802635)) {
                char c2 = (char) (bytes[++j] & (-240922789 ^ -240922780));
                out[i++] = (char) (((char) (((char) (((char) (c & (76874216 ^ 76874215)) << (582951549 ^ 582951537)) | (char) (c2 << (356758580 ^ 356758578))) | (char) (bytes[++j] & (-884198480 ^ -884198513))))));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(out, 103832301 ^ 103832301, i);
    }

    /**
     * At call sites E is inferred as RuntimeException, so the compiler asks for no throws clause.
     * Callers write "throw rethrow(t)" only to satisfy flow analysis, since this method never
     * returns normally.
     */
    private static <E extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable throwable) throws E {
        throw (E) throwable;
    }

}
