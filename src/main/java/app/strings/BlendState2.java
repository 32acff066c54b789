/*
 * Holds one OpenGL blend setup and pushes it to GL through GlStateHelper and GL14 only when it
 * differs from the state last applied; the setup is whether blending is enabled, the colour and
 * alpha source and destination factors, and the blend equation. fromJson reads string properties
 * from a JSON object and maps them to GL constants through parseFactor and parseEquation. The
 * property names and the accepted values come from an encrypted string table. Each name is fetched
 * by linkedString, which links one MutableCallSite per cell through bootstrap and resolveString;
 * decryptString decrypts a table entry with DES/CBC on first use and caches it. The static
 * lastApplied is shared by all instances, so what apply does depends on what was applied before
 * it.
 */
package app.strings;

import com.google.gson.JsonObject;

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

import org.lwjgl.opengl.GL14;

public class BlendState2 {
    /**
     * Seed for every string key: each method XORs it with a constant of its own to get the long it
     * passes to linkedString, and the static initialiser derives the table's DES key from it. It
     * must be set before the static block reads it, which holds because static initialisers run in
     * textual order.
     */
    private static final long classKey = Bootstrap3.of(0x13bafdbc5e282247L ^ 0x2c4cee85885390ecL,
            0x744a7addaa6ad4b8L ^ 0x517543ad1199145dL, MethodHandles.lookup().lookupClass())
            .derive(0x2f7a168fe783a6ccL ^ 0x2f7ad9d7786ccc65L);
    // encrypted string table and its lazily decrypted entries
    private static final String[] encryptedStrings;
    /**
     * Plaintext cache with one slot per table entry; a null slot means decryptString has not yet
     * decrypted that entry.
     */
    private static final String[] decryptedStrings;
    // per-thread cipher, key factory and IV used for decryption
    private static final Map<Long, Object[]> cipherCache;
    /**
     * The instance whose enabled flag was last pushed to GL. It is static, so every BlendState2 is
     * compared against the same one, and it is null until the first apply.
     */
    private static BlendState2 lastApplied;
    /**
     * When true, apply sets separate alpha factors through blendFuncSeparate instead of blendFunc.
     */
    private final boolean separateBlend;
    /**
     * Read by apply to choose between enableBlend and disableBlend; the no-argument constructor
     * sets it true and both factor constructors set it false.
     */
    private final boolean enabled;
    private final int srcRgb;
    private final int dstRgb;
    private final int srcAlpha;
    private final int dstAlpha;
    /**
     * Blend equation constant handed to glBlendEquation; 32774 is GL_FUNC_ADD.
     */
    private final int equation;

    static {
        try {
            // One entry per thread id that has called decryptString; the initial capacity is 13.
            cipherCache = new HashMap<>(13);
            long key = classKey ^ (0xf2971480284a81a2L ^ 0xf297627d5290361aL);
            // This cipher decrypts only the table itself; later lookups in decryptString use
            // per-thread ciphers from cipherCache.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The key long is split big-endian: byte 0 is the top eight bits, and byte i is the
            // long shifted left by 8*i and then right by 56. For example, 0x0102030405060708L
            // gives the bytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // The IV is all zeros, the same one decryptString uses, so every entry has to have
            // been encrypted with that IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // There is room for 25 entries, and count is the next free slot; a blob with more
            // chunks than that would overflow the array.
            String[] decoded = new String[25];
            int count = 0;
            // two blobs of chunks; each chunk after the first is prefixed by its length
            String blob = "";
            int blobLength = blob.length();
            // The first chunk is 32 characters long, and each later chunk's length is the single
            // character that follows the previous chunk; the offset++ at the top of the loop skips
            // that length character. Trace: offset goes from -1 to 0 and the chunk is [0,32), then
            // offset becomes 32; if 32 is below the blob length, chunkLength = charAt(32) and the
            // next chunk starts at 33.
            int chunkLength = 32;
            int offset = -1;
            boolean lastBlob = false;
            while (true) {
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come back
                // unchanged. Each plaintext is turned into a String by decodeBytes and interned.
                decoded[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    continue;
                }
                // When the first blob runs out, the second blob is loaded with a first chunk of 16
                // characters, and lastBlob makes the end of that blob stop the loop.
                if (lastBlob) {
                    break;
                }
                blob = "";
                blobLength = blob.length();
                chunkLength = 16;
                offset = -1;
                lastBlob = true;
            }
            // The decoded entries become the table that decryptString reads by slot, and an empty
            // cache of the same size is created next to it.
            encryptedStrings = decoded;
            decryptedStrings = new String[25];
            lastApplied = null;
        } catch (Throwable undeclared) {
            // rethrow lets any failure leave the static initialiser unwrapped.
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns the no-argument state for null. Otherwise each recognised property that holds a
     * string is parsed, and the constructor used depends on whether any parsed value differs from
     * its default and whether an alpha property was present.
     */
    public static BlendState2 fromJson(JsonObject jsonObject) {
        long key = classKey ^ (0x7306381a7ce75747L ^ 0x73062d28fb6cfbaaL);
        // Read once; when it is non-zero, the method returns before reading any property value.
        int flowFlag = Flags.value();
        if (jsonObject == null) {
            return new BlendState2();
        }
        // The defaults are equation 32774 (GL_FUNC_ADD), source factors 1 (GL_ONE) and destination
        // factors 0 (GL_ZERO), the same values the no-argument constructor uses.
        int equation = 32774;
        int srcRgb = 1;
        int dstRgb = 0;
        int srcAlpha = 1;
        int dstAlpha = 0;
        // Stays true only while every parsed value equals its default. A result of -1 from
        // parseFactor for unrecognised text also counts as a difference.
        boolean isDefault = true;
        // Set by the mere presence of either alpha property, even when its value equals the
        // default.
        boolean separate = false;
        boolean hasEquation = JsonFields.isStringProperty(jsonObject,
                linkedString(13, 501652059 ^ 501660219, 0xe8dabb086507d866L ^ 0x9b438a5c1ad2f9acL ^ key));
        if (flowFlag != 0) {
            // with the flag set no property is parsed and the default factors are kept
            if (hasEquation) {
                // With the flag set, default factors go through the factor constructors, so the
                // result has enabled false, unlike the no-argument state.
                return new BlendState2(srcRgb, dstRgb, srcAlpha, dstAlpha, equation);
            }
            return new BlendState2(srcRgb, dstRgb, equation);
        }
        if (hasEquation) {
            equation = parseEquation(jsonObject.get(linkedString(14, 605639864 ^ 605633942,
                    0xf5f6b4b707052493L ^ 0xe5542a45add4cc03L ^ key)).getAsString());
            if (equation != 32774) {
                isDefault = false;
            }
        }
        // The colour source factor; any parsed result other than 1 marks the state as non-default.
        if (JsonFields.isStringProperty(jsonObject,
                linkedString(15, -1825186524 ^ -1825207723, 0x373f010986c49105L ^ 0xdc8d582480147cfL ^ key))) {
            srcRgb = parseFactor(jsonObject.get(linkedString(16, -2140892576 ^ -2140883097,
                    0x16cb26c0fb64f8dbL ^ 0x76d1cb5f5c895c70L ^ key)).getAsString());
            if (srcRgb != 1) {
                isDefault = false;
            }
        }
        if (JsonFields.isStringProperty(jsonObject,
                linkedString(17, 155168698 ^ 155158899, 0x78062f753b2a6649L ^ 0x4ae5df7c70444133L ^ key))) {
            dstRgb = parseFactor(jsonObject.get(linkedString(18, -749581340 ^ -749569391,
                    0xde6d0765d93f61cfL ^ 0x9362f138da055117L ^ key)).getAsString());
            if (dstRgb != 0) {
                isDefault = false;
            }
        }
        if (JsonFields.isStringProperty(jsonObject,
                linkedString(19, -1286589477 ^ -1286571850, 0x4384a3cb0e202dbcL ^ 0x1d2afce824cce766L ^ key))) {
            srcAlpha = parseFactor(jsonObject.get(linkedString(20, 1709162847 ^ 1709148722,
                    0xd2db5194a9e8315fL ^ 0x8c750eb78304fb85L ^ key)).getAsString());
            if (srcAlpha != 1) {
                isDefault = false;
            }
            // Because an alpha factor was given, the five-argument constructor is chosen later,
            // unless every value turned out to be a default.
            separate = true;
        }
        if (JsonFields.isStringProperty(jsonObject,
                linkedString(21, 1198589795 ^ 1198600363, 0x882fd55da57f13acL ^ 0xf4cabf98344ca5ddL ^ key))) {
            dstAlpha = parseFactor(jsonObject.get(linkedString(22, 8762575 ^ 8749831,
                    0xd28b92bae533b4eaL ^ 0xae6ef87f7400029bL ^ key)).getAsString());
            if (dstAlpha != 0) {
                isDefault = false;
            }
            separate = true;
        }
        // Example: if the only property parses to a source factor of 770, isDefault is false and
        // separate is false, so the result is BlendState2(770, 0, 32774) with the alpha factors
        // copied from colour. An object whose properties all parse to defaults returns the
        // no-argument state instead.
        if (isDefault) {
            return new BlendState2();
        }
        if (separate) {
            return new BlendState2(srcRgb, dstRgb, srcAlpha, dstAlpha, equation);
        }
        return new BlendState2(srcRgb, dstRgb, equation);
    }

    /**
     * Default state: enabled true, no separate alpha, ONE/ZERO factors for colour and alpha,
     * equation GL_FUNC_ADD.
     */
    public BlendState2() {
        this(false, true, 1, 0, 1, 0, 32774);
    }

    /**
     * Copies the colour factors to alpha and leaves enabled false.
     */
    public BlendState2(int sfactor, int dfactor, int equationIn) {
        this(false, false, sfactor, dfactor, sfactor, dfactor, equationIn);
    }

    /**
     * Separate alpha factors, with enabled false.
     */
    public BlendState2(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha, int equationIn) {
        this(true, false, srcRgb, dstRgb, srcAlpha, dstAlpha, equationIn);
    }

    private BlendState2(boolean sep, boolean blend, int srcRgb, int dstRgb, int srcAlpha, int dstAlpha, int equationIn) {
        this.separateBlend = sep;
        this.srcRgb = srcRgb;
        this.dstRgb = dstRgb;
        this.srcAlpha = srcAlpha;
        this.dstAlpha = dstAlpha;
        this.enabled = blend;
        this.equation = equationIn;
    }

    /**
     * Pushes this state to GL unless it equals lastApplied.
     */
    public void apply() {
        // equals compares all seven fields, so a distinct but equal instance is also skipped.
        if (this.equals(lastApplied)) {
            return;
        }
        // lastApplied is replaced only on the first call or when the enabled flag changes. When
        // the flag is unchanged, the equation and function are still set below, but lastApplied
        // keeps the earlier instance, so later equality checks compare against that one.
        if (lastApplied == null || this.enabled != lastApplied.isEnabled()) {
            lastApplied = this;
            // An enabled state turns blending on and returns without setting its own equation or
            // factors.
            if (this.enabled) {
                GlStateHelper.enableBlend();
                return;
            }
            GlStateHelper.disableBlend();
        }
        // Reached after disableBlend for a state with enabled false, or directly when the flag
        // matches lastApplied.
        GL14.glBlendEquation(this.equation);
        if (this.separateBlend) {
            GlStateHelper.blendFuncSeparate(this.srcRgb, this.dstRgb, this.srcAlpha, this.dstAlpha);
        } else {
            GlStateHelper.blendFunc(this.srcRgb, this.dstRgb);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields that equals compares, so equal states hash equally.
        int n = this.srcRgb;
        n = 31 * n + this.srcAlpha;
        n = 31 * n + this.dstRgb;
        n = 31 * n + this.dstAlpha;
        n = 31 * n + this.equation;
        n = 31 * n + (this.separateBlend ? 1 : 0);
        n = 31 * n + (this.enabled ? 1 : 0);
        return n;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof BlendState2)) {
            return false;
        }
        BlendState2 blendState = (BlendState2)object;
        if (this.equation != blendState.equation) {
            return false;
        }
        if (this.dstAlpha != blendState.dstAlpha) {
            return false;
        }
        if (this.dstRgb != blendState.dstRgb) {
            return false;
        }
        if (this.enabled != blendState.enabled) {
            return false;
        }
        if (this.separateBlend != blendState.separateBlend) {
            return false;
        }
        if (this.srcAlpha != blendState.srcAlpha) {
            return false;
        }
        return this.srcRgb == blendState.srcRgb;
    }

    /**
     * Trims and lowercases the text, then removes matches of table strings, which replaceAll
     * treats as regular expressions. The result is compared with table names, and a GL blend
     * factor constant is returned: 0, 1, or one of 768 to 775.
     */
    private static int parseFactor(String string) {
        long key = classKey ^ (0x5444efedc2b7f3a8L ^ 0x5444a8093f629cebL);
        String name = string.trim().toLowerCase().replaceAll("", "")
                .replaceAll(linkedString(3, 828451530 ^ 828466323, 0xdf5c27b709018db7L ^ 0x95bc063922b881efL ^ key), "")
                .replaceAll(linkedString(2, 1692026564 ^ 1692013316, 0x79d498d0da556295L ^ 0x53972f6f38cb754eL ^ key), "")
                .replaceAll(linkedString(0, -1620967389 ^ -1620966553, 0xbaac3cf266f91de5L ^ 0xef42f044924f5cbbL ^ key), "");
        if (name.equals("")) {
            return 0;
        }
        if (name.equals("")) {
            return 1;
        }
        if (name.equals(linkedString(4, -213889802 ^ -213885328, 0xe798617564ca6c91L ^ 0xb3c8d4d3472cbc01L ^ key))) {
            return 768;
        }
        if (name.equals(linkedString(5, 1653740958 ^ 1653764703, 0x571f9e119530c43aL ^ 0x13a84f3af47261fdL ^ key))) {
            return 769;
        }
        if (name.equals(linkedString(6, 526475889 ^ 526460505, 0x7c42eb3dd098561L ^ 0x241967037c90835aL ^ key))) {
            return 774;
        }
        if (name.equals(linkedString(7, 633526307 ^ 633519746, 0x63a3534dbda8e036L ^ 0x6ac269fcd4ebc489L ^ key))) {
            return 775;
        }
        if (name.equals(linkedString(8, 174065570 ^ 174072864, 0xda5f994bcbf99d0aL ^ 0xef1610f5851ffc90L ^ key))) {
            return 770;
        }
        if (name.equals(linkedString(9, 1580183690 ^ 1580189314, 0xce0bdf7d11ebb1eeL ^ 0x882f2060169105f9L ^ key))) {
            return 771;
        }
        if (name.equals(linkedString(10, -79976742 ^ -79957352, 0xf9a0e074fae6fdc9L ^ 0xe787b750a0aaeb85L ^ key))) {
            return 772;
        }
        if (name.equals(linkedString(11, 2105290921 ^ 2105292539, 0xa98e9025d7a3e81cL ^ 0xaad2df829c7a2c5fL ^ key))) {
            return 773;
        }
        // No match gives -1, which fromJson stores as a factor without complaint.
        return -1;
    }

    /**
     * Trims and lowercases, then maps the text to a blend-equation constant. Two different names
     * both give 32779, and unrecognised text falls back to 32774, so a bad equation value goes
     * unnoticed.
     */
    private static int parseEquation(String string) {
        long key = classKey ^ (0xda6e5eda0cec7c9aL ^ 0xda6e22162bcdae89L);
        String name = string.trim().toLowerCase();
        if (name.equals(linkedString(23, 1691586245 ^ 1691612353, 0x545e39c91641e1faL ^ 0x3642bb913262e4abL ^ key))) {
            return 32774;
        }
        if (name.equals(linkedString(24, -493139671 ^ -493137664, 0x2a26ec4fafe34591L ^ 0x49c0b6521d8622efL ^ key))) {
            return 32778;
        }
        if (name.equals(linkedString(25, 516771173 ^ 516760621, 0x7eb7df9923725a6cL ^ 0x2549dcae2d2d4c68L ^ key))) {
            return 32779;
        }
        if (name.equals(linkedString(26, 384574281 ^ 384584562, 0x4f907f6b4fc587c1L ^ 0x31d82d10980290aaL ^ key))) {
            return 32779;
        }
        if (name.equals(linkedString(27, 1933122316 ^ 1933117996, 0x36c5b6110e43cce7L ^ 0x40875d7a63be2283L ^ key))) {
            return 32775;
        }
        if (name.equals(linkedString(28, -179894281 ^ -179881392, 0xb386397cd1a8f202L ^ 0xec8b5b5276e4b0e7L ^ key))) {
            return 32776;
        }
        return 32774;
    }

    /**
     * Returns the plaintext for one table slot. On first request the slot is decrypted with a DES
     * key built from the key argument, and the result is kept in decryptedStrings.
     */
    private static String decryptString(int id, long key) {
        try {
            // The slot is the id XORed with the low bits of the key and a constant, so the id and
            // key that a call site passes together select one entry. A slot outside 0 to 24 throws
            // ArrayIndexOutOfBoundsException.
            int index = id ^ (int) (key & (0x8ac9a562f6514eaeL ^ 0x8ac9a562f6513151L)) ^ (-1961977690 ^ -1961955383);
            if (decryptedStrings[index] == null) {
                Object[] cipherData;
                try {
                    // A Cipher holds state, so each thread id gets its own Cipher, key factory and
                    // zero IV, created once and stored in cipherCache.
                    Long threadId = Thread.currentThread().getId();
                    cipherData = cipherCache.get(threadId);
                    if (cipherData == null) {
                        cipherData = new Object[3];
                        cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherData[1] = SecretKeyFactory.getInstance("DES");
                        cipherData[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherData);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("", e);
                }
                // The key long is split into bytes big-endian, as in the static initialiser.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherData[1]).generateSecret(spec);
                ((Cipher) cipherData[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherData[2]);
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeBytes(((Cipher) cipherData[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // decodes modified UTF-8 style byte sequences into a string
    private static String decodeBytes(byte[] bytes) {
        // The char array is sized to the byte count, which bounds the output because each char
        // takes at least one byte; count is how many chars were actually filled.
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // A byte below 192 maps straight to a char, so 0x41 gives 'A'.
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = combined;
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    // first call at a site decrypts the string and binds it as a constant
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The first call through a site decrypts the entry with that site's id and key.
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        // The site is rebound to a constant that ignores its int and long arguments, so later
        // calls through it return the same String without decrypting again.
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return value;
    }

    /**
     * Creates a site whose first target is resolveString. The lookup, the site itself and the name
     * are bound in front, and the call's own arguments are gathered into an Object[].
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's parameters, an int and a long for string sites, into
            // the trailing Object[] that resolveString reads.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bound = new Object[3];
            bound[0] = lookup;
            bound[1] = site;
            bound[2] = name;
            // explicitCastArguments adapts the Object-returning resolver to the site's own type,
            // which here is (int, long)String.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    /**
     * Throws any Throwable without wrapping or declaring it, because the type parameter erases to
     * Throwable. The RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns the string for one call site. The cell number picks the site's Linkage slot, and id
     * and key pass through to the site: its first call decrypts, and later calls return the bound
     * constant.
     */
    private static String linkedString(int cell, int id, long key) {
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // A LinkageError from linking is stored as well, so every later call through this
                // cell rethrows that same error instead of retrying.
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which the String cast and the
            // primitive arguments supply; any other types would throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle of this class's static method of type (Lookup, String,
     * MethodType)CallSite, looked up once. A lookup failure is turned into a LinkageError and
     * cached in its place.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BlendState2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 12 holds the handle of this class's static method of type (Lookup, MutableCallSite,
     * String, Object[])Object, cached the same way as the bootstrap handle.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, MethodHandles.lookup().findStatic(BlendState2.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(12, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * One cached link result per cell: either a value, or the LinkageError the link failed with.
     */
    private static final class Linkage {
        /**
         * The 29 cells cover every index used in this class, 0 through 28.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first result stored in a cell. A thread that loses the race
            // gets the winner's Linkage from the re-read, so every caller of a cell sees one
            // value.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and requires it to return a CallSite whose target type equals the
         * requested type in arguments[2]. Errors pass through unchanged, and any other throwable
         * is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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
         * Checks that the bootstrap takes at least two parameters with a Lookup first, then runs
         * it. The result is passed through an identity handle for the class in arguments[2], which
         * casts it to that class.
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
         * Turns a reflective exception into the matching LinkageError: IllegalAccessException
         * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as it
         * is.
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
            // The new error keeps the underlying cause, or the exception itself when it has no
            // cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as the outer rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
