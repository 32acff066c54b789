/*
 * Holds a text with two floats, read as step and place keys, volume and pitch. The two key getters
 * prepend a string fetched by number from an encrypted table. Each of the two static accessors
 * links its own call site once; the first call through a site decrypts the entry with DES and
 * rebinds that site to a constant handle. Linked sites and handles are cached in CallLinkage
 * cells, and decrypted entries in decoded, with cipher objects cached per thread. The static
 * initializer fills strings before any accessor can read it.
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

public class LabelInfo {

    /**
     * Encrypted entries filled by the static initializer; decryptString picks one by its computed
     * index.
     */
    private static final String[] strings;
    /**
     * Computed once at class load; each caller XORs it with a constant to form the key it passes
     * on, so every decryption key depends on this value.
     */
    private static final long seed = Bootstrap3.forClass(0x85ea6f176f1a772fL, 0xe83ee455566d38e3L,
            MethodHandles.lookup().lookupClass()).value(0xcc936f878b48L);
    /**
     * Maps a thread id to a three-slot array: the Cipher, the SecretKeyFactory and the
     * IvParameterSpec. A Cipher holds state between init and doFinal, so each thread gets its own
     * set.
     */
    private static final Map perThreadCiphers = new HashMap<>(13);
    /**
     * Cache of decrypted entries, with the same length as strings; a null slot means the entry is
     * not yet decrypted.
     */
    private static final String[] decoded;
    private static boolean assertionsOff;
    public final String text;
    public final float scale;
    public final float depth;

    public float getScale() {
        return this.scale;
    }

    // Decodes UTF-8 style byte sequences into chars.
    private static String bytesToString(final byte[] bytes) {
        // The output is sized to the byte count because each char uses at least one byte, and
        // resultLength counts the chars actually written.
        int resultLength = 0;
        final char[] output = new char[bytes.length];
        for (int i = 0; i < output.length; i++) {
            final int b = bytes[i] & 255;
            // Bytes below 192 become one char directly.
            if (b < 192) {
                output[resultLength++] = (char) b;
                if (assertionsOff) {
                    throw null;
                }
            } else if (b < 224) {
                // Two-byte form: for 0xC3 0xA9 this gives (3 << 6) | 0x29 = 233.
                output[resultLength++] = (char) ((b & 31) << 6 | bytes[++i] & 63);
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < bytes.length - 2) {
                output[resultLength++] = (char) ((b & 15) << 12 | ((bytes[++i] & 63) << 6) | (bytes[++i] & 63));
            }
            if (assertionsOff) {
                throw null;
            }
        }
        return new String(output, 0, resultLength);
    }

    public float getDepth() {
        return this.depth;
    }

    public String formatText() {
        // The key is the seed mixed with a constant, and the static overload gets a second mix of
        // it, so the value that reaches the call site depends on seed.
        long key = seed ^ 0x76250dbdcf4fL;
        return formatText(9554, 0x40c5be2c5de87b49L ^ key) + this.text;
    }

    /**
     * Same scheme as formatText but with its own number and constants, so it goes through the
     * separate call site in cell 2.
     */
    public String formatAlternate() {
        long key = seed ^ 0x3ac2cb5e5e3dL;
        return formatAlternate(28135, 0x29b6e1a42518a28fL ^ key) + this.text;
    }

    /**
     * Returns a call site whose first target runs bootstrapConstant; the lookup, the site itself
     * and the name are bound as the first three arguments. asCollector gathers the caller's own
     * arguments into the Object[] parameter.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // explicitCastArguments adapts the handle to the site's exact type, here (int,
            // long)String, so invokeExact on it matches.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    public LabelInfo(final String text, final float scale, final float depth) {
        this.text = text;
        this.scale = scale;
        this.depth = depth;
    }

    /**
     * getPlaceSound calls this, so the place key and toLabel give the same string.
     */
    public String toLabel() {
        return this.formatText();
    }

    // the names the block code reads a block sound by: step and place keys, volume and pitch
    public String getStepSound() {
        return this.formatAlternate();
    }

    public String getPlaceSound() {
        return this.toLabel();
    }

    public float getVolume() {
        return this.getScale();
    }

    public float getPitch() {
        return this.getDepth();
    }

    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
        // args[0] is the int and args[1] the long from the call site's invocation.
        final String string = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        final MethodHandle target = MethodHandles.constant(String.class, string);
        // The constant handle is widened to ignore the (int, long) arguments, so later calls
        // through the site return the decrypted string at once.
        final MethodHandle fallback = MethodHandles.dropArguments(target, 0, int.class, long.class);
        site.setTarget(fallback);
        // The first call gets the string directly, because the site target was still the bootstrap
        // handle when it was invoked.
        return string;
    }

    // Decrypts the packed string table; every block after the first is preceded by its length.
    static {
        final long value = seed ^ 0xdfe9b75f766L;
        String encoded = "";
        try {
            final Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 2;
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian: a value of 0x0102030405060708 yields the bytes 01
            // through 08.
            keyBytes[0] = (byte) (value >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((value << i * 8) >>> 56);
                if (LabelInfo.assertionsOff) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            decipher.init(mode, instance.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] values = new String[2];
            int resultIndex = 0;
            final int length = encoded.length();
            // Only the first block has a fixed length of 24; each later length is read from the
            // char just before that block.
            int blockLength = 24;
            // position starts at -1 because the loop increments it before each read, which also
            // steps past the length char ahead of each later block.
            int position = -1;
            while (true) {
                ++position;
                final String block = encoded.substring(position, position + blockLength);
                if (LabelInfo.assertionsOff) {
                    throw null;
                }
                // ISO-8859-1 maps each char to one byte, so the block turns back into the exact
                // cipher bytes.
                final String plain = bytesToString(decipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
                if (LabelInfo.assertionsOff) {
                    throw null;
                }
                values[resultIndex++] = plain;
                // The loop ends once the read position reaches the end of the encoded text.
                if ((position += blockLength) >= length) {
                    break;
                }
                blockLength = encoded.charAt(position);
                if (LabelInfo.assertionsOff) {
                    throw null;
                }
            }
            strings = values;
            decoded = new String[2];
            if (LabelInfo.assertionsOff) {
                throw null;
            }
        }
        catch (Throwable t) {
            // Passes checked exceptions on unchanged instead of wrapping them.
            throw rethrow(t);
        }
    }

    // Lazily decrypts a table entry with a DES cipher cached per thread.
    private static String decryptString(final int id, final long keySeed) {
        try {
            // The index mixes the id with the low 15 bits of the key seed and a constant; for the
            // same id and seed it is always the same slot.
            final int index = id ^ (int) (keySeed & 0x7FFFL) ^ 3410;
            if (decoded[index] == null) {
                Object[] value;
                lookup: {
                    try {
                        final Long threadId = Thread.currentThread().getId();
                        // The thread id is boxed to a Long, so lookups use its value, not its
                        // identity.
                        value = (Object[]) perThreadCiphers.get(threadId);
                        if (value != null) {
                            break lookup;
                        }
                        value = new Object[3];
                        value[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[1] = SecretKeyFactory.getInstance("DES");
                        value[2] = new IvParameterSpec(new byte[8]);
                        perThreadCiphers.put(threadId, value);
                    }
                    catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The key is rebuilt from keySeed on each miss, and the cipher is re-initialized
                // with it, because every entry can carry its own key.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (keySeed >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) ((keySeed << i * 8) >>> 56);
                    if (assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey key = ((SecretKeyFactory) value[1]).generateSecret(desKeySpec);
                final Cipher cipher = (Cipher) value[0];
                final int mode = 2;
                final IvParameterSpec iv = (IvParameterSpec) value[2];
                cipher.init(mode, key, iv);
                byte[] bytes = strings[index].getBytes("ISO-8859-1");
                // Stored in decoded, so each later call with the same index returns the cached
                // string without decrypting.
                decoded[index] = bytesToString(((Cipher) value[0]).doFinal(bytes));
            }
            return decoded[index];
        }
        catch (Throwable cause) {
            throw rethrow(cause);
        }
    }

    public String formatTextAgain() {
        return formatText();
    }

    /**
     * A generic cast lets a checked Throwable be thrown from a method that declares none.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String formatText(final int id, final long key) {
        // Cell 0 holds this accessor's call site; it is linked only while the cell is empty.
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so each later call rethrows the same error
                // instead of linking again.
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly (int, long)String, which matches the type given by
            // stringSiteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapCallSiteHandle() {
        // Cell 1 caches the handle to the bootstrapCallSite-shaped method, shared by both
        // accessors.
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(LabelInfo.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become their LinkageError equivalents so they can be cached
                // like other linkage errors.
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapCallSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String formatAlternate(final int id, final long key) {
        // Cell 2 keeps a site separate from formatText's, so each accessor is bound to its own
        // constant.
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapConstantHandle() {
        // Cell 3 caches the handle that bootstrapCallSite binds as the first target of each site.
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, MethodHandles.lookup().findStatic(LabelInfo.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(3, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches a linked call site or handle, or the error raised while linking it.
    private static final class CallLinkage
    {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallLinkage> cells;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise
         * IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and any other exception to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause or, when it has none, the exception
            // itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
            throw (T)e;
        }
        
        /**
         * Runs the bootstrap handle and checks that it returns a CallSite whose target type equals
         * args[2]. Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error e2) {
                throw e2;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                // The handle needs at least two parameters with a Lookup first; the result is
                // passed through identity on args[2], which casts it to that class.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e2) {
                throw e2;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        
        static {
            // Four slots, one for each index 0 to 3 used by the accessors.
            cells = new AtomicReferenceArray<>(4);
        }
        
        static CallLinkage keep(final int index, final Object value, final LinkageError error) {
            // compareAndSet keeps only the first stored entry, so threads racing to link all read
            // back the same winner.
            CallLinkage.cells.compareAndSet(index, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(index);
        }
        
        Object get() {
            // Returns the cached value, or throws the cached error on every call.
            if (this.error == null) {
                return this.value;
            }
            throw this.error;
        }
    }
}
