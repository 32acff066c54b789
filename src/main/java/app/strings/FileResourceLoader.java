/*
 * Serves a resource pack from a map of entry names to files plus classpath resources, answering
 * the ResourcePack queries for namespaces, icon, name, resource streams and a parsed JSON source.
 * Stream lookups first try RuntimeBridge and then this class's classpath under a prefix followed
 * by namespace and path, and only then fall back to the file map keyed by the identifier's string
 * form. The constant strings the class uses sit in a DES-encrypted table that the static
 * initializer decrypts once. Each later string comes through a stringSiteN method that links a
 * MutableCallSite on its first call, decrypts its entry via decrypt, and then rebinds the site to
 * return the cached constant. Link results and link failures are stored per slot in
 * CallSiteLink.cells, and the first stored result is the one every caller sees.
 */
package app.strings;

import com.google.common.collect.ImmutableSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances differ only in their file map; the namespace set and both string tables are static and
 * shared.
 */
public class FileResourceLoader implements ResourcePack {
    public static final Set<String> supportedExtensions;
    /**
     * Every key in the class is seedKey XORed with a per-use constant, so changing this value
     * changes every derived key and the string table no longer decrypts.
     */
    private static final long seedKey = Bootstrap3.create(0x3360622EAEC22ACBL, 0x9FF18E527573AAC4L, MethodHandles.lookup().lookupClass()).scale(0x0D82CE889404L);

    // Decrypts the class's string table, stored in two chunks of length-prefixed DES blocks
    static {
        try {
            // The same masterKey decrypts the table below and is mixed into the key arguments of
            // the two string sites at the end of this block.
            long masterKey = seedKey ^ 0x71F80FB44435L;
            // Per-thread cipher cache that decrypt reads; it has to exist before the first string
            // site runs at the end of this block.
            threadCipherState = new HashMap<Long, Object[]>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            long key = masterKey;
            // Packs the 64-bit key big-endian into 8 bytes: shifting left by 8*i and then unsigned
            // right by 56 isolates byte i, so 0x0102030405060708 becomes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int paddingIndex = 1;
            while (paddingIndex < 8) {
                keyBytes[paddingIndex] = (byte) (key << (paddingIndex * 8) >>> 56);
                paddingIndex += 1;
            }

            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            // CBC with PKCS5 padding and an IV of eight zero bytes; decrypt sets its cipher up the
            // same way.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // One slot per table entry; the loop fills them in order across both chunks.
            String[] decryptedStrings = new String[7];
            int index = 0;
            String _encodedStrings = "";
            int length = _encodedStrings.length();
            // The first block of each chunk is 16 characters long; each later block's length is
            // the character that comes right before it.
            int blockLen = 16;
            int j = -1;
            boolean secondChunk = false;
            while (true) {
                // The pre-increment skips the length character, so the block begins just after it;
                // on the first pass j goes from -1 to 0.
                ++j;
                String block = _encodedStrings.substring(j, j + blockLen);
                // ISO-8859-1 turns each char in the range 0 to 255 into exactly one byte, so the
                // ciphertext bytes come back unchanged.
                decryptedStrings[index++] = decodeBytes(cipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
                // j now points at the next length character, or past the end of the chunk, which
                // finishes it.
                if ((j += blockLen) < length) {
                    blockLen = _encodedStrings.charAt(j);
                    continue;
                }
                // The first chunk's end switches to the second chunk and resets the cursor; the
                // second chunk's end leaves the loop.
                if (secondChunk) {
                    break;
                }
                secondChunk = true;
                _encodedStrings = "";
                length = _encodedStrings.length();
                blockLen = 16;
                j = -1;
            }
            // These entries are still ciphertext for decrypt, which decrypts each one again with
            // the key its call site passes.
            encodedStrings = decryptedStrings;

            // The lazy cache must exist before the next line, because both stringSite calls there
            // reach decrypt.
            decodedStrings = new String[7];
            supportedExtensions = ImmutableSet.of(stringSite0(26533, 0x718C612F4C931985L ^ masterKey), stringSite1(4803, 0x03B9F430A9A76CE0L ^ masterKey));
        } catch (Throwable thrown) {
            // Throws the original throwable unwrapped, so class initialization fails with the real
            // cause.
            throw rethrow(thrown);
        }
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so concurrent decrypt
     * calls do not share one Cipher instance.
     */
    private static final Map<Long, Object[]> threadCipherState;
    /**
     * Keyed by ResourceIdentifier.toString(); hasResource and openFile look entries up under that
     * same form.
     */
    private final Map<String, File> files;
    public static boolean assertionsDisabled;

    public FileResourceLoader(Map<String, File> files) {
        this.files = files;
    }

    @Override
    public BufferedImage getIcon() throws IOException {
        long key = seedKey ^ 0x64BDB4273CA0L;
        // The icon is read from the classpath at the path part of an identifier built from a
        // decrypted string.
        return ImageLoader.readImage(FileResourceLoader.class.getResourceAsStream("" + new ResourceIdentifier(stringSite2(2343, 0x5D60B506A8030F95L ^ key)).getPath()));
    }

    @Override
    public Set<String> getNamespaces() {
        // Returns the shared immutable set built in the static initializer, so callers cannot
        // change it.
        return supportedExtensions;
    }

    @Override
    public boolean hasResource(ResourceIdentifier id) {
        // A resource counts as present if a classpath or bridge stream opens, or if the file map
        // has its key; the file itself is not checked here.
        if (this.openResource(id) == null) {
            if (!this.files.containsKey(id.toString())) {
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (assertionsDisabled) {
            throw null;
        }
        return true;
    }

    @Override
    public InputStream openStream(ResourceIdentifier id) throws IOException {
        // When Flags.streamFlag() is nonzero, the first lookup's result is returned as it is,
        // possibly null, and the file map is not consulted.
        int flag = Flags.streamFlag();
        InputStream stream = this.openResource(id);
        if (flag != 0) {
            return stream;
        }
        if (stream != null) {
            if (assertionsDisabled) {
                throw null;
            }
            return stream;
        } else {
            // Falls back to the file map; if that also yields nothing, the failure reports only
            // the identifier's path.
            stream = this.openFile(id);
            if (stream != null) {
                if (assertionsDisabled) {
                    throw null;
                }
                return stream;
            } else {
                throw new FileNotFoundException(id.getPath());
            }
        }
    }

    private InputStream openResource(ResourceIdentifier id) {
        long key = seedKey ^ 0x532F490B5101L;
        // Tries RuntimeBridge first under one prefix, then this class's own resources under a
        // second prefix; null is returned only when both lookups miss.
        InputStream stream = RuntimeBridge.openResource(stringSite3(11829, 0x2D1DB46A5BB74525L ^ key) + id.getNamespace() + "" + id.getPath());
        if (stream == null) {
            return FileResourceLoader.class.getResourceAsStream(stringSite4(7279, 0x136D4E1AD5977779L ^ key) + id.getNamespace() + "" + id.getPath());
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        return stream;
    }

    public InputStream openFile(ResourceIdentifier id) throws IOException {
        int flag = Flags.streamFlag();
        File file = (File) this.files.get(id.toString());
        // With the flag at zero, an identifier missing from the map yields null rather than an
        // exception.
        if (flag == 0) {
            if (file == null) {
                return null;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only regular files are opened, so directories and missing paths give null; the caller
        // owns and must close the returned stream.
        if (file.isFile()) {
            FileInputStream stream = new FileInputStream(file);
            if (assertionsDisabled) {
                throw null;
            }
            return stream;
        }
        return null;
    }

    @Override
    public LayerSource getResource(GsonRegistry registry, String path) throws IOException {
        long key = seedKey ^ 0x64379280EBB3L;
        try {
            // The file is found under a fixed decrypted entry name, not under path, which only
            // goes on to parseJson.
            File file = this.files.get(stringSite5(30806, 0x267DF890016229F5L ^ key));
            return FileAssetSource.parseJson(registry, new FileInputStream(file), path);
        } catch (RuntimeException e) {
            return null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getName2() {
        // The pack name is a decrypted constant, fetched through its own call site and key.
        return stringSite6(28538, 0x59C0E8AEBEF136A0L ^ (seedKey ^ 0x5E628FD663C9L));
    }

    /**
     * Decodes UTF-8-style bytes into chars, sizing the output to the byte count because each char
     * uses at least one byte, then trimming to len.
     */
    private static String decodeBytes(byte[] data) {
        int len = 0;
        char[] out = new char[data.length];
        int i = 0;
        while (i < out.length) {
            int ch = 255 & data[i];
            // Bytes below 192 are copied straight across as a char.
            if (ch < 192) {
                out[len++] = (char) ch;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (ch < 224) {
                // Two-byte form: the low 5 bits of the lead byte and the low 6 bits of the next
                // byte, so C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (ch & 31) << 6);
                ++i;
                out[len++] = (char) (high | (char) (data[i] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < out.length - 2) {
                char high = (char) ((char) (ch & 15) << 12);
                ++i;
                char middle = (char) (high | (char) (data[i] & 63) << 6);
                ++i;
                out[len++] = (char) (middle | (char) (data[i] & 63));
            }

            ++i;
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(out, 0, len);
    }

    // Decrypts one string table entry on first use and caches it
    private static String decrypt(int encodedIndex, long masterKey) {
        try {
            // The table slot is encodedIndex XOR the low 15 bits of masterKey XOR 22548, so index
            // and key must be the exact pair the call site was given.
            int key = encodedIndex ^ (int) (masterKey & 0x7FFFL) ^ 22548;
            // A null slot means not yet decrypted; two threads may both decrypt it, but they write
            // the same value.
            if (decodedStrings[key] == null) {
                Object[] cacheEntry = (Object[]) null;

                try {
                    Long threadKey = Thread.currentThread().getId();
                    cacheEntry = (Object[]) threadCipherState.get(threadKey);
                    if (cacheEntry == null) {
                        cacheEntry = new Object[3];
                        cacheEntry[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cacheEntry[1] = SecretKeyFactory.getInstance("DES");
                        cacheEntry[2] = new IvParameterSpec(new byte[8]);
                        threadCipherState.put(threadKey, cacheEntry);
                    }
                } catch (Exception e) {
                    // Failure to create the JCE objects is wrapped unchecked and then leaves
                    // through rethrow below.
                    throw new RuntimeException("", e);
                }
                if (assertionsDisabled) {
                    throw null;
                }

                long key1 = masterKey;
                byte[] keyBytes = new byte[8];
                // Same big-endian byte packing as the static initializer, here using the key the
                // caller supplied.
                keyBytes[0] = (byte) (key1 >>> 56);
                int paddingIndex = 1;
                while (paddingIndex < 8) {
                    keyBytes[paddingIndex] = (byte) (key1 << (paddingIndex * 8) >>> 56);
                    paddingIndex += 1;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cacheEntry[1]).generateSecret(keySpec);
                ((Cipher) cacheEntry[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cacheEntry[2]);
                byte[] encodedBytes = encodedStrings[key].getBytes("ISO-8859-1");
                decodedStrings[key] = decodeBytes(((Cipher) cacheEntry[0]).doFinal(encodedBytes));
            }

            return decodedStrings[key];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String stringSite0(int index, long key) {
        // Slot 0 caches this site's link, or the LinkageError it raised, so a failed link fails
        // the same way on every later call.
        var linked = CallSiteLink.cells.get(0);
        if (linked == null) {
            try {
                // Links through bootstrapCallSite with the (int,long)String type;
                // CallSiteLink.site checks the returned target has exactly that type.
                linked = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the argument and return types to match the site type exactly,
            // which the String cast and the int and long parameters do.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable th) {
            throw CallSiteLink.pass(th);
        }
    }

    // Handle to the call site bootstrap method
    private static MethodHandle bootstrapHandle() {
        var linked = CallSiteLink.cells.get(1);
        if (linked == null) {
            try {
                // Slot 1: the handle is looked up once with the bootstrapCallSiteType signature,
                // and reflective failures are turned into the matching LinkageError.
                linked = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(FileResourceLoader.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLink.keep(1, null, CallSiteLink.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapCallSiteType() {
        // Matches bootstrapCallSite: lookup, name and site type in, CallSite out.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringSiteType() {
        // The site type every stringSiteN links and calls with, and the type site() checks each
        // target against.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static String stringSite1(int index, long key) {
        // Slot 2, linked the same way as stringSite0.
        var linked = CallSiteLink.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable th) {
            throw CallSiteLink.pass(th);
        }
    }

    private static String stringSite2(int index, long key) {
        // Slot 3, used for the icon path.
        var linked = CallSiteLink.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable th) {
            throw CallSiteLink.pass(th);
        }
    }

    private static String stringSite3(int index, long key) {
        // Slot 4, used for the RuntimeBridge prefix.
        var linked = CallSiteLink.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(4, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable th) {
            throw CallSiteLink.pass(th);
        }
    }

    private static String stringSite4(int index, long key) {
        // Slot 5, used for the classpath prefix.
        var linked = CallSiteLink.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(5, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable th) {
            throw CallSiteLink.pass(th);
        }
    }

    // Handle to the method that resolves a string call site to its decrypted constant
    private static MethodHandle bootstrapStringHandle() {
        // Slot 6 caches the handle to the method with the bootstrapStringType signature.
        var linked = CallSiteLink.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(6, MethodHandles.lookup().findStatic(FileResourceLoader.class, "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLink.keep(6, null, CallSiteLink.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLink.keep(6, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapStringType() {
        // Lookup, call site and name come first and the collected call arguments last, matching
        // what bootstrapCallSite inserts.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args) {
        // args holds the boxed int and long from the first call; a call with any other shape fails
        // on these casts.
        String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle adapter = MethodHandles.constant(String.class, value);
        // Rebinds the site to a constant that ignores both arguments, so every later call skips
        // decrypt entirely.
        callSite.setTarget(MethodHandles.dropArguments(adapter, 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return value;
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            // Collects the site's trailing arguments into an Object[] sized by the parameter
            // count, which is 2 for (int,long).
            MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = caller;
            leading[1] = callSite;
            leading[2] = name;
            // explicitCastArguments boxes the int and long and casts the Object result to String;
            // for example, stringSite0(26533, k) first calls bootstrapString with [26533, k] and
            // then returns the constant.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return callSite;
    }

    private static String stringSite5(int index, long key) {
        var linked = CallSiteLink.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable th) {
            throw CallSiteLink.pass(th);
        }
    }

    private static String stringSite6(int index, long key) {
        var linked = CallSiteLink.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(8, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable th) {
            throw CallSiteLink.pass(th);
        }
    }

    private static final class CallSiteLink {
        /**
         * Nine slots: 0, 2, 3, 4, 5, 7 and 8 hold string call sites, 1 holds the call-site
         * bootstrap handle and 6 holds the string bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLink keep(int cell, Object value, LinkageError error) {
            // Only an empty slot is written, so threads racing to link all end up with the first
            // stored link, even when that link is an error.
            cells.compareAndSet(cell, null, new CallSiteLink(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A stored linkage failure is thrown again on every use instead of retrying the
                // link.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args are lookup, name and type, so args[2] is the expected MethodType for the
                // check below.
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return value;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is; otherwise the exception type picks the
            // matching LinkageError subclass, with IncompatibleClassChangeError as the default.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            error = e instanceof IllegalAccessException ? new IllegalAccessError(e.getMessage()) : error;
            error = e instanceof NoSuchMethodException ? new NoSuchMethodError(e.getMessage()) : error;
            error = e instanceof NoSuchFieldException ? new NoSuchFieldError(e.getMessage()) : error;
            // The cause is the original's cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
