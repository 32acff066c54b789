/*
 * Base class for on-screen elements: it holds position, width and content height and declares
 * render and tick for subclasses. Class loading decrypts a packed table of DES/CBC strings with a
 * key taken from the seed. Each constructor resolves two texture names through lazily linked call
 * sites. On a site's first call its arguments go to a bootstrap of the type resolveConstant has;
 * resolveConstant decrypts the table entry with a per-thread cipher, caches it in stringCache and
 * relinks the site to return that string as a constant. Linked handles and sites are kept once
 * each in StringCallSite cells, so later calls reuse them.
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

import com.google.common.eventbus.EventBus;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class Widget {

    protected static final int defaultLevel = 5;
    /**
     * Base value for key derivation; the static initializer and the constructor each XOR it with
     * constants to get their own keys.
     */
    private static final long seed = Bootstrap3.create(0x3ee2fc5f9356b587L ^ 0xcdcbe6b4bb3e2f2eL,
            0x6f81e2d436efd6dL ^ 0xf50c8550b82559e0L, MethodHandles.lookup().lookupClass())
            .derive(0xa35e12eb64e8fd58L ^ 0xa35e1982a52f724cL);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, created by
     * stringLookup on that thread's first use.
     */
    private static final Map keyCache = new HashMap<>(13);
    private static boolean assertionsOff;
    /**
     * Decrypted strings by table index, filled lazily by stringLookup; null means the entry is not
     * decrypted yet.
     */
    private static final String[] stringCache;
    /**
     * Entries from the static initializer, in the order their chunks appear in the packed text;
     * stringLookup indexes into it.
     */
    private static final String[] stringTable;
    protected ResourceIdentifier bottomTexture;
    protected GameClient theme;
    protected EventBus renderer;
    protected ResourceIdentifier topTexture;
    protected int width;
    protected int contentHeight;
    protected int posX;
    protected int posY;

    static {
        try {
            long key = seed ^ (0xd8164edd141f8b2dL ^ 0xd8165fdd8c0933eaL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                // Key bytes are the long's 8 bytes, most significant first: the shift left by 8i
                // and then right by 56 leaves byte i, so i = 1 takes bits 55 to 48.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // An 8-byte IV of zeros is used, the same as in stringLookup.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[2];
            int count = 0;
            String packed = "";
            int length = "".length();
            int chunkLength = 40;
            // Starts at -1 so the increment at the top of the loop gives 0 for the first chunk and
            // later steps past each length character: after a 40-char chunk offset is 40, the
            // length is read at 40, and the next chunk starts at 41.
            int offset = -1;
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                int marker = -1;
                if (assertionsOff) {
                    throw null;
                }
                // ISO-8859-1 maps each char to exactly one byte from 0 to 255, so the ciphertext
                // bytes come back unchanged; the decrypted bytes are then decoded and interned.
                String value = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                decoded[count++] = value;
                if ((offset += chunkLength) >= length) {
                    break;
                }
                // each following chunk is prefixed by its length
                chunkLength = packed.charAt(offset);
                if (assertionsOff) {
                    throw null;
                }
            }
            stringTable = decoded;
            stringCache = new String[2];
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates out of the initializer unchanged, so the
            // class fails to initialize.
            throw rethrow(thrown);
        }
    }

    public abstract void render(int mouseX, int mouseY, float partialTicks);

    public abstract void tick(int mouseX, int mouseY, int button);

    public int getWidth() {
        return this.width;
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public int getPosX() {
        return this.posX;
    }

    public void setPosX(int val) {
        this.posX = val;
    }

    public int getPosY() {
        return this.posY;
    }

    public void setPosY(int val) {
        this.posY = val;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public void setContentHeight(int val) {
        this.contentHeight = val;
    }

    /**
     * The base answer is false for any input; subclasses that handle clicks override it.
     */
    public boolean accepts(int mouseX, int mouseY, int button, long time, boolean flag) {
        return false;
    }

    public void onResize(int x, int y, int offset) {
        
    }

    public Widget() {
        // Local key from the seed; it is XORed into the long argument of both texture-name
        // lookups, so the key stringLookup receives depends on seed.
        long i = seed ^ (0x2d28cdc1fef2dd6aL ^ 0x2d28cfbc7d3fe66aL);
        this.theme = GameClient.getInstance();
        this.renderer = Services.instance.getBus();
        this.topTexture = new ResourceIdentifier(topTextureName(-514745494 ^ -514724929, 0xc30532f729eb65efL ^ 0x854b80308e65ee14L ^ i));
        this.bottomTexture = new ResourceIdentifier(bottomTextureName(581278117 ^ 581290188, 0xeafad184a00ec9a9L ^ 0x8531fafba7d063efL ^ i));
    }

    // Decodes the UTF-8-like byte form of the decrypted strings.
    private static String decode(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // Values below 192 are stored directly as one char, which covers ASCII and also 128 to
            // 191.
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 224) {
                // Two-byte form: 5 low bits of the lead byte and 6 of the next, so 0xC3 0xA9 gives
                // (3 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 31) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        // count can be less than length, since each multi-byte form produces a single char.
        return new String(chars, 0, count);
    }

    private static String stringLookup(final int n, final long n2) {
        try {
            // The table index is n XOR the low 15 bits of n2 XOR 30500, so n = 30501 with those
            // bits zero gives index 1; the same n2 also supplies the DES key below.
            int index = n ^ (int) (n2 & 0x7FFFL) ^ 30500;
            // Each index is decrypted once; later calls return the cached string.
            if (stringCache[index] == null) {
                Object[] array;
                cached: {
                    try {
                        // Cipher objects are found by the current thread's id and created and
                        // stored on first use.
                        Long threadId = Thread.currentThread().getId();
                        array = (Object[]) keyCache.get(threadId);
                        if (array != null) {
                            break cached;
                        }
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        keyCache.put(threadId, array);
                    } catch (Exception cause) {
                        throw new RuntimeException("", cause);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                final byte[] array3 = new byte[8];
                // The key is n2's 8 bytes, most significant first, as in the static initializer.
                array3[0] = (byte) (n2 >>> 56);
                int i = 1;
                while (i < 8) {
                    array3[i] = (byte) (n2 << i * 8 >>> 56);
                    i++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array3);
                SecretKey secretKey = ((SecretKeyFactory) array[1]).generateSecret(desKeySpec);
                ((Cipher) array[0]).init(2, secretKey, (IvParameterSpec) array[2]);
                byte[] bytes = stringTable[index].getBytes("ISO-8859-1");
                // The stored entry's chars are turned back into bytes through ISO-8859-1,
                // decrypted, decoded and cached.
                stringCache[index] = decode(((Cipher) array[0]).doFinal(bytes));
            }
            return stringCache[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Receives the Integer and Long the caller passed, decrypts the string, then points the site
     * at a constant handle that ignores the int and long arguments, so later calls through the
     * same site return this string without decrypting again.
     */
    private static Object resolveConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
        String value = stringLookup(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    private static CallSite bootstrapSite(final MethodHandles.Lookup callerClass, final String name, final MethodType type) {
        // The first target collects all call arguments into an Object[] and passes them, after the
        // lookup, the site and the name, to the handle from bootstrapConstantHandle;
        // explicitCastArguments adapts the Object result to the site's type.
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            final MethodHandle asCollector = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] array = new Object[3];
            array[0] = callerClass;
            array[1] = mutableCallSite;
            array[2] = name;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector, 0, array), type));
        } catch (Exception ex) {
            // Failures are wrapped with the name and type in the message.
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), ex);
        }
        if (assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * The cast is to an erased type variable, so any Throwable, checked or not, is thrown without
     * being declared or wrapped; the return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle bootstrapConstantHandle() {
        // Cell 0 holds the handle; a failed lookup is converted to a LinkageError and stored
        // instead, so every later call rethrows that same error through get.
        StringCallSite linked = StringCallSite.cells.get(0);
        if (linked == null) {
            try {
                linked = StringCallSite.keep(0, MethodHandles.lookup().findStatic(Widget.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = StringCallSite.keep(0, null, StringCallSite.failure(error));
            } catch (LinkageError error) {
                linked = StringCallSite.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        // Signature (Lookup, MutableCallSite, String, Object[]) returning Object, the same as
        // resolveConstant.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String topTextureName(final int n, final long n2) {
        // Cell 1 holds this method's call site, built with the site bootstrap and type (int, long)
        // to String; invokeExact needs exactly that type, which the check in site guarantees.
        StringCallSite linked = StringCallSite.cells.get(1);
        if (linked == null) {
            try {
                linked = StringCallSite.keep(1, StringCallSite.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = StringCallSite.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable thrown) {
            throw StringCallSite.pass(thrown);
        }
    }

    private static MethodHandle bootstrapSiteHandle() {
        // Shared by topTextureName and bottomTextureName, which each build their own site from
        // this one handle.
        StringCallSite linked = StringCallSite.cells.get(2);
        if (linked == null) {
            try {
                linked = StringCallSite.keep(2, MethodHandles.lookup().findStatic(Widget.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = StringCallSite.keep(2, null, StringCallSite.failure(error));
            } catch (LinkageError error) {
                linked = StringCallSite.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringLookupType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String bottomTextureName(final int n, final long n2) {
        // Like topTextureName but with its own cell 3, so this method links and relinks its own
        // call site independently.
        StringCallSite linked = StringCallSite.cells.get(3);
        if (linked == null) {
            try {
                linked = StringCallSite.keep(3, StringCallSite.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = StringCallSite.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable thrown) {
            throw StringCallSite.pass(thrown);
        }
    }

    // Lazily linked handles and call sites, each kept once in its own cell.
    private static final class StringCallSite
    {
        /**
         * Cell 0 holds the constant bootstrap handle, 1 the top texture site, 2 the site bootstrap
         * handle and 3 the bottom texture site.
         */
        static final AtomicReferenceArray<StringCallSite> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        StringCallSite(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static StringCallSite keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null keeps whichever entry is stored first; a thread that loses
            // the race gets the winner's entry from the re-read, so every caller sees the same
            // handle or error.
            cells.compareAndSet(cell, null, new StringCallSite(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown on every call, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap and checks that the result is a CallSite whose target type equals
         * arguments[2], the requested MethodType; Errors pass through as they are and other
         * throwables become BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap taking at least two arguments with a Lookup first; the
                // result goes through identity of the class in arguments[2], which casts it to
                // that type.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException become IllegalAccessError,
            // NoSuchMethodError and NoSuchFieldError, and anything else becomes
            // IncompatibleClassChangeError.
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
            // The attached cause is the exception's own cause when it has one, else the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as Widget.rethrow, used by the texture-name methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
