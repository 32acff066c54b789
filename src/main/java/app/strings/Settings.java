/*
 * Keeps named settings in a TreeMap from name to SettingValue. It offers typed reads with defaults
 * for missing names, writes that re-parse existing entries in place, and conversion to and from a
 * CompoundTag. The constructor seeds the map with defaults whose names and values exist only in
 * encrypted form; each comes from its own linkSiteN, which links a call site on first use. That
 * site's first call runs bootstrapConstant, which decrypts through decodeString and pins the
 * string as a constant. The static initializer must first build key, encoded and decoded, and
 * CallSiteLinkage.cells memoizes the 29 links.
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
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Settings
{
    /**
     * Sorted by name, so keys and toBundle list entries in ascending name order.
     */
    private TreeMap entries;
    /**
     * Per-thread decryption objects keyed by Thread id; decodeString creates each thread's Cipher,
     * SecretKeyFactory and IvParameterSpec on its first miss.
     */
    private static final Map cache = new HashMap((int)((long)-72560807 ^ -72560812));
    /**
     * Class-wide long from Bootstrap3. Methods XOR it with their own constant to get the k they
     * mix into the seeds they pass to linked sites.
     */
    private static final long key = Bootstrap3.create(0x61bfd1cbaefa3e5cL ^ 0x1c3208ae7be9821eL, 0x9acf7c365fc4633aL ^ 0x972e1bc13a4ce873L, MethodHandles.lookup().lookupClass()).scale(0xf304d5bcc49d577L ^ 0xf30eaddc7b0d45eL);
    /**
     * Per-string ciphertext built by the static initializer, held as ISO-8859-1 text and indexed
     * by slot.
     */
    private static final String[] encoded;
    /**
     * Plaintext cache parallel to encoded; a null slot has not been decrypted yet.
     */
    private static final String[] decoded;
    /**
     * When true, each check of this flag throws a NullPointerException through throw null; when
     * false, the checks do nothing.
     */
    private static boolean assertionsOff;
    
    /**
     * A missing name gives 0. A present one gives the int its SettingValue last derived: the
     * parsed integer when the text was numeric, otherwise 1 or 0 from its flag.
     */
    public int getInt(final String name) {
        final long k = Settings.key ^ (0xba13941b5297beddL ^ 0xba13bdba032e34efL);
        final SettingValue value = (SettingValue)this.entries.get(name);
        int intValue;
        try {
            if (value != null) {
                intValue = value.getIntValue();
                if (assertionsOff) {
                    throw null;
                }
                return intValue;
            }
        }
        catch (final PayloadException ca) {
            // Passed on unchanged; passException only returns its argument.
            throw passException(ca);
        }
        // Reached only for a missing name; XORing a number with itself gives 0.
        intValue = (int)((long)-1792395476 ^ -1792395476);
        return intValue;
    }
    
    /**
     * False for a missing name. A present entry matches when its type equals type, or whenever
     * type is SettingType.ANY. So asking for ANY is a plain existence test, while an entry stored
     * as ANY matches only a query for ANY.
     */
    public boolean isType(final String name, final SettingType type) {
        final long k = Settings.key ^ (0x2271d7a920cb0da5L ^ 0x2271e3b0cea28fffL);
        final SettingValue value = (SettingValue)this.entries.get(name);
        int n;
        try {
            if (value == null) {
                n = (int)((long)748667110 ^ 748667110);
                return n != 0;
            }
            if (value.getType() != type) {
                if (assertionsOff) {
                    throw null;
                }
                // ANY matches an entry of every type
                if (type != SettingType.ANY) {
                    n = (int)((long)748667110 ^ 748667110);
                    return n != 0;
                }
                if (assertionsOff) {
                    throw null;
                }
            }
            // Both the exact match and the ANY query end here and return true.
            n = (int)((long)-2106489042 ^ -2106489041);
            if (assertionsOff) {
                throw null;
            }
            return n != 0;
        }
        catch (final PayloadException ca) {
            throw passException(ca);
        }
    }
    
    /**
     * Missing names read as false; present ones return the flag setRawValue derived.
     */
    public boolean getBoolean(final String name) {
        final long k = Settings.key ^ (0xbd78f811cfe3c31bL ^ 0xbd78b4e1785c74b3L);
        final SettingValue value = (SettingValue)this.entries.get(name);
        int n;
        if (value != null) {
            try {
                n = (value.isEnabled() ? 1 : 0);
                if (assertionsOff) {
                    throw null;
                }
            }
            catch (final PayloadException ca) {
                throw passException(ca);
            }
        }
        else {
            n = (int)((long)-1546072019 ^ -1546072019);
        }
        return n != 0;
    }
    
    // Whether the rule of the name is on; the name most callers use for getBoolean.
    public boolean contains(final String name) {
        return this.getBoolean(name);
    }
    
    /**
     * Returns the text the entry was last given. A missing name gets the literal below instead of
     * null.
     */
    public String getString(final String name) {
        final long k = Settings.key ^ (0xf42f99adbd4f5a09L ^ 0xf42fb69aac4ad76aL);
        final SettingValue value = (SettingValue)this.entries.get(name);
        String s;
        if (value != null) {
            try {
                s = value.getRawValue();
                if (assertionsOff) {
                    throw null;
                }
            }
            catch (final PayloadException ca) {
                throw passException(ca);
            }
        }
        else {
            s = "";
        }
        return s;
    }
    
    /**
     * Pure presence test: it is true even for an entry whose flag is false, unlike contains.
     */
    public boolean hasKey(final String name) {
        return this.entries.containsKey(name);
    }
    
    /**
     * An existing entry is re-parsed in place and keeps its type; an unknown name gets a new entry
     * of type ANY.
     */
    public void setValue(final String name, final String value) {
        final long k = Settings.key ^ (0x7ca62e7b0dd5c316L ^ 0x7ca65ac1460e375fL);
        final SettingValue v = (SettingValue)this.entries.get(name);
        if (v != null) {
            try {
                v.setRawValue(value);
                if (assertionsOff) {
                    throw null;
                }
                return;
            }
            catch (final PayloadException ca) {
                throw passException(ca);
            }
        }
        // Reached only when the name is absent, so this call never overwrites an entry.
        this.putEntry(name, value, SettingType.ANY);
    }
    
    /**
     * Writes each entry's raw text under its name, in name order. Types are not written, so a
     * bundle carries text only.
     */
    public CompoundTag toBundle() {
        final long k = Settings.key ^ (0x550942b7d288c9e7L ^ 0x55091696d2878b73L);
        final CompoundTag bundle = new CompoundTag();
        for (final String name : (Set<String>)this.entries.keySet()) {
            final SettingValue value = (SettingValue)this.entries.get(name);
            try {
                bundle.putString(name, value.getRawValue());
            }
            catch (final PayloadException ca) {
                throw passException(ca);
            }
        }
        return bundle;
    }
    
    /**
     * Replaces any entry of that name with a newly parsed SettingValue and drops the old type;
     * setValue, by contrast, keeps it.
     */
    public void putEntry(final String key, final String value, final SettingType type) {
        this.entries.put(key, new SettingValue(value, type));
    }
    
    /**
     * Passes each bundle key through setValue. Known names keep their types and are re-parsed,
     * unknown names are added as ANY, and entries the bundle lacks keep their current values.
     * Together with toBundle this restores texts, but a name that was absent comes back as ANY.
     */
    public void loadBundle(final CompoundTag bundle) {
        final long k = Settings.key ^ (0xefbe0f3d882dfddL ^ 0xefbd3dfa5920e9cL);
        final Set keys = bundle.getKeySet();
        for (final String name : (Set<String>)keys) {
            this.setValue(name, bundle.getString(name));
        }
    }
    
    /**
     * A fresh array in ascending name order; the zero-length argument makes toArray allocate one
     * of the right size.
     */
    public String[] keys() {
        return (String[])this.entries.keySet().toArray(new String[(int)((long)2109564134 ^ 2109564134)]);
    }
    
    /**
     * Creates the map, then adds the defaults: thirteen PRESET pairs and one EMPTY entry. Every
     * name and value is fetched from a different linkSiteN with a fixed index and a seed mixed
     * with k. Because putEntry replaces by name, the map holds one entry per distinct decrypted
     * name.
     */
    public Settings() {
        // k has to be this exact value, since decodeString derives both the slot and the DES key
        // from the final seed.
        final long k = Settings.key ^ (0xbcd55199fa9e93faL ^ 0xbcd560453da44ae4L);
        this.entries = new TreeMap();
        // First PRESET default: linkSite0 supplies its name and linkSite1 its value.
        this.putEntry(linkSite0((int)((long)1994828890 ^ 1994847956), 0x81aa2eeada06cfe6L ^ 0xf09ffb802d99a800L ^ k),
                linkSite1((int)((long)-1045146201 ^ -1045153108), 0x27445e771229fc29L ^ 0x1bbc601bb5322e5bL ^ k), SettingType.PRESET);
        // Each following call pairs the next two sites as name and value, in the same way.
        this.putEntry(linkSite2((int)((long)-487991875 ^ -487989482), 0x97fb6adc9b29a1beL ^ 0xdd76935462459665L ^ k),
                linkSite3((int)((long)-726274440 ^ -726271391), 0xdb2164ee745cbaceL ^ 0xfe91eeba760513a1L ^ k), SettingType.PRESET);
        this.putEntry(linkSite4((int)((long)-2096531809 ^ -2096535298), 0x3bdf6c7cfc0a4857L ^ 0x404684f84b8c6b4dL ^ k),
                linkSite5((int)((long)-794075152 ^ -794092973), 0xbc686d1bf4ca6e03L ^ 0xa72bb0a3da4896d1L ^ k), SettingType.PRESET);
        this.putEntry(linkSite6((int)((long)-2146951298 ^ -2146952618), 0xe01a61c856821bf5L ^ 0xf7158c65868ea3a8L ^ k),
                linkSite7((int)((long)238612353 ^ 238615448), 0xb7ad7ca85d7329e7L ^ 0x921df6fc5f2a8088L ^ k), SettingType.PRESET);
        this.putEntry(linkSite8((int)((long)419798116 ^ 419813510), 0xac30d21ddeedec0cL ^ 0xae41f2b2d5f8159aL ^ k),
                linkSite9((int)((long)-797898774 ^ -797895693), 0xb340dd7d15fb8f0cL ^ 0x96f0572917a22663L ^ k), SettingType.PRESET);
        this.putEntry(linkSite10((int)((long)-1024311522 ^ -1024327142), 0x31361c92fe525535L ^ 0x2ca7fe4232ded54cL ^ k),
                linkSite11((int)((long)-497886758 ^ -497889853), 0xc2c2a7d30ec7d6daL ^ 0xe7722d870c9e7fb5L ^ k), SettingType.PRESET);
        this.putEntry(linkSite12((int)((long)442175710 ^ 442204130), 0x110f25c87f61ac9bL ^ 0x46bd724e3884fed9L ^ k),
                linkSite13((int)((long)-1906832676 ^ -1906827579), 0x3e3054145a2bd718L ^ 0x1b80de4058727e77L ^ k), SettingType.PRESET);
        this.putEntry(linkSite14((int)((long)1081516836 ^ 1081518314), 0x2b4fa13556a67305L ^ 0x6258a1a5f74fc5a2L ^ k),
                linkSite15((int)((long)-396357018 ^ -396360065), 0x9d63c40bec3b86b8L ^ 0xb8d34e5fee622fd7L ^ k), SettingType.PRESET);
        this.putEntry(linkSite16((int)((long)703255651 ^ 703264981), 0x12eb07e26bcf6452L ^ 0x4c92b4fa1622759cL ^ k),
                linkSite17((int)((long)-1690656657 ^ -1690651530), 0xca2ee5de170631b8L ^ 0xef9e6f8a155f98d7L ^ k), SettingType.PRESET);
        this.putEntry(linkSite18((int)((long)-887954188 ^ -887971889), 0x9f97727681c86642L ^ 0xacc502c083482005L ^ k),
                linkSite19((int)((long)1242150966 ^ 1242147887), 0x2e806cca49dcfec1L ^ 0xb30e69e4b8557aeL ^ k), SettingType.PRESET);
        this.putEntry(linkSite20((int)((long)939344641 ^ 939346435), 0xd203aad8dc4d2573L ^ 0xfbcaceacc8e81103L ^ k),
                linkSite21((int)((long)647022442 ^ 647025523), 0x1e9a4ef3c0f3a86eL ^ 0x3b2ac4a7c2aa0101L ^ k), SettingType.PRESET);
        // Unlike its neighbours, this entry takes its value from a literal rather than a linked
        // site, and is typed EMPTY.
        this.putEntry(linkSite22((int)((long)-821898388 ^ -821894063), 0xc5aa94cf959fefd1L ^ 0xc4abb505f5586596L ^ k), "", SettingType.EMPTY);
        this.putEntry(linkSite23((int)((long)1079010826 ^ 1079013775), 0xedafa02dee5b736bL ^ 0xfcb87b786dba5991L ^ k),
                linkSite24((int)((long)872243854 ^ 872248983), 0xa424aead5fe17a29L ^ 0x819424f95db8d346L ^ k), SettingType.PRESET);
        this.putEntry(linkSite25((int)((long)-1989087234 ^ -1989099194), 0x2ef10c76edb8e072L ^ 0x307e101e68c5f3bdL ^ k),
                linkSite26((int)((long)1595941494 ^ 1595946390), 0xc5c1e01a1ad9fef8L ^ 0xf2de68c17355d46bL ^ k), SettingType.PRESET);
    }
    
    /**
     * Returns its argument unchanged so callers can write throw passException(ca).
     */
    private static PayloadException passException(final PayloadException cause) {
        return cause;
    }
    
    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(final byte[] bytes) {
        int count = (int)((long)686560897 ^ 686560897);
        final int length;
        final char[] chars = new char[length = bytes.length];
        int i = (int)((long)614572926 ^ 614572926);
        while (i < length) {
            int b;
            // Masks the signed byte into 0..255; values under the first bound are single-byte
            // characters copied directly.
            if ((b = (int)((long)715591104 ^ 715590975) & bytes[i]) < (int)((long)1256819310 ^ 1256819374)) {
                chars[count++] = (char)b;
                if (assertionsOff) {
                    throw null;
                }
            }
            else if (b < (int)((long)2096943905 ^ 2096944065)) {
                final char high = (char)((char)(b & (int)((long)1579474523 ^ 1579474500))
                        << (int)((long)-1667145514 ^ -1667145520));
                i++;
                final char combined = (char)(high | (char)(bytes[i] & (int)((long)-2097623216 ^ -2097623185)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            }
            else if (i < length - (int)((long)1980385078 ^ 1980385076)) {
                final char high = (char)((char)(b & (int)((long)-1013987322 ^ -1013987319))
                        << (int)((long)-109966683 ^ -109966679));
                i++;
                final char middle = (char)(high | (char)(bytes[i] & (int)((long)-838837167 ^ -838837138))
                        << (int)((long)2076927455 ^ 2076927449));
                i++;
                final char combined = (char)(middle | (char)(bytes[i] & (int)((long)1354839494 ^ 1354839545)));
                chars[count++] = combined;
            }
            i++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first count chars were filled, because multi-byte sequences shrink the output.
        return new String(chars, (int)((long)1869448656 ^ 1869448656), count);
    }
    
    // Decrypts the class's string table.
    static {
        try {
            // k yields the DES key for the table as a whole, not for the individual strings.
            final long k = Settings.key ^ (0x702964bab00455adL ^ 0x7029409ce0452f12L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)((long)-121712499 ^ -121712497);
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[(int)((long)-1182369662 ^ -1182369654)];
            // Key bytes come from k by shifting: the first by a right shift, the rest by shifting
            // each wanted byte to the top and back down.
            array[(int)((long)-1548137100 ^ -1548137100)] = (byte)(int)(k >>> (int)((long)-1645365901 ^ -1645365941));
            int i = (int)((long)365161536 ^ 365161537);
            while (i < (int)((long)-1801426511 ^ -1801426503)) {
                array[i] = (byte)(int)(k << i * (int)((long)205484947 ^ 205484955)
                        >>> (int)((long)-894885280 ^ -894885288));
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(array)),
                    new IvParameterSpec(new byte[(int)((long)-406319051 ^ -406319043)]));
            // One entry per chunk across both packed sources; decoded is later sized to match.
            final String[] table = new String[(int)((long)-980377749 ^ -980377735)];
            int count = (int)((long)1798907730 ^ 1798907730);
            // s and length describe the packed source now being read; they are replaced once the
            // first source runs out.
            String s = "";
            int length = "".length();
            // The first chunk's length is given here; after that, the char just past each chunk
            // gives the next length.
            int chunk = (int)((long)980260524 ^ 980260540);
            int pos = (int)((long)-1575322653 ^ 1575322652);
        Block_2_Outer:
            while (true) {
                pos++;
                String part = s.substring(pos, pos + chunk);
                // stage starts nonzero, so the default branch reads the first source and switches
                // to the second. stage 0 marks the second source, whose end completes the table.
                int stage = (int)((long)-237727 ^ 237726);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted with the table key, decoded and interned; the result
                    // is still ciphertext for decodeString to decrypt with its own key.
                    final String internSequence = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            table[count++] = internSequence;
                            // More chunks in the second source: read the next length and leave the
                            // switch to cut the next chunk, still at stage 0.
                            if ((pos += chunk) < length) {
                                chunk = s.charAt(pos);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // End of the second source: publish the table and an empty plaintext
                            // cache of the same width, then leave the outer loop.
                            encoded = table;
                            decoded = new String[(int)((long)-1272877085 ^ -1272877071)];
                            if (assertionsOff) {
                                throw null;
                            }
                            break Block_2_Outer;
                        default:
                            table[count++] = internSequence;
                            if ((pos += chunk) < length) {
                                chunk = s.charAt(pos);
                                if (assertionsOff) {
                                    throw null;
                                }
                                // More chunks in the first source: the outer loop cuts the next
                                // one and sets stage back to its nonzero start.
                                continue Block_2_Outer;
                            }
                            // First source used up: load the second source with its own first
                            // length and start position, then continue below with stage 0.
                            s = "";
                            length = "".length();
                            chunk = (int)((long)1743801728 ^ 1743801768);
                            pos = (int)((long)1089987697 ^ -1089987698);
                            break;
                    }
                    // Step over the length char and cut the next chunk from the current source.
                    pos++;
                    part = s.substring(pos, pos + chunk);
                    stage = (int)((long)537225105 ^ 537225105);
                } while (!assertionsOff);
                throw null;
            }
        }
        catch (final Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
    
    /**
     * The cast to the type parameter is unchecked, so any Throwable leaves as it is; the return
     * type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * Name of the first constructor default. Cell 1 memoizes the linked site or its LinkageError;
     * after the first call, the site returns the same string whatever index and seed are passed.
     */
    private static String linkSite0(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the static types to be exactly int, long and String, matching
            // linkType0.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (final Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Memoizes in cell 0 the method with bootstrapType0's shape, which bootstrapSite installs as
     * every new site's first target. A lookup failure is stored too, so each later call rethrows
     * the same LinkageError.
     */
    private static MethodHandle bootstrapHandle0() {
        final CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        CallSiteLinkage keep;
        if (callSiteLinkage == null) {
            CallSiteLinkage callSiteLinkage2;
            try {
                callSiteLinkage2 = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(Settings.class, "", bootstrapType0()), (LinkageError)null);
            }
            catch (final ReflectiveOperationException error) {
                callSiteLinkage2 = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            }
            catch (final LinkageError error) {
                callSiteLinkage2 = CallSiteLinkage.keep(0, null, error);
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
    private static MethodType bootstrapType0() {
        final Class<?> clazz = (Class<?>)MethodHandles.Lookup.class;
        final Class<?> clazz2 = (Class<?>)MutableCallSite.class;
        final Class<?> clazz3 = (Class<?>)String.class;
        final Class<?> clazz4 = (Class<?>)Object[].class;
        return MethodType.methodType(Object.class, clazz, clazz2, clazz3, clazz4);
    }
    
    /**
     * The (int, long) String type of every linked site; CallSiteLinkage.site rejects a site whose
     * target differs.
     */
    private static MethodType linkType0() {
        return MethodType.methodType(String.class, (Class<?>)Integer.TYPE, (Class<?>)Long.TYPE);
    }
    
    /**
     * Value of the first constructor default, memoized in cell 3.
     */
    private static String linkSite1(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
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
     * Name of the second default, kept in cell 4; like every linkSite method it builds its site
     * through the cell 2 handle.
     */
    private static String linkSite2(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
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
     * Value of the second default, kept in cell 5.
     */
    private static String linkSite3(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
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
     * Name of the third default, in cell 6. A linking failure is stored in the cell and rethrown
     * on each call.
     */
    private static String linkSite4(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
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
     * Value of the third default, in cell 7.
     */
    private static String linkSite5(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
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
     * Name of the fourth default, in cell 8.
     */
    private static String linkSite6(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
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
     * Value of the fourth default, in cell 9.
     */
    private static String linkSite7(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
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
     * Name of the fifth default, in cell 10. keep stores only the first result, so racing threads
     * share one site.
     */
    private static String linkSite8(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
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
     * Value of the fifth default, in cell 11.
     */
    private static String linkSite9(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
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
     * Name of the sixth default, in cell 12.
     */
    private static String linkSite10(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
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
     * Value of the sixth default, in cell 13.
     */
    private static String linkSite11(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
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
     * Name of the seventh default, in cell 14.
     */
    private static String linkSite12(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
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
     * Value of the seventh default, in cell 15.
     */
    private static String linkSite13(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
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
     * Name of the eighth default, in cell 16.
     */
    private static String linkSite14(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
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
     * Value of the eighth default, in cell 17.
     */
    private static String linkSite15(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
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
     * Name of the ninth default, in cell 18.
     */
    private static String linkSite16(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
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
     * Value of the ninth default, in cell 19.
     */
    private static String linkSite17(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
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
     * Name of the tenth default, in cell 20.
     */
    private static String linkSite18(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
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
     * Value of the tenth default, in cell 21.
     */
    private static String linkSite19(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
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
     * Name of the eleventh default, in cell 22.
     */
    private static String linkSite20(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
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
     * Value of the eleventh default, in cell 23.
     */
    private static String linkSite21(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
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
     * Name of the EMPTY-typed entry, in cell 24; that entry takes no linked value.
     */
    private static String linkSite22(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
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
     * Name of the second-to-last PRESET default, in cell 25.
     */
    private static String linkSite23(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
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
     * Value of the second-to-last PRESET default, in cell 26.
     */
    private static String linkSite24(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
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
     * Name of the last default, in cell 27.
     */
    private static String linkSite25(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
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
     * Value of the last default, in cell 28, the highest index cells holds.
     */
    private static String linkSite26(final int index, final long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkType0()), null);
            }
            catch (final LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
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
     * Memoizes in cell 2 the method with bootstrapType1's shape; every linkSite method passes it
     * to CallSiteLinkage.site.
     */
    private static MethodHandle bootstrapHandle1() {
        final CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        CallSiteLinkage keep;
        if (callSiteLinkage == null) {
            CallSiteLinkage callSiteLinkage2;
            try {
                callSiteLinkage2 = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(Settings.class, "", bootstrapType1()), (LinkageError)null);
            }
            catch (final ReflectiveOperationException error) {
                callSiteLinkage2 = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            }
            catch (final LinkageError error) {
                callSiteLinkage2 = CallSiteLinkage.keep(2, null, error);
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
    private static MethodType bootstrapType1() {
        final Class<?> clazz = (Class<?>)MethodHandles.Lookup.class;
        final Class<?> clazz2 = (Class<?>)String.class;
        final Class<?> clazz3 = (Class<?>)MethodType.class;
        return MethodType.methodType(CallSite.class, clazz, clazz2, clazz3);
    }
    
    /**
     * Builds one string's call site. Its first target is the bootstrapHandle0 handle with caller,
     * the site and name bound in front, and the int and long call arguments collected into an
     * Object array. explicitCastArguments adapts the boxed arguments and the Object result to
     * type. A failure while building is rethrown with name and type in the message.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        final MutableCallSite result = new MutableCallSite(type);
        try {
            final MethodHandle handle = bootstrapHandle0().asCollector((Class)Object[].class, type.parameterCount());
            // The three leading arguments, in bootstrapConstant's order: lookup, the site being
            // built, and name.
            final Object[] array = new Object[(int)((long)1922589451 ^ 1922589448)];
            array[(int)((long)1783528733 ^ 1783528733)] = caller;
            array[(int)((long)-1887687725 ^ -1887687726)] = result;
            array[(int)((long)863188070 ^ 863188068)] = name;
            result.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)497139485 ^ 497139485), array), type));
        }
        catch (final Exception cause) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), cause);
        }
        if (assertionsOff) {
            throw null;
        }
        return (CallSite)result;
    }
    
    /**
     * First call through a site: array holds the call's index and seed. The method decrypts the
     * string, then retargets site to a constant that ignores both arguments, so the decryption
     * happens once per site.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite site, final String name, final Object[] array) {
        final String decodeString = decodeString((int)array[(int)((long)-691276794 ^ -691276794)], (long)array[(int)((long)1698262762 ^ 1698262763)]);
        final MethodHandle constant = MethodHandles.constant((Class)String.class, (Object)decodeString);
        final Class<?>[] reorder = new Class[(int)((long)2108335863 ^ 2108335861)];
        reorder[(int)((long)901441054 ^ 901441054)] = Integer.TYPE;
        reorder[(int)((long)-1754777565 ^ -1754777566)] = Long.TYPE;
        // Dropping an int and a long at position 0 keeps the site's (int, long) String type, which
        // setTarget demands.
        site.setTarget(MethodHandles.dropArguments(constant, (int)((long)1639237674 ^ 1639237674), reorder));
        return decodeString;
    }
    
    // Decrypts the string at the given index once and caches it.
    private static String decodeString(final int index, final long seed) {
        try {
            // The slot mixes index with low bits of seed and a constant, so an index is only valid
            // together with its own seed.
            final int slot = index ^ (int)(seed & (0xda693c313e39c5aaL ^ 0xda693c313e39ba55L)) ^ (int)((long)241251892 ^ 241268366);
            // Only an empty slot is decrypted; a filled slot is returned from the cache.
            if (Settings.decoded[slot] == null) {
                Object[] value;
                lookup: {
                    try {
                        // A Cipher holds state between init and doFinal, so each thread keeps its
                        // own set under its thread id.
                        final Long threadId = Thread.currentThread().getId();
                        value = (Object[])Settings.cache.get(threadId);
                        if (value != null) {
                            break lookup;
                        }
                        // Fixed order of Cipher, SecretKeyFactory, IvParameterSpec; the casts
                        // below depend on it.
                        value = new Object[(int)((long)-1845473036 ^ -1845473033)];
                        value[(int)((long)1266434461 ^ 1266434461)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[(int)((long)-1574596246 ^ -1574596245)] = SecretKeyFactory.getInstance("DES");
                        value[(int)((long)-1185006888 ^ -1185006886)] = new IvParameterSpec(new byte[(int)((long)1435114755 ^ 1435114763)]);
                        Settings.cache.put(threadId, value);
                    }
                    catch (final Exception cause) {
                        throw new RuntimeException("", cause);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The per-string DES key bytes are shifted out of seed, the first by a right shift
                // and the others by shifting left then right.
                final byte[] array = new byte[(int)((long)-524194153 ^ -524194145)];
                array[(int)((long)1588954815 ^ 1588954815)] = (byte)(int)(seed >>> (int)((long)243921926 ^ 243921982));
                int i = (int)((long)-910022000 ^ -910021999);
                while (i < (int)((long)-320405554 ^ -320405562)) {
                    array[i] = (byte)(int)(seed << i * (int)((long)-1722404709 ^ -1722404717)
                            >>> (int)((long)1891865445 ^ 1891865437));
                    i++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(array);
                final SecretKey secretKey = ((SecretKeyFactory)value[(int)((long)-1103365983 ^ -1103365984)]).generateSecret(spec);
                ((Cipher)value[(int)((long)-134876978 ^ -134876978)]).init((int)((long)281779918 ^ 281779916), secretKey, (IvParameterSpec)value[(int)((long)1625387332 ^ 1625387334)]);
                // ISO-8859-1 turns each char from 0 to 255 back into one byte, recovering the
                // exact ciphertext.
                final byte[] bytes = Settings.encoded[slot].getBytes("ISO-8859-1");
                // doFinal decrypts with the key just set up for this string; decodeBytes makes the
                // plain bytes into the cached string.
                Settings.decoded[slot] = decodeBytes(((Cipher)value[(int)((long)-2083563623 ^ -2083563623)]).doFinal(bytes));
            }
            return Settings.decoded[slot];
        }
        catch (final Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
    
    /**
     * One memoized link result: a call site or method handle, or the LinkageError raised while
     * producing it; get throws the error first when one is stored.
     */
    private static final class CallSiteLinkage
    {
        /**
         * 29 cells: 0 and 2 hold the two bootstrap handles, 1 holds linkSite0's site, and 3 to 28
         * hold the sites of linkSite1 to linkSite26.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(29);
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet writes only into an empty cell, and the cell is read back afterwards.
         * Concurrent first calls therefore all use the first stored result, and a stored failure
         * is permanent.
         */
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs the bootstrap, then requires a CallSite whose target type equals arguments[2], the
         * requested MethodType. Errors pass through unchanged, and any other throwable is wrapped
         * in BootstrapMethodError.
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
         * Converts a reflective failure into the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, and IncompatibleClassChangeError otherwise. A
         * cause that is already a LinkageError is returned instead.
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
            // Chains the original cause, or the exception itself when there is none.
            linkageError.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return linkageError;
        }
        
        /**
         * Rethrows any Throwable unchanged and unchecked; the declared return type only lets
         * callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
