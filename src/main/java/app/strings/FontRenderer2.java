/*
 * Loads eleven shared GlyphFontRenderer fonts from class-path resources, registers nine settings
 * for this feature, and on each Task event draws a text banner, a right-aligned list of registered
 * features, a posed preview of the local player and the durability of worn armor. Every literal
 * text the class uses comes from a decryptSiteN call, including resource paths, setting names and
 * the armor prefix. On its first call, each such site builds a MutableCallSite whose target
 * DES-decrypts one entry of decodedStrings and then relinks the site to return that string as a
 * constant. The static initializer must fill decodedStrings and decodedCache before any such call,
 * and every seed is XORed from the single static key. Linkage memoizes the call sites and handles
 * so each is built once.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances pass their Descriptor up to Feature. Construction also replaces the shared static
 * fonts, so the most recently built instance decides what every reader of those fields draws with.
 */
public final class FontRenderer2 extends Feature {

    /**
     * Shared text renderers assigned by the constructor. The number in each name matches the point
     * size passed to deriveFont; textFont uses 19. If a constructor stops part-way, the fields
     * after the failing one keep their earlier value.
     */
    public static GlyphFontRenderer font84;
    public static GlyphFontRenderer font13;
    public static GlyphFontRenderer altFont13;
    public static GlyphFontRenderer altFont19;
    public static GlyphFontRenderer font16;
    public static GlyphFontRenderer textFont;
    public static GlyphFontRenderer altFont84;
    public static GlyphFontRenderer font20;
    public static GlyphFontRenderer font30;
    public static GlyphFontRenderer altFont16;
    public static GlyphFontRenderer altFont38;
    /**
     * When true, each guarded point in this class runs throw null and so raises a
     * NullPointerException instead of continuing. When false those guards have no effect.
     */
    public static boolean checksDisabled;

    /**
     * Encrypted table built by the static initializer. Each of its 22 entries is a string of
     * cipher bytes, one char per byte in ISO-8859-1, and decryptString reads it by index.
     */
    private static final String[] decodedStrings;
    /**
     * Plaintext forms of decodedStrings, with the same 22 slots, filled lazily by decryptString; a
     * null slot has not been decrypted yet.
     */
    private static final String[] decodedCache;
    /**
     * Per-thread crypto objects keyed by thread id. Each value is an Object[3] holding a Cipher, a
     * SecretKeyFactory and a zero IV, built on a thread's first cache miss and reused afterwards.
     * The capacity expression evaluates to 3.
     */
    private static final Map threadArgsCache = new HashMap<>((int) ((long) -1516337995 ^ -1516337992));
    /**
     * Class-wide 64-bit value computed once during class initialization from Bootstrap3, with this
     * class passed in. Each method derives its local seed by XORing a fixed constant into it, and
     * those seeds in turn become the salts given to the decrypt sites.
     */
    private static final long key = Bootstrap3.create(0xce20993124025f1cL ^ 0xf91d0f7090fb0ad6L, 0x44d8e158601b303L ^ 0xd3d81b062aba980fL, MethodHandles.lookup().lookupClass()).scale(0x10a2bd0a25e23e0aL ^ 0x10a22f87a8a539d6L);

    static {
        // Builds decodedStrings by decrypting length-prefixed chunks from two packed blocks with
        // DES/CBC. Any failure, checked or not, is rethrown unchanged through rethrow and so
        // surfaces as a class-initialization error.
        try {
            // The table key is this seed's eight bytes, taken most significant first.
            long seed = key ^ (0x3433e46c4cc1e5d9L ^ 0x3433fad1baf5e0f7L);
            Cipher decryptCipher;
            Cipher cipher = decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Evaluates to 2, the value of Cipher.DECRYPT_MODE.
            int mode = (int) ((long) 691336665 ^ 691336667);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES takes an 8-byte key. Byte 0 is the seed shifted right by 56, that is, its top
            // byte.
            byte[] keyBytes = new byte[(int) ((long) -558893324 ^ -558893316)];
            keyBytes[(int) ((long) -1558294736 ^ -1558294736)] = (byte) (int) (seed >>> (int) ((long) 1270259667 ^ 1270259691));
            // Fills bytes 1 to 7. Shifting left by index*8 and then unsigned right by 56 isolates
            // byte number index in big-endian order, so seed 0x0102030405060708 gives the key 01
            // 02 03 04 05 06 07 08.
            int index = (int) ((long) -1816533861 ^ -1816533862);

            while (index < (int) ((long) 1911708366 ^ 1911708358)) {
                keyBytes[index] = (byte) (int) (seed << index * (int) ((long) 1126477521 ^ 1126477529) >>> (int) ((long) 397300753 ^ 397300777));
                ++index;
                if (checksDisabled) {
                    throw null;
                }
            }

            // The IV is eight zero bytes, one DES block, and init is called once, so every chunk
            // is decrypted with the same key and IV.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 1062718452 ^ 1062718460)]));
            // Holds 22 entries; count is the next free slot and only ever grows.
            String[] strings = new String[(int) ((long) -754691449 ^ -754691439)];
            int count = (int) ((long) 2109383994 ^ 2109383994);
            String packed = "";
            int packedLength = "".length();
            // The first chunk of the first block has an implied length of 16 characters. Every
            // later length is read from the packed text itself.
            int chunkLength = (int) ((long) 170076594 ^ 170076578);
            // Evaluates to -1, so the pre-increment at the loop head lands on character 0.
            int position = (int) ((long) -1271962285 ^ 1271962284);

            outer:
            while (true) {
                // Every chunk after the first is preceded by one char holding its length, and this
                // increment steps past that char to the chunk's first character.
                ++position;
                String chunk = packed.substring(position, position + chunkLength);
                // Evaluates to -1, so chunks of the first block take the default branch of the
                // switch below.
                int branch = (int) ((long) -1196728675 ^ 1196728674);
                if (checksDisabled) {
                    throw null;
                }

                do {
                    // The chunk's chars become bytes one-to-one through ISO-8859-1, are decrypted,
                    // are turned back into text by decodeBytes and are interned.
                    String decoded = decodeBytes(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (branch) {
                        // Second block: stores the entry, then either reads the next length and
                        // goes round the do-while, or publishes both arrays and leaves.
                        case 0:
                            strings[count++] = decoded;
                            // After the addition, position points at the next chunk's length char,
                            // which lies inside the block only while chunks remain.
                            if ((position += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(position);
                                if (checksDisabled) {
                                    throw null;
                                }
                                break;
                            }

                            // Both final arrays are assigned only after the last chunk of the
                            // second block is stored.
                            decodedStrings = strings;
                            // Sized to the same 22 slots as the table, so one index from
                            // decryptString addresses both.
                            decodedCache = new String[(int) ((long) 1374355100 ^ 1374355082)];
                            if (checksDisabled) {
                                throw null;
                            }
                            break outer;
                        // First block: stores the entry, then either reads the next length and
                        // restarts the outer loop, or switches over to the second block.
                        default:
                            strings[count++] = decoded;
                            if ((position += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(position);
                                if (checksDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }

                            // second packed block follows the first one
                            packed = "";
                            // The second block's first chunk has an implied length of 32, and
                            // position again evaluates to -1 before the pre-increment.
                            packedLength = "".length();
                            chunkLength = (int) ((long) 164463569 ^ 164463601);
                            position = (int) ((long) 1859718506 ^ -1859718507);
                            break;
                    }

                    // Runs both after switching blocks and between chunks of the second block.
                    // Setting branch to 0 sends every later chunk to case 0.
                    ++position;
                    chunk = packed.substring(position, position + chunkLength);
                    branch = (int) ((long) 332874007 ^ 332874007);
                } while (!checksDisabled);

                // Reached only when checksDisabled ends the inner loop.
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Each statement reads a TrueType font (format 0) from a class-path resource whose path comes
     * from a decrypt site. It then derives a plain-style (style 0) copy at the given size, wraps
     * it in a renderer and stores it in a shared static field.
     */
    public FontRenderer2(Descriptor descriptor) {
        super(descriptor);
        // The seed for this constructor. Each font's salt is a literal XORed with it, so changing
        // key or this literal changes every resource path.
        long seed = key ^ (0xe4e91ec112a53fL ^ 0xe4b2d266c3bcf8L);
        try {
            // The final flag evaluates to false here and for font30, and to true for the other
            // nine renderers.
            font20 = new GlyphFontRenderer(Font.createFont((int) ((long) -1778057770 ^ -1778057770),
                    getClass()
                    .getResourceAsStream(decryptSite9((int) ((long) -1518579840 ^ -1518579046),
                    0x4187ddf4a16d1bccL ^ 0x58704d47d873849bL ^ seed)))
                    .deriveFont((int) ((long) -119002419 ^ -119002419), 20.0F),
                    (int) ((long) 1138583801 ^ 1138583801) != 0);
            textFont = new GlyphFontRenderer(Font.createFont((int) ((long) 1234276159 ^ 1234276159),
                    getClass()
                    .getResourceAsStream(decryptSite10((int) ((long) 2028608044 ^ 2028628709),
                    0x19994ac8ccc5a692L ^ 0x4471bf737a69d412L ^ seed)))
                    .deriveFont((int) ((long) 2119158486 ^ 2119158486), 19.0F),
                    (int) ((long) 1312170125 ^ 1312170124) != 0);
            font16 = new GlyphFontRenderer(Font.createFont((int) ((long) -581809981 ^ -581809981),
                    getClass()
                    .getResourceAsStream(decryptSite11((int) ((long) 971891363 ^ 971887927),
                    0x5064180a8040f98cL ^ 0x54b47baa485ecc5dL ^ seed)))
                    .deriveFont((int) ((long) 1629897409 ^ 1629897409), 16.0F),
                    (int) ((long) -231446293 ^ -231446294) != 0);
            font13 = new GlyphFontRenderer(Font.createFont((int) ((long) 1969429442 ^ 1969429442),
                    getClass()
                    .getResourceAsStream(decryptSite12((int) ((long) 255406159 ^ 255395803),
                    0x2c2e67776ca25235L ^ 0x28fe04d7a4bc67e4L ^ seed)))
                    .deriveFont((int) ((long) -2057683573 ^ -2057683573), 13.0F),
                    (int) ((long) -1483036331 ^ -1483036332) != 0);
            font84 = new GlyphFontRenderer(Font.createFont((int) ((long) 175544241 ^ 175544241),
                    getClass()
                    .getResourceAsStream(decryptSite13((int) ((long) -1455054046 ^ -1455057738),
                    0x4600b0a5bd6f0443L ^ 0x42d0d30575713192L ^ seed)))
                    .deriveFont((int) ((long) -99071696 ^ -99071696), 84.0F), (int) ((long) 47598791 ^ 47598790) != 0);
            font30 = new GlyphFontRenderer(Font.createFont((int) ((long) 1750405075 ^ 1750405075),
                    getClass()
                    .getResourceAsStream(decryptSite14((int) ((long) 1497577768 ^ 1497572405),
                    0xcfb22cf153724151L ^ 0xfb26c20f1151de1aL ^ seed)))
                    .deriveFont((int) ((long) -1972552074 ^ -1972552074), 30.0F),
                    (int) ((long) 2071124087 ^ 2071124087) != 0);
            altFont19 = new GlyphFontRenderer(Font.createFont((int) ((long) -339336490 ^ -339336490),
                    getClass()
                    .getResourceAsStream(decryptSite15((int) ((long) 1285726219 ^ 1285724063),
                    0xd842957c806c860cL ^ 0xdc92f6dc4872b3ddL ^ seed)))
                    .deriveFont((int) ((long) 1577888822 ^ 1577888822), 19.0F),
                    (int) ((long) -235602328 ^ -235602327) != 0);
            altFont16 = new GlyphFontRenderer(Font.createFont((int) ((long) -1287342793 ^ -1287342793),
                    getClass()
                    .getResourceAsStream(decryptSite16((int) ((long) 757009026 ^ 757021974),
                    0x57de1b685b0b1691L ^ 0x530e78c893152340L ^ seed)))
                    .deriveFont((int) ((long) 540033138 ^ 540033138), 16.0F),
                    (int) ((long) -1331122403 ^ -1331122404) != 0);
            altFont13 = new GlyphFontRenderer(Font.createFont((int) ((long) -1185041181 ^ -1185041181),
                    getClass()
                    .getResourceAsStream(decryptSite17((int) ((long) -314688512 ^ -314700908),
                    0xf9dee1ede7db9b9cL ^ 0xfd0e824d2fc5ae4dL ^ seed)))
                    .deriveFont((int) ((long) 359264544 ^ 359264544), 13.0F),
                    (int) ((long) 1918404532 ^ 1918404533) != 0);
            altFont84 = new GlyphFontRenderer(Font.createFont((int) ((long) -489932869 ^ -489932869),
                    getClass()
                    .getResourceAsStream(decryptSite18((int) ((long) 1039214187 ^ 1039208959),
                    0xc42e882a2a64b5c8L ^ 0xc0feeb8ae27a8019L ^ seed)))
                    .deriveFont((int) ((long) 1688709763 ^ 1688709763), 84.0F),
                    (int) ((long) -1513273830 ^ -1513273829) != 0);
            altFont38 = new GlyphFontRenderer(Font.createFont((int) ((long) -1500018668 ^ -1500018668),
                    getClass()
                    .getResourceAsStream(decryptSite19((int) ((long) 816791664 ^ 816805860),
                    0x5024bfcc21e0562aL ^ 0x54f4dc6ce9fe63fbL ^ seed)))
                    .deriveFont((int) ((long) -837624542 ^ -837624542), 38.0F),
                    (int) ((long) -338387927 ^ -338387928) != 0);
        } catch (FontFormatException | IOException e) {
            // An IOException or FontFormatException stops loading at the failing font. Renderers
            // assigned earlier in the try keep their new values, the rest keep what they held, and
            // construction still finishes normally.
            e.printStackTrace();
            return;
        }
        if (checksDisabled) {
            throw null;
        }
    }

    /**
     * Runs on a decrypt site's first invocation. recorded holds the collected call arguments: the
     * int slot at index 0 and the long salt at index 1. The method decrypts that entry and
     * retargets the site to a constant handle with both parameters dropped. Later calls through
     * the same site therefore return the same String without decrypting, while this first call
     * gets it from the return statement.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] recorded) {
        String robbed = decryptString(((Integer) recorded[(int) ((long) 540712548 ^ 540712548)]).intValue(), ((Long) recorded[(int) ((long) 1892808976 ^ 1892808977)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, robbed);
        // The parameters to drop are int then long, matching decryptSiteType, so the new target
        // keeps the site's exact type.
        Class[] args = new Class[(int) ((long) -659932087 ^ -659932085)];
        args[(int) ((long) 166822710 ^ 166822710)] = int.class;
        args[(int) ((long) -455229357 ^ -455229358)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 50729177 ^ 50729177), args));
        return robbed;
    }

    /**
     * Turns decrypted bytes into text using modified UTF-8 layouts. A lead byte below 0xC0 is one
     * char on its own, 0xC0 to 0xDF starts a two-byte char, and 0xE0 and above starts a three-byte
     * char. The char array is sized to the byte count, the largest possible output, and outLength
     * counts the chars actually written.
     */
    private static String decodeBytes(byte[] bytes) {
        int outLength = (int) ((long) 308867101 ^ 308867101);
        char[] chars = new char[bytes.length];
        int index = (int) ((long) -830841144 ^ -830841144);

        while (index < bytes.length) {
            int unit;
            // The mask evaluates to 0xFF, which makes the byte unsigned, and the bound to 0xC0. So
            // 0x41 becomes 'A', and bytes 0x80 to 0xBF also pass through as single chars.
            if ((unit = (int) ((long) -858213700 ^ -858213821) & bytes[index]) < (int) ((long) 541260276 ^ 541260084)) {
                chars[outLength++] = (char) unit;
                if (checksDisabled) {
                    throw null;
                }
            } else if (unit < (int) ((long) 578895941 ^ 578896037)) {
                // Two-byte form: the lead byte's low 5 bits shifted left 6, ORed with the next
                // byte's low 6 bits. For 0xC3 0xA9 this gives (3<<6)|0x29 = 0xE9.
                char high = (char) ((char) (unit & (int) ((long) 1857196899 ^ 1857196924)) << (int) ((long) 1558079322 ^ 1558079324));
                char combined = (char) (high | (char) (bytes[++index] & (int) ((long) -1610001883 ^ -1610001894)));
                chars[outLength++] = combined;
                if (checksDisabled) {
                    throw null;
                }
            } else if (index < bytes.length - (int) ((long) 1056158519 ^ 1056158517)) {
                char high = (char) ((char) (unit & (int) ((long) 1097577747 ^ 1097577756)) << (int) ((long) -1588361314 ^ -1588361326));
                char middle = (char) (high | (char) (bytes[++index] & (int) ((long) -234488702 ^ -234488643)) << (int) ((long) 990620831 ^ 990620825));
                char combined = (char) (middle | (char) (bytes[++index] & (int) ((long) -1786250143 ^ -1786250146)));
                chars[outLength++] = combined;
            }

            // Moves past the last byte this char used; the multi-byte branches have already
            // advanced over their continuation bytes.
            ++index;
            if (checksDisabled) {
                throw null;
            }
        }

        // Only the filled prefix becomes the string, because multi-byte chars leave unused slots
        // at the end of the array.
        return new String(chars, (int) ((long) -1926244498 ^ -1926244498), outLength);
    }

    /**
     * Builds the call site for one decrypt site. Its target gathers the call's arguments into an
     * Object[] and passes them, after a fixed Lookup, this site and the name, to the handle from
     * bootstrapMethodHandle. Because the site itself is bound into its own target, that handle can
     * relink it later.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // asCollector packs all parameterCount arguments of the site's type into the array
            // that fills the handle's fourth parameter.
            MethodHandle handle = bootstrapMethodHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[(int) ((long) -137304840 ^ -137304837)];
            args[(int) ((long) -1625831070 ^ -1625831070)] = caller;
            args[(int) ((long) -575567434 ^ -575567433)] = site;
            args[(int) ((long) 1499959572 ^ 1499959574)] = name;
            // Binds the three leading parameters in the order Lookup, MutableCallSite, String,
            // which is the order bootstrapMethodType declares.
            handle = MethodHandles.insertArguments(handle, (int) ((long) 665330445 ^ 665330445), args);
            // explicitCastArguments narrows the Object-returning handle to the site's exact type,
            // (int,long)String for the decrypt sites, so their invokeExact calls match.
            site.setTarget(MethodHandles.explicitCastArguments(handle, type));
        } catch (Exception failure) {
            // The message is the site name followed by its type's string form.
            throw new RuntimeException("" + "" + name + "" + type.toString(), failure);
        }

        if (checksDisabled) {
            throw null;
        }

        return site;
    }

    /**
     * Returns its argument unchanged, so throw wrapException(e) rethrows the same instance with
     * its original stack trace.
     */
    private static PayloadException wrapException(PayloadException original) {
        return original;
    }

    /**
     * Returns the plaintext for one table entry, decrypting it on the first request and serving
     * decodedCache afterwards. The index is the slot XOR the salt's low 16 bits XOR a fixed int,
     * so slot and salt only work as a matching pair. An index outside the 22 entries raises
     * ArrayIndexOutOfBoundsException, which is rethrown unchanged.
     */
    private static String decryptString(int slot, long salt) {
        try {
            // The long mask evaluates to 0xFFFF, keeping only the salt's low 16 bits.
            int index = slot ^ (int) (salt & (0xc037f14b1ce7e92eL ^ 0xc037f14b1ce796d1L)) ^ (int) ((long) -2085425665 ^ -2085429250);
            if (decodedCache[index] == null) {
                Object[] state;
                cached:
                {
                    try {
                        // The crypto objects are kept per thread because a Cipher holds state
                        // between init and doFinal and is not meant to be shared across threads.
                        Long threadId = Thread.currentThread().getId();
                        state = (Object[]) threadArgsCache.get(threadId);
                        if (state != null) {
                            break cached;
                        }
                        // Slot 0 holds the Cipher, slot 1 the SecretKeyFactory, and slot 2 an
                        // 8-byte zero IV.
                        state = new Object[(int) ((long) 153905830 ^ 153905829)];
                        state[(int) ((long) 259160688 ^ 259160688)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int) ((long) -1202648865 ^ -1202648866)] = SecretKeyFactory.getInstance("DES");
                        state[(int) ((long) -1515547117 ^ -1515547119)] = new IvParameterSpec(new byte[(int) ((long) -1508965992 ^ -1508966000)]);
                        threadArgsCache.put(threadId, state);
                    } catch (Exception failure) {
                        // A failure to obtain the DES algorithms is wrapped with an empty message.
                        throw new RuntimeException("", failure);
                    }

                    if (checksDisabled) {
                        throw null;
                    }
                }

                // Uses the same big-endian layout as the static initializer's key, but built from
                // the salt: byte 0 is salt >>> 56, and the loop fills bytes 1 to 7.
                byte[] keyBytes = new byte[(int) ((long) 2106540841 ^ 2106540833)];
                keyBytes[(int) ((long) -1305752787 ^ -1305752787)] = (byte) (int) (salt >>> (int) ((long) -236501958 ^ -236502014));

                int position = (int) ((long) 930952743 ^ 930952742);
                while (position < (int) ((long) -618498765 ^ -618498757)) {
                    keyBytes[position] = (byte) (int) (salt << position * (int) ((long) -58303422 ^ -58303414) >>> (int) ((long) -648163584 ^ -648163528));
                    ++position;
                    if (checksDisabled) {
                        throw null;
                    }
                }

                // The cipher is initialized again on every miss, because each salt can give a
                // different key.
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) -1522967901 ^ -1522967902)]).generateSecret(spec);
                ((Cipher) state[(int) ((long) -1815714215 ^ -1815714215)]).init((int) ((long) 910201137 ^ 910201139), secretKey, (IvParameterSpec) state[(int) ((long) -407223867 ^ -407223865)]);
                byte[] encrypted = decodedStrings[index].getBytes("ISO-8859-1");
                // The result is stored before returning, so the next request for this index skips
                // all crypto work.
                decodedCache[index] = decodeBytes(((Cipher) state[(int) ((long) -1511148767 ^ -1511148767)]).doFinal(encrypted));
            }

            return decodedCache[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable without declaring it. T is inferred as an unchecked type at the call
     * site and the cast is erased, so checked exceptions pass through as they are. It never
     * returns; the RuntimeException return type only lets callers write throw rethrow(t) to end
     * the control flow.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Resolves one string through its own call site in Linkage cell 0. The first call builds the
     * site through bootstrapCallSiteHandle with type (int,long)String and records either the site
     * or the LinkageError. Later calls reuse that record, so a failed link keeps throwing the same
     * error. This site supplies the name of drawHud's showPlayer setting.
     */
    private static String decryptSite0(int slot, long seed) {
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                cell = Linkage.keep(0, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact requires the String cast and the primitive int and long arguments to
            // match the site's type exactly; any Throwable it raises is rethrown unchanged by
            // Linkage.pass.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves, in cell 1, a static handle of this class with type (Lookup, String,
     * MethodType)CallSite. A reflective failure is turned into a LinkageError by Linkage.failure
     * and cached, so get() on the cell throws that same error every time.
     */
    private static MethodHandle bootstrapCallSiteHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(FontRenderer2.class, "", bootstrapCallSiteType()), null);
            } catch (ReflectiveOperationException failure) {
                cell = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError error) {
                cell = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) cell.get();
    }

    /**
     * The same shape as bootstrapCallSite's signature.
     */
    private static MethodType bootstrapCallSiteType() {
        Class[] arr = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, arr);
    }

    /**
     * The type (int,long)String, with which every decrypt site is built and invoked.
     */
    private static MethodType decryptSiteType() {
        Class[] arr = {int.class, long.class};
        return MethodType.methodType(String.class, arr);
    }

    /**
     * Registers nine settings owned by this feature in the shared ModuleList. The first three are
     * BoundedValue numbers with range 0 to 255 and defaults 255, 50 and 50. The other six are
     * TaggedValue2 flags, and only the last of these defaults to true. drawHud later looks
     * settings up by this owner and a decrypted name.
     */
    @Override
    public void setup() {
        // The seed for this method's salts; the setting names are decrypted when each setting is
        // registered.
        long decisions = key ^ (0xc02405810efd113fL ^ 0xc02465df1a2f801aL);
        ModuleList mods = Services.Registry.getModuleList();
        mods.add(new BoundedValue(decryptSite20((int) ((long) -2062027360 ^ -2062054709), 0xf007673a1c0e2d92L ^ 0xec46229f216a5854L ^ decisions), this, 255.0, 0.0, 255.0));
        mods.add(new BoundedValue(decryptSite21((int) ((long) -1834459721 ^ -1834479888), 0x79c1f90b4031d044L ^ 0x785258f18fd809a9L ^ decisions), this, 50.0, 0.0, 255.0));
        mods.add(new BoundedValue(decryptSite22((int) ((long) -898172555 ^ -898182850), 0x31d2b113a31cd6f1L ^ 0x2a5016442f197412L ^ decisions), this, 50.0, 0.0, 255.0));
        // Each Boolean default is built from an XOR that evaluates to 0, giving false; only the
        // last flag's XOR evaluates to 1.
        mods.add(new TaggedValue2(decryptSite23((int) ((long) 1342180706 ^ 1342201639), 0x574cc92dc410b0e5L ^ 0x34c9c97a26356811L ^ decisions), this, Boolean.valueOf((int) ((long) 794320624 ^ 794320624) != 0)));
        mods.add(new TaggedValue2(decryptSite24((int) ((long) 585718682 ^ 585698776), 0xcbc0a134113d1d70L ^ 0x916b9fa17e1e4197L ^ decisions), this, Boolean.valueOf((int) ((long) 1395343748 ^ 1395343748) != 0)));
        mods.add(new TaggedValue2(decryptSite25((int) ((long) 894584714 ^ 894573679), 0x94578964d3e3d29dL ^ 0x8a496f9c52fe83d9L ^ decisions), this, Boolean.valueOf((int) ((long) -522230965 ^ -522230965) != 0)));
        mods.add(new TaggedValue2(decryptSite26((int) ((long) 147021975 ^ 147028885), 0x7ebe793f26140a41L ^ 0x4a848dfa41e01beaL ^ decisions), this, Boolean.valueOf((int) ((long) -1825509159 ^ -1825509159) != 0)));
        mods.add(new TaggedValue2(decryptSite27((int) ((long) 459284227 ^ 459300443), 0x9cce65d2c49991feL ^ 0x84a983df079cda05L ^ decisions), this, Boolean.valueOf((int) ((long) -1345535551 ^ -1345535551) != 0)));
        mods.add(new TaggedValue2(decryptSite28((int) ((long) 1529751160 ^ 1529751330), 0x14019fb41744f2efL ^ 0x19ce6e6dfb19f913L ^ decisions), this, Boolean.valueOf((int) ((long) -1972364486 ^ -1972364485) != 0)));
    }

    /**
     * Handles each Task event from the event bus. Nothing is drawn while the client's hideGui
     * option is set. Otherwise the settings are read again on every call, so changes show on the
     * next event. The drawing order is banner, feature list, player preview, then armor.
     */
    @Subscribe
    public void drawHud(Task e) {
        long seed = key ^ (0x24fecd4f14beb321L ^ 0x24fec8de093e5233L);

        try {
            if (minecraft.options.hideGui) {
                return;
            }
        } catch (PayloadException exception) {
            throw wrapException(exception);
        }

        ModuleList settings = Services.Registry.getModuleList();
        // Flags and color channels are fetched by owner and decrypted name. The casts expect the
        // first five settings to hold Booleans and the last three to hold Numbers.
        Boolean showPlayer = (Boolean) settings.findByTargetAndName(this, decryptSite0((int) ((long) -353502505 ^ -353501943), 0x6a266e16217c4fc7L ^ 0x651552bd4fca328eL ^ seed)).getValue();
        Boolean watermark = (Boolean) settings.findByTargetAndName(this, decryptSite1((int) ((long) -973579081 ^ -973578513), 0x1008c8186fbaf01bL ^ 0x8907f62945708d8L ^ seed)).getValue();
        Boolean showArmor = (Boolean) settings.findByTargetAndName(this, decryptSite2((int) ((long) 396457348 ^ 396459741), 0x737b1e9a404b3d9cL ^ 0x5786735a27cb4c47L ^ seed)).getValue();
        Boolean sortByWidth = (Boolean) settings.findByTargetAndName(this, decryptSite3((int) ((long) 2049243988 ^ 2049236080), 0x6b62fee49a643190L ^ 0xe08bc3c274bec27L ^ seed)).getValue();
        Boolean rainbow = (Boolean) settings.findByTargetAndName(this, decryptSite4((int) ((long) 253855832 ^ 253862626), 0x3c144954579dc86dL ^ 0x1cb514ee3646184eL ^ seed)).getValue();
        float red = ((Number) settings.findByTargetAndName(this, decryptSite5((int) ((long) -1583195299 ^ -1583191346), 0x28c7194fd10ed7b3L ^ 0x7c45297bb6dc1ca1L ^ seed)).getValue()).floatValue();
        float green = ((Number) settings.findByTargetAndName(this, decryptSite6((int) ((long) 1246476750 ^ 1246491512), 0x1f70870896d4736fL ^ 0x3ebf5f2ee689434cL ^ seed)).getValue()).floatValue();
        float blue = ((Number) settings.findByTargetAndName(this, decryptSite7((int) ((long) 1421838808 ^ 1421868091), 0xa07a4855978fb2eaL ^ 0x832e4d925152bd8eL ^ seed)).getValue()).floatValue();
        // Evaluates to 2: the first feature row is drawn at y = 2, and each drawn row adds 11.
        int y = (int) ((long) -1498042938 ^ -1498042940);
        // The sorter receives textFont before the list is read; the same renderer later measures
        // and draws each row.
        Services.Registry.getItemSorter().sortWith(textFont);
        // Channels from the 0 to 255 settings are scaled to the 0.0 to 1.0 range that the float
        // Color constructor accepts, so a value of 128 becomes about 0.502.
        Color color = new Color(red / 255.0F, green / 255.0F, blue / 255.0F);

        if (watermark) {
            GlyphFontRenderer font;
            String text;
            int textColor;
            try {
                font = textFont;
                StringBuilder builder = new StringBuilder();
                // Three parts joined by single spaces. The empty third part leaves a trailing
                // space, so the text reads name, space, version, space, and then the build tag.
                CharSequence[] parts = new CharSequence[(int) ((long) 1485709984 ^ 1485709987)];
                parts[(int) ((long) -913021622 ^ -913021622)] = Services.Registry.getName();
                parts[(int) ((long) 1586413000 ^ 1586413001)] = Services.Registry.getVersion();
                parts[(int) ((long) 1563753550 ^ 1563753548)] = "";
                text = builder.append(String.join(" ", parts)).append(Services.Registry.getBuildTag()).append("").toString();
                // Stored as 1 or 0 so the same int can later be overwritten with the final ARGB
                // color.
                textColor = rainbow ? 1 : 0;
            } catch (PayloadException exception) {
                throw wrapException(exception);
            }

            if (checksDisabled) {
                throw null;
            }
            if (textColor != 0) {
                if (checksDisabled) {
                    throw null;
                }
                // Rainbow color for the banner. Its second argument is 0, where list rows pass
                // y*8.
                textColor = ColorUtil2.rainbow((int) ((long) 123475878 ^ -123470026), (int) ((long) 2058729251 ^ 2058729251));
                if (checksDisabled) {
                    throw null;
                }
            } else {
                textColor = color.getRGB();
            }

            // The banner is drawn with a shadow at (3, 3).
            font.drawStringWithShadow(text, 3.0F, 3.0F, textColor);
        }

        // Scaled dimensions come from an AspectRatio built over the display size. They are used to
        // right-align the rows and to place the armor near the bottom edge.
        AspectRatio resolution = new AspectRatio(minecraft, minecraft.displayWidth, minecraft.displayHeight);
        ItemSorter sorter = Services.Registry.getItemSorter();
        List list;
        try {
            // With sortByWidth on, the list is a sortedCopy measured with textFont; otherwise the
            // sorter's own item order is used.
            if (sortByWidth) {
                list = sorter.sortedCopy(textFont);
                if (checksDisabled) {
                    throw null;
                }
            } else {
                list = sorter.getItems();
            }
        } catch (PayloadException exception) {
            throw wrapException(exception);
        }

        Iterator iterator = list.iterator();
        int playerY;
        while (true) {
            if (iterator.hasNext()) {
                Feature feature = (Feature) iterator.next();
                entry:
                {
                    int enabled;
                    try {
                        // Features that are not registered are skipped without drawing and without
                        // moving y.
                        enabled = feature.isRegistered() ? 1 : 0;
                        if (checksDisabled) {
                            throw null;
                        }
                    } catch (PayloadException exception) {
                        throw wrapException(exception);
                    }
                    if (enabled == 0) {
                        break entry;
                    }
                    if (checksDisabled) {
                        throw null;
                    }

                    Descriptor descriptor = feature.getHost();
                    String suffix = "";
                    String name;
                    try {
                        name = feature.getTitle();
                    } catch (PayloadException exception) {
                        throw wrapException(exception);
                    }
                    // getTitle is called once for the null check and again for the suffix, so the
                    // suffix stays empty when it returns null.
                    if (name != null) {
                        if (checksDisabled) {
                            throw null;
                        }
                        suffix = feature.getTitle();
                    }
                    // name is overwritten with the descriptor key, so the row label comes from the
                    // key or, below, from the display name, never from getTitle.
                    name = descriptor.getKey();

                    String label = name;
                    int rightEdge;
                    try {
                        rightEdge = sortByWidth ? 1 : 0;
                    } catch (PayloadException exception) {
                        throw wrapException(exception);
                    }
                    // The display name replaces the key only when sortByWidth is on and the
                    // descriptor has a display name.
                    if (rightEdge != 0) {
                        try {
                            if (checksDisabled) {
                                throw null;
                            }
                            rightEdge = descriptor.hasDisplayName() ? 1 : 0;
                            if (checksDisabled) {
                                throw null;
                            }
                        } catch (PayloadException exception) {
                            throw wrapException(exception);
                        }
                        if (rightEdge != 0) {
                            if (checksDisabled) {
                                throw null;
                            }
                            label = descriptor.getDisplayName();
                        }
                    }
                    // rightEdge is reused to hold the scaled screen width.
                    rightEdge = resolution.getScaledWidth();

                    // Right-aligns the row with a 1-pixel margin: at a scaled width of 480 and a
                    // text width of 60, the row starts at x = 419.
                    float x = rightEdge - textFont.getWidth(label + suffix) - 1.0F;
                    GlyphFontRenderer font;
                    String text;
                    float rowY;
                    int rowColor;
                    try {
                        font = textFont;
                        text = label + suffix;
                        rowY = y;
                        rowColor = rainbow ? 1 : 0;
                    } catch (PayloadException exception) {
                        throw wrapException(exception);
                    }

                    if (rowColor != 0) {
                        try {
                            if (checksDisabled) {
                                throw null;
                            }
                            // The second argument is y*8, so rows 11 pixels apart get offsets 88
                            // apart: 16 for the row at y = 2 and 104 for the row at y = 13.
                            rowColor = ColorUtil2.rainbow((int) ((long) -1803937907 ^ 1803943709), y * (int) ((long) -1935686061 ^ -1935686053));
                        } catch (PayloadException exception) {
                            throw wrapException(exception);
                        }
                        if (checksDisabled) {
                            throw null;
                        }
                    } else {
                        rowColor = color.getRGB();
                    }

                    font.drawStringWithShadow(text, x, rowY, rowColor);
                    // Only rows that are drawn advance y, keeping the list free of gaps.
                    y += 11;
                }

                continue;
            }

            // Evaluates to 85, the y passed to the player preview.
            playerY = (int) ((long) -2118488138 ^ -2118488093);
            break;
        }

        // Armor starts 5 pixels right of the horizontal center. A scaled width of 480 gives armorX
        // = 245, then 267, 289 and 311 for the following slots.
        int armorX = resolution.getScaledWidth() / (int) ((long) -1053745037 ^ -1053745039) + (int) ((long) -488187951 ^ -488187948);
        boolean drawArmor;
        try {
            drawArmor = showPlayer;
        } catch (PayloadException exception) {
            throw wrapException(exception);
        }
        if (drawArmor) {
            try {
                if (checksDisabled) {
                    throw null;
                }
                // The preview is drawn at (35, 85) using the local player.
                drawSafe((int) ((long) -1059338848 ^ -1059338877), playerY, minecraft.player);
            } catch (PayloadException exception) {
                throw wrapException(exception);
            }
            if (checksDisabled) {
                throw null;
            }
        }
        // drawArmor is reused to hold the armor flag.
        drawArmor = showArmor;

        if (drawArmor) {
            // The armor array is walked from its last index to its first.
            Iterator armorIterator = Lists.reverse(Arrays.asList(minecraft.player.inventory.armor)).iterator();
            do {
                if (!armorIterator.hasNext()) {
                    // The method ends here once every slot has been visited.
                    return;
                }

                ItemStack stack = (ItemStack) armorIterator.next();

                // Empty slots draw nothing but still shift armorX, so each slot keeps a fixed
                // column.
                if (stack != null) {
                    try {
                        if (checksDisabled) {
                            throw null;
                        }
                        // The text is a decrypted prefix followed by the remaining durability,
                        // maxDamage minus damage; for example 363 - 40 = 323. It is drawn 3 pixels
                        // left of the item and 60 pixels above the bottom edge, with color -1,
                        // every bit set.
                        minecraft.fontRenderer.drawString(decryptSite8((int) ((long) -1949833439 ^ -1949838762), 0xe8c70675f40fde14L ^ 0xf1b1d0da626b11e3L ^ seed) + (stack.getMaxDamage() - stack.getDamage()), armorX - (int) ((long) -538047669 ^ -538047672), resolution.getScaledHeight() - (int) ((long) 1706540027 ^ 1706539975), (int) ((long) 1448044508 ^ -1448044509));
                        // The item icon sits 52 pixels above the bottom edge, 8 pixels below the
                        // durability text.
                        minecraft.getRenderManager().getItemRenderer().renderEntity(stack, armorX, resolution.getScaledHeight() - (int) ((long) -1938356014 ^ -1938355994));
                    } catch (PayloadException exception) {
                        throw wrapException(exception);
                    }
                    if (checksDisabled) {
                        throw null;
                    }
                }

                armorX += 22;
            } while (true);
        }
    }

    /**
     * Cell 2 holds this site; it supplies the name of drawHud's watermark flag. Linking and error
     * caching work as in decryptSite0.
     */
    private static String decryptSite1(int slot, long seed) {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3 holds this site; it supplies the name of drawHud's showArmor flag.
     */
    private static String decryptSite2(int slot, long seed) {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4 holds this site; it supplies the name of drawHud's sortByWidth flag.
     */
    private static String decryptSite3(int slot, long seed) {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5 holds this site; it supplies the name of drawHud's rainbow flag.
     */
    private static String decryptSite4(int slot, long seed) {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6 holds this site; it supplies the name of the setting drawHud reads as red.
     */
    private static String decryptSite5(int slot, long seed) {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7 holds this site; it supplies the name of the setting drawHud reads as green.
     */
    private static String decryptSite6(int slot, long seed) {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                cell = Linkage.keep(7, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8 holds this site; it supplies the name of the setting drawHud reads as blue.
     */
    private static String decryptSite7(int slot, long seed) {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell = Linkage.keep(8, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9 holds this site; it supplies the prefix drawn before each armor durability number.
     */
    private static String decryptSite8(int slot, long seed) {
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                cell = Linkage.keep(9, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10 holds this site; it supplies the resource path of font20.
     */
    private static String decryptSite9(int slot, long seed) {
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try {
                cell = Linkage.keep(10, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11 holds this site; it supplies the resource path of textFont.
     */
    private static String decryptSite10(int slot, long seed) {
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                cell = Linkage.keep(11, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 holds this site; it supplies the resource path of font16.
     */
    private static String decryptSite11(int slot, long seed) {
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                cell = Linkage.keep(12, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13 holds this site; it supplies the resource path of font13.
     */
    private static String decryptSite12(int slot, long seed) {
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                cell = Linkage.keep(13, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14 holds this site; it supplies the resource path of font84.
     */
    private static String decryptSite13(int slot, long seed) {
        Linkage cell = Linkage.cells.get(14);
        if (cell == null) {
            try {
                cell = Linkage.keep(14, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15 holds this site; it supplies the resource path of font30.
     */
    private static String decryptSite14(int slot, long seed) {
        Linkage cell = Linkage.cells.get(15);
        if (cell == null) {
            try {
                cell = Linkage.keep(15, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16 holds this site; it supplies the resource path of altFont19.
     */
    private static String decryptSite15(int slot, long seed) {
        Linkage cell = Linkage.cells.get(16);
        if (cell == null) {
            try {
                cell = Linkage.keep(16, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(16, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17 holds this site; it supplies the resource path of altFont16.
     */
    private static String decryptSite16(int slot, long seed) {
        Linkage cell = Linkage.cells.get(17);
        if (cell == null) {
            try {
                cell = Linkage.keep(17, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18 holds this site; it supplies the resource path of altFont13.
     */
    private static String decryptSite17(int slot, long seed) {
        Linkage cell = Linkage.cells.get(18);
        if (cell == null) {
            try {
                cell = Linkage.keep(18, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19 holds this site; it supplies the resource path of altFont84.
     */
    private static String decryptSite18(int slot, long seed) {
        Linkage cell = Linkage.cells.get(19);
        if (cell == null) {
            try {
                cell = Linkage.keep(19, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(19, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 holds this site; it supplies the resource path of altFont38.
     */
    private static String decryptSite19(int slot, long seed) {
        Linkage cell = Linkage.cells.get(20);
        if (cell == null) {
            try {
                cell = Linkage.keep(20, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves, in cell 21, the static handle of type (Lookup, MutableCallSite, String,
     * Object[])Object that bootstrapCallSite wraps. Failures are cached as LinkageErrors in the
     * same way as in bootstrapCallSiteHandle.
     */
    private static MethodHandle bootstrapMethodHandle() {
        Linkage cell = Linkage.cells.get(21);
        if (cell == null) {
            try {
                cell = Linkage.keep(21, MethodHandles.lookup().findStatic(FontRenderer2.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException failure) {
                cell = Linkage.keep(21, null, Linkage.failure(failure));
            } catch (LinkageError error) {
                cell = Linkage.keep(21, null, error);
            }
        }

        return (MethodHandle) cell.get();
    }

    /**
     * Matches bootstrap's parameter list, in the order that insertArguments and asCollector rely
     * on.
     */
    private static MethodType bootstrapMethodType() {
        Class[] arr = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, arr);
    }

    /**
     * Cell 22 holds this site; it supplies the name of the first BoundedValue in setup, the one
     * defaulting to 255.
     */
    private static String decryptSite20(int slot, long seed) {
        Linkage cell = Linkage.cells.get(22);
        if (cell == null) {
            try {
                cell = Linkage.keep(22, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(22, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 holds this site; it supplies the name of the second BoundedValue, which defaults to
     * 50.
     */
    private static String decryptSite21(int slot, long seed) {
        Linkage cell = Linkage.cells.get(23);
        if (cell == null) {
            try {
                cell = Linkage.keep(23, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(23, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24 holds this site; it supplies the name of the third BoundedValue, which also defaults
     * to 50.
     */
    private static String decryptSite22(int slot, long seed) {
        Linkage cell = Linkage.cells.get(24);
        if (cell == null) {
            try {
                cell = Linkage.keep(24, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(24, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25 holds this site; it supplies the name of the first TaggedValue2 flag registered in
     * setup.
     */
    private static String decryptSite23(int slot, long seed) {
        Linkage cell = Linkage.cells.get(25);
        if (cell == null) {
            try {
                cell = Linkage.keep(25, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(25, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26 holds this site; it supplies the name of the second flag in setup.
     */
    private static String decryptSite24(int slot, long seed) {
        Linkage cell = Linkage.cells.get(26);
        if (cell == null) {
            try {
                cell = Linkage.keep(26, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(26, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27 holds this site; it supplies the name of the third flag in setup.
     */
    private static String decryptSite25(int slot, long seed) {
        Linkage cell = Linkage.cells.get(27);
        if (cell == null) {
            try {
                cell = Linkage.keep(27, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(27, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28 holds this site; it supplies the name of the fourth flag in setup.
     */
    private static String decryptSite26(int slot, long seed) {
        Linkage cell = Linkage.cells.get(28);
        if (cell == null) {
            try {
                cell = Linkage.keep(28, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(28, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29 holds this site; it supplies the name of the fifth flag in setup.
     */
    private static String decryptSite27(int slot, long seed) {
        Linkage cell = Linkage.cells.get(29);
        if (cell == null) {
            try {
                cell = Linkage.keep(29, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(29, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30, the last of the 31, holds this site; it supplies the name of the sixth flag, the
     * only one that defaults to true.
     */
    private static String decryptSite28(int slot, long seed) {
        Linkage cell = Linkage.cells.get(30);
        if (cell == null) {
            try {
                cell = Linkage.keep(30, Linkage.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(30, null, error);
            }
        }

        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Draws a preview of the entity at (x, y) with size 35 and mouse offsets of 0, facing straight
     * ahead. Its rotation fields are saved, zeroed for the draw and restored afterwards, so the
     * entity's own orientation is the same after the call. Players also have bodyYaw and
     * prevBodyYaw handled; other living entities only have yaw, pitch and their previous values
     * handled.
     */
    public static void drawSafe(int x, int y, LivingEntity livingEntity) {
        long seed = key ^ (0xc2149fe83812b41L ^ 0xc210a373fda24b0L);
        if (livingEntity instanceof Player) {
            Player player = (Player) livingEntity;
            float yaw = player.yaw;
            float pitch = player.pitch;
            float prevYaw = player.prevYaw;
            float prevPitch = player.prevPitch;
            float bodyYaw = player.bodyYaw;
            float prevBodyYaw = player.prevBodyYaw;
            // The previous values are zeroed as well, so both the current and the previous reading
            // of each angle are 0 during the draw.
            player.yaw = 0.0F;
            player.pitch = 0.0F;
            player.prevYaw = 0.0F;
            player.prevPitch = 0.0F;
            player.bodyYaw = 0.0F;
            player.prevBodyYaw = 0.0F;
            OptionsScreen.drawPlayerPreview(x, y, (int) ((long) 614855841 ^ 614855810), 0.0F, 0.0F, player);
            // Restored right after drawing, field for field, from the saved copies.
            player.yaw = yaw;
            player.pitch = pitch;
            player.prevYaw = prevYaw;
            player.prevPitch = prevPitch;
            player.bodyYaw = bodyYaw;
            player.prevBodyYaw = prevBodyYaw;
            if (checksDisabled) {
                throw null;
            }
        } else {
            float yaw = livingEntity.yaw;
            float pitch = livingEntity.pitch;
            float prevYaw = livingEntity.prevYaw;
            float prevPitch = livingEntity.prevPitch;
            livingEntity.yaw = 0.0F;
            livingEntity.pitch = 0.0F;
            livingEntity.prevYaw = 0.0F;
            livingEntity.prevPitch = 0.0F;
            // Same size of 35 as for players, with only the four shared rotation fields zeroed.
            OptionsScreen.drawPlayerPreview(x, y, (int) ((long) 455744290 ^ 455744257), 0.0F, 0.0F, livingEntity);
            livingEntity.yaw = yaw;
            livingEntity.pitch = pitch;
            livingEntity.prevYaw = prevYaw;
            livingEntity.prevPitch = prevPitch;
        }

    }

    /**
     * Per-slot memo of either a resolved object or the LinkageError that resolving it threw. Cells
     * 0, 2 to 20 and 22 to 30 hold decrypt sites; cells 1 and 21 hold the two bootstrap handles.
     */
    private static final class Linkage {

        /**
         * Fixed at 31 slots; an index outside 0 to 30 throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(31);
        /**
         * get ignores value whenever error is set.
         */
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins: compareAndSet only fills an empty cell, and the stored entry is
         * returned. Threads racing to link the same slot therefore all use one result, which may
         * have been built by another thread.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached failure on every call instead of trying to link again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a call-site builder with (lookup, name, type) and checks its result: it must be a
         * CallSite whose target type equals arguments[2], the requested MethodType. Errors pass
         * through as they are; anything else becomes a BootstrapMethodError with the original as
         * its cause.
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
         * Requires a builder with at least two parameters whose first is a Lookup. It runs the
         * builder and passes the result through an identity handle for the Class in arguments[2],
         * which converts the result to that type. Failures are reported in the same way as in
         * site.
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
         * Converts a reflective lookup failure into a LinkageError. A cause that is already a
         * LinkageError is returned as it is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and any other type to IncompatibleClassChangeError.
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
            // The new error's cause is the exception's own cause when there is one, otherwise the
            // exception itself, so the original stack trace stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Works like the outer class's rethrow: the erased cast lets any Throwable, checked or
         * not, escape unchanged, and the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
