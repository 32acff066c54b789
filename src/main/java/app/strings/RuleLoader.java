/*
 * Keeps two static tables of TextureSpec rules, one indexed by item id and one by the first value
 * of a stack's tag pairs. reloadOverrides reads a rule file and then calls loadOverridesFrom for
 * each pack. That method turns scanned property files, and sets built by buildProperties, into
 * specs and merges them into the tables. The lookup and render methods walk one sorted bucket and
 * accept a spec only when matchesOverride agrees with the stack. Each text constant comes from a
 * stringSite helper that links a call site once through CallSiteCache and then returns a string
 * that decryptString decrypted and cached.
 */
package app.strings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Loads item texture override rules from property files in resource packs and
 * applies them when items are rendered.
 */
public class RuleLoader {
    /**
     * Buckets of specs. indexOverride picks each spec's slot from its layerIndices, and
     * findOverride looks slots up with Item.idOf. Null means nothing is loaded, and every reader
     * checks for null before indexing.
     */
    private static TextureSpec[][] itemOverrides;
    /**
     * Buckets of mode 2 specs, keyed by the tag ids from 0 to 255 that their specularMap contains.
     * The render methods index it with the first value of each toIndexPairs pair and skip ids
     * outside its length. It is null when a reload found nothing or when overrides are switched
     * off.
     */
    private static TextureSpec[][] overridesByItem;
    /**
     * Built lazily by getKeyTable. It maps a pattern name to the int values that buildProperties
     * writes out, and stays null until the first build.
     */
    private static Map keyTable;
    public static final int MAX_PROPERTY_LENGTH = 16384;
    /**
     * One shared source handed to every mode 1 spec in applyOverrides, so successive specs draw
     * from the same sequence.
     */
    private static RandomSource randomSource;
    /**
     * Reset to true on each reload and then overwritten by loadRuleFile from the rule file. It
     * stays true when the key is absent, and keeps that value when the file is missing.
     */
    private static boolean enabled;
    /**
     * The flags value 16447 that buildProperties writes equals 16384 | 63. That is this mask plus
     * the 16384 bit that buildProperties also ORs into metadata values.
     */
    public static final int DEFAULT_FLAGS_MASK = 63;
    private static final int[] keyBytes;
    /**
     * Root of every per-method key. Each method XORs it with its own pair of long constants. The
     * result feeds the siteParam of that method's string-site calls and, through
     * bootstrapConstant, the DES key in decryptString, so changing it changes every derived key.
     */
    private static final long seed = Bootstrap3.create(0x2a74175b1422ae0cL ^ 0x6ccc0575d3f53e6cL,
            0xf66b347dec192784L ^ 0xd111b678a5830dcaL, MethodHandles.lookup().lookupClass())
            .derive(0xb1899232e5bff8e5L ^ 0xb1894929bd35ff2bL);
    /**
     * Shared zero-length result that toIndexPairs returns for stacks with no tag pairs. Callers
     * can test the length instead of null, and no array is allocated on each call.
     */
    private static final int[][] emptyIndexTable;
    /**
     * Output of the first decryption pass in the static initializer, with 68 entries.
     * decryptString treats each entry's chars as raw ISO-8859-1 bytes and decrypts them again with
     * a key specific to the call.
     */
    private static final String[] encryptedKeys;
    /**
     * Per-slot memo for decryptString, the same length as encryptedKeys. A slot is filled on first
     * use and returned as is afterwards.
     */
    private static final String[] decryptedCache;
    /**
     * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} triple.
     * decryptString reuses these objects per thread instead of sharing one stateful Cipher across
     * threads.
     */
    private static final Map callSiteArgsByThread;

    /**
     * The six public constants are resolved once in the static initializer through stringSite0 to
     * stringSite5.
     */
    public static final String rulesDirectory;
    public static final String overrideKeyName;
    public static final String configDirectory;
    public static final String assetsDirectory;
    public static final String modelDirectory;
    public static final String texturesDirectory;

    static {
        // The whole initializer sits in one try. Any failure, including checked crypto and
        // encoding exceptions, leaves through rethrow unchanged rather than being wrapped here.
        try {
            // Created before anything else because the stringSite calls further down reach
            // decryptString, which reads this map.
            callSiteArgsByThread = new HashMap(13);
            // Same derivation every method uses: seed XORed with a constant pair specific to the
            // method. The result is also the last term of each siteParam below.
            long key = seed ^ (0x9e3be8de280c1836L ^ 0x9e3baf5533181893L);
            // Mode 2 is Cipher.DECRYPT_MODE. decryptString rebuilds the same DES/CBC/PKCS5Padding
            // setup once per thread.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Splits the long into eight bytes, most significant first. For example,
            // 0x0102030405060708L gives the bytes 01, 02 and so on up to 08.
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (key >>> 56);
            for (int n = 1; n < 8; ++n) {
                // Shifting left by n*8 drops the n higher bytes, and the unsigned shift right by
                // 56 then isolates byte n. For n = 1 on the example above, 0x0203040506070800 >>>
                // 56 is 0x02.
                keyData[n] = (byte) (key << n * 8 >>> 56);
            }
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            // The packed string table is split into length-prefixed chunks that are decrypted one by one.
            String[] decoded = new String[68];
            int count = 0;
            String blob = "";
            int blobLength = "".length();
            // The first chunk's length is fixed in code; every later length is the char stored
            // right after the previous chunk.
            int chunkLength = 24;
            // Starting at -1 makes the offset++ at the top of the loop land on 0 for the first
            // chunk. On later passes it steps over the length char just read. Example: a 24-char
            // chunk covers offsets 0 to 23, the next length sits at 24, and the next chunk starts
            // at 25.
            int offset = -1;
            while (true) {
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps chars 0 to 255 one to one onto bytes, so the string carries the
                // ciphertext bytes unchanged. The decoded text is interned so that equal constants
                // share one instance.
                decoded[count++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Stops once the offset passes the end of the blob; otherwise reads the next chunk
                // length and loops.
                if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    continue;
                }
                break;
            }
            // Second table, decoded with the same initialized cipher; its first chunk length is 40
            // instead of 24.
            blob = "";
            blobLength = "".length();
            chunkLength = 40;
            offset = -1;
            while (true) {
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                decoded[count++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    continue;
                }
                break;
            }
            // Published only after both tables are decoded, because decryptString indexes this
            // array by slot.
            encryptedKeys = decoded;
            // Must exist before the six calls below, which go through decryptString and write into
            // it.
            decryptedCache = new String[68];
            // Each constant uses its own string site. siteId is the XOR of two int constants, and
            // siteParam XORs two long constants with key. The call links its site and returns the
            // cached text.
            rulesDirectory = stringSite0(13821429 ^ 13816181, 0x79e5217d55859281L ^ 0xb4711ad9dcbb5e6L ^ key);
            overrideKeyName = stringSite1(-1018261720 ^ -1018265418, 0xb1161e59bfb7eb2fL ^ 0xf23448b6f3ae7719L ^ key);
            configDirectory = stringSite2(-1432099162 ^ -1432095737, 0x68c878becd267985L ^ 0x6dae0366d122f8e3L ^ key);
            assetsDirectory = stringSite3(234864036 ^ 234858332, 0xc9b5bfd7898d9dd4L ^ 0xb2712ce09df994feL ^ key);
            modelDirectory = stringSite4(907161340 ^ 907169540, 0x2f9ebf4d9d9a387L ^ 0x2140b1a8b208518fL ^ key);
            texturesDirectory = stringSite5(869847524 ^ 869829534, 0x629aa24471b97887L ^ 0x572310b235f53126L ^ key);
            // Nothing is loaded until reloadOverrides runs, so every lookup and render method
            // returns early while these are null.
            itemOverrides = null;
            overridesByItem = null;
            keyTable = null;
            // Created here so that applyOverrides can hand the same RandomSource to each spec.
            randomSource = new RandomSource();
            enabled = true;
            // keyBytes and emptyIndexTable are final, so they must be assigned inside this block
            // before it ends.
            keyBytes = new int[0];
            emptyIndexTable = new int[0][];
        } catch (Throwable throwable) {
            // The RuntimeException return type of rethrow lets this line be a throw statement. The
            // compiler then sees that the catch cannot complete normally, and accepts the final
            // fields as definitely assigned.
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Builds a Properties set from a scanned file name. It returns null, which makes
     * loadOverrideProperties skip the path, when the pattern ends with an ignored suffix or is
     * missing from getKeyTable. One special pattern, when metadata is false, yields a two-entry
     * set for the glass bottle item. Any other known pattern yields a potion entry: the pattern's
     * values, a flags value, and the pattern itself under a key chosen by metadata.
     */
    private static Properties buildProperties(String pattern, boolean metadata, String sourcePath) {
        try {
            long key = seed ^ (0x448fce4a63d00f7eL ^ 0x448ff316f016967eL);
            // The two suffixes tested by KeyResolver.endsWithAny; a pattern ending in either
            // produces no properties.
            String[] ignoredSuffixes = new String[]{
                    stringSite20(1048338699 ^ 1048319676, 0x1f46c4a421caf9deL ^ 0x682bb74d0c130416L ^ key),
                    stringSite21(-1173784503 ^ -1173785918, 0x142b314942302194L ^ 0x128c04bb82792149L ^ key)};
            if (KeyResolver.endsWithAny(pattern, ignoredSuffixes)) {
                return null;
            }
            // Checked only when metadata is false. With metadata true, this pattern falls through
            // to the key-table lookup like any other.
            if (pattern.equals(stringSite22(-345593323 ^ -345593391, 0x578f486a6c0677f3L ^ 0x5222d873710afe41L ^ key)) && !metadata) {
                // Item.idOf gives the numeric id written as the second property, turned into a
                // String below.
                int itemId = Item.idOf(Items.glassBottle);
                Properties properties = new Properties();
                properties.put(stringSite23(1703862001 ^ 1703851673, 0x2cb2607048d73607L ^ 0x3172217237e8d423L ^ key),
                        stringSite24(992715635 ^ 992729790, 0x1ae94f9ec06fb8e8L ^ 0x6610ca2b28754b46L ^ key));
                // "" + itemId stores a String, because Properties.getProperty returns null for
                // values that are not Strings.
                properties.put(stringSite25(-1895999980 ^ -1896012302, 0xb9e3ffda952212d8L ^ 0xa0b1b4fa3aa0eb4bL ^ key),
                        "" + itemId);
                return properties;
            }
            // Every remaining pattern targets the potion item, whatever its values are.
            int itemId = Item.idOf(Items.potion);
            // getKeyTable builds the table on first use; an unknown pattern gives null here.
            int[] values = (int[]) getKeyTable().get(pattern);
            if (values == null) {
                // The warning ends with sourcePath, so the log names the scanned file rather than
                // the derived pattern.
                Config.warn(stringSite26(-765017663 ^ -765019288, 0x7aaee6a36f0cc174L ^ 0x7ed17cec0d98b1bdL ^ key) + sourcePath);
                return null;
            }
            // Joins the values with single spaces, ORing bit 16384 into each when metadata is set.
            // Example: a pattern mapped to createIndexQuad(1) = {1, 17, 33, 49} gives "1 17 33 49"
            // without metadata and "16385 16401 16417 16433" with it.
            StringBuffer buffer = new StringBuffer();
            for (int n = 0; n < values.length; ++n) {
                int value = values[n];
                if (metadata) {
                    value |= 16384;
                }
                if (n > 0) {
                    buffer.append(" ");
                }
                buffer.append(value);
            }
            // 16447 is 16384 | 63.
            int flags = 16447;
            Properties properties = new Properties();
            // Four properties are common to both branches. The fifth holds the pattern itself and
            // differs only in its key, which metadata picks.
            properties.put(stringSite27(-254336666 ^ -254321431, 0x9b6c2312d17b0712L ^ 0xd7fda1e70416f0c2L ^ key),
                    stringSite28(5979731 ^ 5993086, 0x6ff53b4a3b0d520eL ^ 0x15d928c2f183944eL ^ key));
            properties.put(stringSite29(-1040455961 ^ -1040480522, 0x85b4614e3876a880L ^ 0xc5816036dee542f5L ^ key),
                    "" + itemId);
            properties.put(stringSite30(-1390815117 ^ -1390812465, 0x6de99d4aa6423cf4L ^ 0x4def944e3578c0eL ^ key),
                    "" + buffer.toString());
            properties.put(stringSite31(-475968167 ^ -475959332, 0x798f2e1b32ec7ff6L ^ 0x6138f41f6604d73dL ^ key),
                    "" + flags);
            // The metadata branch returns early, so only one of the two pattern keys is ever set.
            if (metadata) {
                properties.put(stringSite32(-1009934797 ^ -1009918783, 0x8e90c930ed77939bL ^ 0xdb32600af1f75b01L ^ key),
                        pattern);
                return properties;
            }
            properties.put(stringSite33(-767894549 ^ -767893934, 0xa06d599afd4d99L ^ 0x662ba78c3384427dL ^ key), pattern);
            return properties;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Appends spec to the bucket at position iter of a list-of-lists table. It grows the outer
     * list with null slots and creates the bucket on first use. Example: for a table of size 3 and
     * iter 5, nulls go in at 3, 4 and 5, then slot 5 becomes a new one-element list. iter must be
     * non-negative: indexOverride passes values from 1 up, indexOverrideByRefs from 0 to 255.
     */
    private static void addIndexEntry(TextureSpec spec, List tableList, int iter) {
        try {
            long key = seed ^ (0x4db2d2441f638c96L ^ 0x4db2fe5e019b4d9dL);
            // Pads with nulls so the set call below has a slot to replace. Empty buckets stay
            // null, so toOverrideTable can leave them null in the array.
            while (iter >= tableList.size()) {
                tableList.add(null);
            }
            List entries = (List) tableList.get(iter);
            if (entries == null) {
                entries = new ArrayList();
                tableList.set(iter, entries);
            }
            entries.add(spec);
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Looks up a mode 3 spec for the stack. When that spec maps the built entry name to a texture,
     * it activates that location in the handler registry and returns true; otherwise it returns
     * false. itemId is passed through as the layer number that findOverrideEntry appends to its
     * key.
     */
    public static boolean applyItemEntry(ItemStack stack, int itemId, String entryName) {
        try {
            long key = seed ^ (0xf413b356e9e3b077L ^ 0xf413bd76635b18e0L);
            // Cheap guard before any stack inspection; findOverride repeats the same check.
            if (itemOverrides == null) {
                return false;
            }
            ResourceLocation loc = findOverrideEntry(stack, itemId, entryName);
            if (loc == null) {
                return false;
            }
            Config.getHandlerRegistry().activate(loc);
            return true;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Returns the plaintext for one string site, decrypting on the first request and serving
     * decryptedCache afterwards. index and key must be the pair its string site passes. Any other
     * pair selects another slot or another DES key, and so gives a different result or a cipher
     * exception.
     */
    private static String decryptString(int index, long key) {
        try {
            // Mixes the caller's index with bits 0 to 14 of the key and a fixed constant. The
            // result must fall between 0 and 67, or the array access throws.
            int slot = index ^ (int) (key & 0x7fffL) ^ 0x5024;
            if (RuleLoader.decryptedCache[slot] == null) {
                Object[] cipherState;
                try {
                    // The boxed thread id is the map key, so each thread builds its own cipher
                    // triple once and reuses it on later cache misses.
                    Long threadId = Thread.currentThread().getId();
                    cipherState = (Object[]) callSiteArgsByThread.get(threadId);
                    if (cipherState == null) {
                        cipherState = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"),
                                SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        callSiteArgsByThread.put(threadId, cipherState);
                    }
                } catch (Exception e) {
                    // Wraps a failure to look up the algorithm names in an unchecked exception
                    // with an empty message and the cause attached.
                    throw new RuntimeException("", e);
                }
                // Same big-endian split as in the static initializer, but applied to the per-call
                // key, so each slot is decrypted with its own DES key.
                byte[] keyData = new byte[8];
                keyData[0] = (byte) (key >>> 56);
                for (int n = 1; n < 8; ++n) {
                    keyData[n] = (byte) (key << n * 8 >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(keyData);
                SecretKey secret = ((SecretKeyFactory) cipherState[1]).generateSecret(keySpec);
                ((Cipher) cipherState[0]).init(2, secret, (IvParameterSpec) cipherState[2]);
                byte[] encrypted = encryptedKeys[slot].getBytes("ISO-8859-1");
                // Decrypts the stored chars as bytes and decodes the result with decodeUtf; a
                // cached entry is never recomputed.
                RuleLoader.decryptedCache[slot] = RuleLoader.decodeUtf(((Cipher) cipherState[0]).doFinal(encrypted));
            }
            return RuleLoader.decryptedCache[slot];
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Decides whether one spec applies to a stack. Every condition the spec sets must hold, and a
     * condition whose field is null is skipped. cachedIndices may be null; the tag pairs are then
     * built at most once, by the first condition that needs them, and reused by the next.
     */
    private static boolean matchesOverride(TextureSpec override, ItemStack stack, int[][] cachedIndices) {
        try {
            long key = seed ^ (0xbcbf8c6a40c5236fL ^ 0xbcbfaedb8a800342L);
            Item item = stack.getItem();
            // Metadata test. The value is first ANDed with blendMode when that is nonzero, then,
            // if blur is set, turned into a percentage of item.getLevel(). Example: metadata 30
            // with level 120 gives 3000 / 120 = 25.
            if (override.noiseMap != null) {
                int damage = stack.getMetadata();
                if (override.blendMode != 0) {
                    damage &= override.blendMode;
                }
                if (override.blur) {
                    // The division is in double. A level of 0 therefore gives Infinity, which the
                    // cast turns into Integer.MAX_VALUE, or NaN for metadata 0, which the cast
                    // turns into 0; no ArithmeticException is thrown.
                    damage = (int) ((double) (damage * 100) / item.getLevel());
                }
                if (!override.noiseMap.contains(damage)) {
                    return false;
                }
            }
            // The stack size must be one of the counts in emissiveMap.
            if (override.emissiveMap != null && !override.emissiveMap.contains(stack.count)) {
                return false;
            }
            int[][] indices = cachedIndices;
            // Passes if the first value of any tag pair is in specularMap; with no pairs the loop
            // finds nothing and the spec fails.
            if (override.specularMap != null) {
                if (indices == null) {
                    indices = RuleLoader.toIndexPairs(stack);
                }
                boolean found = false;
                for (int n = 0; n < indices.length; ++n) {
                    int id = indices[n][0];
                    if (!override.specularMap.contains(id)) continue;
                    found = true;
                    break;
                }
                if (!found) {
                    return false;
                }
            }
            // Same any-of test, applied to the second value of each pair.
            if (override.bumpMap != null) {
                if (indices == null) {
                    indices = RuleLoader.toIndexPairs(stack);
                }
                boolean found = false;
                for (int n = 0; n < indices.length; ++n) {
                    int level = indices[n][1];
                    if (!override.bumpMap.contains(level)) continue;
                    found = true;
                    break;
                }
                if (!found) {
                    return false;
                }
            }
            // Every node rule must match the stack's tag compound; the first failure rejects the
            // spec.
            if (override.rules != null) {
                CompoundTag tag = stack.getTagCompound();
                for (int n = 0; n < override.rules.length; ++n) {
                    NodePathRule rule = override.rules[n];
                    if (!rule.matches(tag)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Turns a bucket array into a mutable list of mutable lists, so loadOverridesFrom can append
     * specs from another pack to what earlier packs loaded. A null table gives an empty list, and
     * a null bucket stays null in its slot.
     */
    private static List toListTable(TextureSpec[][] source) {
        long key = seed ^ (0x5049f5f452be2e48L ^ 0x5049fb952677fe0aL);
        ArrayList table = new ArrayList();
        if (source != null) {
            for (int n = 0; n < source.length; ++n) {
                TextureSpec[] specs = source[n];
                ArrayList entries = null;
                if (specs != null) {
                    // Copied into an ArrayList because Arrays.asList returns a fixed-size list and
                    // addIndexEntry appends to the bucket.
                    entries = new ArrayList(Arrays.asList(specs));
                }
                table.add(entries);
            }
        }
        return table;
    }

    /**
     * Adds a mode 2 spec to the bucket of each tag id its specularMap contains, testing ids 0 to
     * 255 only. Ids outside that range never get a bucket. Specs of other modes, and specs without
     * a map, are left out.
     */
    private static void indexOverrideByRefs(TextureSpec override, List tableList) {
        try {
            long key = seed ^ (0xfffa95cd0fd5450bL ^ 0xfffaf757f629c4c0L);
            if (override.mode != 2 || override.specularMap == null) return;
            for (int id = 0; id < 256; ++id) {
                if (!override.specularMap.contains(id)) continue;
                RuleLoader.addIndexEntry(override, tableList, id);
            }
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Converts the list table back to arrays of the same length, leaving empty slots null and
     * sorting each bucket with TextureSpecComparator. loadOverridesFrom then sorts again with
     * overrideComparator. Arrays.sort on objects is stable, so specs that compare equal there keep
     * this first order.
     */
    private static TextureSpec[][] toOverrideTable(List source) {
        long key = seed ^ (0x9bc02ca33221d729L ^ 0x9bc00a22db85d90bL);
        TextureSpec[][] table = new TextureSpec[source.size()][];
        for (int n = 0; n < source.size(); ++n) {
            List entries = (List) source.get(n);
            if (entries == null) continue;
            TextureSpec[] specs = (TextureSpec[]) entries.toArray(new TextureSpec[entries.size()]);
            Arrays.sort(specs, new TextureSpecComparator());
            table[n] = specs;
        }
        return table;
    }

    /**
     * Runs on the first call through a string site. callSiteDescriptors holds that call's Integer
     * siteId and Long siteParam, packed by the collector from bootstrapDynamic. It decrypts the
     * string, retargets the site to a constant handle that ignores the int and long arguments, and
     * returns the string for this first call. Later calls skip decryption and the collector
     * entirely.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSiteHolder, String siteName, Object[] callSiteDescriptors) {
        String value = RuleLoader.decryptString(((Integer) callSiteDescriptors[0]).intValue(),
                ((Long) callSiteDescriptors[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class[] dropTypes = new Class[]{int.class, long.class};
        // dropArguments at position 0 adds the int and long parameters, so the new target has
        // exactly the site's (int, long) to String type, which setTarget requires.
        callSiteHolder.setTarget(MethodHandles.dropArguments(constant, 0, dropTypes));
        return value;
    }

    /**
     * Draws an extra pass of model for each mode 2 spec that matches the stack through one of its
     * tag pairs, and returns whether any pass was drawn. Render state is changed once before the
     * first pass and restored once after the last; nothing is touched when no spec qualifies.
     * Nothing is drawn during a shadow pass while shaders are on.
     */
    public static boolean renderOverrideModel(Entity2 entity, ItemStack stack, ModelBase model, float limbSwing,
            float limbSwingAmount, float partialTicks, float ageInTicks, float headYaw, float headPitch, float scale) {
        try {
            long key = seed ^ (0x4f7c870b65309e5bL ^ 0x4f7cd48852fb802dL);
            if (overridesByItem == null) {
                return false;
            }
            if (Config.isShaders() && Shaders.isShadowPass) {
                return false;
            }
            if (stack == null) {
                return false;
            }
            // With no tag pairs no bucket can be reached, so the method returns before touching
            // render state.
            int[][] indices = RuleLoader.toIndexPairs(stack);
            if (indices.length <= 0) {
                return false;
            }
            HashSet seenIds = null;
            boolean rendered = false;
            HandlerRegistry registry = Config.getHandlerRegistry();
            for (int n = 0; n < indices.length; ++n) {
                int id = indices[n][0];
                // Tag ids outside the table, including negative shorts, are skipped before
                // indexing.
                if (id < 0 || id >= overridesByItem.length) continue;
                TextureSpec[] specs = overridesByItem[id];
                if (specs == null) continue;
                for (int m = 0; m < specs.length; ++m) {
                    TextureSpec override = specs[m];
                    if (seenIds == null) {
                        seenIds = new HashSet();
                    }
                    // seenIds.add runs last, so an id is claimed only by a spec that matched and
                    // has a texture. Later specs in the same bucket, and repeated pairs with the
                    // same id, are then skipped, leaving at most one pass per distinct id: the
                    // first in sorted order.
                    if (!RuleLoader.matchesOverride(override, stack, indices) || override.sourceLocation == null || !seenIds.add(id))
                        continue;
                    registry.activate(override.sourceLocation);
                    float height = override.getHeight(registry);
                    // One-time setup on the first pass: the shader glint hook, blending, depth
                    // function 514 and no depth writes. The teardown below undoes all of it.
                    if (!rendered) {
                        rendered = true;
                        if (Config.isShaders()) {
                            ShadersRender.beginGlint();
                        }
                        GlStateManager.enableBlend();
                        GlStateManager.depthFunc(514);
                        GlStateManager.depthMask(false);
                    }
                    // Applied on every pass, because each spec carries its own blend value.
                    StringDecryptor4.drawFaded(override.blend, 1.0F);
                    GlStateManager.disableLighting();
                    // Transforms issued between matrixMode(5890) and matrixMode(5888) go to the
                    // 5890 matrix. That matrix is reset to identity first, so passes do not
                    // accumulate.
                    GlStateManager.matrixMode(5890);
                    GlStateManager.loadIdentity();
                    GlStateManager.rotate(override.offsetV, 0.0F, 0.0F, 1.0F);
                    // Scales x and z by height / 8 and y by half that. Example: height 4 gives a
                    // scale of (0.5, 0.25, 0.5).
                    float size = height / 8.0F;
                    GlStateManager.scale(size, size / 2.0F, size);
                    // Scrolls along y in a cycle of 3000 GameClient.getSystemTime units. With
                    // offsetU 1 and the time 1500 into the cycle, the shift is 1 × 1500 / 3000 / 8
                    // = 0.0625.
                    GlStateManager.translate(0.0F,
                            override.offsetU * (GameClient.getSystemTime() % 3000L) / 3000.0F / 8.0F, 0.0F);
                    GlStateManager.matrixMode(5888);
                    model.render(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, scale);
                }
            }
            // The teardown runs only after at least one pass, because the setup ran only then.
            if (!rendered) return rendered;
            // Restores what the setup changed: alpha, blend function 770, 771, white color,
            // identity 5890 matrix, lighting, depth writes and depth function 515. The glint then
            // ends when shaders are on.
            GlStateManager.enableAlpha();
            GlStateManager.enableBlend();
            GlStateManager.blendFunc(770, 771);
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.matrixMode(5890);
            GlStateManager.loadIdentity();
            GlStateManager.matrixMode(5888);
            GlStateManager.enableLighting();
            GlStateManager.depthMask(true);
            GlStateManager.depthFunc(515);
            GlStateManager.disableBlend();
            if (Config.isShaders()) {
                ShadersRender.endGlint();
            }
            return rendered;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Same selection as renderOverrideModel: one pass per distinct matching tag id with a texture.
     * It draws through textSites.drawHud and has no shadow-pass check. The matrix mode is switched
     * to 5890 once in setup. After any pass it restores state and activates TileMap2.rootKey in
     * the registry.
     */
    public static boolean renderOverrideLayer(LayerPipeline textSites, ItemStack stack, Resolver2 model) {
        try {
            long key = seed ^ (0xa65037716a1aed75L ^ 0xa6500837d543a561L);
            if (overridesByItem == null) {
                return false;
            }
            if (stack == null) {
                return false;
            }
            int[][] indices = RuleLoader.toIndexPairs(stack);
            if (indices.length <= 0) {
                return false;
            }
            HashSet seenIds = null;
            boolean rendered = false;
            HandlerRegistry registry = Config.getHandlerRegistry();
            for (int n = 0; n < indices.length; ++n) {
                int id = indices[n][0];
                if (id < 0 || id >= overridesByItem.length) continue;
                TextureSpec[] specs = overridesByItem[id];
                if (specs == null) continue;
                for (int m = 0; m < specs.length; ++m) {
                    TextureSpec override = specs[m];
                    if (seenIds == null) {
                        seenIds = new HashSet();
                    }
                    if (!RuleLoader.matchesOverride(override, stack, indices) || override.sourceLocation == null || !seenIds.add(id))
                        continue;
                    registry.activate(override.sourceLocation);
                    float height = override.getHeight(registry);
                    if (!rendered) {
                        rendered = true;
                        GlStateManager.depthMask(false);
                        GlStateManager.depthFunc(514);
                        GlStateManager.disableLighting();
                        GlStateManager.matrixMode(5890);
                    }
                    StringDecryptor4.drawFaded(override.blend, 1.0F);
                    // pushMatrix and popMatrix wrap each pass's transforms, so none carry into the
                    // next spec.
                    GlStateManager.pushMatrix();
                    // Uniform scale of height / 2; height 2 gives 1, leaving the size unchanged.
                    GlStateManager.scale(height / 2.0F, height / 2.0F, height / 2.0F);
                    // Scrolls along x with the same 3000-unit cycle as the model pass, then
                    // rotates by offsetV degrees about z.
                    GlStateManager.translate(override.offsetU * (GameClient.getSystemTime() % 3000L) / 3000.0F / 8.0F,
                            0.0F, 0.0F);
                    GlStateManager.rotate(override.offsetV, 0.0F, 0.0F, 1.0F);
                    textSites.drawHud(model, -1);
                    GlStateManager.popMatrix();
                }
            }
            if (!rendered) return rendered;
            GlStateManager.enableAlpha();
            GlStateManager.enableBlend();
            GlStateManager.blendFunc(770, 771);
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.matrixMode(5888);
            GlStateManager.enableLighting();
            GlStateManager.depthFunc(515);
            GlStateManager.depthMask(true);
            // Leaves TileMap2.rootKey active in place of the last spec's texture.
            registry.activate(TileMap2.rootKey);
            return rendered;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Value that loadRuleFile reads from the rule file; true when there is no file or no key.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Calls apply on every mode 1 spec with the client texture map and the shared randomSource.
     * Null entries and specs of other modes are skipped, and nothing happens before a load.
     */
    public static void applyOverrides() {
        try {
            long key = seed ^ (0x19dd932459daaa2eL ^ 0x19dd844b01197884L);
            if (itemOverrides == null) {
                return;
            }
            for (int n = 0; n < itemOverrides.length; ++n) {
                TextureSpec[] specs = itemOverrides[n];
                if (specs == null) continue;
                for (int m = 0; m < specs.length; ++m) {
                    TextureSpec spec = specs[m];
                    if (spec == null || spec.mode != 1) continue;
                    spec.apply(GameClient.getInstance().getTextureMap(), randomSource);
                }
            }
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Returns the view from the first mode 1 spec, in sorted bucket order, that matches the stack.
     * fallback is returned unchanged when it is closed, when nothing is loaded, or when no spec
     * matches. The closed check comes first, so a closed fallback wins even when a spec would
     * match.
     */
    public static Resolver2 resolveOverride(ItemStack stack, Resolver2 fallback, Response textName) {
        try {
            long key = seed ^ (0x697b243e006fd9L ^ 0x6947daa70b1622L);
            if (fallback.isClosed()) {
                return fallback;
            }
            if (itemOverrides == null) {
                return fallback;
            }
            TextureSpec spec = RuleLoader.findOverride(stack, 1);
            if (spec == null) {
                return fallback;
            }
            return spec.lookupView(textName);
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Searches ItemKind.registry linearly for the kind whose description key equals a fixed prefix
     * plus name. It returns that kind's type id, or -1 when none matches. Null registry slots are
     * skipped and the first match wins.
     */
    private static int findIdByName(String name) {
        try {
            long key = seed ^ (0x33bfc2f9a029d03dL ^ 0x33bfbc6b06701169L);
            String fullName = stringSite39(-623729989 ^ -623727539, 0xc9165153505db288L ^ 0xc45e015668676e4fL ^ key) + name;
            ItemKind[] kinds = ItemKind.registry;
            for (int n = 0; n < kinds.length; ++n) {
                ItemKind kind = kinds[n];
                if (kind == null) continue;
                String descriptionKey = kind.getDescriptionKey();
                if (fullName.equals(descriptionKey)) {
                    return kind.getTypeId();
                }
            }
            return -1;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Rebuilds both tables from scratch. Clearing them and resetting enabled first means that,
     * when overrides are switched off in Config, the class holds no rules. Packs are merged from
     * the last array element back to the first, with the default pack last. loadOverridesFrom
     * re-sorts each bucket after every merge, so the final order comes from the comparators and
     * load order decides only ties.
     */
    public static void reloadOverrides(TileMap2 tileMap) {
        try {
            long key = seed ^ (0xa11461fb92741cddL ^ 0xa11414ba8a894f16L);
            itemOverrides = null;
            overridesByItem = null;
            enabled = true;
            if (!Config.isOverridesEnabled()) {
                return;
            }
            // May set enabled from the rule file before any pack is scanned.
            RuleLoader.loadRuleFile(stringSite15(1846398965 ^ 1846386175, 0xbd0d0672e4d23476L ^ 0xaecfb35196e226e4L ^ key));
            ResourcePack[] packs = Config.getResourcePacks();
            for (int n = packs.length - 1; n >= 0; --n) {
                RuleLoader.loadOverridesFrom(tileMap, packs[n]);
            }
            RuleLoader.loadOverridesFrom(tileMap, Config.getDefaultResourcePack());
            // Both tables are non-null here, since loadOverridesFrom always assigns them. Empty
            // tables are turned back into null so readers take their early exit.
            if (itemOverrides.length <= 0) {
                itemOverrides = null;
            }
            if (overridesByItem.length <= 0) {
                overridesByItem = null;
            }
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Fresh PriorityComparator for the second and final sort of each bucket in loadOverridesFrom.
     */
    private static Comparator overrideComparator() {
        return new PriorityComparator();
    }

    /**
     * Links a string site. It builds a MutableCallSite of the requested type whose first target
     * collects the call's arguments into an Object[]. After the bound lookup, site and name, that
     * array goes to the handle from constantBootstrap, which has the parameter shape of
     * bootstrapConstant. That handle then replaces the target with a constant.
     */
    private static CallSite bootstrapDynamic(MethodHandles.Lookup lookup, String siteName, MethodType siteType) {
        MutableCallSite callSite = new MutableCallSite(siteType);
        try {
            // asCollector packs the trailing siteType.parameterCount() arguments, here the int and
            // the long, into one Object[].
            MethodHandle collector = RuleLoader.constantBootstrap().asCollector(Object[].class, siteType.parameterCount());
            Object[] arguments = new Object[]{lookup, callSite, siteName};
            // insertArguments binds lookup, site and name as the first three parameters.
            // explicitCastArguments adapts what remains, a handle returning Object, to the site's
            // exact (int, long) to String type.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, arguments),
                    siteType));
        } catch (Exception error) {
            // Wraps any linking failure, with the site name and type in the message.
            throw new RuntimeException(new StringBuilder().append("").append("").append(siteName).append("")
                    .append(siteType.toString()).toString(), error);
        }
        return callSite;
    }

    /**
     * Merges the generated specs from both folder variants of a pack. The legacy set goes second,
     * so it replaces a non-legacy spec with the same name.
     */
    private static Map loadAllOverrides(ResourcePack pack) {
        HashMap overrides = new HashMap();
        overrides.putAll(RuleLoader.loadOverrideProperties(pack, false));
        overrides.putAll(RuleLoader.loadOverrideProperties(pack, true));
        return overrides;
    }

    /**
     * Reads the stack's tag list as (id, level) pairs of shorts. An enchanted book uses its stored
     * entries; other items use the regular list. When there is no list or it is empty, the shared
     * empty table is returned, so callers never receive null.
     */
    private static int[][] toIndexPairs(ItemStack stack) {
        try {
            long key = seed ^ (0xac369b6818a779b6L ^ 0xac36de55fbce70a0L);
            Item item = stack.getItem();
            ListTag tags;
            if (item == Items.enchantedBook) {
                tags = Items.enchantedBook.getStoredEnchantments(stack);
            } else {
                NbtList list = stack.getEnchantmentTagList();
                tags = list == null ? null : ListTag.of(list);
            }
            if (tags == null || tags.tagCount() <= 0) return emptyIndexTable;
            int[][] pairs = new int[tags.tagCount()][2];
            for (int n = 0; n < tags.tagCount(); ++n) {
                CompoundTag tag = tags.getCompoundTagAt(n);
                short id = tag.getShort(stringSite16(-988080463 ^ -988078140, 0x27f7c8d840b2f01bL ^ 0x2f56d44ad08e33cL ^ key));
                short level = tag.getShort(stringSite17(-748681222 ^ -748667704, 0x8d698283cf5f8502L ^ 0x82108b9bcd612448L ^ key));
                // pair[0] is the value read under the first field name and pair[1] the value under
                // the second; matchesOverride and the render methods rely on that order.
                pairs[n][0] = id;
                pairs[n][1] = level;
            }
            return pairs;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Adds spec to the item table once for each entry of its layerIndices. Values of 0 or below
     * are logged with a warning and skipped, so slot 0 of itemOverrides is never filled this way.
     * Specs without layerIndices are not indexed here.
     */
    private static void indexOverride(TextureSpec override, List tableList) {
        try {
            long key = seed ^ (0x234f63c47680ef2L ^ 0x234b30242b53cc1L);
            if (override.layerIndices == null) {
                return;
            }
            for (int n = 0; n < override.layerIndices.length; ++n) {
                int index = override.layerIndices[n];
                if (index <= 0) {
                    Config.warn(stringSite6(1034391521 ^ 1034407309, 0x6b5efc4856496fc3L ^ 0x1a04ba57e310ccbL ^ key) + index);
                    continue;
                }
                RuleLoader.addIndexEntry(override, tableList, index);
            }
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Returns the pattern table, building it on the first call. When Flags.cacheFlag() is nonzero,
     * the stored value, possibly null, is returned as it is. The LinkedHashMap keeps insertion
     * order: four single-value rows {0}, {16}, {32} and {48}, then four-value rows from
     * createIndexQuad.
     */
    private static Map getKeyTable() {
        try {
            long key = seed ^ (0x2346f678dbcd9c76L ^ 0x234692c6e3711476L);
            int flag = Flags.cacheFlag();
            Map table = RuleLoader.keyTable;
            if (flag != 0) {
                return table;
            }
            if (table == null) {
                RuleLoader.keyTable = new LinkedHashMap();
                RuleLoader.keyTable.put(stringSite40(881171286 ^ 881176343, 0xee8e0db0702849aL ^ 0x465e2b2c5509ab87L ^ key), new int[]{0});
                RuleLoader.keyTable.put(stringSite41(-173975117 ^ -173972771, 0x4dfec8b6c1b29986L ^ 0x359dd04954eab993L ^ key), new int[]{16});
                RuleLoader.keyTable.put(stringSite42(-2053984849 ^ -2053985448, 0x8fa44f5bdec9b888L ^ 0xb25e8583f9f5a535L ^ key), new int[]{32});
                RuleLoader.keyTable.put(stringSite43(-1481649142 ^ -1481655738, 0x3097d2331af0da11L ^ 0x7e181d35576daf09L ^ key), new int[]{48});
                // Each createIndexQuad row steps by 16 from its base. For example, the
                // createIndexQuad(23) row further down is {23, 39, 55, 71}.
                RuleLoader.keyTable.put(stringSite44(1214146788 ^ 1214121102, 0x8db4a00088e4e31eL ^ 0xa9d9b513dd449405L ^ key), RuleLoader.createIndexQuad(1));
                RuleLoader.keyTable.put(stringSite45(602020553 ^ 602019270, 0x16ac281cfbeefeefL ^ 0x61c840804f586a93L ^ key), RuleLoader.createIndexQuad(2));
                RuleLoader.keyTable.put(stringSite46(1453813920 ^ 1453798749, 0xc1bd990ae31adb10L ^ 0xf4b2ac810e518587L ^ key), RuleLoader.createIndexQuad(3));
                RuleLoader.keyTable.put(stringSite47(160228798 ^ 160217816, 0x43efb5ca8963d62L ^ 0x726551f70508794cL ^ key), RuleLoader.createIndexQuad(4));
                RuleLoader.keyTable.put(stringSite48(-817935578 ^ -817936062, 0x21feb271d711e362L ^ 0x2a73a2659b7c7a76L ^ key), RuleLoader.createIndexQuad(5));
                RuleLoader.keyTable.put(stringSite49(1766319695 ^ 1766300265, 0xc8d098110e1b9326L ^ 0x9178d57d1803f458L ^ key), RuleLoader.createIndexQuad(6));
                RuleLoader.keyTable.put(stringSite50(-309895132 ^ -309898076, 0x7766d41a73056f3fL ^ 0x4141c66e22c8c0cdL ^ key), RuleLoader.createIndexQuad(7));
                RuleLoader.keyTable.put(stringSite51(-956133476 ^ -956110165, 0x664b152b7234135dL ^ 0x2132e9895314ed33L ^ key), RuleLoader.createIndexQuad(23));
                RuleLoader.keyTable.put(stringSite52(-66735455 ^ -66731798, 0x6700ae4e78b588e7L ^ 0x24e0fb1390c2e1d0L ^ key), RuleLoader.createIndexQuad(39));
                RuleLoader.keyTable.put(stringSite53(199430399 ^ 199447592, 0xf213c8d984b67579L ^ 0xe80a3b68c5ae2afeL ^ key), RuleLoader.createIndexQuad(55));
                RuleLoader.keyTable.put(stringSite54(-465557330 ^ -465563586, 0x5eae4a1585d3d36bL ^ 0x50ed90519c2cf086L ^ key), RuleLoader.createIndexQuad(8));
                RuleLoader.keyTable.put(stringSite55(-1554269846 ^ -1554252838, 0x69afccd9dc4811e8L ^ 0x762245031d5fc806L ^ key), RuleLoader.createIndexQuad(9));
                RuleLoader.keyTable.put(stringSite56(-1765776958 ^ -1765777983, 0xfe1d45744d7727c0L ^ 0x993acb27ec1d80acL ^ key), RuleLoader.createIndexQuad(10));
                RuleLoader.keyTable.put(stringSite57(1818371561 ^ 1818393081, 0xfb806c8ad45658e7L ^ 0xd6add70ed33b1f8fL ^ key), RuleLoader.createIndexQuad(11));
                RuleLoader.keyTable.put(stringSite58(874958840 ^ 874964703, 0xc819ffa707d7ee97L ^ 0xb2361ba5619c5cc9L ^ key), RuleLoader.createIndexQuad(27));
                RuleLoader.keyTable.put(stringSite59(-407414004 ^ -407407309, 0x2154836bc6d9cd29L ^ 0x41df2b3555ee7819L ^ key), RuleLoader.createIndexQuad(43));
                RuleLoader.keyTable.put(stringSite60(-2137034410 ^ -2137052253, 0x85a244da0cbeb31L ^ 0xc3541dc20ac2a85L ^ key), RuleLoader.createIndexQuad(59));
                RuleLoader.keyTable.put(stringSite61(-119603013 ^ -119582704, 0x5ec1dd230deb5963L ^ 0x3fd81938fc371292L ^ key), RuleLoader.createIndexQuad(12));
                RuleLoader.keyTable.put(stringSite62(-399587417 ^ -399590088, 0xf7453538d8378840L ^ 0x8ddee2003f5be994L ^ key), RuleLoader.createIndexQuad(13));
                RuleLoader.keyTable.put(stringSite63(-968625024 ^ -968636953, 0x25a5870054f9fd5eL ^ 0x1c90ff5b03635762L ^ key), RuleLoader.createIndexQuad(14));
                RuleLoader.keyTable.put(stringSite64(2113678255 ^ 2113670195, 0xd99228792bba560fL ^ 0xe9356f7c8beceadcL ^ key), RuleLoader.createIndexQuad(15));
                RuleLoader.keyTable.put(stringSite65(644730601 ^ 644716351, 0x7418dbe83ab78d02L ^ 0x653897d6e25ecf94L ^ key), RuleLoader.createIndexQuad(31));
                RuleLoader.keyTable.put(stringSite66(947281348 ^ 947268252, 0x984db0005b589581L ^ 0xbdaac10bb62cf988L ^ key), RuleLoader.createIndexQuad(47));
                RuleLoader.keyTable.put(stringSite67(-1446255392 ^ -1446267531, 0xf1624ad001045259L ^ 0xc6c9de414ee91889L ^ key), RuleLoader.createIndexQuad(63));
            }
            return RuleLoader.keyTable;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Returns the first spec of the requested mode in the stack's item bucket, in sorted order,
     * that matches the stack. Returns null when nothing is loaded, the stack is null, the item id
     * is outside the table, or the bucket is empty or has no match.
     */
    private static TextureSpec findOverride(ItemStack stack, int mode) {
        try {
            long key = seed ^ (0x9fb19caaedb20866L ^ 0x9fb1c74de32d734fL);
            if (itemOverrides == null) {
                return null;
            }
            if (stack == null) {
                return null;
            }
            int itemId = Item.idOf(stack.getItem());
            if (itemId < 0 || itemId >= itemOverrides.length) {
                return null;
            }
            TextureSpec[] specs = itemOverrides[itemId];
            if (specs == null) return null;
            for (int n = 0; n < specs.length; ++n) {
                TextureSpec spec = specs[n];
                // Passing null lets matchesOverride build the tag pairs only if a spec needs them.
                if (spec.mode != mode || !RuleLoader.matchesOverride(spec, stack, null)) continue;
                return spec;
            }
            return null;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Resolves a mode 3 spec's texture for an IndexedItem. The key is built from a fixed head, the
     * armor material name, a fixed middle, the layer number and, when given, entryName, then
     * looked up in the spec's textureLocations. Returns null when no spec matches, the spec has no
     * map, the item is not an IndexedItem, or the key is absent.
     */
    private static ResourceLocation findOverrideEntry(ItemStack stack, int layer, String entryName) {
        try {
            long key = seed ^ (0xe14e294bf323908eL ^ 0xe14e72a590932359L);
            TextureSpec spec = RuleLoader.findOverride(stack, 3);
            if (spec == null) {
                return null;
            }
            if (spec.textureLocations == null) {
                return null;
            }
            Item item = stack.getItem();
            if (!(item instanceof IndexedItem)) {
                return null;
            }
            String materialName = ((IndexedItem) item).getArmorMaterial().getName();
            StringBuffer buffer = new StringBuffer();
            buffer.append(stringSite18(177960217 ^ 177939231, 0x8f1125f9122c183dL ^ 0xe8e06bff5bfc6e85L ^ key));
            buffer.append(materialName);
            buffer.append(stringSite19(-1367498257 ^ -1367487125, 0x34dbeca58aaba934L ^ 0x29389fc08758650bL ^ key));
            buffer.append(layer);
            // A null entryName leaves the key ending at the layer number, so the base entry and
            // named entries are separate keys.
            if (entryName != null) {
                buffer.append("");
                buffer.append(entryName);
            }
            return (ResourceLocation) spec.textureLocations.get(buffer.toString());
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Returns the handle that every stringSite uses to link its call site, cached in cell 1. Its
     * type is siteBootstrapType, the (Lookup, String, MethodType) to CallSite shape of
     * bootstrapDynamic. A failed lookup is stored as a LinkageError, so later calls rethrow that
     * error from get instead of retrying.
     */
    private static MethodHandle siteBootstrap() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(RuleLoader.class, "", RuleLoader.siteBootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    /**
     * Returns the base plus 0, 16, 32 and 48; for example, 5 gives {5, 21, 37, 53}.
     */
    private static int[] createIndexQuad(int index) {
        return new int[]{index, index + 16, index + 32, index + 48};
    }

    /**
     * Scans a pack for files ending in a fixed suffix under one of two prefixes, both built from a
     * folder that legacy selects. Each file becomes a TextureSpec keyed by its path without the
     * suffix, plus another fixed suffix. The name stripped of prefix and suffix is the pattern
     * passed to buildProperties, and paths that yield no properties are left out. A later path
     * with the same key replaces an earlier one.
     */
    private static Map loadOverrideProperties(ResourcePack pack, boolean legacy) {
        try {
            long key = seed ^ (0x44656a4ac9a13c47L ^ 0x4465043ec0e2aebbL);
            HashMap overrides = new HashMap();
            String folder = legacy
                    ? stringSite7(1909129933 ^ 1909141240, 0xfdff0af44fc6a521L ^ 0xa3416db7403408baL ^ key)
                    : stringSite8(-590759825 ^ -590764923, 0x579ee26414b48498L ^ 0x78440a97dfdb99c7L ^ key);
            String[] prefixes = new String[]{
                    stringSite9(-1245939680 ^ -1245937983, 0x18db83847dc94e3bL ^ 0x40b79cfc8d56492aL ^ key) + folder,
                    stringSite10(-1534396345 ^ -1534404779, 0xde4027cc74bcddf6L ^ 0xbc11146b61967316L ^ key) + folder};
            String[] suffixes = new String[]{
                    stringSite11(1005429885 ^ 1005441967, 0x65796471223cdd72L ^ 0x3d6fde8907ecab37L ^ key)};
            String[] paths = ClasspathScanner.scanSourceFiltered(pack, prefixes, suffixes);
            for (int n = 0; n < paths.length; ++n) {
                String path = paths[n];
                String name = KeyResolver.replaceAll(path, prefixes, suffixes);
                Properties properties = RuleLoader.buildProperties(name, legacy, path);
                if (properties == null) continue;
                String specName = KeyResolver.removeSuffixes(path, suffixes)
                        + stringSite12(1644978284 ^ 1644975493, 0x3334660a5594b2bfL ^ 0x55759b949d3e86d0L ^ key);
                overrides.put(specName, new TextureSpec(properties, specName));
            }
            return overrides;
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Merges one pack's rules into both tables. Names come from a directory scan plus the keys
     * from loadAllOverrides. Each spec that validates is loaded into tileMap and indexed into both
     * list tables. The tables are then converted back to arrays and re-sorted bucket by bucket
     * with overrideComparator.
     */
    private static void loadOverridesFrom(TileMap2 tileMap, ResourcePack pack) {
        try {
            long key = seed ^ (0x3381bb1a0c4c5974L ^ 0x3381ac7c2a49df02L);
            String[] names = ClasspathScanner.scanSourceSingle(pack,
                    stringSite34(1679916540 ^ 1679916746, 0xfd9794c236954cdL ^ 0x6bf0442c6cedc2c0L ^ key),
                    stringSite35(-736586851 ^ -736568350, 0xcae301f7bd91fe0aL ^ 0xc97693ff283c2377L ^ key),
                    (String[]) null);
            Map generated = RuleLoader.loadAllOverrides(pack);
            if (generated.size() > 0) {
                Set generatedNames = generated.keySet();
                names = (String[]) Config.concatArrays(names,
                        (String[]) generatedNames.toArray(new String[generatedNames.size()]));
            }
            // Sorting by name fixes the processing order. That order decides the sequence in which
            // specs reach each bucket, and so how ties fall after the stable sorts.
            Arrays.sort(names);
            // Starting from the current tables keeps the rules from packs merged earlier in this
            // reload.
            List overrideList = RuleLoader.toListTable(itemOverrides);
            List refList = RuleLoader.toListTable(overridesByItem);
            scan:
            {
                for (int n = 0; n < names.length; ++n) {
                    String name = names[n];
                    Config.debug(stringSite36(-211371960 ^ -211360003, 0xfe7be391e302efa6L ^ 0xc31aba2f12b4a403L ^ key) + name);
                    try {
                        TextureSpec spec = null;
                        // A generated spec takes precedence over reading a file of the same name.
                        if (generated.containsKey(name)) {
                            spec = (TextureSpec) generated.get(name);
                        }
                        if (spec == null) {
                            InputStream stream = pack.openStream(new ResourceLocation(name));
                            // A missing stream is logged and skipped without aborting the pack.
                            if (stream == null) {
                                Config.warn(stringSite37(-2081630707 ^ -2081641085, 0xe39c1be6143e9be7L ^ 0xb705bcee1e87f55cL ^ key) + name);
                                continue;
                            }
                            Properties properties = new Properties();
                            properties.load(stream);
                            spec = new TextureSpec(properties, name);
                        }
                        // Specs that fail validateRule are neither loaded nor indexed.
                        if (!spec.validateRule(name)) continue;
                        // Loaded before indexing, so a spec whose load throws never reaches the
                        // tables.
                        spec.load(tileMap);
                        RuleLoader.indexOverride(spec, overrideList);
                        RuleLoader.indexOverrideByRefs(spec, refList);
                    } catch (FileNotFoundException fileNotFoundException) {
                        Config.warn(stringSite38(1616939097 ^ 1616960490, 0x998bbd2f48701175L ^ 0x8931e21ca62957f7L ^ key) + name);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Assigned even when every name failed, so both fields are non-null after this
                // method returns normally.
                itemOverrides = RuleLoader.toOverrideTable(overrideList);
                overridesByItem = RuleLoader.toOverrideTable(refList);
            }
            // Second sort. Ties under this comparator keep TextureSpecComparator's order, because
            // Arrays.sort on objects is stable.
            Comparator comparator = RuleLoader.overrideComparator();
            for (int n = 0; n < itemOverrides.length; ++n) {
                TextureSpec[] specs = itemOverrides[n];
                if (specs != null) {
                    Arrays.sort(specs, comparator);
                }
            }
            for (int n = 0; n < overridesByItem.length; ++n) {
                TextureSpec[] specs = overridesByItem[n];
                if (specs != null) {
                    Arrays.sort(specs, comparator);
                }
            }
        } catch (Throwable throwable) {
            throw RuleLoader.rethrow(throwable);
        }
    }

    /**
     * Handle cached in cell 21, with the (Lookup, MutableCallSite, String, Object[]) to Object
     * shape of bootstrapConstant. bootstrapDynamic wraps it into each site's first target.
     * Failures are cached as a LinkageError, as in siteBootstrap.
     */
    private static MethodHandle constantBootstrap() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(21);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(21, MethodHandles.lookup().findStatic(RuleLoader.class, "", RuleLoader.constantBootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCache = CallSiteCache.keep(21, null, CallSiteCache.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(21, null, linkageError);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    /**
     * Reads one properties file from the default resources and sets enabled from one boolean key,
     * with true as the default. A missing stream or a FileNotFoundException leaves enabled
     * untouched, as does any other I/O error, which is printed.
     */
    private static void loadRuleFile(String path) {
        long key = seed ^ (0x2426ce2fc0d88d2dL ^ 0x2426f49a7cbf4881L);
        try {
            InputStream stream = Config.getResourceStream(new ResourceLocation(path));
            if (stream == null) return;
            Config.debug(stringSite13(-725396005 ^ -725385301, 0xfc8d2c046e4164feL ^ 0x8b01fceb9a0b9843L ^ key) + path);
            Properties properties = new Properties();
            properties.load(stream);
            // Closed explicitly because Properties.load leaves its stream open.
            stream.close();
            enabled = Config.parseBoolean(properties.getProperty(
                    stringSite14(1849754811 ^ 1849765709, 0x9cf9a183879d1fe7L ^ 0xf68b80463713e2daL ^ key)), true);
        } catch (FileNotFoundException fileNotFoundException) {
            return;
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Decodes bytes in a UTF-8 style without validation. Values below 0xC0 are copied as chars,
     * 0xC0 to 0xDF start a two-byte sequence, and higher values start a three-byte sequence.
     * Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, and E2 82 AC gives 0x2000 | 0x80 | 0x2C =
     * 0x20AC.
     */
    private static String decodeUtf(byte[] data) {
        int count = 0;
        int length = data.length;
        // Sized to the byte count, the most chars the input can produce; count tracks how many
        // were actually written.
        char[] chars = new char[length];
        for (int n = 0; n < length; ++n) {
            int value = 0xff & data[n];
            if (value < 0xc0) {
                chars[count++] = (char) value;
            } else if (value < 0xe0) {
                char high = (char) ((char) (value & 0x1f) << 6);
                n++;
                chars[count++] = (char) (high | (char) (data[n] & 0x3f));
            } else if (n < length - 2) {
                char high = (char) ((char) (value & 0x0f) << 12);
                n++;
                char middle = (char) (high | (char) (data[n] & 0x3f) << 6);
                n++;
                chars[count++] = (char) (middle | (char) (data[n] & 0x3f));
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Throws any throwable, checked or not, without declaring it. The cast to T is unchecked and
     * erased, so the original object escapes unchanged. The RuntimeException return type lets
     * callers write throw rethrow(t), which the compiler treats as ending the path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Matches the parameters of bootstrapDynamic; siteBootstrap passes exactly this type to
     * findStatic.
     */
    private static MethodType siteBootstrapType() {
        Class[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * The (int, long) to String type of every string site. CallSiteCache.site checks each linked
     * target against it, and every invokeExact call must match it exactly.
     */
    private static MethodType stringSiteType() {
        Class[] parameterTypes = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Matches the parameters of bootstrapConstant; bootstrapDynamic collects the call's own
     * arguments into the final Object[].
     */
    private static MethodType constantBootstrapType() {
        Class[] parameterTypes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class,
                Object[].class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    // Each string site is linked once; its target then returns the decrypted constant.
    private static String stringSite0(int siteId, long siteParam) {
        // Serves rulesDirectory in the static initializer, from cell 0. The first caller links the
        // site and stores it with compareAndSet, so threads that race end up with one stored
        // CallSite. A LinkageError is stored in place of the site and thrown again on every later
        // call.
        CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the cast to String and exactly one int and one long, matching
            // stringSiteType. The target starts as the collector from bootstrapDynamic and becomes
            // a constant after the first call.
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            // pass rethrows the throwable unchanged, the same way rethrow does.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses cell 2 rather than cell 1, because cell 1 holds the siteBootstrap handle. Serves
     * overrideKeyName in the static initializer.
     */
    private static String stringSite1(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 3; serves configDirectory in the static initializer.
     */
    private static String stringSite2(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(3, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 4; serves assetsDirectory in the static initializer.
     */
    private static String stringSite3(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(4, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 5; serves modelDirectory in the static initializer.
     */
    private static String stringSite4(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(5, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 6; serves texturesDirectory, the last of the six constants resolved in the static
     * initializer.
     */
    private static String stringSite5(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(6, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 7; prefix of the warning that indexOverride logs for a layer index of 0 or below.
     */
    private static String stringSite6(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(7, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 8; the folder name used when loadOverrideProperties runs with legacy true.
     */
    private static String stringSite7(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(8, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 9; the folder name used when loadOverrideProperties runs with legacy false.
     */
    private static String stringSite8(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(9, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 10; head of the first scan prefix, followed by the chosen folder.
     */
    private static String stringSite9(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(10, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 11; head of the second scan prefix, also followed by the chosen folder.
     */
    private static String stringSite10(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(11);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(11, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 12; the single file suffix that loadOverrideProperties scans for and strips.
     */
    private static String stringSite11(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(12);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(12, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(12, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 13; appended to a stripped path to form the spec name, used both as the map key and as
     * the TextureSpec name.
     */
    private static String stringSite12(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(13);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(13, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 14; prefix of the debug line that loadRuleFile logs, followed by the path.
     */
    private static String stringSite13(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(14);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(14, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(14, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 15; the key of the boolean that loadRuleFile reads into enabled.
     */
    private static String stringSite14(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(15);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(15, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 16; the path of the rule file that reloadOverrides loads before scanning packs.
     */
    private static String stringSite15(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(16);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(16, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(16, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 17; field name of the first short in each tag compound, stored as pair[0] by
     * toIndexPairs.
     */
    private static String stringSite16(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(17);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(17, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(17, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 18; field name of the second short, stored as pair[1].
     */
    private static String stringSite17(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(18);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(18, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(18, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 19; the fixed head of the key that findOverrideEntry builds.
     */
    private static String stringSite18(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(19);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(19, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(19, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 20; the text placed between the material name and the layer number in that key.
     */
    private static String stringSite19(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(20);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(20, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(20, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 22, skipping cell 21, which holds the constantBootstrap handle. First suffix that
     * buildProperties ignores.
     */
    private static String stringSite20(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(22);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(22, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(22, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 23; second suffix that buildProperties ignores.
     */
    private static String stringSite21(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(23);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(23, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(23, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 24; the one pattern that, without metadata, maps to the glass bottle item.
     */
    private static String stringSite22(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(24);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(24, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(24, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 25; first key of the glass bottle properties.
     */
    private static String stringSite23(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(25);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(25, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(25, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 26; value stored under that first glass bottle key.
     */
    private static String stringSite24(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(26);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(26, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(26, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 27; key under which the glass bottle's item id is stored.
     */
    private static String stringSite25(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(27);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(27, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(27, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 28; prefix of the warning for a pattern missing from the key table.
     */
    private static String stringSite26(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(28);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(28, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(28, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 29; first key of the potion properties.
     */
    private static String stringSite27(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(29);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(29, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(29, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 30; value stored under that first potion key.
     */
    private static String stringSite28(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(30);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(30, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(30, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 31; key holding the potion item id.
     */
    private static String stringSite29(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(31);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(31, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(31, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 32; key holding the space-joined values.
     */
    private static String stringSite30(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(32);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(32, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(32, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 33; key holding the flags value 16447.
     */
    private static String stringSite31(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(33);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(33, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(33, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 34; key for the pattern when metadata is true.
     */
    private static String stringSite32(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(34);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(34, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(34, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 35; key for the pattern when metadata is false.
     */
    private static String stringSite33(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(35);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(35, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(35, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 36; first argument after the pack that loadOverridesFrom passes to scanSourceSingle.
     */
    private static String stringSite34(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(36);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(36, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(36, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 37; second such scan argument.
     */
    private static String stringSite35(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(37);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(37, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(37, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 38; prefix of the debug line logged for each name in loadOverridesFrom.
     */
    private static String stringSite36(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(38);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(38, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(38, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 39; prefix of the warning for a name whose stream is null.
     */
    private static String stringSite37(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(39);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(39, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(39, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 40; prefix of the warning logged on a FileNotFoundException.
     */
    private static String stringSite38(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(40);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(40, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(40, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 41; prefix that findIdByName puts before the name when matching description keys.
     */
    private static String stringSite39(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(41);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(41, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(41, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 42; key of the {0} row in getKeyTable.
     */
    private static String stringSite40(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(42);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(42, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(42, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 43; key of the {16} row.
     */
    private static String stringSite41(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(43);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(43, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(43, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 44; key of the {32} row.
     */
    private static String stringSite42(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(44);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(44, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(44, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 45; key of the {48} row, the last single-value row.
     */
    private static String stringSite43(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(45);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(45, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(45, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 46; key of the createIndexQuad(1) row, {1, 17, 33, 49}.
     */
    private static String stringSite44(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(46);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(46, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(46, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 47; key of the createIndexQuad(2) row, {2, 18, 34, 50}.
     */
    private static String stringSite45(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(47);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(47, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(47, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 48; key of the createIndexQuad(3) row.
     */
    private static String stringSite46(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(48);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(48, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(48, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 49; key of the createIndexQuad(4) row.
     */
    private static String stringSite47(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(49);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(49, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(49, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 50; key of the createIndexQuad(5) row.
     */
    private static String stringSite48(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(50);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(50, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(50, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 51; key of the createIndexQuad(6) row.
     */
    private static String stringSite49(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(51);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(51, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(51, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 52; key of the createIndexQuad(7) row, {7, 23, 39, 55}.
     */
    private static String stringSite50(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(52);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(52, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(52, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 53; key of the createIndexQuad(23) row.
     */
    private static String stringSite51(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(53);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(53, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(53, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 54; key of the createIndexQuad(39) row, {39, 55, 71, 87}.
     */
    private static String stringSite52(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(54);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(54, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(54, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 55; key of the createIndexQuad(55) row.
     */
    private static String stringSite53(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(55);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(55, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(55, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 56; key of the createIndexQuad(8) row.
     */
    private static String stringSite54(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(56);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(56, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(56, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 57; key of the createIndexQuad(9) row.
     */
    private static String stringSite55(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(57);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(57, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(57, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 58; key of the createIndexQuad(10) row.
     */
    private static String stringSite56(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(58);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(58, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(58, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 59; key of the createIndexQuad(11) row.
     */
    private static String stringSite57(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(59);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(59, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(59, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 60; key of the createIndexQuad(27) row.
     */
    private static String stringSite58(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(60);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(60, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(60, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 61; key of the createIndexQuad(43) row.
     */
    private static String stringSite59(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(61);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(61, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(61, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 62; key of the createIndexQuad(59) row, {59, 75, 91, 107}.
     */
    private static String stringSite60(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(62);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(62, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(62, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 63; key of the createIndexQuad(12) row.
     */
    private static String stringSite61(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(63);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(63, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(63, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 64; key of the createIndexQuad(13) row.
     */
    private static String stringSite62(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(64);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(64, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(64, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 65; key of the createIndexQuad(14) row.
     */
    private static String stringSite63(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(65);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(65, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(65, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 66; key of the createIndexQuad(15) row.
     */
    private static String stringSite64(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(66);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(66, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(66, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 67; key of the createIndexQuad(31) row.
     */
    private static String stringSite65(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(67);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(67, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(67, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 68; key of the createIndexQuad(47) row.
     */
    private static String stringSite66(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(68);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(68, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(68, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Cell 69, the last of the 70 cells; key of the createIndexQuad(63) row, {63, 79, 95, 111}.
     */
    private static String stringSite67(int siteId, long siteParam) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(69);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(69, CallSiteCache.site(RuleLoader.siteBootstrap(), MethodHandles.lookup(), "", RuleLoader.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(69, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(siteId, siteParam);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Holds, per numbered cell, one linked value or the LinkageError raised while linking it.
     * Cells 1 and 21 hold the two bootstrap handles, and the other 68 cells hold string call
     * sites. Entries are written once, so a failed link is remembered and replayed rather than
     * retried.
     */
    private static final class CallSiteCache {
        /**
         * 70 cells cover indices 0 to 69; 69 is the highest cell, used by stringSite67.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(70);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int id, Object value, LinkageError error) {
            // compareAndSet writes only into an empty cell. When two threads link the same site at
            // once, the first stored entry wins and both return it.
            cells.compareAndSet(id, null, new CallSiteCache(value, error));
            return cells.get(id);
        }

        /**
         * Throws the stored error on every call, the same instance each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals args[2], the requested MethodType. Errors pass through
         * unchanged. Any other throwable, including the exceptions from these two checks, is
         * wrapped in BootstrapMethodError, a LinkageError that the stringSite helpers catch and
         * store.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. It invokes the
         * handle and casts the result through an identity handle of the class in args[2]. Failures
         * become BootstrapMethodError, as in site.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective lookup failure into the matching LinkageError. It returns the
         * cause itself when that already is one. Otherwise it picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, and
         * IncompatibleClassChangeError for anything else, keeping the message.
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
            // Sets the cause to the exception's own cause when there is one, and otherwise to the
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as RuleLoader.rethrow, used by the stringSite helpers when
         * invoking a target fails.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
