/*
 * Chooses a ResourceIdentifier for a requesting Creature, either from an ordered list of RouteRule
 * objects read out of numbered Properties entries or from a shard array indexed by the requester's
 * entity id. The two public constructors split a reference into host and path through a
 * SpecParser. The first fills rules from Properties, and the second takes shards as given. accepts
 * then checks whatever was configured. Property keys, parser names and warning texts are held as
 * DES-encrypted entries that are decrypted on first use. Each such text is reached through a call
 * site that is linked once and kept in a CallSiteCache slot.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RouteSelector {

    /**
     * Private and never assigned in this class, so it keeps its default false. Every branch
     * guarded by it is skipped, and the do-while in the static block repeats until a labelled
     * break or continue leaves it.
     */
    private static boolean assertionsOff;
    /**
     * Maps a thread id (boxed Long) to a three-element array of Cipher, SecretKeyFactory and
     * IvParameterSpec, so decrypt builds those objects once per thread rather than once per call.
     */
    private static final Map cipherCache;
    /**
     * Computed once at class load from Bootstrap3. Every key in this class is this seed XORed with
     * constants, so a different seed changes every derived key and table index.
     */
    private static final long seed = Bootstrap3.create(0x9cd83b0410ebe175L ^ 0x5489b1e52625c76L,
        0xe475c4650b757a6aL ^ 0x2c0639d9a1c0e26fL, MethodHandles.lookup().lookupClass())
        .scale(0x7d5e9803f202a4c1L ^ 0x7d5eba9afc876a4cL);

    /**
     * Lazily filled cache parallel to encryptedStrings; a null slot means that index has not been
     * decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Ciphertext per index, stored as an ISO-8859-1 string so each char maps back to exactly one
     * byte.
     */
    private static final String[] encryptedStrings;

    // Decrypts the packed string table once per class load.
    static {
        // Any failure in the table setup, checked or not, leaves rethrow to propagate it
        // unwrapped, which aborts class initialization.
        try {
            cipherCache = new HashMap(13);
            // The table key is the seed XORed with a fixed constant; decrypt instead receives its
            // key from each caller.
            long cipherKey = seed ^ (0x6c15df633ef1dd1dL ^ 0x6c15c7d748406b69L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int cipherMode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] cipherKeyBytes = new byte[8];

            // Spreads the 64-bit key big-endian into 8 bytes: byte i is (key << 8*i) >>> 56, so
            // key 0x0102030405060708 yields bytes 01, 02, ... 08.
            cipherKeyBytes[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; i++) {
                cipherKeyBytes[i] = (byte) (cipherKey << i * 8 >>> 56);
                if (assertionsOff) {
                    throw null;
                }
            }
            SecretKey secretKey = keyFactory
                .generateSecret(new DESKeySpec(cipherKeyBytes));
            // DES has an 8-byte block, so the CBC IV is eight zero bytes, the same IV decrypt
            // uses.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            cipher.init(cipherMode, secretKey, iv);
            // Holds up to 14 decrypted table entries, the same size used for decodedStrings below.
            String[] temp = new String[14];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            // The first chunk's length is fixed; every later chunk's length is read from the
            // single char that follows the previous chunk.
            int chunkLength = 56;
            // Starts at -1 because each round increments position before taking the substring, so
            // the first chunk begins at 0.
            int position = -1;

            // Walks a packed layout of [chunk][length char][chunk]...; with a first length of 56
            // the chunk spans 0..55, the char at 56 gives the next length L, and the next chunk
            // spans 57..56+L.
            outer:
            while (true) {
                position++;
                String chunk = packed.substring(position, position + chunkLength);
                // pass -1 routes chunks of the first packed string to the default branch; after
                // that string is exhausted, pass becomes 0 so chunks of the second string reach
                // case 0.
                int pass = -1;
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Each chunk is turned back into bytes one per char, decrypted as a whole,
                    // decoded by decodeChars and interned.
                    String decoded = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        case 0:
                            temp[count++] = decoded;
                            // Advances past the stored chunk; if text remains, the char there is
                            // the next length, otherwise the whole table is read and the outer
                            // loop ends.
                            if ((position += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(position);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                            break outer;
                        default:
                            temp[count++] = decoded;
                            // While the first string still has chunks, restart the outer loop,
                            // which increments position past the length char.
                            if ((position += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(position);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue outer;
                            }

                            // First string exhausted: switch to the second packed string with a
                            // first chunk length of 40, resetting position to -1 for the same
                            // pre-increment.
                            packed = "";
                            packedLength = "".length();
                            chunkLength = 40;
                            position = -1;
                            break;
                    }

                    position++;
                    chunk = packed.substring(position, position + chunkLength);
                    pass = 0;
                } while (!assertionsOff);
                throw null;
            }

            // The table is published only after all chunks are read, so decrypt never sees a
            // partly filled array.
            encryptedStrings = temp;
            decodedStrings = new String[14];
        }
        catch (Throwable t) {
            // rethrow throws t itself, so the original exception type escapes without a wrapper.
            throw rethrow(t);
        }
    }

    public RouteRule[] rules = null;
    public ResourceIdentifier[] shards = null;
    public java.lang.String host = null;
    public java.lang.String path = null;

    /**
     * Decrypts the string at the given index once and caches it.
     */
    private static String decrypt(int encryptedClassNameIndex, long key) {
        try {
            // The caller's encoded index is XORed with the low 15 bits of key and a constant to
            // give the real slot, so the same index/key pair always reaches the same slot.
            int classNameIndex = encryptedClassNameIndex ^
                                 (int) (key & 0x7fffL) ^ (-1885461092 ^ -1885440243);
            // Decrypts only on the first request for a slot; later requests return the cached
            // text.
            if (decodedStrings[classNameIndex] == null) {
                Object[] cipherData;
                try {
                    // Cipher instances keep state between init and doFinal, so each thread gets
                    // its own set keyed by thread id.
                    Long threadId = Thread.currentThread().getId();
                    cipherData = (Object[]) cipherCache.get(threadId);
                    if (cipherData == null) {
                        cipherData = new Object[3];
                        cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherData[1] = SecretKeyFactory.getInstance("DES");
                        cipherData[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherData);
                    }
                } catch (Exception e) {
                    // Provider lookup failures are wrapped so they leave as an unchecked
                    // exception.
                    throw new RuntimeException("", e);
                }
                // Same big-endian byte split as the static block, here applied to the caller's
                // key.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherData[1]).generateSecret(spec);
                ((Cipher) cipherData[0]).init(2, secretKey, (IvParameterSpec) cipherData[2]);
                byte[] encryptedClassName = encryptedStrings[classNameIndex].getBytes("ISO-8859-1");
                // The decoded text is stored before returning, so the slot is decrypted at most
                // once per thread that finds it empty.
                decodedStrings[classNameIndex] = decodeChars(((Cipher) cipherData[0]).doFinal(encryptedClassName));
            }
            return decodedStrings[classNameIndex];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes UTF-8-style bytes into chars without rejecting malformed input: values below 192
     * become one char directly, 192-223 start a two-byte form, and 224 and above start a
     * three-byte form.
     */
    private static String decodeChars(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        for (int i = 0; i < length;) {
            int value = 255 & bytes[i];
            // Values 128-191 are not treated as continuation bytes here; a lone 0xA9 becomes the
            // char U+00A9.
            if (value < 192) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 224) {
                // Two-byte form: 5 low bits of the lead byte, then 6 low bits of the next. C3 A9
                // gives (3 << 6) | 0x29 = 0xE9.
                char high = (char) (value & 31);
                char shiftedHigh = (char) (high << 6);
                i++;
                byte next = bytes[i];
                char low = (char) (next & 63);
                char combined = (char) (shiftedHigh | low);
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char) (value & 15);
                char shiftedHigh = (char) (high << 12);
                i++;
                byte middleByte = bytes[i];
                char middle = (char) (middleByte & 63);
                char shiftedMiddle = (char) (middle << 6);
                char upper = (char) (shiftedHigh | shiftedMiddle);
                i++;
                byte lowByte = bytes[i];
                char low = (char) (lowByte & 63);
                char combined = (char) (upper | low);
                chars[count++] = combined;
            }
            // Steps past the last byte consumed by whichever branch ran.
            i++;
            if (assertionsOff) {
                throw null;
            }
        }
        // count can be below bytes.length because multi-byte forms yield one char, so only the
        // filled prefix becomes the string.
        String decodedString = new String(chars, 0, count);
        return decodedString;
    }

    /**
     * Builds a rule-based selector; shards stay null, so select relies on rules and otherwise
     * returns the given resource.
     */
    public RouteSelector(Properties properties, String nodesConfig, ResourceIdentifier local) {
        long hostnameKey = seed ^ (0x3d0d6d577d8dcf4bL ^ 0x3d0d5ca513c76c0cL);

        // The parser is constructed with a decrypted name; the int and long arguments pick and
        // unlock its table slot.
        SpecParser parser = new SpecParser(parserNameForRules(-284793929 ^ -284796200,
            0x3c009bc490f1f314L ^ 0x701e598af67d276eL ^ hostnameKey));
        host = parser.stripPath(nodesConfig);
        path = parser.parentOf(nodesConfig);
        // Runs after host and path are set and uses the same parser for every rule field.
        rules = loadRules(properties, local, parser);
    }

    /**
     * Reads numbered rule groups from properties, probing numbers 1 through properties.size().
     * With 6 entries describing rules 1 and 2, numbers 3 to 6 are probed and skipped, and a rule
     * numbered higher than the entry count is never read.
     */
    private RouteRule[] loadRules(Properties properties, ResourceIdentifier local, SpecParser parser) {
        long key = seed ^ (0x6286ab872fd81c20L ^ 0x6286b4e11f438c81L);
        ArrayList<RouteRule> list = new ArrayList<>();
        int size = properties.size();

        for (int i = 0; i < size; i++) {
            int index = i + 1;
            String property = properties.getProperty(firstIndicesKey(-285045389 ^ -285017291,
                0xb08e763d8bd22978L ^ 0x83f8907efb5381c2L ^ key) + index);
            // A rule number is used only when its first-indices key exists; the other fields are
            // looked up only for such numbers.
            if (property == null) {
                continue;
            }
            // A missing secondary key passes null to the parser, whose handling of null decides
            // the result.
            int[] firstIndices = parser.parseIndices(property);
            int[] secondIndices = parser.parseIndices(properties.getProperty(secondIndicesKey(-524884824 ^ -524877955,
                0xd8c6da5d41992d18L ^ 0xbebcdc76ac56e832L ^ key) + index));
            Biome[] biomes = parser.parseCodes(properties.getProperty(biomesKey(-111572817 ^ -111567954,
                0xfca81010d28941eeL ^ 0xd32b0f4fa37f0c14L ^ key) + index));
            RangeList ranges = parser.parseList(properties.getProperty(rangesKey(1643144483 ^ 1643126778,
                0xef0b7e1986e64a26L ^ 0xf5fd6a1bc76fee0bL ^ key) + index));
            // When the list key gives no RangeList, a single range is built from separate lower
            // and upper bound keys instead.
            if (ranges == null) {
                ranges = loadRange(properties, index);
            }
            list.add(new RouteRule(local, firstIndices, secondIndices, biomes, ranges));
        }

        // Keeps property-number order, which matters because select stops at the first matching
        // rule.
        return list.toArray(new RouteRule[list.size()]);
    }

    /**
     * Builds a one-element RangeList from optional lower and upper bounds; it returns null when
     * neither key is present or a bound is invalid, so the rule gets no ranges.
     */
    private RangeList loadRange(final java.util.Properties properties, final int index) {
        long hostnameKey = seed ^ (0x4bb6b555e063df70L ^ 0x4bb69916d82054d5L);
        java.lang.String lowerText = properties.getProperty(
            lowerBoundKey(1655063684 ^ 1655069072, 0x7d2b54fbb54173bdL ^ 0x3a16d26362deab5aL ^ hostnameKey)
            + index);
        java.lang.String upperText = properties.getProperty(
            upperBoundKey(2090482695 ^ 2090486002, 0xb0360c1dd570eb9fL ^ 0x8d1630db8f2c5a90L ^ hostnameKey) + index);
        if (lowerText == null && upperText == null)
            return null;

        // A missing lower bound defaults to 0.
        int lower = 0;
        if (lowerText != null) {
            // Unparsable text yields -1 through the default argument, so it is rejected by the
            // same negative check as an explicit negative number.
            lower = Config.parseInt(lowerText, -1);
            if (lower < 0) {
                Config.warn(invalidLowerBoundMessage(2018143879 ^ 2018120783,
                    0x18461544bad340e3L ^ 0x732371b132e87fd2L ^ hostnameKey) + lowerText);
                return null;
            }
        }

        // A missing upper bound defaults to 256; lower "10" with no upper gives the range 10..256.
        int upper = 256;
        if (upperText != null) {
            upper = Config.parseInt(upperText, -1);
            if (upper < 0) {
                Config.warn(invalidUpperBoundMessage(-879229075 ^ -879221549,
                    0xb5a716e2a342f414L ^ 0xd07541cc1f55925fL ^ hostnameKey) + upperText);
                return null;
            }
        }

        // Equal bounds are accepted; only upper below lower is rejected. Lower "20" with upper "5"
        // warns and returns null.
        if (upper < lower) {
            Config.warn(invalidRangeMessage(-1007650588 ^ -1007652030, 0x49b356f75b255940L ^ 0x61260a565619714L ^ hostnameKey)
                + lowerText
                + invalidRangeSeparator(-883779681 ^ -883755001, 0xac66665af92c9c00L ^ 0xa9bcb66289ef3669L ^ hostnameKey)
                + upperText);
            return null;
        }

        RangeList ranges = new RangeList();
        ranges.add(new IntRange(lower, upper));
        return ranges;
    }

    /**
     * Picks the resource for a requester: the first matching rule decides,
     * otherwise the requester id selects one of the shards.
     */
    public ResourceIdentifier select(
            final ResourceIdentifier resource,
            final Creature requester) {

        long key = seed ^ (0x95780cf1223c328cL ^ 0x957843f13f2e913bL);

        // Rules are tried in array order, so an earlier rule shadows any later one that matches
        // the same requester.
        if (rules != null) {
            for (int i = 0; i < rules.length; i++) {
                RouteRule rule = rules[i];
                if (rule.matches(requester)) {
                    // The matching rule receives the original resource and the requester's entity
                    // id and decides the result.
                    return rule.resolve(resource, requester.getEntityId());
                }
            }
        }

        if (shards != null) {
            // Spreads requesters across shards by entity id modulo count: id 7 with 3 shards picks
            // index 1.
            int shardId = requester.getEntityId() % shards.length;
            return shards[shardId];
        }

        // Reached when there are no shards and no rule matched (or there are no rules), so the
        // caller's resource is returned unchanged.
        return resource;
    }

    /**
     * Checks all rules and that every shard resource exists.
     * Returns false and logs a warning if there is nothing to check or a check fails.
     */
    public boolean accepts(final java.lang.String host) {
        long hostnameKey = seed ^ (0xe837d0c33d5e2142L ^ 0xe837a6cff00d4b2dL);

        // A selector with neither rules nor shards is rejected, with the host appended to the
        // warning.
        if (shards == null && rules == null) {
            Config.warn(noResourcesMessage(-835126492 ^ -835136901,
                0x1d338fe0624a0a64L ^ 0x5160717a28410707L ^ hostnameKey) + host);
            return false;
        }

        if (rules != null) {
            for (int i = 0; i < rules.length; i++) {
                RouteRule rule = rules[i];
                // Any rule failing its own check rejects at once; later rules and shards are not
                // checked.
                if (!rule.isValid(host)) {
                    return false;
                }
            }
        }

        if (shards != null) {
            for (int i = 0; i < shards.length; i++) {
                ResourceIdentifier shard = shards[i];
                // Shards are checked in order, and the first missing resource is reported by its
                // path.
                if (!Config.hasResource(shard)) {
                    Config.warn(missingResourceMessage(-2137812655 ^ -2137816007,
                        0xf50d6397aea8d38fL ^ 0xc2be63ab822962d3L ^ hostnameKey) + shard.getPath());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds a shard-based selector; rules stay null, so select goes straight to the entity-id
     * modulo choice.
     */
    public RouteSelector(java.lang.String partitionReference, ResourceIdentifier[] shards) {
        long hostnameKey = seed ^ (0xfbdb69c43b2bd499L ^ 0xfbdb5e876260d491L);

        // Uses a different decrypted parser name from the rule-based constructor.
        SpecParser parser = new SpecParser(
            parserNameForResources(-247824340 ^ -247813522, 0x414261dad9ade9d1L ^ 0x7722ee6057968dcaL ^ hostnameKey));

        host = parser.stripPath(partitionReference);
        path = parser.parentOf(partitionReference);
        this.shards = shards;
    }

    /**
     * Runs on the first call through a string call site. It decrypts using the call's int index
     * (args[0]) and long key (args[1]) and returns the text.
     */
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        // Wraps the text in a constant handle; dropArguments then lets it accept and ignore the
        // site's (int, long) parameters.
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class<?>[] types = new Class<?>[2];
        types[0] = int.class;
        types[1] = long.class;
        // Later calls return the decrypted text directly.
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    private static CallSite bootstrapString(MethodHandles.Lookup lookup, String name, MethodType type) {
        // A MutableCallSite is used because resolveString replaces its target after the first
        // call.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // Gathers all of the site's parameters into one Object[], so resolveString sees (int,
            // long) as args[0] and args[1].
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            // Binds lookup, the site itself and the name ahead of that array, matching
            // resolveString's first three parameters.
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // explicitCastArguments adapts the resolver's Object result and Object[] input to the
            // site's exact type, (int, long) returning String.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // The error message carries the site name and type to identify which link failed.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                .append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Relies on generic erasure: the cast to T is unchecked, so any Throwable, checked or not, is
     * thrown as-is without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each string site links once through the bootstrap and then returns its decrypted text.
    private static String firstIndicesKey(int index, long key) {
        // Slot 0 holds this accessor's linked call site; only the first caller links it, and later
        // callers reuse the cached cell.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // from get() instead of relinking.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type that siteType declares and
            // CallSiteCache.site checked at link time.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Passes any failure from the call through unchanged, as rethrow does.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caches the bootstrap method handle in slot 1, shared by all string accessors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(RouteSelector.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError so they
                // can be cached in a cell.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same shape as bootstrapString: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of every string call site: an int index and a long key, returning String.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String secondIndicesKey(int index, long key) {
        // Same link-once pattern as firstIndicesKey, in its own slot 2, so each accessor links and
        // fails independently.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String biomesKey(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String rangesKey(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String parserNameForRules(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String parserNameForResources(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String noResourcesMessage(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String missingResourceMessage(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caches the resolver handle in slot 9, which bootstrapString binds into each new site's
     * initial target.
     */
    private static MethodHandle resolverHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, MethodHandles.lookup().findStatic(RouteSelector.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(9, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches resolveString's parameters: lookup, the site being resolved, the name and the
     * collected call arguments.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String lowerBoundKey(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String upperBoundKey(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String invalidLowerBoundMessage(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String invalidUpperBoundMessage(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String invalidRangeMessage(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String invalidRangeSeparator(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Holds one linking outcome, either a value or the LinkageError raised while producing it.
     */
    private static final class CallSiteCache {

        /**
         * Sixteen slots, one per cached item: ids 0 and 2-8 and 10-15 are string sites, 1 is the
         * bootstrap handle and 9 the resolver handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells =
            new AtomicReferenceArray(16);

        final Object value;

        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Several threads may link the same id at once; compareAndSet keeps only the first stored
         * cell, and every caller gets that cell back, so all of them share one outcome.
         */
        static CallSiteCache keep(int id, Object value, LinkageError error) {
            CallSiteCache cached = new CallSiteCache(value, error);

            cells.compareAndSet(id, null, cached);

            return cells.get(id);
        }

        /**
         * Replays a stored linking failure on every access instead of returning a value.
         */
        Object get() {
            if (error != null)
                throw error;

            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks the result before it is cached;
         * args[2] is the expected MethodType.
         */
        static Object site(
                MethodHandle bootstrap,
                Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);

                // Rejects a bootstrap result that is not a CallSite or whose target type differs
                // from the requested type.
                if (!(callSite instanceof CallSite))
                    throw new ClassCastException();

                if (!((CallSite) callSite).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();

                return callSite;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable reason) {
                throw new BootstrapMethodError(reason);
            }
        }

        static Object constant(
                MethodHandle bootstrap,
                Object... args) {
            try {
                if (
                    bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {

                    throw new BootstrapMethodError();
                }

                MethodHandle identity = MethodHandles.identity((Class<?>) args[2]);
                Object result = bootstrap.invokeWithArguments(args);

                return identity.invoke(result);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable reason) {
                throw new BootstrapMethodError(reason);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: a LinkageError cause is
         * returned as it is, IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and any other becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reason) {
            if (reason.getCause() instanceof LinkageError)
                return (LinkageError) reason.getCause();

            LinkageError failure = new IncompatibleClassChangeError(
                reason.getMessage());

            if (reason instanceof IllegalAccessException)
                failure = new IllegalAccessError(reason.getMessage());

            if (reason instanceof NoSuchMethodException)
                failure = new NoSuchMethodError(reason.getMessage());

            if (reason instanceof NoSuchFieldException)
                failure = new NoSuchFieldError(reason.getMessage());

            // The new error's cause is the exception's own cause when it has one, otherwise the
            // exception itself.
            failure.initCause(
                reason.getCause() == null
                    ? reason
                    : reason.getCause());

            return failure;
        }

        /**
         * Same erasure-based throw as rethrow, so call failures pass out of the accessors
         * unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            @SuppressWarnings("unchecked")
            T reason = (T) throwable;

            throw reason;
        }
    }
}
