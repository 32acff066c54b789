/*
 * Keeps a bounded map of open RegionFile objects keyed by file path and hands out per-chunk input
 * and output streams from them. openInput and openOutput both go through openEntry, which splits
 * each coordinate into a region part (n >> 5) that names the file and a local part (n & 31) used
 * inside it. openEntry reuses a cached RegionFile or creates one, clearing the whole cache first
 * once it holds 256. Path pieces come from encrypted strings: the static initializer deciphers a
 * packed table once, and each decryptName method links a mutable call site whose target deciphers
 * one entry and then rebinds itself to a constant.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FileCache
{
    private static boolean assertionsDisabled;
    /**
     * Region File to open RegionFile; filled by openEntry and emptied by closeAll, which are both
     * static synchronized and so share the class lock.
     */
    private static final Map openFiles;
    /**
     * Computed once at class initialisation; stringKey and siteKey are both derived from it, so
     * changing it changes every decryption below.
     */
    private static final long key = Bootstrap3.create(0xC1BB771FCBE7CBA0L ^ 0x2ABEA05B082E9723L, 0x9120D55F746F4AE3L ^ 0x3EA53BE986209FC1L, MethodHandles.lookup().lookupClass()).scale(0xFD263A8F3FDB6E35L ^ 0xFD2677D5108D99F5L);
    /**
     * Lazily filled cache of fully deciphered strings, one slot per table index; a null slot means
     * decrypt has not produced it yet.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to {Cipher, SecretKeyFactory, IvParameterSpec} so each thread reuses its
     * own cipher objects.
     */
    private static final Map threadCiphers = new HashMap(13);
    /**
     * Holds the output of the static initializer's first decipher pass; decrypt runs each entry
     * through a second pass with a caller-supplied key.
     */
    private static final String[] encryptedStrings;
    
    static {
        try {
            final long stringKey = FileCache.key ^ (0xC10383E4A65D8847L ^ 0xC1038796BA3B919AL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the long into key bytes, most significant first: byte 0 is bits 63..56, and
            // for b = 1 the shift left by 8 drops the top byte so >>> 56 yields bits 55..48.
            keyBytes[0] = (byte)(stringKey >>> 56);
            for (int b = 1; b < 8; ++b) {
                keyBytes[b] = (byte)(stringKey << b * 8 >>> 56);
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[3];
            int count = 0;
            final String packed = "";
            final int length = packed.length();
            // The first chunk has a fixed length of 16; offset starts at -1 because each pass
            // first steps over one char, which for later chunks is the length prefix.
            int chunkLength = 16;
            int offset = -1;
            // every chunk after the first is preceded by a char holding its length
            while (true) {
                ++offset;
                final String chunk = packed.substring(offset, offset + chunkLength);
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char to one byte unchanged, so the chunk's chars are
                // exactly the ciphertext bytes; doFinal resets the cipher, letting one instance
                // serve every chunk.
                final String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
                strings[count++] = decoded;
                // After this step offset points at the next chunk's length char; the loop ends
                // once offset reaches or passes the end.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            decodedStrings = new String[3];
            if (FileCache.assertionsDisabled) {
                throw null;
            }
            // Assigned last in the try, so any failure while deciphering propagates through
            // rethrow before the map is created.
            openFiles = Maps.newHashMap();
        }
        catch (Throwable t) {
            // rethrow propagates the original throwable, checked or not, without wrapping it.
            throw rethrow(t);
        }
    }
    
    /**
     * The flag is read once before the loop; when it is nonzero and the map is not empty, the
     * method returns at the first entry without closing any file or clearing the map.
     */
    public static synchronized void closeAll() {
        final int flag = Flags.closeFlag();
        final Iterator iterator = FileCache.openFiles.values().iterator();
        while (iterator.hasNext()) {
            final RegionFile regionFile = (RegionFile)iterator.next();
            try {
                if (flag != 0) {
                    return;
                }
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
                if (regionFile != null) {
                    if (FileCache.assertionsDisabled) {
                        throw null;
                    }
                    regionFile.close();
                }
            }
            catch (IOException ex) {
                // A failing close is printed and skipped so the remaining files are still closed;
                // the map is cleared afterwards either way.
                ex.printStackTrace();
                continue;
            }
            if (FileCache.assertionsDisabled) {
                throw null;
            }
        }
        FileCache.openFiles.clear();
    }
    
    // Decrypts the string once, then relinks the call site to a constant handle.
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite obj, final String name, final Object[] array) {
        // array[0] and array[1] are the int and long the caller passed, boxed by the collector
        // built in bootstrapCallSite; dropArguments keeps the site's (int, long) type so setTarget
        // accepts the constant handle.
        final String decrypt = decrypt((Integer)array[0], (Long)array[1]);
        final MethodHandle constant = MethodHandles.constant(String.class, decrypt);
        final Class<?>[] ptypes = new Class<?>[2];
        ptypes[0] = int.class;
        ptypes[1] = long.class;
        obj.setTarget(MethodHandles.dropArguments(constant, 0, ptypes));
        return decrypt;
    }
    
    public static DataOutputStream openOutput(final File file, final int n, final int n2) {
        // Example: n = 70 gives region 70 >> 5 = 2 and local position 70 & 31 = 6; for n = -1 the
        // region is -1 and the local position is 31.
        return openEntry(file, n, n2).getOutputStream(n & 31, n2 & 31);
    }
    
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup caller, final String s, final MethodType type) {
        // The site starts with a target that prepends (lookup, site, name) to the caller's
        // arguments, gathers them into an Object[] and calls the bootstrap handle; that handle
        // replaces this target on its first run.
        final MutableCallSite obj = new MutableCallSite(type);
        try {
            final MethodHandle asCollector = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] array = new Object[3];
            array[0] = caller;
            array[1] = obj;
            array[2] = s;
            // explicitCastArguments adapts the collector's Object-typed signature back to the
            // site's own type, which setTarget requires to match exactly.
            obj.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector, 0, array), type));
        }
        catch (Exception ex) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(s).append(" : ").append(type.toString()).toString(), ex);
        }
        if (FileCache.assertionsDisabled) {
            throw null;
        }
        return obj;
    }
    
    // Modified UTF-8 style decoding of the decrypted bytes.
    private static String decodeBytes(final byte[] array) {
        int array2 = 0;
        final char[] array3 = new char[array.length];
        for (int i = 0; i < array.length; ++i) {
            final int n = 255 & array[i];
            // Bytes below 192 become one char each. Example: 0x41 gives 65.
            if (n < 192) {
                array3[array2++] = (char)n;
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
                continue;
            }
            else if (n < 224) {
                // A lead byte in 192..223 takes five bits plus six from the next byte. Example:
                // 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
                array3[array2++] = (char)((char)(n & 31) << 6 | (char)array[++i] & 63);
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
                continue;
            }
            else {
                // A three-byte lead within the last two bytes has too few following bytes and is
                // dropped.
                if (i >= array.length - 2) {
                    continue;
                }
                // Four bits from the lead plus six from each of the next two. Example: 0xE2 0x82
                // 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 8364.
                final char c = (char)((char)(n & 15) << 12);
                ++i;
                final char c2 = (char)(c | (char)(array[i] & 63) << 6);
                ++i;
                array3[array2++] = (char)(c2 | (char)(array[i] & 63));
                continue;
            }
        }
        // array2 counts chars written, never more than the byte count, so the buffer sized to the
        // input is always large enough.
        return new String(array3, 0, array2);
    }
    
    private static String decrypt(final int n, final long n2) {
        try {
            // The table index mixes n with the low 15 bits of n2, so both values a caller passes
            // must match the ones paired with that entry.
            final int n3 = n ^ (int)(n2 & 0x7FFFL) ^ 11844;
            // Only a miss runs DES; later calls with the same index return the cached string.
            if (FileCache.decodedStrings[n3] == null) {
                Object[] array;
                try {
                    // cipher objects are cached per thread
                    final Long id = Thread.currentThread().getId();
                    array = (Object[])FileCache.threadCiphers.get(id);
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        FileCache.threadCiphers.put(id, array);
                        if (FileCache.assertionsDisabled) {
                            throw null;
                        }
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Same most-significant-first byte split as the static initializer, applied to the
                // caller's long.
                final byte[] array2 = new byte[8];
                array2[0] = (byte)(n2 >>> 56);
                for (int b = 1; b < 8; ++b) {
                    array2[b] = (byte)(n2 << b * 8 >>> 56);
                    if (FileCache.assertionsDisabled) {
                        throw null;
                    }
                }
                // The key can differ per index, so a fresh key is built and the thread's cipher
                // reinitialised on every miss.
                final SecretKey secret = ((SecretKeyFactory)array[1]).generateSecret(new DESKeySpec(array2));
                ((Cipher)array[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec)array[2]);
                final byte[] bytes = FileCache.encryptedStrings[n3].getBytes("ISO-8859-1");
                FileCache.decodedStrings[n3] = decodeBytes(((Cipher)array[0]).doFinal(bytes));
            }
            return FileCache.decodedStrings[n3];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    public static synchronized RegionFile openEntry(final File file, final int n, final int n2) {
        try {
            // siteKey is XORed into each long passed below, so the keys reaching decrypt depend on
            // the class-wide key.
            final long siteKey = FileCache.key ^ (0x1B3C151E5FDC3545L ^ 0x1B3C0EDE24EE7C10L);
            final File pathname = new File(file, decryptName(-1465680229 ^ -1465691726, 0x2E0F66E9755244B4L ^ 0x51960566EEAB8D4DL ^ siteKey));
            // The name is built from two deciphered pieces around the region coordinates; for n =
            // 70 and n2 = -1 the middle part is "2.-1".
            final File file2 = new File(pathname, decryptName1(-385365032 ^ -385362338, 0x74D94DF76538E04EL ^ 0x319C47CE97631B1AL ^ siteKey) + (n >> 5) + "." + (n2 >> 5) + decryptName2(1222899582 ^ 1222873989, 0x5B2F3E0392A90599L ^ 0x1472FA4DDB0B07B1L ^ siteKey));
            // File equality compares pathnames, so any chunk in the same region reuses one
            // RegionFile.
            final RegionFile regionFile = (RegionFile)FileCache.openFiles.get(file2);
            if (regionFile != null) {
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
                return regionFile;
            }
            // Parent directories are created before RegionFile opens the file inside them.
            if (!pathname.exists()) {
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
                pathname.mkdirs();
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
            }
            // At 256 open files every cached file is closed and the map emptied before adding one
            // more; closeAll's synchronized lock is reentrant, so calling it here does not block.
            if (FileCache.openFiles.size() >= 256) {
                closeAll();
                if (FileCache.assertionsDisabled) {
                    throw null;
                }
            }
            final RegionFile regionFile2 = new RegionFile(file2);
            FileCache.openFiles.put(file2, regionFile2);
            return regionFile2;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    public static DataInputStream openInput(final File file, final int n, final int n2) {
        // Same split as openOutput: n >> 5 picks the region file and n & 31 the position inside
        // it.
        return openEntry(file, n, n2).getInputStream(n & 31, n2 & 31);
    }
    
    /**
     * Generic erasure removes the cast, so any throwable, checked or not, leaves unchanged; the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    private static MethodHandle bootstrapHandle() {
        // Cell 0 holds the bootstrap handle once found; a lookup failure is stored too and
        // rethrown by get on every later call.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(FileCache.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(0, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType() {
        // Matches bootstrapConstant's parameters: lookup, call site, name and the collected
        // argument array, returning Object.
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static String decryptName(final int p0, final long p1) {
        // Each decryptName method owns its own cell (1, 3 or 4) and therefore its own call site,
        // which relinks independently of the others.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(callSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        try {
            // invokeExact needs the target's type to be exactly (int, long)String, which
            // Linkage.site checked when the site was created.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodHandle callSiteHandle() {
        // Cell 2 caches the handle of the static method that creates call sites, shared by all
        // three decryptName methods.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(FileCache.class, "", callSiteType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(2, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType callSiteType() {
        // Mirrors bootstrapCallSite: lookup, name and type in, CallSite out.
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType decryptType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    private static String decryptName1(final int p0, final long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(callSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String decryptName2(final int p0, final long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(callSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    // Lazily filled cells holding linked handles and call sites, or the error raised while linking them.
    private static final class Linkage
    {
        /**
         * Slot 0 is the bootstrap handle, slot 2 the call-site factory, and slots 1, 3 and 4 the
         * call sites of decryptName, decryptName1 and decryptName2.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet stores only the first result; if another thread won the race its value
            // is returned instead, so every caller sees the same cell.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        Object get() {
            // A stored linkage error is thrown again on each access rather than retrying the
            // lookup.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // array is (lookup, name, type); the result must be a CallSite whose target type
                // equals the requested type in array[2], otherwise a ClassCastException or
                // WrongMethodTypeException results.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unchanged, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Runs the handle only when it takes at least two parameters starting with a
                // Lookup, then casts the result to the class in array[2]; any other handle shape
                // ends in BootstrapMethodError.
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
                }
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            throw new BootstrapMethodError();
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is; otherwise the reflective exception is mapped
            // to the matching error, with IncompatibleClassChangeError for types not listed.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's own cause when it has one, else the exception
            // itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // Same unchecked rethrow as FileCache.rethrow, used when invoking a linked call site.
            throw (T)t;
        }
    }
}
