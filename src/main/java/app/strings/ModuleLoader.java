/*
 * Derives a key seed from Bootstrap3 when the class initializes, decrypts a small table of DES-CBC
 * ciphertext strings, and on attach loads and constructs a class whose name comes from that table.
 * String lookups go through method-handle call sites cached in CallSiteLinkage cells. The first
 * call on a site runs bootstrapConstant, which decrypts through decryptString and then rebinds the
 * site to a constant handle, so later calls return the cached string directly. Static initializers
 * run in text order: threadCiphers, decodedStrings and seed are set before the static block reads
 * seed.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModuleLoader extends Plugin {
    private static final String[] strings;

    private static final Map threadCiphers = new HashMap<>(13);


    /**
     * Bytes below 0xC0 are copied as one char each, a 0xC0–0xDF lead joins 5 bits with the next
     * byte's 6 bits, and a 0xE0+ lead joins 4+6+6 bits only when two more bytes follow; otherwise
     * the lead byte is dropped. For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9. The result is
     * trimmed to the chars actually written.
     */
    private static String decodeUtf8(byte[] b) {
        char[] out = new char[b.length];
        int o = 0;
        for (int i = 0, l = out.length; i < l; i++) {
            int c = b[i] & 0xff;

            if (c < 0xc0) {
                out[o++] = (char) c;
            } else if (c < 0xe0) {
                out[o++] = (char) (((c & 0x1f) << 6) | (b[++i] & 0x3f));
            } else if (i < l - 2) {
                char c2 = (char) (((c & 0x0f) << 12) | ((b[++i] & 0x3f) << 6));
                out[o++] = (char) (c2 | (b[++i] & 0x3f));
            }
        }

        return new String(out, 0, o);
    }

    /**
     * The table index is i XORed with a masked part of seed and a fixed constant, so each caller
     * passes an encoded index together with its matching seed; the decrypted text is memoized per
     * index.
     */
    private static String decryptString(int i, long seed) {
        try {
            final int id = i ^ (int) (seed & (0xECA99806BD7C5C88L ^ 0xECA99806BD7C2377L)) ^ (-1581277358 ^ -1581283541);

            if (decodedStrings[id] == null) {

                Object[] ciphers;
                try {
                    // Cipher objects are stateful, so each thread id gets its own triple of
                    // cipher, key factory and all-zero IV, built on that thread's first miss.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                        threadCiphers.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    // Provider lookup failures surface as an unchecked exception with the original
                    // cause attached.
                    throw new RuntimeException("", e);
                }

                // DES key from the seed's bytes, high byte first
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                for (int j = 1; j < 8; j++) {
                    // Shifting left by j*8 and then unsigned right by 56 isolates byte j: for seed
                    // 0x0102030405060708 and j = 1, the left shift gives 0x0203040506070800 and
                    // >>> 56 gives 0x02.
                    keyBytes[j] = (byte) (seed << j * 8 >>> 56);
                }

                // The cipher is re-initialized on every miss because the key depends on the seed
                // passed by that caller.
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) ciphers[1]).generateSecret(desKeySpec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) ciphers[2]);

                // ISO-8859-1 maps each char 0–255 to exactly one byte, so the stored string yields
                // the ciphertext bytes unchanged.
                final byte[] b = strings[id].getBytes("ISO-8859-1");
                final byte[] output = ((Cipher) ciphers[0]).doFinal(b);
                // Two threads missing the same id both decrypt it and store equal strings.
                decodedStrings[id] = decodeUtf8(output);
            }

            return decodedStrings[id];
        } catch (
                Throwable t) {
            // The original throwable propagates unchecked, without wrapping.
            throw rethrow(t);
        }
    }

    /**
     * Two slots, one per entry of the strings table that the static block builds.
     */
    private static final String[] decodedStrings = new String[2];

    /**
     * Computed once from Bootstrap3 with this class as an argument. Every string key in this class
     * is derived from it by XOR.
     */
    private static final long seed = Bootstrap3.create(
            0xD13EC075F66F03E2L ^ 0x6F0320D4C2DB5CA5L,
            0x1F68F4487C7D372AL ^ 0x3662E93B575687A9L,
            MethodHandles.lookup().lookupClass()
    ).scale(0x434231AAC900AFDAL ^ 0x43421C8AE4C572AFL);

    static {
        try {
            // This local seed shadows the field and forms the table key by XOR with a further
            // constant.
            final long seed = ModuleLoader.seed ^ (0x52914911DED2D4E6L ^ 0x529179E90652683AL);

            Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Key bytes are taken high byte first, the same layout that decryptString builds in a
            // loop.
            decipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{
                            (byte) (seed >>> 56),
                            (byte) (seed << 8 >>> 56),
                            (byte) (seed << 16 >>> 56),
                            (byte) (seed << 24 >>> 56),
                            (byte) (seed << 32 >>> 56),
                            (byte) (seed << 40 >>> 56),
                            (byte) (seed << 48 >>> 56),
                            (byte) (seed << 56 >>> 56)})),
                    new IvParameterSpec(new byte[8]));

            // Each pass pre-increments i, decrypts chunk chars starting at i, and then advances i
            // past them. The char found there gives the next chunk's length, and the next i++
            // skips over that char. For example, with the first chunk of 80, pass one reads
            // [0,80), reads the length at index 80, and starts the next chunk at 81.
            final String[] buf = new String[2];
            int j = 0;
            int l = "".length();
            int chunk = 80;
            int i = -1;
            while (true) {
                i++;
                String s = decodeUtf8(decipher.doFinal("".substring(i, i + chunk).getBytes("ISO-8859-1"))).intern();
                buf[j++] = s;
                if ((i += chunk) >= l) {
                    break;
                }
                // the length of the next chunk is stored in the data
                chunk = "".charAt(i);
            }
            // The table is published only after every chunk has been decrypted.
            strings = buf;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Stored by attach and registered by init, so init registers whatever attach stored last.
     */
    private ComponentBase host;

    private static final Logger log = LogManager.getLogger();

    public void attach(ComponentBase host) {

        // Combined by XOR into each call site's long argument, so the site's key depends on the
        // class seed.
        long seed = ModuleLoader.seed ^ (0x5CB95B4A43F8F2D7L ^ 0x5CB9421AF277C686L);

        this.host = host;

        // instantiate the class named by the decrypted string and register its view
        try {
            // The loaded class must declare a constructor that takes a Plugin; setAccessible lets
            // a non-public one be used.
            final Class<?> moduleClazz = Class.forName(decryptClassNameSite(-1251738695 ^ -1251755670, 0x46B132D8FD6D7EEBL ^ 0x7BA8D41033F2882DL ^ seed));
            Constructor constructor = moduleClazz.getDeclaredConstructor(new Class[]{Plugin.class});
            constructor.setAccessible(true);
            final Plugin customComponent = (Plugin) constructor.newInstance(this);
            // The new plugin's list view is registered with the client singleton, separate from
            // host.
            GameClient.getInstance().register(customComponent.getListView());
        } catch (Exception e) {
            // Any failure while loading or constructing is logged with a decrypted message and is
            // not propagated; host stays set.
            log.error(decryptLogSite(-1176207633 ^ -1176219178, 0x9E2BD8F16E46616AL ^ 0xD44D2DBAFE817A47L ^ seed), e);
        }
    }

    @Override
    public void init() {
        GameClient.getInstance().register(host);
    }

    /**
     * Throws x unchecked through an inferred type parameter. The RuntimeException return type only
     * lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Cell 0 caches the bootstrapConstant handle. A lookup failure is stored as a LinkageError and
     * rethrown on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(ModuleLoader.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(0, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, the signature of
     * bootstrapConstant.
     */
    private static MethodType constantBootstrapType() {
        Class[] x = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, x);
    }

    /**
     * info holds the call's int and long arguments. After the first call, the site target becomes
     * a constant with both arguments dropped, so the site keeps its (int,long)String type.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] info) {
        final String decryptedString = decryptString((int) info[0], (long) info[1]);
        MethodHandle target = MethodHandles.constant(String.class, decryptedString);
        target = MethodHandles.dropArguments(target, 0, int.class, long.class);
        site.setTarget(target);
        return decryptedString;
    }

    /**
     * Cell 1 holds the call site that yields the class name used in attach.
     */
    private static String decryptClassNameSite(int arg1, long arg2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(1, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which site checks when linking.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 2 caches the handle for bootstrap, shared by both string sites.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ModuleLoader.class, "", callSiteBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType callSiteBootstrapType() {
        Class[] x = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, x);
    }

    /**
     * The boot handle's trailing Object[] collects the site's 2 arguments, giving (Lookup,
     * MutableCallSite, String, Object, Object). Inserting caller, cs and name leaves (Object,
     * Object)Object, and explicitCastArguments boxes this to (int,long)String.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite cs = new MutableCallSite(type);
        try {
            final MethodHandle boot = bootstrapHandle();
            final MethodHandle bootExact = boot.asCollector(Object[].class, type.parameterCount());
            Object[] info = new Object[]{caller, cs, name};

            MethodHandle target = MethodHandles.insertArguments(bootExact, 0, info);
            target = MethodHandles.explicitCastArguments(target, type);
            cs.setTarget(target);
        } catch (Exception t) {
            // The message carries the site name and type to help trace which site failed to link.
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), t);
        }

        return cs;
    }

    private static MethodType decryptStringType() {
        Class[] x = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, x);
    }

    /**
     * Cell 3 holds the call site for the log message in attach.
     */
    private static String decryptLogSite(int arg1, long arg2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Each cell holds either a linked value or the LinkageError from linking it; cells 0 to 3 are
     * the four lazily linked handles and sites.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int i, Object value, LinkageError error) {
            CallSiteLinkage n = new CallSiteLinkage(value, error);
            // compareAndSet keeps the first stored entry, and returning cells.get(i) gives
            // concurrent callers that same winner.
            cells.compareAndSet(i, null, n);
            return cells.get(i);
        }

        Object get() {
            // A failed link rethrows the same recorded error on each use.
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals the requested type. Errors pass through unchanged, and other throwables
         * become BootstrapMethodError.
         */
        static Object site(MethodHandle boot, Object... info) {
            try {
                Object x = boot.invokeWithArguments(info);
                if (!(x instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) x).getTarget().type().equals(info[2]))
                    throw new WrongMethodTypeException();
                return x;
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle boot, Object... info) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) info[2]).invoke(boot.invokeWithArguments(info));
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype, and returns an
         * existing LinkageError cause as is. The cause chain keeps the underlying exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError ee = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) ee = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) ee = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) ee = new NoSuchFieldError(e.getMessage());
            ee.initCause((e.getCause() == null) ? e : e.getCause());
            return ee;
        }

        /**
         * Throws t unchecked, so failures from a site reach the caller unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
