/*
 * Builds a Feature whose items list holds three Size parts, each named by a string recovered at
 * run time through two rounds of DES/CBC decryption. The static block turns keySeed into an 8-byte
 * key and decrypts length-prefixed chunks of a packed string into cipherTexts. The constructor
 * calls decryptString0 to decryptString2, and each one links its own call site once through
 * bootstrap. That site's first target, resolveString, decrypts the cipherTexts entry with a key
 * built from the caller's seed and then rebinds the site to a constant. CallLinker keeps the
 * handles and sites in five shared slots, and any linkage failure it records is thrown again on
 * each later access.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher-based string decryption using DES
 */
public class CipherStrings3 extends Feature {
    /**
     * Filled by the constructor with exactly three Size parts, in the order of decryptString0,
     * decryptString1 and decryptString2.
     */
    public List items;

    // Decoded strings cache
    private static final String[] decodedCache;

    public static boolean assertionsDisabled;

    // Cipher structures cached per thread id
    private static final Map cipherCache;

    // Seed for the string keys
    private static final long keySeed = Bootstrap3.create(0xf046cbbf02cb10f1L ^ 0x5a9011b29e85f921L, 0x5a657b8ba187589bL ^ 0x404401f71978ecf7L, MethodHandles.lookup().lookupClass()).scale(0x6b5584b5ce19422eL ^ 0x6b55c21744b22918L);

    // Encrypted string data
    private static final String[] cipherTexts;

    static {
        // Any failure, checked or not, leaves through rethrow unchanged and so fails class
        // initialisation.
        try {
            cipherCache = new HashMap<>(13);
            long key = keySeed ^ (0x435579061b57593eL ^ 0x435509fa10ac8b7bL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the long big-endian: shifting left by 8*i and then unsigned right by 56
            // isolates the i-th most significant byte, so 0x0102030405060708 becomes bytes 01
            // through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Uses the same cipher mode and an 8-byte zero IV, just as decrypt builds in
            // structs[2].
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Three slots, matching decodedCache and the three strings the constructor asks for.
            String[] texts = new String[3];
            int count = 0;
            String packed = "";
            int length = ""
                    .length();
            int chunk = 40;
            // Starts at -1 so the first increment lands on 0; later increments step past the
            // length character that comes before each chunk.
            int pos = -1;
            // Each chunk is followed by the length of the next one
            while (true) {
                pos++;
                String part = packed.substring(pos, pos + chunk);
                if (assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char 0..255 to exactly one byte, so the ciphertext bytes
                // come back unchanged before decryption.
                String text = unpackChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                texts[count++] = text;
                // After a chunk, pos points at the next length character; the loop stops once that
                // position reaches the end of the packed data.
                if ((pos += chunk) >= length) {
                    break;
                }
                // For example, with chunk 40 the first part spans 0..40, charAt(40) gives the next
                // chunk's length, and the next pass reads from 41.
                chunk = packed.charAt(pos);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipherTexts = texts;
            decodedCache = new String[3];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public CipherStrings3(Descriptor descriptor) {
        super(descriptor);
        // Uses a different constant from the static block; this key is XORed into each string's
        // seed below.
        long key = keySeed ^ (0x81bb053e7dbd58e9L ^ 0x81bb6218a18d4734L);
        // Each decryptStringN gets an id and a seed, which decrypt combines into a cipherTexts
        // index; the seed also supplies the second-round key bytes.
        this.items = Arrays.asList(new Size[]{createPart(decryptString0(-1631408285 ^ -1631403179, 0x2a00ca6e121f16fcL ^ 0x38f8b3ca3f6cbd07L ^ key), 875415473 ^ 875446093), createPart(decryptString1(-667892147 ^ -667897850, 0x30115284707ef5dfL ^ 0x3f78bf068a7d4458L ^ key), 719694564 ^ 706283495), createPart(decryptString2(-1908430462 ^ -1908419067, 0x707f8469ebbc1ae4L ^ 0x232ea09ef10b22acL ^ key), 655755109 ^ 665237461)});
    }

    @Override
    public String getTitle() {
        // Returns no title.
        return null;
    }

    @Override
    public void begin() {
    }

    /**
     * Resolves a name to the id that Item.idOf assigns to the result of Item.parse.
     */
    public static int hash(String name) {
        return Item.idOf(Item.parse(name));
    }

    public static Size createPart(String name, int amount) {
        return new Size(hash(name), amount);
    }


    /**
     * Decodes a UTF-8-like byte layout into chars: values below 192 map directly, 192..223 start a
     * two-byte char, and higher values start a three-byte char. The output never has more chars
     * than the input has bytes.
     */
    private static String unpackChars(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];

        for(int i = 0; i < length; ++i) {
            int value;
            if ((value = 255 & bytes[i]) < 192) {
                chars[count++] = (char)value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < 224) {
                // Takes the low 5 bits of the lead byte and 6 bits of the next, so 0xC3 0xA9 gives
                // (3<<6)|0x29 = 0xE9.
                chars[count++] = (char)((value & 31) << 6 | 63 & bytes[++i]);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < length - 2) {
                chars[count++] = (char)((value & 15) << 12 | (63 & bytes[++i]) << 6 | 63 & bytes[++i]);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(chars, 0, count);
    }

    /**
     * Creates a mutable call site of the requested type whose first target runs resolveString with
     * lookup, site and name already bound.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // Collects the call's own arguments, two here (int and long), into the trailing
            // Object[] parameter of the string handle.
            MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = site;
            args[2] = name;
            // explicitCastArguments boxes the int and long and casts the Object result to String,
            // so the target matches the (int,long)String type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Decrypts the string and binds the call site to it as a constant
     */
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // Reached only on the site's first call, since the setTarget below replaces this path.
        String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // Drops the int and long arguments so that later calls return the constant without
        // decrypting again; this first call still returns value directly.
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    private static String decrypt(int id, long seed) {
        try {
            // The id, the low 15 bits of the seed and a constant must XOR to 0..2. Any other
            // result throws ArrayIndexOutOfBoundsException, which is rethrown.
            int index = id ^ (int) (seed & 0x7FFFL) ^ 4114;
            if (decodedCache[index] == null) {
                Object[] structs;
                cached: {
                    try {
                        // Cipher objects are kept per thread id, so each thread reuses its own set
                        // after the first string it decrypts.
                        Long tid = Thread.currentThread().getId();
                        structs = (Object[]) cipherCache.get(tid);
                        if (structs != null) {
                            // Skips building the set when this thread already has one.
                            break cached;
                        }
                        structs = new Object[3];
                        // Create cipher for CBC mode
                        structs[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        // Create key factory
                        structs[1] = SecretKeyFactory.getInstance("DES");
                        // Create zero IV
                        structs[2] = new IvParameterSpec(new byte[8]);

                        cipherCache.put(tid, structs);
                    } catch (Exception e) {
                        throw new RuntimeException("", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                int i = 1;
                while (i < 8) {
                    // Same big-endian byte split as the static block, here applied to the caller's
                    // seed.
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                    i++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) structs[1]).generateSecret(spec);
                ((Cipher) structs[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) structs[2]);
                byte[] bytes = cipherTexts[index].getBytes("ISO-8859-1");
                decodedCache[index] = unpackChars(((Cipher) structs[0]).doFinal(bytes));
            }
            return decodedCache[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0 caches the handle for a static method with bootstrapStringType; a lookup failure is
     * stored as a LinkageError and thrown each time the slot is read.
     */
    private static final java.lang.invoke.MethodHandle bootstrapStringHandle() {
    CallLinker site = CallLinker.cells.get(0);
    if (site == null)
    try {
    MethodHandle handle = java.lang.invoke.MethodHandles.lookup().findStatic(CipherStrings3.class, "", bootstrapStringType());
    site = CallLinker.keep(0, handle, null);
    } catch (ReflectiveOperationException e) {
    site = CallLinker.keep(0, null, CallLinker.failure(e));
    } catch (LinkageError e) {
    site = CallLinker.keep(0, null, e);
    }
    return (MethodHandle) site.get();
    }

    private static final java.lang.invoke.MethodType bootstrapStringType() {
    return MethodType.methodType(Object.class, new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class, String.class, Object[].class});
    }

    private static String decryptString0(int id, long seed) {
    // Slot 1 holds this string's call site, built once by invoking the bootstrap handle with a
    // lookup, a name and decryptType.
    CallLinker call = CallLinker.cells.get(1);
    if (call == null)
    try {
    call = CallLinker.keep(1, CallLinker.site(bootstrapSiteHandle(), java.lang.invoke.MethodHandles.lookup(), "", decryptType()), null);
    } catch (LinkageError e) {
    call = CallLinker.keep(1, null, e);
    }
    try {
    MethodHandle target = ((CallSite) call.get()).getTarget();
    // invokeExact needs the target type to be exactly (int,long)String, which CallLinker.site
    // checked when linking.
    return (String) target.invokeExact(id, seed);
    } catch (Throwable e) {
    // Any throwable from the target leaves unchanged.
    throw CallLinker.pass(e);
    }
    }

    private static final java.lang.invoke.MethodHandle bootstrapSiteHandle() {
    // Slot 2 caches the handle with bootstrap's signature, shared by the three decryptStringN
    // methods.
    CallLinker site = CallLinker.cells.get(2);
    if (site == null)
    try {
    MethodHandle handle = java.lang.invoke.MethodHandles.lookup().findStatic(CipherStrings3.class, "", bootstrapSiteType());
    site = CallLinker.keep(2, handle, null);
    } catch (ReflectiveOperationException e) {
    site = CallLinker.keep(2, null, CallLinker.failure(e));
    } catch (LinkageError e) {
    site = CallLinker.keep(2, null, e);
    }
    return (MethodHandle) site.get();
    }

    private static final java.lang.invoke.MethodType bootstrapSiteType() {
    return MethodType.methodType(CallSite.class, new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static final java.lang.invoke.MethodType decryptType() {
    return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static String decryptString1(int id, long seed) {
    // Slot 3 gives this string its own site, so it is bound separately from the others.
    CallLinker call = CallLinker.cells.get(3);
    if (call == null)
    try {
    call = CallLinker.keep(3, CallLinker.site(bootstrapSiteHandle(), java.lang.invoke.MethodHandles.lookup(), "", decryptType()), null);
    } catch (LinkageError e) {
    call = CallLinker.keep(3, null, e);
    }
    try {
    MethodHandle target = ((CallSite) call.get()).getTarget();
    return (String) target.invokeExact(id, seed);
    } catch (Throwable e) {
    throw CallLinker.pass(e);
    }
    }

    private static String decryptString2(int id, long seed) {
    // Slot 4, the last of the five cells.
    CallLinker call = CallLinker.cells.get(4);
    if (call == null)
    try {
    call = CallLinker.keep(4, CallLinker.site(bootstrapSiteHandle(), java.lang.invoke.MethodHandles.lookup(), "", decryptType()), null);
    } catch (LinkageError e) {
    call = CallLinker.keep(4, null, e);
    }
    try {
    MethodHandle target = ((CallSite) call.get()).getTarget();
    return (String) target.invokeExact(id, seed);
    } catch (Throwable e) {
    throw CallLinker.pass(e);
    }
    }

/**
 * Stores each resolved value or its linkage error once, shared by all threads, so a failed link
 * fails the same way on every call.
 */
private static final class CallLinker {

    /**
     * Slots: 0 string handle, 1, 3 and 4 call sites, 2 site bootstrap handle.
     */
    static final AtomicReferenceArray<CallLinker> cells = new AtomicReferenceArray<>(5);
    final Object value;
    final LinkageError error;


    CallLinker(Object value, LinkageError error) {
    super();
    this.value = value;
    this.error = error;
    }

    static CallLinker keep(int index, Object mh, LinkageError error) {

    // compareAndSet keeps only the first stored entry when threads race, and the read below
    // returns that entry to every caller.
    cells.compareAndSet(index, null, new CallLinker(mh, error));

    return cells.get(index);
    }

    Object get() {

    if (error != null) throw error;

    return value;
    }

    static Object site(final java.lang.invoke.MethodHandle bootstrapMethod, Object... args) {
    try {

    Object result = bootstrapMethod.invokeWithArguments(args);
    if (!(result instanceof CallSite)) throw new ClassCastException();
    // args[2] is the requested MethodType; a site whose target type differs is rejected.
    if (!((CallSite)result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
    return result;
    } catch (Error ex) {
    // Errors propagate as they are, while other throwables are wrapped in BootstrapMethodError.
    throw ex;
    } catch (Throwable ex) {
    throw new BootstrapMethodError(ex);
    }
    }

    static Object constant(final java.lang.invoke.MethodHandle bootstrapMethod, Object... args) {
    try {
    // Only accepts a bootstrap method with a Lookup first parameter and at least two parameters;
    // its result is cast to the class in args[2].
    if (bootstrapMethod.type().parameterCount() >= 2
    && bootstrapMethod.type().parameterType(0) == MethodHandles.Lookup.class)
    return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
    throw new BootstrapMethodError();
    } catch (Error ex) {
    throw ex;
    } catch (Throwable ex) {
    throw new BootstrapMethodError(ex);
    }
    }

    static LinkageError failure(ReflectiveOperationException ex) {

    // A LinkageError cause is returned directly; otherwise the exception is mapped to the matching
    // error, with IncompatibleClassChangeError as the default.
    if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();

    LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
    if (ex instanceof IllegalAccessException)
    e = new IllegalAccessError(ex.getMessage());
    if (ex instanceof NoSuchMethodException)
    e = new NoSuchMethodError(ex.getMessage());
    if (ex instanceof NoSuchFieldException)
    e = new NoSuchFieldError(ex.getMessage());
    // Chains the underlying cause, or the exception itself when there is none.
    e.initCause(ex.getCause() == null ? ex : ex.getCause());
    return e;
    }


    /**
     * Throws its argument unchanged without declaring it.
     */
    static <X extends Throwable> RuntimeException pass(Throwable x) throws X {
    @SuppressWarnings("unchecked")
    X xx = (X) x;
    throw xx;
    }
    }
}
