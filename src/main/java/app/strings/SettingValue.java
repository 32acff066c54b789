/*
 * Holds one setting as its raw text plus values parsed from it: a boolean flag, an int and a
 * double, with a type fixed at construction. setRawValue does all the parsing. It compares the
 * text against two strings that are stored only in encrypted form, fetched through linkSite0 and
 * linkSite1. Each of those links a MutableCallSite on first use; the site's first call runs
 * bootstrapConstant, which decrypts through decodeString and then pins the result as a constant.
 * The static initializer builds key, encoded and decoded before any of this can run, and
 * CallSiteLinkage.cells memoizes every link or its failure.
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

class SettingValue
{
    /**
     * Per-thread decryption objects keyed by Thread id. Each value is an Object array of a Cipher,
     * a SecretKeyFactory and an IvParameterSpec, created by decodeString the first time a thread
     * misses.
     */
    private static final Map cache;
    /**
     * Class-wide long obtained from Bootstrap3. Each method XORs it with its own constant to get a
     * mask k, which it mixes into the seeds it hands to the linked sites.
     */
    private static final long key;
    /**
     * Filled by the static initializer, one entry per string; each entry is still ciphertext held
     * as ISO-8859-1 text, and decodeString indexes it by slot.
     */
    private static final String[] encoded;
    /**
     * Plaintext cache parallel to encoded; a null slot means that string has not been decrypted
     * yet.
     */
    private static final String[] decoded;
    /**
     * Every check of this flag runs throw null, raising a NullPointerException, when it is true;
     * while it is false those checks do nothing.
     */
    private static boolean assertionsOff;
    /**
     * Updated only when the raw text parses as a double; otherwise it keeps its previous value,
     * which is 0.0 for a new object.
     */
    private double doubleValue;
    /**
     * 1 or 0 taken from the flag, unless the raw text parses as an int, in which case that int.
     */
    private int intValue;
    /**
     * Set by setRawValue; it keeps its previous value whenever Flags.parseGuard returns nonzero.
     */
    private boolean enabled;
    /**
     * Fixed at construction; setRawValue neither reads nor changes it.
     */
    private final SettingType type;
    private String rawValue;
    
    /**
     * type is assigned first because setRawValue then derives all other fields from the text.
     */
    public SettingValue(final String rawValue, final SettingType type) {
        this.type = type;
        this.setRawValue(rawValue);
    }
    
    public String getRawValue() {
        return this.rawValue;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public int getIntValue() {
        return this.intValue;
    }
    
    public SettingType getType() {
        return this.type;
    }
    
    /**
     * Stores the text, then derives the flag, then the int, then the double, in that order; the
     * int step reads the flag, so the flag must be settled first.
     */
    public void setRawValue(final String rawValue) {
        // k is mixed into the seeds below; linkSite0 and linkSite1 pass them on to decodeString,
        // which needs the exact combined value to find and decrypt the right string.
        final long k = SettingValue.key ^ (0x120727b592a08713L ^ 0x12074593fd43d86aL);
        // A nonzero guard skips the whole flag block, so enabled keeps its old value, and the int
        // is still derived from that old flag.
        final int w = Flags.parseGuard();
        this.rawValue = rawValue;
        parse: {
            if (w != 0) {
                break parse;
            }
            try {
                // A null text skips both comparisons and falls through to Boolean.parseBoolean,
                // which yields false for null.
                if (rawValue != null) {
                    if (assertionsOff) {
                        throw null;
                    }
                    // On a match with the first stored string, the flag becomes false (a number
                    // XORed with itself is 0) and the method returns at once, so intValue and
                    // doubleValue keep their previous values.
                    boolean equals = rawValue.equals(linkSite0((int)((long)-1695205056 ^ -1695211194),
                            0xa996f52ee72eca67L ^ 0xb2ce1c534015b80fL ^ k));
                    if (w == 0) {
                        if (assertionsOff) {
                            throw null;
                        }
                        if (equals) {
                            if (assertionsOff) {
                                throw null;
                            }
                            this.enabled = (int)((long)-47031575 ^ -47031575) != 0;
                            return;
                        }
                        // Reached only when the first comparison failed. A match with the second
                        // stored string sets the flag true and also returns early, again leaving
                        // the int and the double untouched.
                        equals = rawValue.equals(linkSite1((int)((long)-1656278427 ^ -1656278603),
                                0xc472fd1d66f6f7e0L ^ 0xaa7a1307b5211e5fL ^ k));
                    }
                    if (equals) {
                        this.enabled = (int)((long)853233879 ^ 853233878) != 0;
                        return;
                    }
                }
            }
            catch (final NumberFormatException e) {
                // passException returns its argument, so the exception leaves unchanged.
                throw passException(e);
            }
            // Any other text follows Boolean.parseBoolean: "TRUE" or "true" gives true, while "1"
            // or "yes" gives false.
            this.enabled = Boolean.parseBoolean(rawValue);
        }
        int number;
        toInt: {
            // Start from 1 or 0 according to the flag. Both branches below keep that same value,
            // so the fallback int is 1 for a true flag and 0 for a false one.
            number = this.enabled ? 1 : 0;
            if (w == 0) {
                if (number == 0) {
                    number = (int)((long)-1101748611 ^ -1101748611);
                    break toInt;
                }
                if (assertionsOff) {
                    throw null;
                }
                number = (int)((long)1102965767 ^ 1102965766);
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // Written before parsing so the flag-derived value survives when parseInt fails.
        this.intValue = number;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both keep the flag value. For example, "42" gives 42, while "4.2" keeps 1
            // or 0.
            this.intValue = Integer.parseInt(rawValue);
            if (assertionsOff) {
                throw null;
            }
        }
        catch (final NumberFormatException e) {
            // not an integer: the value derived from the flag stays
        }
        // Needed because Double.parseDouble throws NullPointerException on null, which the catch
        // below would not handle.
        if (rawValue == null) {
            return;
        }
        try {
            // Accepts forms parseInt rejects, such as "4.2" or "1e3"; on failure the earlier
            // doubleValue stays.
            this.doubleValue = Double.parseDouble(rawValue);
        }
        catch (final NumberFormatException e) {
            return;
        }
        if (assertionsOff) {
            throw null;
        }
    }
    
    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(final byte[] bytes) {
        int count = (int)((long)-677225222 ^ -677225222);
        final int length;
        final char[] chars = new char[length = bytes.length];
        int i = (int)((long)1277200213 ^ 1277200213);
        while (i < length) {
            int b;
            // The signed byte is masked to 0..255 before comparing; values below the first bound
            // are one-byte characters, copied as they are.
            if ((b = (int)((long)685201239 ^ 685201320) & bytes[i]) < (int)((long)-1641195043 ^ -1641195235)) {
                chars[count++] = (char)b;
                if (assertionsOff) {
                    throw null;
                }
            }
            else if (b < (int)((long)-1096431318 ^ -1096431158)) {
                final char high = (char)((char)(b & (int)((long)-406700328 ^ -406700345))
                        << (int)((long)116976564 ^ 116976562));
                i++;
                final char combined = (char)(high | (char)(bytes[i] & (int)((long)1800828763 ^ 1800828772)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            }
            else if (i < length - (int)((long)792047446 ^ 792047444)) {
                final char high = (char)((char)(b & (int)((long)1329284577 ^ 1329284590))
                        << (int)((long)-1134006359 ^ -1134006363));
                i++;
                final char middle = (char)(high | (char)(bytes[i] & (int)((long)1655689499 ^ 1655689508))
                        << (int)((long)-1256217216 ^ -1256217210));
                i++;
                final char combined = (char)(middle | (char)(bytes[i] & (int)((long)-1549532937 ^ -1549532984)));
                chars[count++] = combined;
            }
            i++;
            if (assertionsOff) {
                throw null;
            }
        }
        // count can be smaller than bytes.length because a multi-byte sequence yields one char, so
        // only the filled prefix becomes the string.
        return new String(chars, (int)((long)1669587927 ^ 1669587927), count);
    }
    
    /**
     * Returns its argument unchanged, letting callers write throw passException(e).
     */
    private static NumberFormatException passException(final NumberFormatException cause) {
        return cause;
    }
    
    /**
     * Runs on the first call through a linked site: array holds that call's int index and long
     * seed, gathered by the collector bootstrapSite installs. It decrypts the string, then
     * retargets site to a constant, so each later call through that site returns this same string
     * whatever index and seed it passes.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite site, final String name, final Object[] array) {
        final String decodeString = decodeString((int)array[(int)((long)-206701403 ^ -206701403)], (long)array[(int)((long)-316423195 ^ -316423196)]);
        final MethodHandle constant = MethodHandles.constant((Class)String.class, (Object)decodeString);
        final Class<?>[] reorder = new Class[(int)((long)-1098021595 ^ -1098021593)];
        reorder[(int)((long)923287057 ^ 923287057)] = Integer.TYPE;
        reorder[(int)((long)374957256 ^ 374957257)] = Long.TYPE;
        // dropArguments at position 0 with int and long gives the constant the site's own (int,
        // long) String type, which setTarget requires.
        site.setTarget(MethodHandles.dropArguments(constant, (int)((long)174110684 ^ 174110684), reorder));
        return decodeString;
    }
    
    /**
     * Builds the call site for one string. Its first target is the bootstrapHandle1 handle with
     * caller, the site itself and name bound in front, and the two remaining call arguments
     * collected into an Object array. explicitCastArguments adapts the boxed arguments and the
     * Object result to type. Any failure while building is rethrown with name and type in the
     * message.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        final MutableCallSite result = new MutableCallSite(type);
        try {
            final MethodHandle handle = bootstrapHandle1().asCollector((Class)Object[].class, type.parameterCount());
            // Three leading arguments in the order bootstrapConstant declares them: lookup, the
            // site being built, and name.
            final Object[] array = new Object[(int)((long)1357861330 ^ 1357861329)];
            array[(int)((long)-998058309 ^ -998058309)] = caller;
            array[(int)((long)-945238681 ^ -945238682)] = result;
            array[(int)((long)1310215171 ^ 1310215169)] = name;
            result.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-725474693 ^ -725474693), array), type));
        }
        catch (final Exception cause) {
            throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ").append(type.toString()).toString(), cause);
        }
        if (assertionsOff) {
            throw null;
        }
        return (CallSite)result;
    }
    
    // Decrypts the string at the given index once and caches it.
    private static String decodeString(final int index, final long seed) {
        try {
            // The slot depends on index, the low bits of seed and a constant, so an index means
            // nothing without the seed it was issued with.
            final int slot = index ^ (int)(seed & (0x453baf9766cf84f0L ^ 0x453baf9766cffb0fL)) ^ (int)((long)303841706 ^ 303846558);
            // Only a null slot is decrypted; once it is filled, later calls return the cached
            // string directly.
            if (SettingValue.decoded[slot] == null) {
                Object[] value;
                lookup: {
                    try {
                        // A Cipher keeps state between init and doFinal, so each thread gets its
                        // own set, keyed by thread id.
                        final Long threadId = Thread.currentThread().getId();
                        value = (Object[])SettingValue.cache.get(threadId);
                        if (value != null) {
                            break lookup;
                        }
                        // The order is fixed as Cipher, then SecretKeyFactory, then
                        // IvParameterSpec; the casts below rely on it.
                        value = new Object[(int)((long)-1164078798 ^ -1164078799)];
                        value[(int)((long)1078576735 ^ 1078576735)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[(int)((long)-655071822 ^ -655071821)] = SecretKeyFactory.getInstance("DES");
                        value[(int)((long)-1247926795 ^ -1247926793)] = new IvParameterSpec(new byte[(int)((long)1654885234 ^ 1654885242)]);
                        SettingValue.cache.put(threadId, value);
                    }
                    catch (final Exception cause) {
                        throw new RuntimeException("", cause);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The DES key bytes come from seed: the first by a right shift, and each later one
                // by shifting the wanted byte to the top and back down to the bottom.
                final byte[] array = new byte[(int)((long)-1393910150 ^ -1393910158)];
                array[(int)((long)-1986299898 ^ -1986299898)] = (byte)(int)(seed >>> (int)((long)944944103 ^ 944944095));
                int i = (int)((long)-877043664 ^ -877043663);
                while (i < (int)((long)-2123682691 ^ -2123682699)) {
                    array[i] = (byte)(int)(seed << i * (int)((long)-115803171 ^ -115803179)
                            >>> (int)((long)1607621975 ^ 1607621999));
                    i++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // DESKeySpec takes the first eight bytes of the array as the key.
                final DESKeySpec spec = new DESKeySpec(array);
                final SecretKey secretKey = ((SecretKeyFactory)value[(int)((long)-402740048 ^ -402740047)]).generateSecret(spec);
                ((Cipher)value[(int)((long)1977949760 ^ 1977949760)]).init((int)((long)-1207663289 ^ -1207663291), secretKey, (IvParameterSpec)value[(int)((long)1335607568 ^ 1335607570)]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, turning the stored
                // text back into the original ciphertext bytes.
                final byte[] bytes = SettingValue.encoded[slot].getBytes("ISO-8859-1");
                // The cipher was just initialized with this string's own key, so doFinal decrypts
                // it; decodeBytes then turns the plain bytes into the cached string.
                SettingValue.decoded[slot] = decodeBytes(((Cipher)value[(int)((long)838355433 ^ 838355433)]).doFinal(bytes));
            }
            return SettingValue.decoded[slot];
        }
        catch (final Throwable t) {
            // Lets checked crypto exceptions propagate without a throws clause.
            throw rethrowUnchecked(t);
        }
    }
    
    /**
     * The cast to the type parameter is unchecked, so any Throwable, checked or not, is thrown as
     * it is. The RuntimeException return type only lets callers write throw; the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        throw (T)t;
    }
    
    // Decrypts the class's string table.
    static {
        // Created here, before any call site can reach decodeString, which fills it lazily.
        cache = new HashMap((int)((long)-1461858235 ^ -1461858232));
        // Must be set before the try block, which derives k from it.
        key = Bootstrap3.create(0x4396907df9247ad2L ^ 0x6cc3c8cf4b3c4057L, 0xcbdf7a42216fae77L ^ 0x2177ff4afbc29f14L, MethodHandles.lookup().lookupClass()).scale(0xf9aaeff8068b09bdL ^ 0xf9aacb7e78cd5014L);
        try {
            // k yields the key for the table as a whole, separate from the per-string seeds that
            // decodeString receives.
            final long k = SettingValue.key ^ (0x3c3f178067a0c7f6L ^ 0x3c3f13443376ac6cL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)((long)-1510745156 ^ -1510745154);
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[(int)((long)845752758 ^ 845752766)];
            array[(int)((long)1465912215 ^ 1465912215)] = (byte)(int)(k >>> (int)((long)1491502427 ^ 1491502435));
            int i = (int)((long)1991455556 ^ 1991455557);
            while (i < (int)((long)1737585282 ^ 1737585290)) {
                array[i] = (byte)(int)(k << i * (int)((long)-1910011314 ^ -1910011322)
                        >>> (int)((long)856608865 ^ 856608857));
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(array)),
                    new IvParameterSpec(new byte[(int)((long)2096236843 ^ 2096236835)]));
            // One entry per chunk; decoded below is given one slot per entry.
            final String[] table = new String[(int)((long)-1365081368 ^ -1365081366)];
            int count = (int)((long)363671419 ^ 363671419);
            final String s = "";
            final int length = "".length();
            // The packed string is a run of chunks, each preceded by one char holding its length.
            // The first chunk's length is set here directly, and the pos++ at the top of each pass
            // steps over a length char.
            int chunk = (int)((long)-1015927919 ^ -1015927935);
            int pos = (int)((long)-1124303363 ^ 1124303362);
            while (true) {
                pos++;
                final String part = s.substring(pos, pos + chunk);
                int stage = (int)((long)1789356343 ^ -1789356344);
                if (assertionsOff) {
                    throw null;
                }
                // Each chunk is decrypted with the table key, decoded and interned. The result is
                // still per-string ciphertext, which decodeString later decrypts again with its
                // own key.
                final String intern = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                table[count++] = intern;
                // Stepping past the chunk lands on the next length char; reaching the end of the
                // packed string ends the table.
                if ((pos += chunk) >= length) {
                    break;
                }
                chunk = s.charAt(pos);
                if (assertionsOff) {
                    throw null;
                }
            }
            // Both arrays are assigned only after the loop, so any exception above escapes through
            // rethrowUnchecked and class initialization fails.
            encoded = table;
            decoded = new String[(int)((long)76664732 ^ 76664734)];
            if (assertionsOff) {
                throw null;
            }
        }
        catch (final Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
    
    /**
     * Returns the first string setRawValue compares against. Cell 0 memoizes the linked site, or
     * the LinkageError from linking it, on the first call; a stored error is rethrown by get on
     * every later call.
     */
    private static String linkSite0(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives a lookup, a name and the (int, long) String type,
                // matching bootstrapType0's parameters.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call types to equal the target's type exactly: int and
            // long arguments with a String result.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (final Throwable t) {
            // pass rethrows whatever the target throws, checked or not, without wrapping.
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Looks up, once, the static method of this class with bootstrapType0's shape, and memoizes it
     * in cell 1; linkSite0 and linkSite1 both use it.
     */
    private static MethodHandle bootstrapHandle0() {
        final CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        CallSiteLinkage keep;
        if (callSiteLinkage == null) {
            CallSiteLinkage callSiteLinkage2;
            try {
                callSiteLinkage2 = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SettingValue.class, "", bootstrapType0()), (LinkageError)null);
            }
            catch (final ReflectiveOperationException error) {
                // failure converts the reflective exception to the matching LinkageError, so get
                // can rethrow it later as an unchecked error.
                callSiteLinkage2 = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (final LinkageError error) {
                callSiteLinkage2 = CallSiteLinkage.keep(1, null, error);
            }
            keep = callSiteLinkage2;
        }
        else {
            keep = callSiteLinkage;
        }
        return (MethodHandle)keep.get();
    }
    
    /**
     * (Lookup, String, MethodType) CallSite, the same shape bootstrapSite has.
     */
    private static MethodType bootstrapType0() {
        final Class<?> clazz = (Class<?>)MethodHandles.Lookup.class;
        final Class<?> clazz2 = (Class<?>)String.class;
        final Class<?> clazz3 = (Class<?>)MethodType.class;
        return MethodType.methodType(CallSite.class, clazz, clazz2, clazz3);
    }
    
    /**
     * The (int, long) String type of each site linked here; CallSiteLinkage.site checks the built
     * site against it.
     */
    private static MethodType linkType1() {
        return MethodType.methodType(String.class, (Class<?>)Integer.TYPE, (Class<?>)Long.TYPE);
    }
    
    /**
     * Same as linkSite0, but memoized in cell 2, and it returns the second string setRawValue
     * compares against.
     */
    private static String linkSite1(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", linkType1()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (final Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Memoizes in cell 3 the method with bootstrapType1's shape; bootstrapSite installs it as each
     * new site's first target.
     */
    private static MethodHandle bootstrapHandle1() {
        final CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        CallSiteLinkage keep;
        if (callSiteLinkage == null) {
            CallSiteLinkage callSiteLinkage2;
            try {
                callSiteLinkage2 = CallSiteLinkage.keep(3, MethodHandles.lookup().findStatic(SettingValue.class, "", bootstrapType1()), (LinkageError)null);
            }
            catch (final ReflectiveOperationException error) {
                callSiteLinkage2 = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
            }
            catch (final LinkageError error) {
                callSiteLinkage2 = CallSiteLinkage.keep(3, null, error);
            }
            keep = callSiteLinkage2;
        }
        else {
            keep = callSiteLinkage;
        }
        return (MethodHandle)keep.get();
    }
    
    /**
     * (Lookup, MutableCallSite, String, Object[]) Object, the same shape bootstrapConstant has.
     */
    private static MethodType bootstrapType1() {
        final Class<?> clazz = (Class<?>)MethodHandles.Lookup.class;
        final Class<?> clazz2 = (Class<?>)MutableCallSite.class;
        final Class<?> clazz3 = (Class<?>)String.class;
        final Class<?> clazz4 = (Class<?>)Object[].class;
        return MethodType.methodType(Object.class, clazz, clazz2, clazz3, clazz4);
    }
    
    /**
     * One memoized linkage result: a value (a call site or a method handle) or the LinkageError
     * that linking produced. get throws the error when one is present and otherwise returns the
     * value.
     */
    private static final class CallSiteLinkage
    {
        final Object value;
        final LinkageError error;
        /**
         * Four cells: 0 and 2 hold the sites of linkSite0 and linkSite1, and 1 and 3 hold the
         * handles from bootstrapHandle0 and bootstrapHandle1.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet stores only into an empty cell, and the cell is then read back. When
         * threads race, every caller gets the first stored result, and a stored failure stays for
         * good.
         */
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            SettingValue.CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return SettingValue.CallSiteLinkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap, then requires that it returned a CallSite whose target type
         * equals arguments[2], the requested MethodType. Errors pass through; any other throwable
         * becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (final Error cause) {
                throw cause;
            }
            catch (final Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (final Error cause) {
                throw cause;
            }
            catch (final Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        /**
         * Maps a reflective failure to its LinkageError counterpart: an IllegalAccessException,
         * NoSuchMethodException or NoSuchFieldException becomes the matching error, and anything
         * else becomes IncompatibleClassChangeError. A cause that already is a LinkageError is
         * returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(thrown.getMessage());
            }
            // Chains the original cause, or the exception itself when it has no cause.
            linkageError.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return linkageError;
        }
        
        /**
         * The same unchecked rethrow as rethrowUnchecked, used by the linkSite methods.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            cells = new AtomicReferenceArray<>(4);
        }
    }
}
