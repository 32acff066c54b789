/*
 * Holds a configurable text option parsed from a descriptor string, and hides the literal strings
 * it needs behind DES-encrypted tables. The static initializer decrypts a packed table into
 * encryptedNames, then compiles the descriptor pattern from a string fetched through a lazily
 * linked call site. Each decryptStringN helper links its own site once through Linkage, and the
 * site's bootstrap chain reaches decryptString, which decrypts one table entry on demand and
 * caches it in decryptedNames. parse matches a descriptor against pattern and builds an instance
 * from its groups, and isValid reuses the same pattern to check text against this option's name.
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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ParsedDescriptor extends CipherString {
    /**
     * Per-thread cipher objects, keyed by the Long thread id and filled by decryptString, so that
     * each thread reuses its own Cipher, key factory and IV.
     */
    private static final Map cipherCache;
    /**
     * Ciphertext entries read by decryptString, each held as one char per byte in ISO-8859-1 so
     * getBytes gives the original bytes back.
     */
    private static final String[] encryptedNames;
    /**
     * Base value that each method XORs with its own constant to form the long key it passes to the
     * string helpers.
     */
    private static final long seedKey = Bootstrap3.createMixer(
            0xf9374706fcfbe7fdL ^ 0x7abd91152f0eaa1aL,
            0xd1073bc5cdcf1aa3L ^ 0xd0451e9fd9c96126L,
            MethodHandles.lookup().lookupClass()).scale(
            0x4dda43f59866d7efL ^ 0x4ddad7e9d1826ed6L);
    /**
     * Plaintext cache, parallel to encryptedNames; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] decryptedNames;
    /**
     * Shared by parse and isValid, so both accept exactly the same descriptor shape.
     */
    private static final Pattern pattern;
    /**
     * When true, each guarded point below throws a NullPointerException through throw null.
     */
    public static boolean assertionsDisabled;

    // Decrypts the packed string table and compiles the descriptor pattern.
    static {
        try {
            // Key for this initializer; the DES key bytes and the long argument for the pattern
            // string are both taken from it.
            long keyBits = seedKey ^ (
                    0x3a8a65eaf6741f29L ^ 0x3a8a030c9ae58defL);
            // Capacity hint only; the map grows as more threads decrypt strings.
            cipherCache = new HashMap<>((int) ((long) 1576247947 ^ 1576247942));
            Cipher encrypter = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = (int) ((long) -1730781605 ^ -1730781607);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 1028182914 ^ 1028182922)];
            // The DES key is built from bits of keyBits: the first byte from one shift, and the
            // rest in the loop below from a left shift scaled by the byte index followed by an
            // unsigned right shift.
            keyBytes[(int) ((long) 421154997 ^ 421154997)] = (byte) (keyBits >>>
                    (int) ((long) -544633270 ^ -544633230));
            for (int byteIndex = (int) ((long) -1663347513 ^ -1663347514);
                 byteIndex < (int) ((long) -31330725 ^ -31330733); byteIndex++) {
                keyBytes[byteIndex] = (byte) (keyBits << byteIndex *
                                (int) ((long) 2009791644 ^ 2009791636) >>>
                        (int) ((long) 728375421 ^ 728375365));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The IV is a fresh all-default byte array, and the same cipher object is reused for
            // every chunk in the loop.
            encrypter.init(cipherMode, keyFactory.generateSecret(
                    new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)
                    ((long) -2142444297 ^ -2142444289)]));
            // Filled in order by nameIndex; its length has to match the number of chunks the loop
            // reads.
            String[] names = new String[(int) ((long) 1037910646 ^ 1037910643)];
            int nameIndex = (int) ((long) -1133624283 ^ -1133624283);
            String source = "";
            int sourceLength = "".length();
            int chunkLen = (int) ((long) -1358975708 ^ -1358975740);
            int pos = (int) ((long) -716571448 ^ 716571447);
            // The packed source stores each chunk's length as a single char, followed by that many
            // chars of ciphertext. pos always points at the char before the next chunk, which is
            // why it is incremented before substring.
            decode:
            while (true) {
                pos++;
                String chunk = source.substring(pos, pos + chunkLen);
                int mode = (int) ((long) 5902238 ^ -5902239);
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each chunk is turned back into bytes, decrypted, decoded and interned, so
                    // equal strings share one instance.
                    String decoded = decodeBytes(encrypter.doFinal(
                            chunk.getBytes("ISO-8859-1"))).intern();
                    // Case 0 ends the loop once its source is used up. The default case loads a
                    // second source segment and switches the mode, so the do-while then reads from
                    // that segment.
                    switch (mode) {
                        case 0:
                            names[nameIndex++] = decoded;
                            if ((pos += chunkLen) < sourceLength) {
                                chunkLen = source.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            break decode;
                        default:
                            names[nameIndex++] = decoded;
                            if ((pos += chunkLen) < sourceLength) {
                                chunkLen = source.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue decode;
                            }
                            source = "";
                            sourceLength = "".length();
                            chunkLen = (int) ((long) -387369683 ^
                                    -387369723);
                            pos = (int) ((long) 2019450855 ^ -2019450856);
                            break;
                    }
                    pos++;
                    chunk = source.substring(pos, pos + chunkLen);
                    mode = (int) ((long) -267347306 ^ -267347306);
                } while (!assertionsDisabled);
                throw null;
            }
            // Only the ciphertext is stored; plaintext is produced lazily by decryptString.
            encryptedNames = names;
            // Must be assigned before the pattern is compiled below, because decryptString4
            // reaches decryptString through the call-site bootstrap, and decryptString reads this
            // array.
            decryptedNames = new String[(int) ((long) -1863817471 ^ -1863817468)];
            if (assertionsDisabled) {
                throw null;
            }
            pattern = Pattern.compile(decryptString4
                    ((int) ((long) -2032512994 ^
                                    -2032507925),
                            0x5fda6f6ff815d9ccL ^
                                    0x43383f9b3911aaf8L ^
                                    keyBits));
        } catch (Throwable thrown) {
            // Passes any failure on unchanged, checked ones included, so class initialization
            // fails with the real cause.
            throw rethrow(thrown);
        }
    }

    /**
     * First-call target that bootstrap0 installs: args holds the call's int and long in that
     * order. After decrypting once, it retargets the call site to a constant handle, so later
     * calls return the cached string without decrypting again.
     */
    private static Object bootstrapConstant19(MethodHandles.Lookup lookup,
                                              MutableCallSite site,
                                              String name, Object[] args) {
        String decoded = decryptString(
                ((Integer) args[(int) ((long) -1474200859 ^ -1474200859)])
                        .intValue(),
                ((Long) args[(int) ((long) -253261476 ^ -253261475)])
                        .longValue());
        // A handle that takes no arguments and returns the decrypted string.
        MethodHandle constant = MethodHandles.constant(String.class, decoded);
        Class[] paramTypes = new Class[(int) ((long) 1205687251 ^
                1205687249)];
        paramTypes[(int) ((long) 1312246545 ^ 1312246545)] = Integer.TYPE;
        paramTypes[(int) ((long) -1216574782 ^ -1216574781)] = Long.TYPE;
        // dropArguments adds leading int and long parameters that are ignored, so the new target
        // keeps the site's (int, long) type and the setTarget call is accepted.
        site.setTarget(MethodHandles.dropArguments(constant,
                (int) ((long) 16459907 ^ 16459907), paramTypes));
        // The first call gets its result here; only later calls go through the new target.
        return decoded;
    }

    /**
     * Maps the int and the low bits of the long to a table index, then decrypts that entry once
     * and caches it. Any exception is rethrown unchanged through rethrow.
     */
    private static String decryptString(int decodedName, long decodedArgs) {
        try {
            // The index depends on both arguments, so each call site's int and long pair has to
            // agree to pick the intended entry.
            int index = decodedName ^
                    (int) (decodedArgs &
                            (0x1c1fda40ba79e518L ^ 0x1c1fda40ba799ae7L)) ^
                    (int) ((long) 1994692948 ^ 1994703492);
            // A cache hit skips all cipher work, so each entry is decrypted at most once unless
            // two threads race on the same null slot, in which case both write the same plaintext.
            if (decryptedNames[index] == null) {
                Object[] cached;
                lookupCache:
                {
                    try {
                        // Cipher instances keep state, so each thread gets its own set instead of
                        // sharing one.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break lookupCache;
                        }
                        // Slot layout of the cached array: Cipher, then SecretKeyFactory, then the
                        // IvParameterSpec built with a default-filled byte array.
                        cached = new Object[(int) ((long) -1394479691 ^
                                -1394479690)];
                        cached[(int) ((long) -1867322476 ^ -1867322476)] =
                                Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) 1221976509 ^ 1221976508)] =
                                SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) 308214074 ^ 308214072)] =
                                new IvParameterSpec(new byte[(int)
                                        ((long) -1054073796 ^ -1054073804)]);
                        // Stored only after all three objects were created, so a failed
                        // getInstance leaves no half-filled entry behind.
                        cipherCache.put(threadId, cached);
                    } catch (Exception exception) {
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Same key derivation as the static initializer, but taken from decodedArgs, so
                // each entry can be encrypted under a different key.
                byte[] keyBytes = new byte[(int) ((long) 868093937 ^
                        868093945)];
                keyBytes[(int) ((long) 2077594202 ^ 2077594202)] = (byte)
                        (decodedArgs >>> (int) ((long) -1516076258 ^
                                -1516076250));
                for (int byteIndex = (int) ((long) -1559925591 ^ -1559925592);
                     byteIndex < (int) ((long) -1227645306 ^ -1227645298);
                     byteIndex++) {
                    keyBytes[byteIndex] = (byte) (decodedArgs << byteIndex *
                                    (int) ((long) 1357608654 ^ 1357608646) >>>
                            (int) ((long) -1952144591 ^ -1952144631));
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // The cipher is re-initialized on every miss, because the key changes from one
                // entry to the next.
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) cached[(int) ((long)
                        -716465715 ^ -716465716)]).generateSecret(spec);
                ((Cipher) cached[(int) ((long) 574540263 ^ 574540263)])
                        .init((int) ((long) -1057051979 ^ -1057051977), key,
                                (IvParameterSpec) cached[(int) ((long)
                                        -493395364 ^ -493395362)]);
                // ISO-8859-1 turns each char back into exactly one byte, undoing how the
                // ciphertext was stored.
                byte[] bytes = encryptedNames[index].getBytes("ISO-8859-1");
                decryptedNames[index] = decodeBytes(((Cipher) cached[(int) ((long)
                        1983906646 ^ 1983906646)]).doFinal(bytes));
            }
            // Returns the interned string only when it came from the initializer; results
            // decrypted here are not interned.
            return decryptedNames[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * value is passed to the superclass twice, in both the value slot and the current slot, so a
     * new option starts at its own value.
     */
    public ParsedDescriptor(String prefix, String label, String value,
                            String[] options, String defaultLabel) {
        super(prefix, label, value, options, value, defaultLabel);
        int ignoreCase;
        // Whether case is ignored depends only on how many options the superclass reports after
        // construction.
        if (getOptions().length > (int) ((long) 1898300893 ^ 1898300892)) {
            ignoreCase = (int) ((long) 1965742907 ^ 1965742906);
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            ignoreCase = (int) ((long) 33090858 ^ 33090858);
        }
        // The int flag is turned into a boolean here: any value other than zero enables
        // ignore-case.
        setIgnoreCase(ignoreCase != 0);
    }

    /**
     * Returns null when the descriptor does not match pattern or when the prefix group is null or
     * empty. Otherwise it returns a new option built from the groups, with the text argument used
     * to derive the default label.
     */
    public static CipherString parse(String descriptor, String text) {
        long key = seedKey ^ (0x227c25782f383e3cL ^ 0x227c5db5de8eb878L);
        Matcher matcher = pattern.matcher(descriptor);
        if (!matcher.matches()) {
            if (assertionsDisabled) {
                throw null;
            }
            return null;
        }
        // Prefix, value and label come from three separate capture groups of the shared pattern.
        String prefix = matcher.group((int) ((long) -1730646863 ^ -1730646864));
        String value = matcher.group((int) ((long) -321507477 ^
                -321507479));
        String label = matcher.group((int) ((long) -1198273083 ^
                -1198273082));
        // labelConst may be null, and then the label is used unchanged and splitTokens gets a null
        // separator string.
        String labelConst = TextUtil.substringBetween(label, "", "");
        String labelValue;
        if (labelConst != null) {
            if (assertionsDisabled) {
                throw null;
            }
            if (labelConst.length() > 0) {
                // Removes every occurrence of labelConst from the label, then trims the
                // surrounding whitespace.
                label = label.replace(labelConst, "").trim();
            }
        }
        labelValue = value;
        // The split runs before the prefix checks below, so a descriptor that is rejected still
        // pays for it.
        String[] suffixValues = splitTokens(labelValue, labelConst);
        String cleanText = prefix;
        if (prefix == null) {
            return null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (prefix.length() <= 0) {
            return null;
        }
        // The default label is the caller's text with a decrypted prefix removed; what
        // TextUtil.removePrefix does when that prefix is absent depends on that method.
        cleanText = TextUtil.removePrefix(text,
                decryptString3((int) ((long) -1120523958 ^
                                -1120517989),
                        0x359b339c2b9fc130L ^
                                0x12724a3500887ca4L ^ key));
        if (assertionsDisabled) {
            throw null;
        }
        // suffixValues becomes the options array that the constructor later counts to decide on
        // ignore-case.
        return new ParsedDescriptor(prefix, label, value,
                suffixValues, cleanText);
    }

    /**
     * Returns the options list for value: the parts of separators when they yield any, with value
     * inserted if it is not already present; otherwise the fallback array holding value.
     */
    public static String[] splitTokens(String value, String separators) {
        long key = seedKey ^ (0x9ea090f62de5ab64L ^ 0x9ea0cd0b6ffe03c7L);
        String[] tokens = new String[(int) ((long) 638813869 ^ 638813868)];
        tokens[(int) ((long) -309848878 ^ -309848878)] = value;
        if (separators != null) {
            // The separator text is trimmed, a prefix is removed, enclosing characters are
            // stripped, and the result is trimmed again before splitting.
            String trimmed = TextUtil.stripEnclosing(
                    TextUtil.removePrefix(separators.trim(), ""), "")
                    .trim();
            if (trimmed.length() > 0) {
                String[] parts = KeyResolver.split(trimmed, "");
                if (parts.length > 0) {
                    // contains uses equals, so only an exact, case-sensitive duplicate of value
                    // stops the insert.
                    if (!Arrays.asList(parts).contains(value)) {
                        parts = (String[]) StringUtils2.insert(parts, value,
                                (int) ((long) -1436884093 ^ -1436884093));
                    }
                    return parts;
                }
            }
        }
        // Reached when separators is null, empty after cleanup, or splits into nothing.
        return tokens;
    }

    /**
     * Creates a mutable site of the requested type whose first target gathers all call arguments
     * into an Object[] and hands them, with lookup, site and name, to the handle from
     * constantBootstrapHandle.
     */
    private static CallSite bootstrap0(MethodHandles.Lookup lookup,
                                       String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs every call argument (the int and the long for the string sites)
            // into the trailing Object[] parameter.
            MethodHandle handle = constantBootstrapHandle().asCollector(
                    Object[].class, type.parameterCount());
            Object[] args = new Object[(int) ((long) 285970079 ^
                    285970076)];
            args[(int) ((long) 1179200745 ^ 1179200745)] = lookup;
            args[(int) ((long) 841997934 ^ 841997935)] = site;
            args[(int) ((long) 349111799 ^ 349111797)] = name;
            // Inserting the three leading values leaves a handle whose only parameters are the
            // collected call arguments.
            handle = MethodHandles.insertArguments(handle, (int) ((long)
                    1908216825 ^ 1908216825), args);
            // explicitCastArguments adapts the handle's Object return and its parameter types to
            // the exact site type, which invokeExact needs.
            site.setTarget(MethodHandles.explicitCastArguments(handle, type));
        } catch (Exception exception) {
            // The message carries the site name and type, which helps when a lookup fails.
            throw new RuntimeException(((new StringBuilder()).append("")
                    .append("").append(name)
                    .append("").append(type.toString())
                    .toString()), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Builds the summary by joining two decrypted fragments with the name and the current value;
     * getCurrent is read twice.
     */
    @Override
    public String getSummary() {
        long key = seedKey ^ (0xd9dc0bbe580024bdL ^ 0xd9dc3a9839563cfaL);
        return decryptString0((int) ((long) -1271925996 ^ -1271932207),
                0x4b8c3bddee99cef4L ^ 0x60dd0e8e7f502d73L ^ key) +
                getName() + " " + getCurrent() +
                decryptString1((int) ((long) 1935747717 ^ 1935766372),
                        0x4e686043bb08fcbdL ^ 0xa2981c512756f1dL ^ key) +
                getCurrent();
    }

    /**
     * Text that does not match pattern gets a fixed answer; text that matches is checked against
     * this option's name.
     */
    @Override
    public boolean isValid(String text) {
        long key = seedKey ^ (0xe905c6ac81bf911fL ^ 0xe905c845c0c75580L);
        Matcher matcher = pattern.matcher(text);
        // String.matches treats getName() as a regular expression, and it has to cover the whole
        // group, so names containing regex metacharacters are matched as patterns.
        return !matcher.matches() ? ((int) ((long) 1424425672 ^ 1424425672
                ) != 0 ? true : false) :
                matcher.group((int) ((long) -1260834472 ^ -1260834471)
                ).matches(getName());
    }

    // Decodes modified UTF-8 style byte sequences into a string.
    private static String decodeBytes(byte[] bytes) {
        // Each output char uses at least one input byte, so bytes.length is enough room; the extra
        // slots are cut off when the String is built.
        char[] chars = new char[bytes.length];
        int outIndex = (int) ((long) -1740784352 ^ -1740784352);
        for (int inIndex = (int) ((long) -31749678 ^ -31749678),
             limit = bytes.length; inIndex < limit; inIndex++) {
            int unit;
            // The lead byte is masked to an unsigned value, and its range picks a one-, two- or
            // three-byte form.
            if ((unit = (int) ((long) -602472200 ^ -602472441) &
                    bytes[inIndex]) < (int) ((long) -1893081751 ^
                    -1893081687)) {
                chars[outIndex++] = (char) unit;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (unit < (int) ((long) -1574301920 ^ -1574301760)) {
                // Two-byte form: the lead byte gives the high bits, which are shifted and then
                // combined with the low bits of the next byte.
                char high = (char) ((char) (unit & (int) ((long)
                        -1935207589 ^ -1935207612)) << (int) ((long)
                        232169339 ^ 232169341));
                // Moves onto the continuation byte; the for-loop step then moves past it.
                inIndex++;
                char low = (char) (high | (char) (bytes[inIndex] & (int)
                        ((long) 574499323 ^ 574499268)));
                chars[outIndex++] = low;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (inIndex < limit - (int) ((long) 607131067 ^
                    607131065)) {
                // Three-byte form, used only when enough bytes remain; otherwise the lead byte is
                // skipped and no char is produced.
                char high = (char) ((char) (unit & (int) ((long)
                        614863129 ^ 614863126)) << (int) ((long)
                        -1098920820 ^ -1098920832));
                inIndex++;
                char mid = (char) (high | (char) (bytes[inIndex] & (int)
                        ((long) 609719264 ^ 609719263)) << (int) ((long)
                        -49349988 ^ -49349990));
                inIndex++;
                char low = (char) (mid | (char) (bytes[inIndex] & (int)
                        ((long) 1197000487 ^ 1197000472)));
                // One char is written for all three bytes consumed.
                chars[outIndex++] = low;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the filled part of chars goes into the string.
        return new String(chars, (int) ((long) -1470623891 ^ -1470623891),
                outIndex);
    }

    /**
     * Returns its argument unchanged.
     */
    private static PayloadException passThrough(
            PayloadException e) {
        return e;
    }

    /**
     * Ignores text and always returns the same decrypted string.
     */
    @Override
    public String getDefaultText(String text) {
        return decryptString2((int) ((long) -38407978 ^ -38425026),
                0xc02733065698ef7L ^ 0x79a360415a775c16L ^
                        seedKey ^ (0xc45a1462ba1b7df9L ^
                        0xc45a08b479eca3f4L));
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, leave without being
     * wrapped; the RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses Linkage cell 0. The first call links a call site through siteBootstrapHandle, and every
     * later call reuses it or rethrows the stored linkage error.
     */
    private static String decryptString4(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site calls the bootstrap with lookup, name and the (int, long) to String
                // type, and checks that the returned site has exactly that type.
                linked = Linkage.keep(0, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact types (int, long) and a String cast at the call,
            // matching stringSiteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds a static method of this class with the site-bootstrap signature, once, and caches it
     * in cell 1; a lookup failure is kept and rethrown on each later call.
     */
    private static MethodHandle siteBootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ParsedDescriptor.class, "",
                        siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same shape as bootstrap0: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType siteBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type shared by all five string sites, which is why each helper takes an int and a long.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same steps as decryptString4, but it uses cell 2, so it has its own call site and cached
     * string.
     */
    private static String decryptString3(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3 holds the handle that bootstrap0 wires in as each site's first target.
     */
    private static MethodHandle constantBootstrapHandle() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(ParsedDescriptor.class, "",
                        constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same shape as bootstrapConstant19: (Lookup, MutableCallSite, String, Object[]) returning
     * Object.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses cell 4; called first in getSummary.
     */
    private static String decryptString0(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 5; gives the second fragment in getSummary.
     */
    private static String decryptString1(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 6; called by getDefaultText.
     */
    private static String decryptString2(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site.
    private static final class Linkage {
        /**
         * Seven slots, one per lazily linked value: cells 0, 2, 4, 5 and 6 hold string sites, and
         * cells 1 and 3 hold bootstrap handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        /**
         * Exactly one of value and error is used: get returns value only when error is null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first result win, and losing threads get the stored entry back,
         * so every caller of a cell sees the same site or the same error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on each access, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Treats any return value that is not a CallSite, or a site whose target type differs from
         * arguments[2], as a bootstrap failure. Errors pass through unchanged, and everything else
         * is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType that the site was requested with.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes a Lookup first and at least two parameters, then passes
         * its result through an identity handle of the class in arguments[2], which casts the
         * result to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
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

        /**
         * Turns a reflective lookup failure into the matching LinkageError: access, missing
         * method, or missing field, and IncompatibleClassChangeError for any other kind.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is, with no extra wrapping.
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
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so Throwables raised by invokeExact reach
         * callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
