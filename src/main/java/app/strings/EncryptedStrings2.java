/*
 * A toggle button element: a hit flips a boolean, rebuilds the displayed text from a formatted
 * label plus a suffix chosen by the flag, and reports the new value with the element's layer to a
 * listener. The suffix strings come from DES-encrypted data. The static initializer fills decoded,
 * and decrypt turns one entry of decoded into plaintext with a per-call key and caches it.
 * buildLabel reaches decrypt through three accessors, each linking its own MutableCallSite once in
 * CallSiteCache; the first call through a site decrypts and rebinds the site to a constant. All of
 * this static state is shared by every instance.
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

public class EncryptedStrings2 extends Element {
    /**
     * Raw label text, passed through Strings2.format on every rebuild.
     */
    private String label;
    /**
     * Current toggle state; hitTest flips it, setEnabled sets it, and buildLabel picks the suffix
     * from it.
     */
    private boolean enabled5;
    /**
     * Receives each state change together with this.layer.
     */
    private final ValueListener preferences;
    /**
     * Base key computed once at class load; methods XOR it with their own constants to get local
     * keys, so changing it changes every derived DES key.
     */
    private static final long key50 = Bootstrap3.create(0xe3d58e4f82fdbee4L ^ 0xec0856f5009cc335L,
            0xd83168713076f772L ^ 0xec08ade890f5a7f0L, MethodHandles.lookup().lookupClass())
            .scale(0x3ef59a29794d0922L ^ 0x3ef582ca4e3faf46L);
    /**
     * Strings decrypted by the static block; decrypt reads each entry back as ISO-8859-1 bytes and
     * decrypts it a second time, so entries are still ciphertext.
     */
    private static final String[] decoded;
    /**
     * Plaintext per index, null until decrypt first fills it; sized like decoded.
     */
    private static final String[] cache;
    // per-thread cipher, key factory and IV
    private static final Map<Long, Object[]> threadCiphers11 = new HashMap<>(13);

    static {
        try {
            // The key's bytes go in big-endian order: keyBytes[0] is the top byte, and shifting
            // left by j*8 then right by 56 isolates byte j, so 0x0102030405060708 gives 01..08.
            long key = key50 ^ (0xfec79fd60e18b22aL ^ 0xfec7a106b81ce65dL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (key << j * 8 >>> 56);
                // checkFailed guards are spread through the class; while the public flag is set,
                // each guard throws a NullPointerException.
                if (EncryptedStrings2.checkFailed) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] localizedStrings = new String[3];
            int k = 0;
            String packed = "";
            int length = packed.length();
            // each chunk's length is stored in the char that precedes it
            int chunk = 16;
            int pos = -1;
            while (true) {
                pos++;
                String part = packed.substring(pos, pos + chunk);
                if (EncryptedStrings2.checkFailed) {
                    throw null;
                }
                // ISO-8859-1 maps each char up to 0xFF to one byte, so the ciphertext bytes
                // survive being stored in a String.
                String plain = decodeBytes14(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (EncryptedStrings2.checkFailed) {
                    throw null;
                }
                // The array holds three entries, so a fourth chunk would overflow it.
                localizedStrings[k++] = plain;
                if ((pos += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(pos);
                if (EncryptedStrings2.checkFailed) {
                    throw null;
                }
            }
            decoded = localizedStrings;
            cache = new String[3];
            if (EncryptedStrings2.checkFailed) {
                throw null;
            }
        } catch (Throwable thrown) {
            // rethrow lets checked JCE exceptions escape the initializer unchanged; the JVM then
            // reports non-Error throwables as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean hitTest(GameClient minecraft, int x, int y) {
        long key = EncryptedStrings2.key50 ^ (0x3109A909AB5435D4L ^ 0x3109B772968D496EL);
        boolean hit = super.hitTest(minecraft, x, y);
        if (!hit) {
            return false;
        }
        if (checkFailed) {
            throw null;
        }
        this.enabled5 = !this.enabled5;
        this.text = this.buildLabel();
        this.preferences.onBooleanValue(this.layer, this.enabled5);
        return true;
    }

    /**
     * Notifies the listener even when the value does not change.
     */
    public void setEnabled(boolean enabled) {
        this.enabled5 = enabled;
        this.text = this.buildLabel();
        this.preferences.onBooleanValue(this.layer, enabled);
    }

    /**
     * Fixed 150x20 size. The text starts empty and is built right away; buildLabel does not touch
     * preferences, so assigning it last is harmless.
     */
    public EncryptedStrings2(ValueListener valueListener, int id, int x, int y, String label, boolean enabled) {
        super(id, x, y, 150, 20, "");
        this.label = label;
        this.enabled5 = enabled;
        this.text = this.buildLabel();
        this.preferences = valueListener;
    }

    private static String decrypt(int index, long e) {
        try {
            // The cache slot comes from index mixed with the low bits of e and a constant, so
            // callers must pass an index and key pair that lands in 0..2.
            int l = index ^ (int) (e & (0x6AF5FFBFB1d5407dL ^ 0x6AF5FFBFB1d53f82L));
            l = l ^ (562541972 ^ 562542418);

            if (cache[l] == null) {
                Object[] ciphers;

                // One Cipher, key factory and zero IV are kept per thread id, so a thread reuses
                // its cipher and reinitialises it with the key from e on each miss.
                long tid = Thread.currentThread().getId();

                ciphers = threadCiphers11.get(tid);
                if (ciphers == null) {
                    try {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers11.put(tid, ciphers);
                    } catch (Exception ex) {
                        throw new RuntimeException("", ex);
                    }
                    if (checkFailed) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                // Same big-endian expansion as the static block; DESKeySpec reads these eight
                // bytes.
                keyBytes[0] = (byte) (e >>> 56);
                int j = 1;
                while (j < 8) {
                    keyBytes[j] = (byte) (e << j * 8 >>> 56);
                    j++;
                    if (checkFailed) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(keySpec);

                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);

                byte[] encrypted = decoded[l].getBytes("ISO-8859-1");

                String plain = decodeBytes14(((Cipher) ciphers[0]).doFinal(encrypted));

                // The cache is keyed only by slot, so whichever key first fills a slot decides
                // what later calls return.
                cache[l] = plain;
            }
            return cache[l];

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // decodes modified UTF-8 style byte sequences into chars
    private static String decodeBytes14(byte[] bytes) {
        int i = 0;
        char[] chars = new char[bytes.length];
        for (int pos = 0; pos < chars.length; ) {
            int value = 0xFF & bytes[pos];
            if (value < 0xC0) {
                chars[i++] = (char) value;
                if (checkFailed) {
                    throw null;
                }
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                pos++;
                char c = (char) (bytes[pos] & 0x3F);
                chars[i++] = (char) (high | c);
                if (checkFailed) {
                    throw null;
                }
            } else if (pos < bytes.length - 2) {
                char c1 = (char) ((char) (value & 0xF) << 12);
                pos++;
                char c2;
                c2 = (char) (c1 | (char) (bytes[pos] & 0x3F) << 6);
                pos++;
                c2 = (char) (c2 | (char) (bytes[pos] & 0x3F));
                chars[i++] = c2;
            }
            pos++;
            if (checkFailed) {
                throw null;
            }
        }
        return new String(chars, 0, i);
    }

    /**
     * Text is the formatted label, then the first decrypted string unformatted, then the formatted
     * second string when enabled or the formatted third when not. Each key argument mixes a
     * constant with the local key from key50.
     */
    private String buildLabel() {
        long key = EncryptedStrings2.key50 ^ (0x9db463f6f6082797L ^ 0x9db45c43c579df4bL);
        StringBuilder stringBuilder = new StringBuilder().append(Strings2.format(this.label, new Object[0]));
        String string = decryptFirst(-83703402 ^ -83708214, 0x92898993dd2851d7L ^ 0xe68accf305a53e9bL ^ key);
        stringBuilder = stringBuilder.append(string);
        if (this.enabled5) {
            if (checkFailed) {
                throw null;
            }
            String formatted = Strings2.format(decryptSecond(631186382 ^ 631208662,
                    0x3a6e306b54ec886fL ^ 0x51213abada8ec164L ^ key), new Object[0]);
            if (checkFailed) {
                throw null;
            }
            return stringBuilder.append(formatted).toString();
        }
        string = decryptThird(2077996254 ^ 2078002461, 0xdf90f2b96070ac52L ^ 0x9dc82e94de9f4580L ^ key);
        return stringBuilder.append(Strings2.format(string, new Object[0])).toString();
    }

    /**
     * The unchecked cast to T lets a checked throwable leave without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler treats
     * the statement as terminal.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T) exception;
    }

    /**
     * Defaults to false; any code may set it, and it turns every guard into a throw.
     */
    public static boolean checkFailed;

    private static PayloadException wrap(PayloadException exception) {
        return exception;
    }

    /**
     * Slot 0. The first call builds a call site through the bootstrap handle with type
     * (int,long)String. A LinkageError is stored instead, so later calls rethrow that same error.
     * invokeExact needs that exact type, which site has already checked.
     */
    private static String decryptFirst(int index, long keyBits) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, keyBits);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern in slot 2, so this call keeps its own site and its own bound constant.
     */
    private static String decryptSecond(int index, long keyBits) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, keyBits);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern in slot 3, separate from slots 0 and 2.
     */
    private static String decryptThird(int index, long keyBits) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, keyBits);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 4 holds the handle that bootstrapConstant binds into each site. A
     * ReflectiveOperationException is turned into the matching LinkageError and cached like a
     * LinkageError.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, MethodHandles.lookup().findStatic(EncryptedStrings2.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteCache.keep(4, null, CallSiteCache.failure(e));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        // Matches bootstrapConstantOperation's signature.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    private static CallSite bootstrapConstant(MethodHandles.Lookup caller, String name, MethodType callSiteType) {
        MutableCallSite callSite = new MutableCallSite(callSiteType);
        try {
            // asCollector gathers the site's arguments (index, key) into an Object[].
            // insertArguments adds caller, site and name in front, and explicitCastArguments
            // adapts the boxing and the Object return to the site's type.
            MethodHandle boot = bootstrapConstantHandle().asCollector(Object[].class, callSiteType.parameterCount());
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(boot, 0, new Object[]{caller, callSite, name}), callSiteType));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(callSiteType.toString()).toString(), e);
        }
        if (checkFailed) {
            throw null;
        }
        return callSite;
    }

    private static Object bootstrapConstantOperation(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] info) {
        // Runs on the first call through a site: it decrypts, then rebinds the target to a
        // constant that ignores its (int,long) arguments. From then on the site returns this
        // string whatever the arguments.
        String result = decrypt(((Integer) info[0]).intValue(), ((Long) info[1]).longValue());
        MethodHandle getter = MethodHandles.constant(String.class, result);
        callSite.setTarget(MethodHandles.dropArguments(getter, 0, int.class, long.class));
        return result;
    }

    private static final class CallSiteCache {
        /**
         * Five slots: 0, 2 and 3 hold call sites, 1 the bootstrap handle, 4 the constant-operation
         * handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int id, Object value, LinkageError error) {
            // compareAndSet lets the first writer win; racing threads all return the stored cell,
            // so they share one site or one error.
            cells.compareAndSet(id, null, new CallSiteCache(value, error));
            return cells.get(id);
        }

        Object get() {
            if (error != null) {
                // A stored linkage failure is rethrown on every use.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle boot, Object... info) {
            try {
                Object object = boot.invokeWithArguments(info);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // info[2] is the requested MethodType; a CallSite whose target type differs is
                // rejected. Errors pass through and other throwables become BootstrapMethodError,
                // as in JVM invokedynamic linkage.
                if (!((CallSite) object).getTarget().type().equals(info[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error local) {
                throw local;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle boot, Object... info) {
            try {
                // Needs a handle with at least two parameters whose first is a Lookup. The
                // identity handle for the class in info[2] casts the bootstrap result to that
                // class.
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) info[2]).invoke(boot.invokeWithArguments(info));
            } catch (Error local) {
                throw local;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError already present as the cause is returned as is. Otherwise the
            // exception kind picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError as the default, and the original cause is kept.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked-cast rethrow as rethrow, for the accessors.
            throw (T) thrown;
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1: the handle for a static method of bootstrapType's shape, which bootstrapConstant
        // has.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType decryptType() {
        // The exact (int,long)String type that the three accessors invoke.
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }
}
