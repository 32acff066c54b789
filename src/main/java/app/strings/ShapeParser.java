/*
 * Turns a JSON layout into a SceneRenderer. parseLayout checks the format member, reads the size
 * and option, applies parent inheritance between parts and hands each part to parseRenderPass,
 * which builds a ModelPart tree through the recursive parseModelPart. Every member name, expected
 * value and message comes from an encrypted string table that the static initializer DES-decrypts
 * into encryptedStrings. Each lookup then goes through a resolve method whose lazily linked
 * MutableCallSite calls decrypt once and then relinks itself to return the plain string as a
 * constant. The static initializer must fill the table and cache before any resolve method runs.
 */
package app.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.awt.Dimension;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Every member is static. Callers use parseLayout and the public name constants, and every private
 * method relies on the static initializer having completed, because all of them read the decrypted
 * string table through the resolve methods.
 */
public class ShapeParser {
    /**
     * Root of every per-method key: each method XORs seed with its own constant, and that key is
     * XORed into the long argument of each resolve call it makes. Because this field is declared
     * above the static block, it is initialized first, which the block relies on when it derives
     * its own key.
     */
    private static final long seed = Bootstrap3.create(0x491a9bead0618141L ^ 0x53483a037a319788L,
            0x9f72c1c4ec0165d2L ^ 0xbb1d74abdc396a9aL, MethodHandles.lookup().lookupClass())
            .derive(0x3c84ee82ba6c8baeL ^ 0x3c84c418bc40bad9L);
    /**
     * Output of the first decryption pass. Each entry is still ciphertext stored one byte per
     * char; decrypt turns it back into bytes through ISO-8859-1 and decrypts it again with the key
     * its caller passes.
     */
    private static final String[] encryptedStrings;
    /**
     * Decrypted strings indexed by the slot that decrypt computes; a null entry means that slot
     * has not been decrypted yet on any thread.
     */
    private static final String[] decryptCache;
    /**
     * Maps a thread id to a three-element array holding that thread's Cipher, SecretKeyFactory and
     * IvParameterSpec, so each thread reinitializes its own Cipher instance instead of sharing
     * one.
     */
    private static final Map cipherByThread;
    /**
     * Guards the throw null statements spread through the code; a static boolean starts false, so
     * those throws are reached only if something sets it.
     */
    private static boolean assertionsOff;
    /**
     * These public names are final and are assigned exactly once, in the finishing branch of the
     * static initializer's unpack loop, each through its own resolve method and call-site cell.
     */
    public static final String rootName;
    public static final String baseName;
    public static final String qualityName;
    public static final String colorName;
    public static final String indexName;
    public static final String sourceName;
    public static final String tagName;
    public static final String valueName;
    public static final String nameTag;
    public static final String originName;
    public static final String groupName;
    public static final String layerName;
    public static final String dataName;
    public static final String formatName;
    public static final String materialName;
    public static final String pathName;
    public static final String unitName;
    public static final String editorName;
    public static final String jointName;
    public static final String anchorName;
    public static final String hookName;
    public static final String keyName;
    /**
     * Created as the last step of the static initializer, after every name constant has been
     * resolved.
     */
    private static JsonParser parser;

    // Decrypts the packed string table and resolves the public string constants.
    static {
        // Any failure, including the checked exceptions from the cipher and encoding calls, is
        // passed to rethrow and propagates unchanged instead of being wrapped here.
        try {
            // Created first because decrypt, reached through the resolve calls further down,
            // stores per-thread cipher state in this map.
            cipherByThread = new HashMap<>((int) ((long) 1110265529 ^ 1110265524));
            // Key for this initializer. The same value is XORed into the long argument of every
            // resolve call below, so each argument combines a fixed pair of constants with this
            // key.
            long key = seed ^ (0x7c67d413d94d6986L ^ 0x7c67ff251f9e4252L);
            Cipher decryptor;
            // Both variables refer to the same Cipher object; cipher is initialized below and
            // decryptor performs the doFinal calls inside the loop.
            Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -2031472374 ^ -2031472376);
            // DES keys are built from raw bytes through a DESKeySpec that this factory turns into
            // a SecretKey.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 796904272 ^ 796904280)];
            // The first key byte takes the top bits of the 64-bit key through an unsigned right
            // shift.
            keyBytes[(int) ((long) 1957776941 ^ 1957776941)] = (byte) (int) (key >>> (int) ((long) 957695232 ^ 957695288));
            int index = (int) ((long) -1407596124 ^ -1407596123);
            // Each following byte shifts the key left by a multiple of its index and then unsigned
            // right, isolating one slice of the 64-bit key per byte, so all key bytes come from
            // the derived long.
            while (index < (int) ((long) -671433592 ^ -671433600)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) -1493429652 ^ -1493429660)
                        >>> (int) ((long) 918329662 ^ 918329606));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // Initialized once for the whole table. Every chunk below is decrypted with this key
            // and IV through doFinal, which returns the cipher to its initialized state after each
            // call so the next chunk starts fresh.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -230970190 ^ -230970182)]));
            // Receives the decrypted entries in order; its fixed length bounds how many chunks the
            // packed data may hold, and count is the next free index.
            String[] strings = new String[(int) ((long) 443591986 ^ 443592050)];
            int count = (int) ((long) 904412551 ^ 904412551);
            // Packed data is read as a chunk, then a char giving the length of the next chunk,
            // then that chunk, and so on until the end of the string.
            String packed = "";
            int packedLength = ""
                    .length();
            // The length of the first chunk is fixed here; every later length is read from the
            // char in front of its chunk.
            int chunkLength = (int) ((long) -657834862 ^ -657834830);
            // Starts one position early because the loop increments offset before it takes each
            // substring.
            int offset = (int) ((long) -434670283 ^ 434670282);
            // Each pass reads one chunk, decrypts and decodes it, interns it and appends it to
            // strings; a labelled continue returns here for the next chunk.
            unpack: while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                // stage selects the switch branch that handles the end of the packed data: the
                // default branch moves on to a second packed segment, and case 0 finishes
                // initialization.
                int stage = (int) ((long) -1265318106 ^ 1265318105);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // ISO-8859-1 turns each char back into exactly one byte, so ciphertext stored
                    // as chars survives the trip through a String; interning makes equal entries
                    // share one instance.
                    String value = decode(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            // The entry is stored before the end check, so the last chunk of a
                            // segment is kept as well.
                            strings[count++] = value;
                            // offset moves past the chunk; if data remains, the char at the new
                            // offset is the next chunk's length and the switch break leads back
                            // into the do-while to read it.
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // End of the final segment: the table and the cache are published
                            // before any resolve call, because decrypt reads both; running the
                            // resolve calls first would fail on the first name.
                            encryptedStrings = strings;
                            decryptCache = new String[(int) ((long) 549977227 ^ 549977291)];
                            // Each public name is decrypted through its own resolve method, which
                            // links a call site on first use. The int argument selects the table
                            // entry once combined with the key, and the long carries this
                            // initializer's key mixed with two constants.
                            editorName = resolveEditorName((int) ((long) 940915457 ^ 940901812),
                                    0x77fe132ac5f10636L ^ 0x1fc6efe9401c9f6bL ^ key);
                            nameTag = resolveNameTag((int) ((long) -2119627324 ^ -2119600010),
                                    0x9329798860302288L ^ 0x86a1529d43a6f0f8L ^ key);
                            layerName = resolveLayerName((int) ((long) 1217258496 ^ 1217251765),
                                    0x4c4e3132379d2bd4L ^ 0x61755fba6d6d219eL ^ key);
                            pathName = resolvePathName((int) ((long) 1453267469 ^ 1453272280),
                                    0x6feb9d149c693196L ^ 0xdee5c5f9dc02096L ^ key);
                            qualityName = resolveQualityName((int) ((long) -348054383 ^ -348037503),
                                    0x606aaa5fd7d22203L ^ 0x389b29fa9adb47e0L ^ key);
                            valueName = resolveValueName((int) ((long) -1607216840 ^ -1607207991),
                                    0x88dcf9f0f2aec4caL ^ 0xa4b09909695ac1c5L ^ key);
                            formatName = resolveFormatName((int) ((long) -1934705354 ^ -1934708943),
                                    0x90488ed62bb48497L ^ 0xb18d1ee298d8b170L ^ key);
                            dataName = resolveDataName((int) ((long) 1043023247 ^ 1043030143),
                                    0x8636f71c42da5d7aL ^ 0x8764e7fdeaeadf46L ^ key);
                            originName = resolveOriginName((int) ((long) 1680216053 ^ 1680221127),
                                    0xa5668e86daf1d642L ^ 0x81d6ce4f18725dbfL ^ key);
                            groupName = resolveGroupName((int) ((long) 1926581700 ^ 1926562793),
                                    0x1d7510942fa3d40dL ^ 0x19574ac64e893de4L ^ key);
                            hookName = resolveHookName((int) ((long) 1822929479 ^ 1822922905),
                                    0xb44cb89cf7400e43L ^ 0xb8c2f3bd18e0034aL ^ key);
                            sourceName = resolveSourceName((int) ((long) -1789757365 ^ -1789764481),
                                    0x139326f754ab029aL ^ 0xf8106a5fb858153L ^ key);
                            baseName = resolveBaseName((int) ((long) -1945772730 ^ -1945790488),
                                    0x40eed2d75f34af1dL ^ 0x57e8d995ab88c25fL ^ key);
                            keyName = resolveKeyName((int) ((long) -231349855 ^ -231356363),
                                    0x11bc84bb096f1ec0L ^ 0x171eb605da1c908dL ^ key);
                            jointName = resolveJointName((int) ((long) -1396699572 ^ -1396700125),
                                    0x45a7aad9953bbde1L ^ 0xc471572aa0a1878L ^ key);
                            unitName = resolveUnitName((int) ((long) 911422264 ^ 911425780),
                                    0x3cea8ce44602e2bdL ^ 0x64f473ac8c6536b6L ^ key);
                            rootName = resolveRootName((int) ((long) 106326482 ^ 106316556),
                                    0x9d4572f2baba8a19L ^ 0x91cb39d3551a8710L ^ key);
                            indexName = resolveIndexName((int) ((long) 2144429482 ^ 2144435069),
                                    0x36e48b9e487e514eL ^ 0x6e06f1afe94fe85fL ^ key);
                            materialName = resolveMaterialName((int) ((long) 1167821978 ^ 1167821833),
                                    0x7aacf125c4f25ec7L ^ 0x1c1e6efb5c30f9b7L ^ key);
                            anchorName = resolveAnchorName((int) ((long) 210779236 ^ 210772393),
                                    0xfe41414e2447b8f7L ^ 0xf9221f9dacd182c3L ^ key);
                            colorName = resolveColorName((int) ((long) -1002361996 ^ -1002353412),
                                    0xb4b829c92ff6bab7L ^ 0xc5e203f4b16d7ac5L ^ key);
                            tagName = resolveTagName((int) ((long) 138739188 ^ 138735012),
                                    0x7acbf9da556c2596L ^ 0x26c1dea89a6f922fL ^ key);
                            if (assertionsOff) {
                                throw null;
                            }
                            // Created only after every name constant is resolved, as the last step
                            // before leaving the loop.
                            parser = new JsonParser();
                            // Leaves the outer unpack loop, ending the static initializer
                            // normally.
                            break unpack;
                        default:
                            // Same per-entry handling as case 0, but when data remains, continue
                            // unpack jumps straight to the next outer iteration, which reads the
                            // chunk at the updated offset.
                            strings[count++] = value;
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue unpack;
                            }
                            // The first segment is exhausted: switch to the second packed segment
                            // with its own first chunk length and starting offset, then drop out
                            // of the switch to read its first chunk.
                            packed = "";
                            packedLength = ""
                                    .length();
                            chunkLength = (int) ((long) 1736513948 ^ 1736513932);
                            offset = (int) ((long) 880813499 ^ -880813500);
                            break;
                    }
                    // Reads the first chunk of the new segment and reassigns stage so its end is
                    // handled by the branch that finishes initialization.
                    offset++;
                    chunk = packed.substring(offset, offset + chunkLength);
                    stage = (int) ((long) -937311961 ^ -937311961);
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable thrown) {
            // rethrow hides the checked type from the compiler so the original throwable leaves
            // the initializer; if it is not an Error, class initialization fails with it as the
            // cause.
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decode(byte[] bytes) {
        // Counts chars written, which can be fewer than bytes because a multi-byte sequence yields
        // one char.
        int count = (int) ((long) -312232800 ^ -312232800);
        int length;
        // Sized to the byte count, the most chars the input can produce; the surplus is dropped
        // when the String is built.
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 1576529323 ^ 1576529323);
        while (index < length) {
            int lead;
            // The lead byte is masked to an unsigned value and compared with two thresholds to
            // choose the one-, two- or three-byte form; the one-byte form stores the masked value
            // directly.
            if ((lead = (int) ((long) 421728239 ^ 421728016) & bytes[index]) < (int) ((long) -88369149 ^ -88368957)) {
                chars[count++] = (char) lead;
                if (assertionsOff) {
                    throw null;
                }
            } else if (lead < (int) ((long) 2017423144 ^ 2017423304)) {
                char upper = (char) ((char) (lead & (int) ((long) 1168374617 ^ 1168374598))
                        << (int) ((long) 995279192 ^ 995279198));
                index++;
                char combined = (char) (upper | (char) (bytes[index] & (int) ((long) -1582659555 ^ -1582659550)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 124732295 ^ 124732293)) {
                char upper = (char) ((char) (lead & (int) ((long) 1029579309 ^ 1029579298))
                        << (int) ((long) -1852163228 ^ -1852163224));
                index++;
                // The middle byte's masked bits are shifted into the middle of the char before the
                // last byte's low bits are OR-ed in.
                char partial = (char) (upper | (char) (bytes[index] & (int) ((long) -194732347 ^ -194732294))
                        << (int) ((long) -1598538008 ^ -1598538002));
                index++;
                char combined = (char) (partial | (char) (bytes[index] & (int) ((long) -1571258668 ^ -1571258645)));
                chars[count++] = combined;
            }
            // Moves past the last byte consumed by whichever form was taken.
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first count chars form the string, so unused space at the end of the array is
        // never part of the result.
        return new String(chars, (int) ((long) 1974057932 ^ 1974057932), count);
    }

    /**
     * Throws a JsonParseException carrying message when value is null and otherwise returns
     * without effect; parseLayout uses it for the required size and parts members.
     */
    private static void checkNotNull(Object value, String message) {
        long key = seed ^ (0x845f9044641ca590L ^ 0x845fb6e098d262a2L);
        try {
            if (value == null) {
                throw new JsonParseException(message);
            }
            return;
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
    }

    /**
     * Builds a SceneRenderer from the top-level layout object. A format mismatch throws a
     * JsonParseException naming the value found, the size and parts members are required, and each
     * part becomes one RenderPass in array order unless it is skipped with a warning.
     */
    public static SceneRenderer parseLayout(JsonObject object) {
        long key = seed ^ (0x4f831878e6e2f7d2L ^ 0x4f831c93513534e1L);
        String format = JsonFields2.getString(object,
                resolveFormatKey((int) ((long) -583814265 ^ -583803600), 0x61bd60fdc63bac12L ^ 0x4883592740e8dbaL ^ key));
        try {
            // Config.same compares the value read with the decrypted expected format; the thrown
            // message is the decrypted prefix followed by the value actually found.
            if (!Config.same((Object) format,
                    (Object) resolveExpectedFormat((int) ((long) 206662420 ^ 206665595),
                    0x507888e6392794acL ^ 0x5739b4bdd60bc7feL ^ key))) {
                throw new JsonParseException(resolveFormatError((int) ((long) -285523273 ^ -285516438),
                        0xb6a33c145c093cdL ^ 0x6860f56f897cc30cL ^ key) + format);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        // The size array is read with a fixed expected length and must not be null; its first two
        // entries become the Dimension's width and height.
        int[] size = JsonFields2.getIntArray(object.get(resolveSizeKey((int) ((long) 1807244070 ^ 1807237490),
                0xbab1c275bc0219f0L ^ 0xa48bdbac877a4c88L ^ key)), (int) ((long) 1016110452 ^ 1016110454));
        checkNotNull(size, resolveSizeError((int) ((long) -1416095863 ^ -1416094725), 0x95afb387a16ceacaL ^ 0x8069400300352981L ^ key));
        Dimension dimension = new Dimension(size[(int) ((long) 96532811 ^ 96532811)],
                size[(int) ((long) 1869821403 ^ 1869821402)]);
        // The option flag is read with a constant default for when the member is absent and is
        // passed on to SceneRenderer unchanged.
        boolean option = JsonFields2.getBoolean(object,
                resolveOptionKey((int) ((long) -1942424153 ^ -1942451392), 0x66f1912fa7df8e10L ^ 0x406c7138f8c13fcfL ^ key),
                (int) ((long) 673699205 ^ 673699205) != 0);
        // The parts member is cast directly, so a member of another JSON type throws
        // ClassCastException rather than JsonParseException.
        JsonArray parts = (JsonArray) object.get(resolvePartsKey((int) ((long) 452959104 ^ 452969726),
                0x89fca6f7d1effc12L ^ 0xd0467f09e1676c65L ^ key));
        checkNotNull(parts, resolvePartsError((int) ((long) -99402798 ^ -99394806), 0xf6c5e1d94734e86dL ^ 0xb10905c5673bc797L ^ key));
        // byId holds each registered part by id. Parts are registered only as they are processed,
        // so a part can inherit only from a part that appears earlier in the array.
        HashMap byId = new HashMap<>();
        ArrayList passes = new ArrayList<>();
        new ArrayList<>();
        int index = (int) ((long) -1797562924 ^ -1797562924);
        while (index < parts.size()) {
            // Each element is cast to JsonObject, so a non-object entry in the parts array throws
            // ClassCastException.
            JsonObject part = (JsonObject) parts.get(index);
            String parentId = JsonFields2.getString(part,
                    resolveParentKey((int) ((long) 1189385221 ^ 1189391145), 0x43d9c5e0cca13a39L ^ 0x88e285a21aaca2fL ^ key));
            // Breaking out of nextPart skips the rest of this part's handling, so it is neither
            // registered nor turned into a render pass.
            nextPart: {
                if (parentId != null) {
                    JsonObject parent = (JsonObject) byId.get(parentId);
                    try {
                        if (parent == null) {
                            // An unknown parent, including one that appears later in the array,
                            // only logs a warning with the parent id and drops this part; for
                            // parts in the order [child naming "a", part with id "a"], the child
                            // is dropped.
                            Config.warn(resolveMissingParentWarning((int) ((long) 1178474301 ^ 1178500459),
                                    0x2df94d86b6e431abL ^ 0x5b6cce5da26014eaL ^ key) + parentId);
                            if (assertionsOff) {
                                throw null;
                            }
                            break nextPart;
                        }
                    } catch (JsonParseException e) {
                        throw passThrough(e);
                    }
                    // Inherit every member of the parent that the part does not set itself.
                    for (Map.Entry entry : (Set<Map.Entry>) (Set) parent.entrySet()) {
                        copyEntry: {
                            try {
                                // Members the part already sets win over the parent's values.
                                if (part.has((String) entry.getKey())) {
                                    break copyEntry;
                                }
                                part.add((String) entry.getKey(), (JsonElement) entry.getValue());
                            } catch (JsonParseException e) {
                                throw passThrough(e);
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                    }
                }
                // The id is read after inheritance, so a part that sets no id of its own inherits
                // its parent's id and is then reported as a duplicate of it.
                String id = JsonFields2.getString(part,
                        resolveIdKey((int) ((long) 1433719216 ^ 1433728731), 0xf72482af77991fd2L ^ 0x9757c650baed7794L ^ key));
                registered: {
                    duplicate: {
                        JsonParseException e;
                        try {
                            // A part without an id is still parsed into a pass; it just cannot be
                            // named as a parent.
                            if (id == null) {
                                break registered;
                            }
                            // On a duplicate id the first part stays registered; the later one
                            // logs a warning but is still parsed into a pass.
                            if (byId.containsKey(id)) {
                                break duplicate;
                            }
                        } catch (JsonParseException caught) {
                            try {
                                throw passThrough(caught);
                            } catch (JsonParseException rethrown) {
                                e = rethrown;
                                throw passThrough(e);
                            }
                        }
                        try {
                            if (assertionsOff) {
                                throw null;
                            }
                            byId.put(id, part);
                            if (assertionsOff) {
                                throw null;
                            }
                            break registered;
                        } catch (JsonParseException caught) {
                            e = caught;
                        }
                        throw passThrough(e);
                    }
                    Config.warn(resolveDuplicateIdWarning((int) ((long) 1182132026 ^ 1182120518),
                            0xdc810836a26174faL ^ 0xc2b28e653c7066b7L ^ key) + id);
                }
                // parseRenderPass returns null for a part whose format does not match, which skips
                // that part here without failing the whole layout.
                RenderPass pass = parseRenderPass(part, dimension);
                try {
                    if (pass == null) {
                        break nextPart;
                    }
                    passes.add(pass);
                } catch (JsonParseException e) {
                    throw passThrough(e);
                }
                if (assertionsOff) {
                    throw null;
                }
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Passes keep the order of the parts array, minus any parts that were skipped.
        RenderPass[] passArray = (RenderPass[]) passes.toArray(new RenderPass[passes.size()]);
        return new SceneRenderer(dimension, option, passArray);
    }

    // Call site target: decrypts the string once and relinks the site to return it as a constant.
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments holds the boxed int id and long key that the call site received, packed into
        // an array by the collector that bootstrap installs.
        String value = decrypt(((Integer) arguments[(int) ((long) -1181492748 ^ -1181492748)]).intValue(),
                ((Long) arguments[(int) ((long) -346598951 ^ -346598952)]).longValue());
        // A handle that takes no arguments and always returns the decrypted value.
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // The int and long parameter types are added back in front by dropArguments so the
        // constant handle matches the site's (int, long) String type.
        Class[] parameterTypes = new Class[(int) ((long) 1959848531 ^ 1959848529)];
        parameterTypes[(int) ((long) 841459644 ^ 841459644)] = int.class;
        parameterTypes[(int) ((long) 777661473 ^ 777661472)] = long.class;
        // After this setTarget, later calls through the site return the string without decrypting
        // again and ignore whatever id and key they are given.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -517242321 ^ -517242321), parameterTypes));
        // This first call returns the value itself, since it arrived through the collector target
        // rather than the new constant.
        return value;
    }

    /**
     * Returns its argument unchanged; the catch blocks use it as throw passThrough(e), so the same
     * exception continues upward.
     */
    private static JsonParseException passThrough(JsonParseException e) {
        return e;
    }

    /**
     * Maps a slot name to an index by comparing it, in order, with seven decrypted names and
     * returning the index paired with the first match. A null name returns at once without a
     * warning; an unknown name logs a warning with the name and falls back to a fixed index, so a
     * bad slot never stops parsing.
     */
    private static int slotIndex(String name) {
        long key = seed ^ (0x13b6f6f7525e3931L ^ 0x13b6c47725eaea2fL);
        try {
            if (name == null) {
                return (int) ((long) 1517376233 ^ 1517376233);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        try {
            // equals is called on name, so the comparison is case-sensitive and needs the exact
            // decrypted text.
            if (name.equals(resolveFirstSlot((int) ((long) 715822653 ^ 715820248), 0x37f471f75d8a077cL ^ 0x76acd5c620334280L ^ key))) {
                return (int) ((long) 1256896326 ^ 1256896326);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        try {
            if (name.equals(resolveSecondSlot((int) ((long) 1873189657 ^ 1873182858), 0x959475d0f48cb45bL ^ 0xce9bbed88170f0f6L ^ key))) {
                return (int) ((long) 1134608303 ^ 1134608302);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        try {
            if (name.equals(resolveThirdSlot((int) ((long) -471515330 ^ -471521131), 0x45787acdea98cd6eL ^ 0x76aca158206085c1L ^ key))) {
                return (int) ((long) -244212284 ^ -244212282);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        try {
            if (name.equals(resolveFourthSlot((int) ((long) -682157156 ^ -682149457), 0x5196d4876592eb28L ^ 0x2f2f35f882a59601L ^ key))) {
                return (int) ((long) -459096413 ^ -459096416);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        try {
            if (name.equals(resolveFifthSlot((int) ((long) 145637630 ^ 145633533), 0x43debef438e728dcL ^ 0x4b5bd0f1049a87e2L ^ key))) {
                return (int) ((long) 1097894115 ^ 1097894119);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        try {
            if (name.equals(resolveSixthSlot((int) ((long) 1386817810 ^ 1386831929), 0xbbe2383f5557455aL ^ 0xeb658e93685ad363L ^ key))) {
                return (int) ((long) -1019197331 ^ -1019197336);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        try {
            if (name.equals(resolveSeventhSlot((int) ((long) 1573884391 ^ 1573905546), 0x60788ffdc5dd5506L ^ 0x2273fc1d29367f73L ^ key))) {
                return (int) ((long) 38539519 ^ 38539513);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        // The warning message is the decrypted prefix followed by the name that matched none of
        // the seven.
        Config.warn(resolveInvalidSlotWarning((int) ((long) 2054277798 ^ 2054286039), 0x52e92e55e8b0167dL ^ 0x470a8b0fbd6ce912L ^ key) + name);
        return (int) ((long) 563210838 ^ 563210838);
    }

    // Decrypts one entry of the string table, using a per-thread cipher and caching the result.
    private static String decrypt(int id, long key) {
        try {
            // The table slot is recovered by XORing the id with the low bits of the key and a
            // constant, so the same id passed with a different key selects a different slot.
            int slot = id ^ (int) (key & (0xf436d473efc19d31L ^ 0xf436d473efc1e2ceL))
                    ^ (int) ((long) 1557767634 ^ 1557786785);
            // A cache hit skips all cipher work; the cache array is shared by every thread.
            if (decryptCache[slot] == null) {
                Object[] state;
                cached: {
                    try {
                        // The thread id is boxed to a Long so it can key cipherByThread.
                        Long threadId = Thread.currentThread().getId();
                        state = (Object[]) cipherByThread.get(threadId);
                        if (state != null) {
                            break cached;
                        }
                        // First use on this thread: build a Cipher, a key factory and an IV holder
                        // and store them for later cache misses on the same thread.
                        state = new Object[(int) ((long) 1364107398 ^ 1364107397)];
                        state[(int) ((long) -1744630113 ^ -1744630113)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int) ((long) 1119270027 ^ 1119270026)] = SecretKeyFactory.getInstance("DES");
                        state[(int) ((long) 303507423 ^ 303507421)] = new IvParameterSpec(new byte[(int) ((long) 1352242818
                                ^ 1352242826)]);
                        cipherByThread.put(threadId, state);
                    } catch (Exception e) {
                        // Provider lookup failures are wrapped in a RuntimeException with an empty
                        // message, keeping the original as the cause.
                        throw new RuntimeException("", e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Same byte slicing as the static initializer, but from the key passed by the
                // caller, so each string is decrypted with a key built from its own call's long.
                byte[] keyBytes = new byte[(int) ((long) -956238153 ^ -956238145)];
                keyBytes[(int) ((long) -623123801 ^ -623123801)] = (byte) (int) (key >>> (int) ((long) 1396586075 ^ 1396586083));
                int index = (int) ((long) 1510517409 ^ 1510517408);
                while (index < (int) ((long) 1283147516 ^ 1283147508)) {
                    keyBytes[index] = (byte) (int) (key << index * (int) ((long) 1308314911 ^ 1308314903)
                            >>> (int) ((long) -760321059 ^ -760321051));
                    index++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // The cipher is reinitialized on every cache miss, because the key can differ from
                // one call to the next.
                SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) 221064515 ^ 221064514)]).generateSecret(spec);
                ((Cipher) state[(int) ((long) -295783935 ^ -295783935)])
                        .init((int) ((long) -1080706277 ^ -1080706279), secretKey,
                        (IvParameterSpec) state[(int) ((long) 1962269983 ^ 1962269981)]);
                // ISO-8859-1 turns each char of the stored ciphertext back into one byte before
                // the second decryption.
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                // The decrypted bytes go through decode and are cached under the slot, so this
                // slot is decrypted again only if two calls miss the cache together.
                decryptCache[slot] = decode(((Cipher) state[(int) ((long) -781733198 ^ -781733198)]).doFinal(bytes));
            }
            return decryptCache[slot];
        } catch (Throwable thrown) {
            // Any failure, including checked exceptions from the cipher, is rethrown unchanged
            // through rethrow.
            throw rethrow(thrown);
        }
    }

    // Splits "namespace:path"; without a separator the whole value is used.
    private static ResourceIdentifier parseResource(String value) {
        long key = seed ^ (0xb0366b5a3f73be12L ^ 0xb03653fcf27eeceaL);
        // indexOf finds the first occurrence of the separator character given by the constant, so
        // any later occurrences remain part of the path.
        int separator = value.indexOf((int) ((long) 1355818016 ^ 1355818010));
        try {
            if (separator < 0) {
                // Without a separator, the single-argument constructor receives the whole value.
                return new ResourceIdentifier(value);
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        // The namespace is everything before the separator and the path everything after it; with
        // the separator at index 3, the namespace is chars 0 to 2 and the path starts at index 4.
        String namespace = value.substring((int) ((long) -1076899422 ^ -1076899422), separator);
        String path = value.substring(separator + (int) ((long) 1959872070 ^ 1959872071));
        return new ResourceIdentifier(namespace, path);
    }

    // Bootstrap for the string call sites: routes every call through resolveString.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site starts with the requested type and is given its real target below.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's own parameters into one Object[], matching
            // resolveString's last parameter.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            // The three leading arguments bound into the handle: the lookup, this site, so
            // resolveString can relink it, and the name.
            Object[] arguments = new Object[(int) ((long) 1719862226 ^ 1719862225)];
            arguments[(int) ((long) -982507953 ^ -982507953)] = lookup;
            arguments[(int) ((long) -383002738 ^ -383002737)] = site;
            arguments[(int) ((long) 822243995 ^ 822243993)] = name;
            // insertArguments fixes those three, and explicitCastArguments adapts the Object
            // result and the boxed array parameters back to the site's exact type, so invokeExact
            // callers see (int, long) String.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -535961798 ^ -535961798), arguments), type));
        } catch (Exception e) {
            // A linking failure is reported with the site's name and type in the message and the
            // original exception as the cause.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    /**
     * Builds one ModelPart for model from a JSON object, then recurses into the single child
     * member and the children array. Position, rotation and every box can be flipped per axis by
     * flags read from one lowercased string member, and a second lowercased member sets mirror and
     * hidden. Flags.current() is read once as branch: when it is zero each step runs in order, and
     * when it is non-zero control takes labelled shortcuts past intermediate steps.
     */
    private static ModelPart parseModelPart(JsonObject object, ModelBase model) {
        long key = ShapeParser.seed ^ (0xb1e26f6a2c3c985aL ^ 0xb1e2322dac45c5faL);
        ModelPart part = new ModelPart(model);
        // The invert member defaults to an empty string when absent and is lowercased, so its
        // markers match regardless of case.
        String invert = JsonFields2.getStringOr(object,
                resolveInvertKey((int) ((long) -799226224 ^ -799213278), 0x5528230288420ee6L ^ 0x3f0b01bd82b860c6L ^ key), "")
                .toLowerCase();
        // Read once; its value decides which route through the labelled blocks below is taken for
        // the whole call.
        int mode = Flags.current();
        boolean invertX = invert.contains("");
        int branch = mode;
        boolean invertY = invert.contains("");
        boolean invertZ = invert.contains("");
        // Position reads a fixed-length float array and falls back to a fresh default array when
        // the member is absent, so the flips below never touch a shared default.
        float[] position = JsonFields2.getFloatArrayOr(object.get(resolvePositionKey((int) ((long) -253891573 ^ -253910474),
                0x8543d6b2b929e8L ^ 0x52a6a38e2d58367dL ^ key)), (int) ((long) 1703823108 ^ 1703823111),
                new float[(int) ((long) -490894038 ^ -490894039)]);
        boolean negatePosition;
        // Each labelled block optionally negates one position component and then loads
        // negatePosition with the next axis's flag for the block that follows.
        positionX: {
            flipPositionX: {
                JsonParseException e;
                try {
                    negatePosition = invertX;
                    if (branch != 0) {
                        break positionX;
                    }
                    if (!negatePosition) {
                        break flipPositionX;
                    }
                } catch (JsonParseException caught) {
                    try {
                        throw passThrough(caught);
                    } catch (JsonParseException rethrown) {
                        e = rethrown;
                        throw passThrough(e);
                    }
                }
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    // When the X flag is set, the first position component is negated in place.
                    position[(int) ((long) -24532684 ^ -24532684)] = -position[(int) ((long) -15904701 ^ -15904701)];
                } catch (JsonParseException caught) {
                    e = caught;
                    throw passThrough(e);
                }
                if (assertionsOff) {
                    throw null;
                }
            }
            // Loads the Y flag for the next block once the X step is done.
            negatePosition = invertY;
        }
        positionY: {
            flipPositionY: {
                JsonParseException e;
                try {
                    if (branch != 0) {
                        break positionY;
                    }
                    if (!negatePosition) {
                        break flipPositionY;
                    }
                } catch (JsonParseException caught) {
                    try {
                        throw passThrough(caught);
                    } catch (JsonParseException rethrown) {
                        e = rethrown;
                        throw passThrough(e);
                    }
                }
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    // When the flag loaded by the previous block is set, the second component is
                    // negated in place.
                    position[(int) ((long) 591588062 ^ 591588063)] = -position[(int) ((long) -1923462723 ^ -1923462724)];
                } catch (JsonParseException caught) {
                    e = caught;
                    throw passThrough(e);
                }
                if (assertionsOff) {
                    throw null;
                }
            }
            negatePosition = invertZ;
        }
        // Last position step: negates the third component when the flag loaded by the previous
        // block is set.
        flipPositionZ: {
            try {
                if (!negatePosition) {
                    break flipPositionZ;
                }
                position[(int) ((long) 1073744289 ^ 1073744291)] = -position[(int) ((long) 1508740734 ^ 1508740732)];
            } catch (JsonParseException e) {
                throw passThrough(e);
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // Rotation is read the same way as position, with its own fixed length and fresh default
        // array.
        float[] rotation = JsonFields2.getFloatArrayOr(object.get(resolveRotationKey((int) ((long) -1497907998 ^ -1497905885),
                0x3bfc2dd25b78dff5L ^ 0x30ab4d308026f791L ^ key)), (int) ((long) -708633306 ^ -708633307),
                new float[(int) ((long) -2061043070 ^ -2061043071)]);
        int index = (int) ((long) 1736351986 ^ 1736351986);
        boolean negateRotation;
        // Degrees to radians.
        while (true) {
            if (index < rotation.length) {
                try {
                    // Worked: 90 degrees becomes 90 / 180 * 3.1415927 = 1.5707964 radians. The
                    // conversion runs before the flips, so a flip negates the radian value.
                    rotation[index] = rotation[index] / 180.0F * 3.1415927F;
                    index++;
                    if (branch != 0) {
                        negateRotation = invertY;
                        break;
                    }
                    if (branch == 0) {
                        continue;
                    }
                } catch (JsonParseException e) {
                    throw passThrough(e);
                }
                if (assertionsOff) {
                    throw null;
                }
            }
            JsonParseException e;
            try {
                // After the conversion loop, the X flag decides whether the first angle is
                // negated.
                negateRotation = invertX;
                if (branch != 0) {
                    break;
                }
                if (!negateRotation) {
                    negateRotation = invertY;
                    break;
                }
            } catch (JsonParseException caught) {
                try {
                    throw passThrough(caught);
                } catch (JsonParseException rethrown) {
                    e = rethrown;
                    throw passThrough(e);
                }
            }
            try {
                if (assertionsOff) {
                    throw null;
                }
                rotation[(int) ((long) -1887012735 ^ -1887012735)] = -rotation[(int) ((long) -1761056341 ^ -1761056341)];
            } catch (JsonParseException caught) {
                e = caught;
                throw passThrough(e);
            }
            if (assertionsOff) {
                throw null;
            }
            // Loads the Y flag for the next rotation block, whichever route the X step took.
            negateRotation = invertY;
            break;
        }
        // The Y rotation step negates the second angle when the loaded flag is set, then loads the
        // Z flag.
        rotationY: {
            flipRotationY: {
                JsonParseException e;
                try {
                    if (branch != 0) {
                        break rotationY;
                    }
                    if (!negateRotation) {
                        break flipRotationY;
                    }
                } catch (JsonParseException caught) {
                    try {
                        throw passThrough(caught);
                    } catch (JsonParseException rethrown) {
                        e = rethrown;
                        throw passThrough(e);
                    }
                }
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    rotation[(int) ((long) -883947831 ^ -883947832)] = -rotation[(int) ((long) 607958948 ^ 607958949)];
                } catch (JsonParseException caught) {
                    e = caught;
                    throw passThrough(e);
                }
                if (assertionsOff) {
                    throw null;
                }
            }
            negateRotation = invertZ;
        }
        // Last rotation step: negates the third angle when the flag loaded by the previous block
        // is set.
        flipRotationZ: {
            try {
                if (!negateRotation) {
                    break flipRotationZ;
                }
                rotation[(int) ((long) -156704687 ^ -156704685)] = -rotation[(int) ((long) -2065945538 ^ -2065945540)];
            } catch (JsonParseException e) {
                throw passThrough(e);
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // The rotation point and the three angles are applied only after all flips, so the part
        // receives the flipped values.
        part.setRotationPoint(position[(int) ((long) -1811493245 ^ -1811493245)], position[(int) ((long) -46247115 ^ -46247116)],
                position[(int) ((long) 1889153750 ^ 1889153748)]);
        part.rotateAngleX = rotation[(int) ((long) -508535755 ^ -508535755)];
        part.rotateAngleY = rotation[(int) ((long) 1799818597 ^ 1799818596)];
        part.rotateAngleZ = rotation[(int) ((long) -777988776 ^ -777988774)];
        // The display member also defaults to an empty string and is lowercased before its markers
        // are tested.
        String display = JsonFields2.getStringOr(object,
                resolveDisplayKey((int) ((long) 1723847728 ^ 1723854974), 0xbf8d4e75d0db90d5L ^ 0x85de4f9c64bde526L ^ key), "")
                .toLowerCase();
        boolean mirrorOption = display.contains("");
        boolean hideOption = display.contains("");
        boolean setFlag;
        // The mirror step sets the field only when its marker is present, then loads the hidden
        // marker for the following block.
        mirror: {
            applyMirror: {
                JsonParseException e;
                try {
                    setFlag = mirrorOption;
                    if (branch != 0) {
                        break mirror;
                    }
                    if (!setFlag) {
                        break applyMirror;
                    }
                } catch (JsonParseException caught) {
                    try {
                        throw passThrough(caught);
                    } catch (JsonParseException rethrown) {
                        e = rethrown;
                        throw passThrough(e);
                    }
                }
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    // When the mirror marker is present the field is set from a constant
                    // expression; otherwise it is left as ModelPart initialized it.
                    part.mirror = (int) ((long) -1077776384 ^ -1077776383) != 0;
                } catch (JsonParseException caught) {
                    e = caught;
                    throw passThrough(e);
                }
                if (assertionsOff) {
                    throw null;
                }
            }
            setFlag = hideOption;
        }
        applyHidden: {
            try {
                if (!setFlag) {
                    break applyHidden;
                }
                // Set in the same way as mirror, only when the hidden marker is present.
                part.hidden = (int) ((long) 1191717211 ^ 1191717210) != 0;
            } catch (JsonParseException e) {
                throw passThrough(e);
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // getAsJsonArray returns null when the member is absent, which skips the box loop; a
        // member of another type throws ClassCastException.
        JsonArray boxes = object.getAsJsonArray(resolveBoxesKey((int) ((long) 191944063 ^ 191937110),
                0xd3b13b591815505L ^ 0x2cbb6558c6e2ebbdL ^ key));
        JsonArray boxArray;
        boxList: {
            JsonObject source;
            String arrayKey;
            // Once the first box list is done, source and arrayKey are pointed at this object and
            // the second box-list key, so the read after the block picks up that array.
            floatBoxSource: {
                readBoxes: {
                    try {
                        boxArray = boxes;
                        if (branch != 0) {
                            break boxList;
                        }
                        if (boxArray == null) {
                            break readBoxes;
                        }
                    } catch (JsonParseException e) {
                        throw passThrough(e);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    int boxIndex = (int) ((long) -1897074705 ^ -1897074705);
                    while (boxIndex < boxes.size()) {
                        // Each box must be a JSON object; getAsJsonObject throws
                        // IllegalStateException for any other element.
                        JsonObject box = boxes.get(boxIndex).getAsJsonObject();
                        source = box;
                        arrayKey = resolveBoxTextureKey((int) ((long) -1935682793 ^ -1935684806),
                                0xb4c69e3aed815097L ^ 0xa182b520cda7993fL ^ key);
                        if (branch != 0) {
                            break floatBoxSource;
                        }
                        // The texture offset is required: a null result aborts the whole parse
                        // with the decrypted message instead of skipping this box.
                        int[] textureOffset = JsonFields2.getIntArray(source.get(arrayKey), (int) ((long) 556676459 ^ 556676457));
                        try {
                            if (textureOffset == null) {
                                throw new JsonParseException(resolveBoxTextureError((int) ((long) -1293195909 ^ -1293194727),
                                        0x89027a1994d7a8c8L ^ 0xa60656f911507605L ^ key));
                            }
                        } catch (JsonParseException e) {
                            throw passThrough(e);
                        }
                        // Coordinates are required in the same way, read as a float array with
                        // their own fixed length.
                        float[] coordinates = JsonFields2.getFloatArray(box.get(resolveBoxCoordinatesKey((int) ((long) 1969373323 ^ 1969375373),
                                0x455fa8de5b6ea7a3L ^ 0x5167117c92f47e3aL ^ key)), (int) ((long) 1670464516 ^ 1670464514));
                        try {
                            if (coordinates == null) {
                                throw new JsonParseException(resolveBoxCoordinatesError((int) ((long) -1921041302 ^ -1921045701),
                                        0x6f08f5a87b3603e3L ^ 0x2a93d6b5aea14527L ^ key));
                            }
                        } catch (JsonParseException e) {
                            throw passThrough(e);
                        }
                        boolean negateBox;
                        // Box flips differ from position flips: a coordinate becomes minus itself
                        // minus a second coordinate, so values 2 and 4 give -6, which moves the
                        // whole span to the other side instead of negating only its start.
                        boxX: {
                            flipBoxX: {
                                JsonParseException e;
                                try {
                                    negateBox = invertX;
                                    if (branch != 0) {
                                        break boxX;
                                    }
                                    if (!negateBox) {
                                        break flipBoxX;
                                    }
                                } catch (JsonParseException caught) {
                                    try {
                                        throw passThrough(caught);
                                    } catch (JsonParseException rethrown) {
                                        e = rethrown;
                                        throw passThrough(e);
                                    }
                                }
                                try {
                                    if (assertionsOff) {
                                        throw null;
                                    }
                                    coordinates[(int) ((long) 169253136 ^ 169253136)] = -coordinates[(int) ((long) -243191671
                                            ^ -243191671)] - coordinates[(int) ((long) 1306225329 ^ 1306225330)];
                                } catch (JsonParseException caught) {
                                    e = caught;
                                    throw passThrough(e);
                                }
                                if (assertionsOff) {
                                    throw null;
                                }
                            }
                            negateBox = invertY;
                        }
                        boxY: {
                            flipBoxY: {
                                JsonParseException e;
                                try {
                                    if (branch != 0) {
                                        break boxY;
                                    }
                                    if (!negateBox) {
                                        break flipBoxY;
                                    }
                                } catch (JsonParseException caught) {
                                    try {
                                        throw passThrough(caught);
                                    } catch (JsonParseException rethrown) {
                                        e = rethrown;
                                        throw passThrough(e);
                                    }
                                }
                                try {
                                    if (assertionsOff) {
                                        throw null;
                                    }
                                    coordinates[(int) ((long) 1740101004 ^ 1740101005)] = -coordinates[(int) ((long) 1002672096
                                            ^ 1002672097)] - coordinates[(int) ((long) -232978246 ^ -232978242)];
                                } catch (JsonParseException caught) {
                                    e = caught;
                                    throw passThrough(e);
                                }
                                if (assertionsOff) {
                                    throw null;
                                }
                            }
                            negateBox = invertZ;
                        }
                        flipBoxZ: {
                            try {
                                if (!negateBox) {
                                    break flipBoxZ;
                                }
                                coordinates[(int) ((long) 104685581 ^ 104685583)] = -coordinates[(int) ((long) -1006939680 ^ -1006939678)]
                                        - coordinates[(int) ((long) -1916041039 ^ -1916041036)];
                            } catch (JsonParseException e) {
                                throw passThrough(e);
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                        }
                        // The inflate value defaults to 0.0 when the box does not set it.
                        float inflate = JsonFields2.getFloat(box,
                                resolveBoxInflateKey((int) ((long) 815648105 ^ 815644554),
                                0xa90b511b76b28b31L ^ 0xf5a0056a4a33a854L ^ key), 0.0F);
                        // The texture offset is set immediately before each box is added. The
                        // first three coordinates go in as floats and the next three are truncated
                        // by the int cast, so 2.7 becomes 2.
                        part.setTextureOffset(textureOffset[(int) ((long) 783842125 ^ 783842125)], textureOffset[(int) ((long) 669934478 ^ 669934479)]);
                        part.addBoxF(coordinates[(int) ((long) -39258603 ^ -39258603)], coordinates[(int) ((long) -1573780649 ^ -1573780650)],
                                coordinates[(int) ((long) -1589668206 ^ -1589668208)],
                                (int) coordinates[(int) ((long) 1456595532 ^ 1456595535)],
                                (int) coordinates[(int) ((long) -1304780348 ^ -1304780352)],
                                (int) coordinates[(int) ((long) 380560045 ^ 380560040)], inflate);
                        boxIndex++;
                        if (branch != 0) {
                            break;
                        }
                    }
                }
                source = object;
                arrayKey = resolveFloatBoxesKey((int) ((long) -971114405 ^ -971143917), 0xbaf26c5c831dd727L ^ 0x9a89336e36f67bf6L ^ key);
            }
            // Reads the second box array from whichever source and key the blocks above left in
            // place.
            boxArray = source.getAsJsonArray(arrayKey);
        }
        JsonArray floatBoxes = boxArray;
        JsonElement element;
        floatBoxList: {
            readFloatBoxes: {
                try {
                    element = floatBoxes;
                    if (branch != 0) {
                        break floatBoxList;
                    }
                    if (element == null) {
                        break readFloatBoxes;
                    }
                } catch (JsonParseException e) {
                    throw passThrough(e);
                }
                if (assertionsOff) {
                    throw null;
                }
                int boxIndex = (int) ((long) 747005987 ^ 747005987);
                // Same per-box handling as the first list, read with this list's own member keys
                // and error messages.
                while (boxIndex < floatBoxes.size()) {
                    JsonObject box = floatBoxes.get(boxIndex).getAsJsonObject();
                    element = box.get(resolveFloatBoxTextureKey((int) ((long) -1166411698 ^ -1166430131),
                            0x642557a465d7e75dL ^ 0x58a0927f51407ec5L ^ key));
                    if (branch != 0) {
                        break floatBoxList;
                    }
                    int[] textureOffset = JsonFields2.getIntArray(element, (int) ((long) -1449305256 ^ -1449305254));
                    try {
                        if (textureOffset == null) {
                            throw new JsonParseException(resolveFloatBoxTextureError((int) ((long) -1036486199 ^ -1036516839),
                                    0x6b076557078ae610L ^ 0x589c20773e8cc75L ^ key));
                        }
                    } catch (JsonParseException e) {
                        throw passThrough(e);
                    }
                    float[] coordinates = JsonFields2.getFloatArray(box.get(resolveFloatBoxCoordinatesKey((int) ((long) 1510581373 ^ 1510593752),
                            0x2735da83747402c4L ^ 0x5799032a0ce1a3d8L ^ key)), (int) ((long) 64813712 ^ 64813718));
                    try {
                        if (coordinates == null) {
                            throw new JsonParseException(resolveFloatBoxCoordinatesError((int) ((long) 224970441 ^ 224963135),
                                    0x91f1291ae7a66516L ^ 0xf5ab063ad5015868L ^ key));
                        }
                    } catch (JsonParseException e) {
                        throw passThrough(e);
                    }
                    boolean negateBox;
                    floatBoxX: {
                        flipFloatBoxX: {
                            JsonParseException e;
                            try {
                                negateBox = invertX;
                                if (branch != 0) {
                                    break floatBoxX;
                                }
                                if (!negateBox) {
                                    break flipFloatBoxX;
                                }
                            } catch (JsonParseException caught) {
                                try {
                                    throw passThrough(caught);
                                } catch (JsonParseException rethrown) {
                                    e = rethrown;
                                    throw passThrough(e);
                                }
                            }
                            try {
                                if (assertionsOff) {
                                    throw null;
                                }
                                coordinates[(int) ((long) 795046353 ^ 795046353)] = -coordinates[(int) ((long) -875616985 ^ -875616985)]
                                        - coordinates[(int) ((long) 213267872 ^ 213267875)];
                            } catch (JsonParseException caught) {
                                e = caught;
                                throw passThrough(e);
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                        }
                        negateBox = invertY;
                    }
                    floatBoxY: {
                        flipFloatBoxY: {
                            JsonParseException e;
                            try {
                                if (branch != 0) {
                                    break floatBoxY;
                                }
                                if (!negateBox) {
                                    break flipFloatBoxY;
                                }
                            } catch (JsonParseException caught) {
                                try {
                                    throw passThrough(caught);
                                } catch (JsonParseException rethrown) {
                                    e = rethrown;
                                    throw passThrough(e);
                                }
                            }
                            try {
                                if (assertionsOff) {
                                    throw null;
                                }
                                coordinates[(int) ((long) -897237843 ^ -897237844)] = -coordinates[(int) ((long) -1949156009
                                        ^ -1949156010)] - coordinates[(int) ((long) 1947830554 ^ 1947830558)];
                            } catch (JsonParseException caught) {
                                e = caught;
                                throw passThrough(e);
                            }
                            if (assertionsOff) {
                                throw null;
                            }
                        }
                        negateBox = invertZ;
                    }
                    flipFloatBoxZ: {
                        try {
                            if (!negateBox) {
                                break flipFloatBoxZ;
                            }
                            coordinates[(int) ((long) -1939660905 ^ -1939660907)] = -coordinates[(int) ((long) 1370400341 ^ 1370400343)]
                                    - coordinates[(int) ((long) -1060248338 ^ -1060248341)];
                        } catch (JsonParseException e) {
                            throw passThrough(e);
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                    }
                    float inflate = JsonFields2.getFloat(box,
                            resolveFloatBoxInflateKey((int) ((long) 400001548 ^ 400018661), 0x62e48317ec9f1ee0L ^ 0x671c24d246be09b5L ^ key),
                            0.0F);
                    part.setTextureOffset(textureOffset[(int) ((long) -1422195463 ^ -1422195463)], textureOffset[(int) ((long) -451355496 ^ -451355495)]);
                    part.addBoxF(coordinates[(int) ((long) -268046289 ^ -268046289)], coordinates[(int) ((long) -781731589 ^ -781731590)],
                            coordinates[(int) ((long) -1464654371 ^ -1464654369)],
                            (int) coordinates[(int) ((long) 1145019072 ^ 1145019075)],
                            (int) coordinates[(int) ((long) -724108765 ^ -724108761)],
                            (int) coordinates[(int) ((long) 346612037 ^ 346612032)], inflate);
                    boxIndex++;
                    if (branch != 0) {
                        break;
                    }
                }
            }
            // After the box lists, the same variable is reused to read the single child member.
            element = object.get(resolveChildKey((int) ((long) 1852046747 ^ 1852044097),
                    0x4cabfb3423603878L ^ 0x5da31d75f645e731L ^ key));
        }
        // The child member is cast to JsonObject, so a value of another JSON type throws
        // ClassCastException.
        JsonObject child = (JsonObject) element;
        JsonElement childElement;
        childBlock: {
            readChild: {
                try {
                    childElement = child;
                    if (branch != 0) {
                        break childBlock;
                    }
                    if (childElement == null) {
                        break readChild;
                    }
                } catch (JsonParseException e) {
                    throw passThrough(e);
                }
                if (assertionsOff) {
                    throw null;
                }
                // A single child object is parsed recursively against the same model and attached
                // before any entries of the children array.
                part.addChild(parseModelPart(child, model));
            }
            // The children array member is read next; an absent member leaves null and skips the
            // loop below.
            childElement = object.get(resolveChildrenKey((int) ((long) -1341104999 ^ -1341118405),
                    0xb231e636f1313fa2L ^ 0x8338ad7a9bcb9a81L ^ key));
        }
        JsonArray children = (JsonArray) childElement;
        ModelPart result;
        if (children != null) {
            int childIndex = (int) ((long) 525143382 ^ 525143382);
            while (childIndex < children.size()) {
                // Each child is parsed recursively against the same model before it is attached,
                // so nesting depth in the JSON becomes depth in the ModelPart tree, limited only
                // by the call stack.
                ModelPart childPart = parseModelPart((JsonObject) children.get(childIndex), model);
                try {
                    result = part;
                    if (branch != 0) {
                        return result;
                    }
                    result.addChild(childPart);
                    childIndex++;
                    if (branch == 0) {
                        continue;
                    }
                } catch (JsonParseException e) {
                    throw passThrough(e);
                }
                if (assertionsOff) {
                    throw null;
                }
                break;
            }
        }
        // Reached when there is no children array or all of its entries have been attached.
        result = part;
        return result;
    }

    /**
     * Turns one part object into a RenderPass, or logs a warning and returns null when its format
     * member does not match the expected value; unlike parseLayout, a mismatch here does not
     * throw.
     */
    private static RenderPass parseRenderPass(JsonObject object, Dimension dimension) {
        long key = seed ^ (0xfa5375ec68b7e82aL ^ 0xfa536c93ab5af07aL);
        String format = JsonFields2.getString(object,
                resolvePassFormatKey((int) ((long) 1134879382 ^ 1134871874), 0xab9a0eb58b8adc8aL ^ 0xc2e4bc83b523ef1aL ^ key));
        try {
            if (!Config.same((Object) format,
                    (Object) resolvePassExpectedFormat((int) ((long) 1883519099 ^ 1883512335),
                    0xc226fdc23ec7d6deL ^ 0xa8d4696dd24ae4c4L ^ key))) {
                Config.warn(resolvePassFormatWarning((int) ((long) 1513051507 ^ 1513056377), 0xf33b4dfa8ca10913L ^ 0xa80012157c05a079L ^ key)
                        + format);
                return null;
            }
        } catch (JsonParseException e) {
            throw passThrough(e);
        }
        // The slot name is mapped through slotIndex, which never fails and falls back to a fixed
        // index for a missing or unknown name.
        int slot = slotIndex(JsonFields2.getString(object,
                resolveSlotKey((int) ((long) -127574742 ^ -127582657), 0xcc1eaa17873832b4L ^ 0xfb4e752af854c5e6L ^ key)));
        // The scale defaults to 1.0 when the member is absent.
        float scale = JsonFields2.getFloat(object,
                resolveScaleKey((int) ((long) 975321434 ^ 975333677), 0x2538b946be6186feL ^ 0x7766cf89893342efL ^ key), 1.0F);
        // DefaultOptions gets the layout's width and height as texture offsets and is then passed
        // to parseModelPart as the model every ModelPart of this pass is built for.
        DefaultOptions options = new DefaultOptions();
        options.textureOffsetX = dimension.width;
        options.textureOffsetY = dimension.height;
        ModelPart model = parseModelPart(object, options);
        // The pass combines the slot index, the scale and the root of the parsed part tree.
        return new RenderPass(slot, scale, model);
    }

    /**
     * Generic throw helper: T is inferred as an unchecked type at the call sites, so any
     * throwable, checked or not, is thrown as is; the RuntimeException return type only lets
     * callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves one decrypted string through call-site cell 0. The first call links a site via
     * bootstrapHandle with siteType; a LinkageError raised while linking is stored in the cell and
     * rethrown by every later call. invokeExact needs exactly int, long and String, which the
     * parameters and the cast provide. Used for editorName.
     */
    private static String resolveEditorName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(0);
        if (linked == null) {
            try {
                // keep uses compareAndSet, so when two threads link at once, the cell stored first
                // wins and both threads use that site.
                linked = callSiteList.keep(0, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the site's target threw, including checked exceptions,
            // without wrapping.
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to the static method looked up with bootstrapType. A lookup failure
     * is turned by failure into a LinkageError, stored in the cell and rethrown by every later
     * use.
     */
    private static MethodHandle bootstrapHandle() {
        callSiteList linked = callSiteList.cells.get(1);
        if (linked == null) {
            try {
                linked = callSiteList.keep(1, MethodHandles.lookup().findStatic(ShapeParser.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = callSiteList.keep(1, null, callSiteList.failure(error));
            } catch (LinkageError error) {
                linked = callSiteList.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) CallSite: the shape of bootstrap and of the arguments that
     * site() passes to it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int, long) String: the type every resolve call site is created with and that site() checks
     * the linked target against.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2, linked and invoked like resolveEditorName; the static initializer uses the string it
     * returns for nameTag.
     */
    private static String resolveNameTag(int id, long key) {
        callSiteList linked = callSiteList.cells.get(2);
        if (linked == null) {
            try {
                linked = callSiteList.keep(2, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies layerName during static initialization, with its own fixed id and key
     * constants.
     */
    private static String resolveLayerName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(3);
        if (linked == null) {
            try {
                linked = callSiteList.keep(3, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 4; supplies pathName. As with every resolve method, after the first call the site
     * returns the same string whatever arguments follow.
     */
    private static String resolvePathName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(4);
        if (linked == null) {
            try {
                linked = callSiteList.keep(4, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 5; supplies qualityName during static initialization.
     */
    private static String resolveQualityName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(5);
        if (linked == null) {
            try {
                linked = callSiteList.keep(5, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 6; supplies valueName during static initialization.
     */
    private static String resolveValueName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(6);
        if (linked == null) {
            try {
                linked = callSiteList.keep(6, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 7; supplies formatName, the public constant, which is a different cell from the key
     * parseLayout reads the format with.
     */
    private static String resolveFormatName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(7);
        if (linked == null) {
            try {
                linked = callSiteList.keep(7, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 8; supplies dataName during static initialization.
     */
    private static String resolveDataName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(8);
        if (linked == null) {
            try {
                linked = callSiteList.keep(8, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 9; supplies originName during static initialization.
     */
    private static String resolveOriginName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(9);
        if (linked == null) {
            try {
                linked = callSiteList.keep(9, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 10; supplies groupName during static initialization.
     */
    private static String resolveGroupName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(10);
        if (linked == null) {
            try {
                linked = callSiteList.keep(10, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 11; supplies hookName during static initialization.
     */
    private static String resolveHookName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(11);
        if (linked == null) {
            try {
                linked = callSiteList.keep(11, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 12; supplies sourceName during static initialization.
     */
    private static String resolveSourceName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(12);
        if (linked == null) {
            try {
                linked = callSiteList.keep(12, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 13; supplies baseName during static initialization.
     */
    private static String resolveBaseName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(13);
        if (linked == null) {
            try {
                linked = callSiteList.keep(13, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 14; supplies keyName during static initialization.
     */
    private static String resolveKeyName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(14);
        if (linked == null) {
            try {
                linked = callSiteList.keep(14, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 15; supplies jointName during static initialization.
     */
    private static String resolveJointName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(15);
        if (linked == null) {
            try {
                linked = callSiteList.keep(15, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 16; supplies unitName during static initialization.
     */
    private static String resolveUnitName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(16);
        if (linked == null) {
            try {
                linked = callSiteList.keep(16, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 17; supplies rootName during static initialization.
     */
    private static String resolveRootName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(17);
        if (linked == null) {
            try {
                linked = callSiteList.keep(17, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 18; supplies indexName during static initialization.
     */
    private static String resolveIndexName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(18);
        if (linked == null) {
            try {
                linked = callSiteList.keep(18, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 19; supplies materialName during static initialization.
     */
    private static String resolveMaterialName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(19);
        if (linked == null) {
            try {
                linked = callSiteList.keep(19, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 20; supplies anchorName during static initialization.
     */
    private static String resolveAnchorName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(20);
        if (linked == null) {
            try {
                linked = callSiteList.keep(20, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 21; supplies colorName during static initialization.
     */
    private static String resolveColorName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(21);
        if (linked == null) {
            try {
                linked = callSiteList.keep(21, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 22; supplies tagName, the last public name resolved before the JsonParser is created.
     */
    private static String resolveTagName(int id, long key) {
        callSiteList linked = callSiteList.cells.get(22);
        if (linked == null) {
            try {
                linked = callSiteList.keep(22, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 23; the member name parseLayout passes to JsonFields2.getString to read the layout's
     * format.
     */
    private static String resolveFormatKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(23);
        if (linked == null) {
            try {
                linked = callSiteList.keep(23, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 24; the format value parseLayout requires, compared with the value read through
     * Config.same.
     */
    private static String resolveExpectedFormat(int id, long key) {
        callSiteList linked = callSiteList.cells.get(24);
        if (linked == null) {
            try {
                linked = callSiteList.keep(24, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 25; the prefix of the JsonParseException message that parseLayout throws, followed by
     * the format actually found.
     */
    private static String resolveFormatError(int id, long key) {
        callSiteList linked = callSiteList.cells.get(25);
        if (linked == null) {
            try {
                linked = callSiteList.keep(25, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 26; the member parseLayout reads the size array from.
     */
    private static String resolveSizeKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(26);
        if (linked == null) {
            try {
                linked = callSiteList.keep(26, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 27; the message checkNotNull throws when the size array is missing.
     */
    private static String resolveSizeError(int id, long key) {
        callSiteList linked = callSiteList.cells.get(27);
        if (linked == null) {
            try {
                linked = callSiteList.keep(27, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 28; the member name of the boolean option that parseLayout passes to SceneRenderer.
     */
    private static String resolveOptionKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(28);
        if (linked == null) {
            try {
                linked = callSiteList.keep(28, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 29; the member parseLayout reads the parts array from.
     */
    private static String resolvePartsKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(29);
        if (linked == null) {
            try {
                linked = callSiteList.keep(29, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 30; the message checkNotNull throws when the parts array is missing.
     */
    private static String resolvePartsError(int id, long key) {
        callSiteList linked = callSiteList.cells.get(30);
        if (linked == null) {
            try {
                linked = callSiteList.keep(30, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 31; the member each part names its parent id in.
     */
    private static String resolveParentKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(31);
        if (linked == null) {
            try {
                linked = callSiteList.keep(31, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 32; the warning prefix logged with the parent id when that parent is not registered.
     */
    private static String resolveMissingParentWarning(int id, long key) {
        callSiteList linked = callSiteList.cells.get(32);
        if (linked == null) {
            try {
                linked = callSiteList.keep(32, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 33; the member each part's id is read from, after inheritance has been applied.
     */
    private static String resolveIdKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(33);
        if (linked == null) {
            try {
                linked = callSiteList.keep(33, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 34; the warning prefix logged with the id when a later part reuses a registered id.
     */
    private static String resolveDuplicateIdWarning(int id, long key) {
        callSiteList linked = callSiteList.cells.get(34);
        if (linked == null) {
            try {
                linked = callSiteList.keep(34, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 35; the first name slotIndex compares against, checked before the other six.
     */
    private static String resolveFirstSlot(int id, long key) {
        callSiteList linked = callSiteList.cells.get(35);
        if (linked == null) {
            try {
                linked = callSiteList.keep(35, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 36; the second slot name, compared only when the first did not match.
     */
    private static String resolveSecondSlot(int id, long key) {
        callSiteList linked = callSiteList.cells.get(36);
        if (linked == null) {
            try {
                linked = callSiteList.keep(36, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 37; the third slot name in slotIndex's fixed comparison order.
     */
    private static String resolveThirdSlot(int id, long key) {
        callSiteList linked = callSiteList.cells.get(37);
        if (linked == null) {
            try {
                linked = callSiteList.keep(37, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 38; the fourth slot name in slotIndex's fixed comparison order.
     */
    private static String resolveFourthSlot(int id, long key) {
        callSiteList linked = callSiteList.cells.get(38);
        if (linked == null) {
            try {
                linked = callSiteList.keep(38, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 39; the fifth slot name in slotIndex's fixed comparison order.
     */
    private static String resolveFifthSlot(int id, long key) {
        callSiteList linked = callSiteList.cells.get(39);
        if (linked == null) {
            try {
                linked = callSiteList.keep(39, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 40; the sixth slot name in slotIndex's fixed comparison order.
     */
    private static String resolveSixthSlot(int id, long key) {
        callSiteList linked = callSiteList.cells.get(40);
        if (linked == null) {
            try {
                linked = callSiteList.keep(40, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 41; the seventh and last slot name, checked just before the fallback.
     */
    private static String resolveSeventhSlot(int id, long key) {
        callSiteList linked = callSiteList.cells.get(41);
        if (linked == null) {
            try {
                linked = callSiteList.keep(41, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 42; the warning prefix slotIndex logs with a name that matched none of the seven.
     */
    private static String resolveInvalidSlotWarning(int id, long key) {
        callSiteList linked = callSiteList.cells.get(42);
        if (linked == null) {
            try {
                linked = callSiteList.keep(42, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 43 caches a handle to the static call-site target found by resolverType; bootstrap
     * wraps it in a collector. Lookup failures are converted, stored and rethrown like those of
     * bootstrapHandle.
     */
    private static MethodHandle resolverHandle() {
        callSiteList linked = callSiteList.cells.get(43);
        if (linked == null) {
            try {
                linked = callSiteList.keep(43, MethodHandles.lookup().findStatic(ShapeParser.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = callSiteList.keep(43, null, callSiteList.failure(error));
            } catch (LinkageError error) {
                linked = callSiteList.keep(43, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) Object: the shape of resolveString, the target
     * that bootstrap binds the first three arguments into.
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 44; the member whose lowercased text selects the axis flips in parseModelPart.
     */
    private static String resolveInvertKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(44);
        if (linked == null) {
            try {
                linked = callSiteList.keep(44, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 45; the member parseModelPart reads the rotation point from.
     */
    private static String resolvePositionKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(45);
        if (linked == null) {
            try {
                linked = callSiteList.keep(45, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 46; the member holding rotation angles in degrees, converted to radians before use.
     */
    private static String resolveRotationKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(46);
        if (linked == null) {
            try {
                linked = callSiteList.keep(46, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 47; the member whose lowercased text sets mirror and hidden.
     */
    private static String resolveDisplayKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(47);
        if (linked == null) {
            try {
                linked = callSiteList.keep(47, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 48; the member holding the first box list of a part.
     */
    private static String resolveBoxesKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(48);
        if (linked == null) {
            try {
                linked = callSiteList.keep(48, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 49; the texture offset member inside each box of the first list.
     */
    private static String resolveBoxTextureKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(49);
        if (linked == null) {
            try {
                linked = callSiteList.keep(49, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 50; the message thrown when a box in the first list has no texture offset.
     */
    private static String resolveBoxTextureError(int id, long key) {
        callSiteList linked = callSiteList.cells.get(50);
        if (linked == null) {
            try {
                linked = callSiteList.keep(50, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 51; the coordinates member inside each box of the first list.
     */
    private static String resolveBoxCoordinatesKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(51);
        if (linked == null) {
            try {
                linked = callSiteList.keep(51, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 52; the message thrown when a box in the first list has no coordinates.
     */
    private static String resolveBoxCoordinatesError(int id, long key) {
        callSiteList linked = callSiteList.cells.get(52);
        if (linked == null) {
            try {
                linked = callSiteList.keep(52, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 53; the inflate member of a box in the first list, defaulting to 0.0.
     */
    private static String resolveBoxInflateKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(53);
        if (linked == null) {
            try {
                linked = callSiteList.keep(53, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 54; the member holding the second box list, read from the part object itself.
     */
    private static String resolveFloatBoxesKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(54);
        if (linked == null) {
            try {
                linked = callSiteList.keep(54, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 55; the texture offset member inside each box of the second list.
     */
    private static String resolveFloatBoxTextureKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(55);
        if (linked == null) {
            try {
                linked = callSiteList.keep(55, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 56; the message thrown when a box in the second list has no texture offset.
     */
    private static String resolveFloatBoxTextureError(int id, long key) {
        callSiteList linked = callSiteList.cells.get(56);
        if (linked == null) {
            try {
                linked = callSiteList.keep(56, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 57; the coordinates member inside each box of the second list.
     */
    private static String resolveFloatBoxCoordinatesKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(57);
        if (linked == null) {
            try {
                linked = callSiteList.keep(57, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 58; the message thrown when a box in the second list has no coordinates.
     */
    private static String resolveFloatBoxCoordinatesError(int id, long key) {
        callSiteList linked = callSiteList.cells.get(58);
        if (linked == null) {
            try {
                linked = callSiteList.keep(58, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 59; the inflate member of a box in the second list, defaulting to 0.0.
     */
    private static String resolveFloatBoxInflateKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(59);
        if (linked == null) {
            try {
                linked = callSiteList.keep(59, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 60; the member holding a single child part object.
     */
    private static String resolveChildKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(60);
        if (linked == null) {
            try {
                linked = callSiteList.keep(60, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 61; the member holding the array of child part objects.
     */
    private static String resolveChildrenKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(61);
        if (linked == null) {
            try {
                linked = callSiteList.keep(61, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 62; the member parseRenderPass reads a part's format from.
     */
    private static String resolvePassFormatKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(62);
        if (linked == null) {
            try {
                linked = callSiteList.keep(62, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 63; the format value a part needs to become a render pass.
     */
    private static String resolvePassExpectedFormat(int id, long key) {
        callSiteList linked = callSiteList.cells.get(63);
        if (linked == null) {
            try {
                linked = callSiteList.keep(63, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 64; the warning prefix logged with the found format before parseRenderPass returns
     * null.
     */
    private static String resolvePassFormatWarning(int id, long key) {
        callSiteList linked = callSiteList.cells.get(64);
        if (linked == null) {
            try {
                linked = callSiteList.keep(64, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 65; the member whose value slotIndex maps to a slot index.
     */
    private static String resolveSlotKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(65);
        if (linked == null) {
            try {
                linked = callSiteList.keep(65, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    /**
     * Cell 66; the member holding a pass's scale, defaulting to 1.0.
     */
    private static String resolveScaleKey(int id, long key) {
        callSiteList linked = callSiteList.cells.get(66);
        if (linked == null) {
            try {
                linked = callSiteList.keep(66, callSiteList.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = callSiteList.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw callSiteList.pass(thrown);
        }
    }

    // Lazily linked call sites and method handles, one cell each; a linkage failure is kept and rethrown.
    private static final class callSiteList {
        /**
         * One cell per index used above, 67 in all; a null cell means that entry has not been
         * linked yet.
         */
        static final AtomicReferenceArray<callSiteList> cells = new AtomicReferenceArray<>(67);
        /**
         * get returns value only when error is null; a cell stores either a linked object or the
         * LinkageError that linking produced.
         */
        final Object value;
        final LinkageError error;

        callSiteList(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new cell only if none exists, then returns whatever the cell
         * holds, so concurrent linkers all end up with the first stored result.
         */
        static callSiteList keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new callSiteList(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link is remembered: every call on this cell throws the same stored error again
         * instead of retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle with the given arguments and checks that it produced a CallSite
         * whose target type equals arguments[2], the requested type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap result that is not a CallSite fails as ClassCastException, which the
                // catch below wraps in BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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
         * Runs a bootstrap that yields a value rather than a call site. It requires at least two
         * parameters led by Lookup, invokes the bootstrap, and passes the result through an
         * identity handle of the class in arguments[2].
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
         * Converts a reflective lookup failure into the matching LinkageError. A cause that is
         * already a LinkageError is returned as it is; otherwise NoSuchMethodException becomes
         * NoSuchMethodError with the same message, and any other type not matched becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            // The new error's cause is the original exception's cause when there is one, and
            // otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same generic throw as rethrow: it throws its argument unchanged, whatever its type, for
         * the resolve methods' catch blocks.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
