/*
 * Loads shader-like resources by name, keeps one CachedResource per name in the owner's cache, and
 * reference-counts attachments so the native handle is deleted and the cache entry dropped after
 * the last release. A table of DES-encrypted text constants is read in the static initializer and
 * turned into plain strings on demand by decryptString, which stores each result so the cipher
 * runs at most once per slot. load reaches these strings through decryptFirst, decryptSecond and
 * decryptThird, which go through MutableCallSite objects built by hand from method handles.
 * Linkage memoizes each handle, call site or linkage failure in a shared five-slot array.
 */
package app.strings;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.lwjgl.BufferUtils;

public class CachedResource {
    /**
     * Cache whose map holds this instance under name; release removes the entry from it.
     */
    private final ResourceCache owner;
    private final String name;
    private int handle;
    /**
     * Number of attach calls not yet matched by release; the handle is deleted once this drops to
     * zero or below.
     */
    private int refCount = 0;

    /**
     * Base value for every derived key: the static block and load XOR it with fixed constants to
     * get per-use cipher keys and masks.
     */
    private static final long key = Bootstrap3.create(0xF6F399760CB3F281L, 0x1D67416F7E90E82AL, MethodHandles.lookup().lookupClass()).mix(0x0877CF20FBC9L);
    private static final String[] encodedStrings;
    private static final String[] decryptedStrings;
    // per-thread cipher, key factory and IV used by decryptString
    private static final Map threadCache = new HashMap<>(13);

    // decrypts the encoded string table once when the class is loaded
    static {
        String source = "";
        int step = 40;
        String[] temp = new String[3];
        int idx = 0;
        int i = -1;

        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] rawKey = new byte[8];
            // The eight key bytes are the long taken big-endian: k >>> 56 gives the top byte, and
            // for j = 1 the shift left by 8 drops that byte so >>> 56 yields the next one, through
            // j = 7 for the lowest byte.
            long k = key ^ 0x523B30D6DA90L;
            rawKey[0] = (byte) (k >>> 56);

            for (int j = 1; j < 8; ++j) {
                rawKey[j] = (byte) (k << 8 * j >>> 56);
            }

            SecretKey key = factory.generateSecret(new DESKeySpec(rawKey));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key, iv);

            // Walks length-prefixed chunks: the first chunk is 40 chars starting at 0, the char
            // just after it (index 40) gives the next chunk's length, and that chunk starts at 41.
            // The loop stops once the index passes the end of source.
            while (true) {
                ++i;
                // ISO-8859-1 maps each char 0 to 255 to one byte, so the chars come back as the
                // exact ciphertext bytes.
                byte[] bytes = source.substring(i, i + step).getBytes("ISO-8859-1");
                String value = decodeBytes(cipher.doFinal(bytes));
                temp[idx++] = value.intern();
                i += step;
                if (i >= source.length()) {
                    break;
                }

                step = source.charAt(i);
            }

            encodedStrings = temp;
            // Left empty; decryptString fills each slot on first use.
            decryptedStrings = new String[3];
        } catch (Throwable t) {
            // rethrow lets a checked exception leave the initializer unwrapped.
            throw rethrow(t);
        }
    }

    private CachedResource(ResourceCache owner, int handle, String name) {
        this.owner = owner;
        this.handle = handle;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Each attach must be matched by one release for the handle to be freed.
     */
    public void attach(TextureAtlas target) {
        ++this.refCount;
        TextureBinder.attachShader(target.getHandle(), handle);
    }

    /**
     * Deletes the handle and forgets the cache entry on the release that brings the count to zero
     * or below, so a later load for this name builds a new resource.
     */
    public void release(TextureAtlas target) {
        --this.refCount;
        if (this.refCount <= 0) {
            TextureBinder.deleteShader(this.handle);
            this.owner.getCache().remove(this.name);
        }
    }

    /**
     * Returns the cached resource for name if one exists; otherwise reads the file, compiles it
     * through TextureBinder and caches the result. A failed compile throws before anything is
     * cached, so the next load retries.
     */
    public static CachedResource load(Application app, ResourceCache owner, String name) throws IOException {
        try {
            // Each decrypt call's key is its constant XOR this mask.
            long mask = key ^ 0x19F7F6080BDCL;
            CachedResource resource = (CachedResource) owner.getCache().get(name);
            if (resource == null) {
                // Resource path is a decrypted prefix, then the name, then the owner's suffix.
                ResourceIdentifier resid = new ResourceIdentifier(decryptFirst(24758, 0x458CC04DF465A1DBL ^ mask) + name + owner.getSuffix());
                byte[] data = readAll(new BufferedInputStream(app.openEntryFor(resid).openStream()));
                // The bytes are copied into a ByteBuffer from LWJGL's BufferUtils, and position is
                // reset to 0 after put so the whole content is read from the start.
                ByteBuffer bb = BufferUtils.createByteBuffer(data.length);
                bb.put(data);
                bb.position(0);
                int handle = TextureBinder.createShader(owner.getOptions());
                TextureBinder.shaderSource(handle, bb);
                TextureBinder.compileShader(handle);
                // A status of 0 means compilation failed; the info log, read up to 32768 chars and
                // trimmed, goes into the error message, and the resource path is recorded via
                // startSection.
                if (TextureBinder.getShaderi(handle, TextureBinder.COMPILE_STATUS) == 0) {
                    String info = StringUtils.trim(TextureBinder.getShaderInfoLog(handle, 32768));
                    LoadException error = new LoadException(decryptSecond(3761, 0x752E39856B294FDDL ^ mask) + owner.getPrefix() + decryptThird(25796, 0x1DFF54CA989C25AAL ^ mask) + info);
                    error.startSection(resid.getPath());
                    throw error;
                }

                resource = new CachedResource(owner, handle, name);
                owner.getCache().put(name, resource);
            }

            return resource;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Closes the stream in finally, so it is closed even when reading fails.
     */
    protected static byte[] readAll(BufferedInputStream stream) throws IOException {
        try {
            return IOUtils.toByteArray(stream);
        } finally {
            stream.close();
        }
    }

    /**
     * Looks up the call-site bootstrap handle once and keeps it, or the LinkageError from looking
     * it up, in Linkage slot 2, so later calls return the same handle or rethrow the same error.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        Linkage linkage = (Linkage) Linkage.cells.get(2);
        if (linkage == null) {
            MethodHandle h = null;
            LinkageError failure = null;

            try {
                h = MethodHandles.lookup().findStatic(CachedResource.class, "", callSiteBootstrapType());
            } catch (ReflectiveOperationException error) {
                failure = Linkage.failure(error);
            } catch (LinkageError error) {
                failure = error;
            }

            linkage = Linkage.keep(2, h, failure);
        }

        return (MethodHandle) linkage.get();
    }

    private static MethodType callSiteBootstrapType() {
        Class<?>[] args = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * Builds a call site of the requested type whose target is the handle from
     * stringBootstrapHandle with lookup, the site itself and name bound first. asCollector packs
     * the call's own arguments (the int index and long key, so parameterCount is 2) into the
     * trailing Object[], and explicitCastArguments adapts the Object result and boxed arguments to
     * type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = stringBootstrapHandle();
            handle = handle.asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[]{lookup, site, name};
            handle = MethodHandles.insertArguments(handle, 0, args);
            handle = MethodHandles.explicitCastArguments(handle, type);
            site.setTarget(handle);
            return site;
        } catch (Exception e) {
            String text = "" + " : " + name + " : " + type.toString();
            throw new RuntimeException(text, e);
        }
    }

    /**
     * Same memoized lookup as callSiteBootstrapHandle, kept in slot 0.
     */
    private static MethodHandle stringBootstrapHandle() {
        Linkage linkage = (Linkage) Linkage.cells.get(0);
        if (linkage == null) {
            MethodHandle h = null;
            LinkageError failure = null;

            try {
                h = MethodHandles.lookup().findStatic(CachedResource.class, "", stringBootstrapType());
            } catch (ReflectiveOperationException error) {
                failure = Linkage.failure(error);
            } catch (LinkageError error) {
                failure = error;
            }

            linkage = Linkage.keep(0, h, failure);
        }

        return (MethodHandle) linkage.get();
    }

    private static MethodType stringBootstrapType() {
        Class<?>[] args = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, args);
    }

    // resolves the string once and rebinds the call site to a constant
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite caller, String constant, Object[] constantArgs) {
        int index = (Integer) constantArgs[0];
        long key = (Long) constantArgs[1];
        String value = decryptString(index, key);
        MethodHandle constantHandle = MethodHandles.constant(String.class, value);
        Class<?>[] args = new Class[]{Integer.TYPE, Long.TYPE};
        constantHandle = MethodHandles.dropArguments(constantHandle, 0, args);
        caller.setTarget(constantHandle);
        return value;
    }

    private static String decryptString(int index, long key) {
        try {
            // The array slot comes from the index mixed with the low 15 bits of the key and a
            // fixed constant.
            int pos = index ^ (int) (key & 0x7FFFL) ^ 1554;
            String ret = decryptedStrings[pos];
            if (ret == null) {
                Long tid = Thread.currentThread().getId();
                // Cipher objects are kept per thread id, so each thread reuses its own Cipher, key
                // factory and IV instead of creating them on every miss.
                Object[] cached = (Object[]) threadCache.get(tid);
                if (cached == null) {
                    try {
                        cached = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadCache.put(tid, cached);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                }

                byte[] rawKey = new byte[8];
                long k = key;
                rawKey[0] = (byte) (k >>> 56);

                for (int j = 1; j < 8; ++j) {
                    rawKey[j] = (byte) (k << 8 * j >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(rawKey);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(keySpec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                byte[] bytes = encodedStrings[pos].getBytes("ISO-8859-1");
                ret = decodeBytes(((Cipher) cached[0]).doFinal(bytes));
                // The stored string lets later calls for this slot return without using the
                // cipher.
                decryptedStrings[pos] = ret;
            }

            return decryptedStrings[pos];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // decodes modified UTF-8 style byte sequences into characters
    private static String decodeBytes(byte[] bytes) {
        int pos = 0;
        char[] out = new char[bytes.length];
        int length = out.length;

        int b;
        for (int i = 0; i < length; ++i) {
            b = 255 & bytes[i];
            // Values below 192, including 128 to 191, become one char as they are.
            if (b < 192) {
                out[pos++] = (char) b;
            } else if (b < 224) {
                char c = (char) (b & 31);
                out[pos++] = (char) (c << 6 | 63 & bytes[++i]);
            } else if (i < length - 2) {
                char c = (char) (b & 15);
                char d = (char) ((63 & bytes[++i]) << 6);
                out[pos++] = (char) (c << 12 | d | 63 & bytes[++i]);
            }
        }

        return new String(out, 0, pos);
    }

    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * T is inferred as an unchecked type, so any Throwable, checked or not, is thrown without
     * being declared; the RuntimeException return type lets callers write throw rethrow(t) so the
     * compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Slot use in cells: 0 and 2 hold bootstrap handles, 1, 3 and 4 hold the call sites of
     * decryptFirst, decryptSecond and decryptThird.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object v, LinkageError e) {
            this.value = v;
            this.error = e;
        }

        static Linkage keep(int idx, Object value, LinkageError error) {
            // compareAndSet keeps only the first value stored in a slot, so threads racing to fill
            // it all get the same Linkage back.
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return (Linkage) cells.get(idx);
        }

        /**
         * Rethrows a stored failure on every call instead of retrying the lookup.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes a bootstrap handle and checks that it returned a CallSite whose target type
         * equals the requested type in args[2]; Errors pass through, and any other Throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup, then casts
         * its result to the class given in args[2] via an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is,
         * and otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * become the matching Error, with IncompatibleClassChangeError for anything else. The new
         * error's cause is the original cause, or the exception itself if there is none.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            } else {
                LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
                if (error instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(error.getMessage());
                }

                if (error instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(error.getMessage());
                }

                if (error instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(error.getMessage());
                }

                linkageError.initCause(error.getCause() == null ? error : error.getCause());
                return linkageError;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // each decrypt call uses its own call site, kept in the given cell
    private static MethodHandle decryptHandle(int cell) {
        Linkage linkage = (Linkage) Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = callSiteBootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "", decryptType());
                // A failure to link is stored in the slot too, so every later call rethrows it.
                linkage = Linkage.keep(cell, site, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(cell, null, error);
            }
        }

        try {
            return ((CallSite) linkage.get()).getTarget();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType decryptType() {
        Class<?>[] args = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, args);
    }

    private static String decryptFirst(int index, long key) {
        try {
            // invokeExact needs the exact (int, long) String signature that decryptType gives the
            // site.
            return (String) decryptHandle(1).invokeExact(index, key);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static String decryptSecond(int index, long key) {
        try {
            return (String) decryptHandle(3).invokeExact(index, key);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static String decryptThird(int index, long key) {
        try {
            return (String) decryptHandle(4).invokeExact(index, key);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
}
