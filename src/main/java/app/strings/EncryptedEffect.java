/*
 * Supplies an item effect whose intensity, width, custom name, raw name, applied effects and
 * creative-tab variants depend on the enforced flag and on the EffectKind read from each stack.
 * The raw name's suffix comes from strings held as DES ciphertext. The static initializer produces
 * those ciphertexts, and decryptString turns one into plaintext for an id and key, caching the
 * result per index. Each suffix is fetched through its own MutableCallSite, built once via
 * bootstrapCallSite, and the Linkage slots cache every handle, call site or linkage error so that
 * later calls reuse it.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedEffect extends TimedChanceEffect {

    /**
     * When true, only active kinds use their own value, scale and suffix and only they are listed;
     * when false, every kind takes the fallback path and every kind is listed.
     */
    private final boolean enforced;

    /**
     * Computed once at class initialization from Bootstrap3 and this class; every method XORs it
     * with its own pair of constants to get a per-method key.
     */
    private static final long baseKey = Bootstrap3.create(0x709f3413f24a9bcL ^ 0x3c6c9802b3ae91bfL, 0xe8188ea42113c7daL ^ 0xf7531d1f085ee0f8L, MethodHandles.lookup().lookupClass()).scale(0x9ede762ee6bba7efL ^ 0x9edec68c91315b2bL);

    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so a thread reuses
     * the same objects across lookups.
     */
    private static final Map threadCiphers = new HashMap(29);

    /**
     * Plaintext cache indexed like encodedStrings; a null entry means that index has not been
     * decrypted yet.
     */
    private static final String[] decodedStrings;

    public static boolean assertionsDisabled;

    /**
     * Holds one ciphertext per index as a string whose chars are bytes, which is why it is always
     * read back with ISO-8859-1.
     */
    private static final String[] encodedStrings;

    static {
        try {
            long key = baseKey ^ (0x7d1f6427f76d3e6bL ^ 0x7d1f15e432368936L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // Spreads the key big-endian over eight bytes: byte i is the key shifted left by 8*i
            // and then right by 56, so 0x0102030405060708 gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            // DES in CBC mode with an all-zero IV, so each chunk decrypts on its own, without a
            // chained state from earlier chunks.
            cipher.init(Cipher.DECRYPT_MODE,
                    secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int length = packed.length();
            // The first chunk is 16 chars long; after each chunk, one char holds the length of the
            // next chunk.
            int chunkLength = 16;
            int offset = -1;
            // each chunk is followed by the length of the next one
            while (true) {
                // Steps past that length char; on the first pass it just moves the offset from -1
                // to 0.
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char from 0 to 255 back to exactly one byte before
                // decryption.
                strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Stops once the offset reaches the end, so a trailing length char is never read.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
            encodedStrings = strings;
            decodedStrings = new String[2];
        } catch (Throwable ex) {
            // Lets the original throwable escape unwrapped; the JVM still reports any non-Error
            // thrown here as ExceptionInInitializerError.
            throw rethrow(ex);
        }
    }

    public EncryptedEffect(boolean enforced) {
        super(0, 0.0F, false);
        this.enforced = enforced;
    }

    @Override
    public int getIntensity(ItemStack item) {
        long key = baseKey ^ (0xcbf59b86352001b0L ^ 0xcbf5c61ede4c96cdL);
        EffectKind kind = EffectKind.fromStack(item);
        // Only an enforced effect with an active kind gets the kind's own value; every other case
        // takes the fallback.
        if (enforced && kind.isActive()) {
            return kind.getValue();
        }
        return kind.getFallback();
    }

    @Override
    public String getCustomName(ItemStack item) {
        long key = baseKey ^ (0x379190950cf9b3e8L ^ 0x379199ccf365c17cL);
        // Only SPECIAL stacks get a custom name; the null returned otherwise leaves naming to the
        // caller.
        if (EffectKind.fromStack(item) == EffectKind.SPECIAL) {
            return ItemLookup.separatorText;
        }
        return null;
    }

    /**
     * Decodes Java's modified UTF-8 into a char array sized to the byte count, which is always
     * enough because each char uses at least one byte.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value = 255 & bytes[index];
            // Bytes below 0xC0 become one char each, including lone continuation bytes from 0x80
            // to 0xBF.
            if (value < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                // Two-byte form: the bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 31) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    /**
     * Decrypts the string for the call's (int id, long key) arguments. It then retargets the call
     * site to a constant that ignores both arguments, so later calls through the site return the
     * string without decrypting again.
     */
    private static Object resolveConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args) {
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        callSite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
        return value;
    }

    private static String decryptString(int id, long key) {
        try {
            // Folds the id with the low 15 bits of the key and a fixed mask to get the array
            // index; an out-of-range result fails with an array index exception, which rethrow
            // passes on.
            int index = id ^ (int) (key & 0x7FFF) ^ 29461;
            if (EncryptedEffect.decodedStrings[index] == null) {
                Object[] cipherState;
                try {
                    // Looks up cipher objects per thread, because a Cipher keeps state between
                    // init and doFinal.
                    Long threadId = Thread.currentThread().getId();
                    cipherState = (Object[]) threadCiphers.get(threadId);
                    if (cipherState == null) {
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cipherState);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // Builds the key bytes big-endian, the same way as the static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(spec);
                ((Cipher) cipherState[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherState[2]);
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                EncryptedEffect.decodedStrings[index] = decodeModifiedUtf8(((Cipher) cipherState[0]).doFinal(bytes));
            }
            return EncryptedEffect.decodedStrings[index];
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    @Override
    protected void applyChance(ItemStack item, World level, Player holder) {
        long key = baseKey ^ (0x445d6f27e0f35ef7L ^ 0x445d50122aeb52d2L);
        EffectKind effectKind = EffectKind.fromStack(item);
        if (effectKind == EffectKind.SPECIAL) {
            // SPECIAL stacks add three ListItem entries before the shared behaviour runs; other
            // kinds add nothing here.
            holder.addEffect(new ListItem(ItemKind.primary.typeId, 1200, 3));
            holder.addEffect(new ListItem(ItemKind.secondary.typeId, 300, 2));
            holder.addEffect(new ListItem(ItemKind.tertiary.typeId, 300, 1));
        }
        // Runs for every kind, after any extra effects have been added.
        super.applyChance(item, level, holder);
    }

    @Override
    public void addItems(Item tab, Category4 parameters, List items) {
        long key = baseKey ^ (0x26c99b595f291653L ^ 0x26c9d8126879d184L);
        // The flag is read once; a nonzero value ends the loop on its first pass, so nothing is
        // added.
        int flag = Flags.loopFlag();
        for (EffectKind kind : EffectKind.values()) {
            if (flag != 0) {
                break;
            }
            if (!enforced || kind.isActive()) {
                // Each listed variant is a single item whose third constructor argument is the
                // kind's id.
                items.add(new ItemStack(this, 1, kind.getId()));
            }
        }
    }

    @Override
    public float getWidth(ItemStack item) {
        long key = baseKey ^ (0xc182265f7a65e50bL ^ 0xc182592670c40faeL);
        EffectKind kind = EffectKind.fromStack(item);
        // Mirrors getIntensity: only an enforced effect with an active kind uses the kind's scale.
        if (enforced && kind.isActive()) {
            return kind.getScale();
        }
        return kind.getBase();
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        // The returned site first points at the linking handle, which the linking method may
        // replace with a constant.
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            // Gathers the call's own arguments (the int id and long key) into one Object[],
            // matching the last parameter of linkType0.
            MethodHandle linkHandle = linkHandle0().asCollector(Object[].class, type.parameterCount());
            Object[] bootArgs = new Object[3];
            bootArgs[0] = caller;
            bootArgs[1] = callSite;
            bootArgs[2] = name;
            // Binds the caller, site and name as the leading arguments, and casts the Object
            // result to the site's declared type.
            MethodHandle target = MethodHandles.explicitCastArguments(MethodHandles.insertArguments(linkHandle, 0, bootArgs), type);
            callSite.setTarget(target);
        } catch (Exception e) {
            throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
        }
        return callSite;
    }

    @Override
    public String getRawName(ItemStack item) {
        long key = baseKey ^ (0x193b6cbcac8815faL ^ 0x193b2fc79e491a58L);
        EffectKind kind = EffectKind.fromStack(item);
        // The name has the form description + "." + kind key + "." + suffix.
        StringBuilder builder = new StringBuilder().append(getDescription()).append(".").append(kind.getKey()).append(".");
        String suffix;
        // The suffix comes from one of two encrypted strings, each fetched through its own call
        // site; the key argument mixes fixed constants with this method's key.
        if (enforced && kind.isActive()) {
            suffix = stringSite0(14235, 0xee03ef183fe6b8cbL ^ 0xe72c19a6422d286cL ^ key);
        } else {
            suffix = stringSite1(31067, 0xa4580b49b8d6fa32L ^ 0x897a7aeb473f2454L ^ key);
        }
        return builder.append(suffix).toString();
    }

    /**
     * An unchecked generic cast lets any Throwable, checked or not, be thrown as is, and the
     * RuntimeException return type lets callers write throw rethrow(ex).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle linkHandle0() {
        // Slot 0 holds either the handle or the linkage error; a stored error is thrown again on
        // every later call through get().
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodHandle dynamic = MethodHandles.lookup().findStatic(EncryptedEffect.class, "", linkType0());
                linkage = Linkage.keep(0, dynamic, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(0, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType linkType0() {
        // Same shape as resolveConstant: (Lookup, MutableCallSite, String, Object[]) returning
        // Object.
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String stringSite0(int id, long key) {
        // Slot 1 holds the first suffix's call site, created once through bootstrapHandle with the
        // (int, long) → String type.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        try {
            // invokeExact needs the argument and result types to match stringType exactly, which
            // is why the cast to String sits on the call.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            // Passes the target's throwable on unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 2 holds a handle with the bootstrapCallSite shape, which both string sites share.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, MethodHandles.lookup().findStatic(EncryptedEffect.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String stringSite1(int id, long key) {
        // Slot 3 gives the second suffix a separate call site, so each suffix keeps its own
        // constant once linked.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds the lazily linked value for each of the four slots, or the error met while linking it.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result if threads race, and every caller then
            // uses whatever the slot holds.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls a bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals that type. Errors pass through unchanged; any other throwable becomes
         * a BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... objects) {
            try {
                Object result = handle.invokeWithArguments(objects);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(objects[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle handle, Object... objects) {
            try {
                // Accepts only a handle with at least two parameters whose first is a Lookup.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(49 ^ 49) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passes the handle's result through an identity handle for the class given in the
                // third argument, which adapts the result to that class.
                return MethodHandles.identity((Class<?>) objects[2]).invoke(handle.invokeWithArguments(objects));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Converts a reflective failure into the matching linkage error, using an existing
         * LinkageError cause directly.
         */
        static LinkageError failure(ReflectiveOperationException e) {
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
            // The cause is the original exception's cause, or the exception itself if it has none.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked throw as rethrow, used for throwables from call-site targets.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}
