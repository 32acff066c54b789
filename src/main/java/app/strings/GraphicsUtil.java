/*
 * Supplies texture and image helpers for the game client: power-of-two sizing, image widening,
 * resource path rewriting, anisotropic filtering, texture-cache lookup and an ordered reload of
 * graphics state. Every string these helpers need is kept as DES ciphertext and resolved at run
 * time. Class initialization derives a key from seed, decrypts the packed table into
 * encodedStrings, then fills each textN constant and intBuffer; an exception anywhere there
 * escapes the initializer. Each decryptStringN method owns one slot in CallSiteLinkage.cells and
 * links a MutableCallSite through bootstrapHandle once. That site decrypts through decryptString
 * on its first call and then rebinds itself to a constant, and initialize drives loadAtlases and
 * the other reload steps in a fixed order.
 */
package app.strings;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;

public class GraphicsUtil {
    // Must stay above the static block: the string table key is derived from it.
    private static final long seed = Bootstrap3.create(0xfc7b00422c47de7dL ^ 0x7b7ad4ea58585032L,
            0x99c6272f812211b2L ^ 0xeccdf885b30255beL, MethodHandles.lookup().lookupClass())
            .scale(0x80ca143645ecc24eL ^ 0x80ca38d761b82e9eL);
    /**
     * Maps a thread id to that thread's own [Cipher, SecretKeyFactory, IvParameterSpec] triple,
     * created on the thread's first decryptString miss. Each thread therefore runs init and
     * doFinal on its own Cipher object, which matters because a Cipher keeps state between those
     * calls.
     */
    private static final Map<Long, Object[]> threadCiphers;
    /**
     * Holds the 95 strings left by the first decryption pass in the static initializer.
     * decryptString decrypts an entry a second time with a per-call key, so these values are still
     * ciphertext, one char per byte in ISO-8859-1 form.
     */
    private static final String[] encodedStrings;
    /**
     * Caches second-pass results and is indexed like encodedStrings; a null slot means that index
     * has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Allocated with 256 entries as the last step of the static initializer, after every textN
     * value is set.
     */
    private static IntBuffer intBuffer;

    /**
     * Each textN is assigned exactly once, by the static initializer, from the matching
     * decryptStringN. Because the fields are final, a failure in any of those calls aborts class
     * initialization instead of leaving a field null.
     */
    public static final String text0;
    public static final String text1;
    public static final String text2;
    public static final String text3;
    public static final String text4;
    public static final String text5;
    public static final String text6;
    public static final String text7;
    public static final String text8;
    public static final String text9;
    public static final String text10;
    public static final String text11;
    public static final String text12;
    public static final String text13;
    public static final String text14;
    public static final String text15;
    public static final String text16;
    public static final String text17;
    public static final String text18;
    public static final String text19;
    public static final String text20;
    public static final String text21;
    public static final String text22;
    public static final String text23;
    public static final String text24;
    public static final String text25;
    public static final String text26;
    public static final String text27;
    public static final String text28;
    public static final String text29;
    public static final String text30;
    public static final String text31;
    public static final String text32;
    public static final String text33;
    public static final String text34;
    public static final String text35;
    public static final String text36;
    public static final String text37;
    public static final String text38;
    public static final String text39;
    public static final String text40;
    public static final String text41;
    public static final String text42;
    public static final String text43;
    public static final String text44;
    public static final String text45;
    public static final String text46;
    public static final String text47;
    public static final String text48;
    public static final String text49;
    public static final String text50;
    public static final String text51;
    public static final String text52;
    public static final String text53;
    public static final String text54;
    public static final String text55;
    public static final String text56;
    public static final String text57;
    public static final String text58;
    public static final String text59;
    public static final String text60;
    public static final String text61;
    public static final String text62;
    public static final String text63;
    public static final String text64;
    public static final String text65;
    public static final String text66;

    /**
     * The 18 tile layers are written only by loadAtlases, and only when currentSession() returns a
     * map. Until that happens they stay null, and a later call with no map leaves their previous
     * values in place.
     */
    public static TileLayer tile1;
    public static TileLayer tile2;
    public static TileLayer tile3;
    public static TileLayer tile4;
    public static TileLayer tile5;
    public static TileLayer tile6;
    public static TileLayer tile7;
    public static TileLayer tile8;
    public static TileLayer tile9;
    public static TileLayer tile10;
    public static TileLayer tile11;
    public static TileLayer tile12;
    public static TileLayer tile13;
    public static TileLayer tile14;
    public static TileLayer tile15;
    public static TileLayer tile16;
    public static TileLayer tile17;
    public static TileLayer tile18;
    // The sprite whose quads BufferBuilder draws after all others (a side overlay); the tiles above do not
    // say which one it is, so it stays null and quads flush in texture order.
    public static TileLayer overlayLayer;

    static {
        try {
            // Only decryptString reads and fills this map. The capacity of 13 is a sizing hint,
            // not a limit on the number of threads.
            threadCiphers = new HashMap<>(13);
            // Every key local in this class is seed XORed with a constant specific to its method.
            // Here it yields the DES key for the first pass and also goes into every textN
            // argument below.
            long key = seed ^ (0xbca18bf7a2da15L ^ 0xbca6cfd5906097L);
            // DES in CBC mode with PKCS5 padding, so each ciphertext chunk must be a whole number
            // of 8-byte blocks and decrypts to fewer bytes than its length.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] bytes = new byte[8];
            // Bytes are taken big-endian: bytes[0] is the top 8 bits, and loop step i shifts byte
            // i to the top and then down. For example, key 0x1122334455667788L gives 11 22 33 44
            // 55 66 77 88.
            bytes[0] = (byte) (int) (key >>> 56);

            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }

            // The cipher is initialised once and reused for every chunk. After each doFinal it
            // returns to its just-initialised state, so the chunks decrypt independently with the
            // same key and IV.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(bytes)),
                    new IvParameterSpec(new byte[8]));

            // The table is packed as two blocks of length-prefixed encrypted chunks.
            String[] strings = new String[95];
            // count is the next free slot in strings and ends equal to the number of chunks read
            // across both blocks.
            int count = 0;
            String encryptedStringsBlock = "";
            int blockLength = encryptedStringsBlock.length();
            // The first chunk's length is fixed at 40 characters. Each later chunk's length is
            // read from the single character just before it.
            int chunkLength = 40;
            // offset starts at -1 because the loop pre-increments it to step over a length
            // character. The first chunk has no length character, so the first increment lands on
            // 0.
            int offset = -1;
            boolean secondBlock = false;

            while (true) {
                offset++;
                // Trace: the first pass reads chars 0..39, offset becomes 40 and chunkLength
                // becomes charAt(40). The next pass increments offset to 41 and reads chunkLength
                // chars from there.
                String chunk = encryptedStringsBlock.substring(offset, offset + chunkLength);
                // decodeModifiedUtf8 turns the plaintext bytes into a String, and intern() makes
                // equal decoded strings share one instance.
                strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // If the advanced offset still lies inside the block, the char there is the next
                // chunk's length and the loop repeats; otherwise this block is exhausted.
                if ((offset += chunkLength) < blockLength) {
                    chunkLength = encryptedStringsBlock.charAt(offset);
                    continue;
                }
                // Running out of the second block ends the loop. Running out of the first switches
                // to the second block, whose first chunk has a fixed length of 24 and whose offset
                // restarts at -1 for the same pre-increment.
                if (secondBlock) {
                    break;
                }
                secondBlock = true;
                encryptedStringsBlock = "";
                blockLength = encryptedStringsBlock.length();
                chunkLength = 24;
                offset = -1;
            }
            // encodedStrings is assigned only after both blocks are read, and the textN calls
            // below run after that. Every decryptString call made by this initializer therefore
            // sees the full table.
            encodedStrings = strings;

            // Sized to match the 95-slot table; each slot stays null until decryptString first
            // resolves that index.
            decodedStrings = new String[95];
            // Each argument pair is computed at run time. The int is a constant XOR, and the long
            // mixes two constants with key, so the value passed depends on seed. Inside
            // decryptString the pair picks the table index and the second-pass key.
            text0 = decryptString0(-984026841 ^ -984029158, 0x1ff0a35e633edc21L ^ 0x184bee8ae723a709L ^ key);
            text1 = decryptString1(-23828173 ^ -23854570, 0x2f7f76ae98ebd635L ^ 0x4a3f49abe052df4bL ^ key);
            text2 = decryptString2(-725712431 ^ -725712578, 0xb4e2dfa2367df085L ^ 0xe525faf5ceb51270L ^ key);
            text3 = decryptString3(-1166208838 ^ -1166204750, 0x78d0fe122e875277L ^ 0x7eeefde2f20b0023L ^ key);
            text4 = decryptString4(-2028798888 ^ -2028821168, 0xe98864942516cb3dL ^ 0xcdf1d40ea7c3f003L ^ key);
            text5 = decryptString5(1195392073 ^ 1195403907, 0xbb05dc0e89cc8021L ^ 0xde5238fc90e9b4e8L ^ key);
            text6 = decryptString6(637684238 ^ 637694163, 0x3438cdfda7232d34L ^ 0xbcffdab6d9875e9L ^ key);
            text7 = decryptString7(187051972 ^ 187066204, 0xd7930e53da9f5916L ^ 0x87dcff6222fc73deL ^ key);
            text8 = decryptString8(1213953518 ^ 1213933023, 0x4980a36005bd8cd0L ^ 0x712c4b470fda3ee8L ^ key);
            text9 = decryptString9(1403190759 ^ 1403163979, 0x521bd6e7906e2499L ^ 0x5533aeee1f7e2e6dL ^ key);
            text10 = decryptString10(1554204720 ^ 1554199181, 0xd69006afb030111cL ^ 0x8dcedf04207109b8L ^ key);
            text11 = decryptString11(1819899548 ^ 1819900996, 0xd4aa8205fb19dd85L ^ 0x9b54561c00963504L ^ key);
            text12 = decryptString12(1494755582 ^ 1494765570, 0x21ef6f1c80fb7bd5L ^ 0x163485d6fea5e161L ^ key);
            text13 = decryptString13(1851316140 ^ 1851315025, 0x62d072a155c9c338L ^ 0x5240e52ebc19a5c7L ^ key);
            text14 = decryptString14(-367716409 ^ -367708031, 0xc45e0f637e3bb2L ^ 0x4820b78fc35df6aeL ^ key);
            text15 = decryptString15(-587806153 ^ -587820286, 0x9048930ce377143eL ^ 0x9d239852127aaf03L ^ key);
            text16 = decryptString16(1180710743 ^ 1180706458, 0xb85fea6a861c8308L ^ 0xeff8cb6db0aa70deL ^ key);
            text17 = decryptString17(1822166733 ^ 1822165300, 0xffeb40b26dd15e45L ^ 0xd28718bf2a2cbbbaL ^ key);
            text18 = decryptString18(-479245034 ^ -479238838, 0xf2ff616bb420c2f2L ^ 0xd319f7aeda9388e7L ^ key);
            text19 = decryptString19(-1668115240 ^ -1668098315, 0x211b6d03c7c277ebL ^ 0x43d4c31d1ae2d7ccL ^ key);
            text20 = decryptString20(384883404 ^ 384869420, 0x8a578753f1fed1edL ^ 0xdb9685307cc7cd33L ^ key);
            text21 = decryptString21(-335428058 ^ -335438410, 0x1bffa0956c424fbcL ^ 0x4a98d1f40d31f67fL ^ key);
            text22 = decryptString22(1552482691 ^ 1552502604, 0xbdf6930ce935954fL ^ 0x995dc92b730039a7L ^ key);
            text23 = decryptString23(-1580187387 ^ -1580175362, 0xdd340c1df4c9b57bL ^ 0xe6ece5de2fbef984L ^ key);
            text24 = decryptString24(-1511367230 ^ -1511367632, 0x388ddf6c772dee3cL ^ 0x702ed96378958dfbL ^ key);
            text25 = decryptString25(-18135706 ^ -18131235, 0x43cb3cf2101373e4L ^ 0x511d72e713b40214L ^ key);
            text26 = decryptString26(1668285378 ^ 1668303952, 0x11e8f6689f95cd07L ^ 0x1cebff8a2d7760c7L ^ key);
            text27 = decryptString27(-1464929053 ^ -1464948222, 0x930c4a1292a866c3L ^ 0xaba11f8fef265a19L ^ key);
            text28 = decryptString28(1380633559 ^ 1380640220, 0x7ef4e9513c8103fcL ^ 0x4ce79167a4c4cfbaL ^ key);
            text29 = decryptString29(-1883758140 ^ -1883738385, 0xc75eb35cae9ac8adL ^ 0xa80704caff24e5acL ^ key);
            text30 = decryptString30(-1303695070 ^ -1303676699, 0x6ffaa842f5e8aa47L ^ 0x6d1eded5f7a901b0L ^ key);
            text31 = decryptString31(-246876513 ^ -246891001, 0xb93103ecb8ca6ca6L ^ 0xe97ef2dd40a9466eL ^ key);
            text32 = decryptString32(-433540745 ^ -433552664, 0x99b7d36d2cc3ae0dL ^ 0x882a774df4b17f82L ^ key);
            text33 = decryptString33(-1128530802 ^ -1128550458, 0xecbbe587fde2210cL ^ 0xe40653b026e0905aL ^ key);
            text34 = decryptString34(-464936511 ^ -464916455, 0xda081e7634986c4aL ^ 0xdafd7480f0875fbcL ^ key);
            text35 = decryptString35(385148550 ^ 385123581, 0x98fbaa31506bde46L ^ 0xccaaf4e998ddde09L ^ key);
            text36 = decryptString36(-1170438943 ^ -1170431462, 0xa179c1938c52d999L ^ 0xf9acdb5387129d25L ^ key);
            text37 = decryptString37(-962310067 ^ -962315827, 0x4d35ae18510a8e58L ^ 0xf3707c32195859aL ^ key);
            text38 = decryptString38(-1822020495 ^ -1822011261, 0xe09978154eb8287L ^ 0x4e618d668bd59c78L ^ key);
            text39 = decryptString39(-1806555330 ^ -1806536503, 0x3cd023aae779244eL ^ 0x667f998f5f251180L ^ key);
            text40 = decryptString40(107549644 ^ 107556760, 0xba8b0b8932b8270eL ^ 0xae4cd665f76cf975L ^ key);
            text41 = decryptString41(-1160153334 ^ -1160152324, 0x1a2dea7f799304eeL ^ 0x61a1a3c49957eb33L ^ key);
            text42 = decryptString42(-1473621043 ^ -1473616093, 0x46591790f72dee20L ^ 0x3fedcfcb90eb888L ^ key);
            text43 = decryptString43(-2002217392 ^ -2002222758, 0xb289d24adc06833dL ^ 0x913cfeb91730f636L ^ key);
            text44 = decryptString44(-2093665037 ^ -2093678236, 0xd6fa5721cf9fa9daL ^ 0x8a84cc8e8b14fe6dL ^ key);
            text45 = decryptString45(-1408052151 ^ -1408041712, 0x3ab09017a4a453d6L ^ 0x2c89e19d22b598daL ^ key);
            text46 = decryptString46(32473402 ^ 32504508, 0x8a62849c191739e0L ^ 0xc2469bc687cd2022L ^ key);
            text47 = decryptString47(854887391 ^ 854885979, 0x714a596bac1fb948L ^ 0x59f6d9cbad2e56c7L ^ key);
            text48 = decryptString48(825331845 ^ 825331641, 0xf4d94e47a8257b91L ^ 0x9776f523a60086a3L ^ key);
            text49 = decryptString49(-318581689 ^ -318576024, 0xc161696e18cea325L ^ 0xfd976cdd5a077f5bL ^ key);
            text50 = decryptString50(1393776990 ^ 1393772374, 0xd1a60a72568bf9d0L ^ 0x944bb426ad9485ebL ^ key);
            text51 = decryptString51(863508040 ^ 863518867, 0xb5cd11d8023ac563L ^ 0xcfc1c820a75df195L ^ key);
            text52 = decryptString52(1213421968 ^ 1213409656, 0xfb07db43c375469cL ^ 0xbe3d04854e5c5452L ^ key);
            text53 = decryptString53(370964248 ^ 370934817, 0x3d2fe4c3f14b2258L ^ 0x52492fcbdd7d333fL ^ key);
            text54 = decryptString54(1226349002 ^ 1226352291, 0x465b2417302f48b5L ^ 0x5afe86f47e4715dbL ^ key);
            text55 = decryptString55(2050155081 ^ 2050154958, 0x2dbff2fecf801bfaL ^ 0x3a12e3ce44ce7a5cL ^ key);
            text56 = decryptString56(1927655655 ^ 1927664800, 0xae3e38fb1e17c3c8L ^ 0xac42d64da93cc59cL ^ key);
            text57 = decryptString57(-2063332226 ^ -2063334070, 0x8f14053c3cdab0e8L ^ 0xd6082fbcc176dbf4L ^ key);
            text58 = decryptString58(404430843 ^ 404432259, 0x8d573ac19912276dL ^ 0xb0959361a608ff2dL ^ key);
            text59 = decryptString59(-870340464 ^ -870343560, 0xd8e3f961e2793c95L ^ 0xe641571b2b5dea47L ^ key);
            text60 = decryptString60(1170906343 ^ 1170902874, 0x6305597c260f4dbaL ^ 0x4aea1179b6123c48L ^ key);
            text61 = decryptString61(644569121 ^ 644578573, 0xb8c641ed7ed1b1a3L ^ 0xfabbd99f0b38f692L ^ key);
            text62 = decryptString62(385754711 ^ 385771612, 0xe08ef093c638ae68L ^ 0xa335953f98518275L ^ key);
            text63 = decryptString63(18099421 ^ 18105602, 0x2cd70354ff866ca6L ^ 0x6d9cc83c3e8e72fL ^ key);
            text64 = decryptString64(327445050 ^ 327439044, 0xc9fb3c50f469dfe6L ^ 0x93a09100df35050aL ^ key);
            text65 = decryptString65(-233412626 ^ -233412721, 0xfaa6567bf05a9533L ^ 0xa253e4ef152b776dL ^ key);
            text66 = decryptString66(-686494775 ^ -686497593, 0xb9dbc9d36ba93610L ^ 0xe392c7b558a8df11L ^ key);

            intBuffer = DisplayListUtil.createIntBuffer(256);
        } catch (Throwable throwable) {
            // rethrow passes any Throwable out of the initializer unwrapped, including checked
            // exceptions from the JCE calls. The JVM then wraps anything that is not an Error in
            // ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the cached entry for id if there is one. Otherwise, if Config.canLoad(id) allows it,
     * it creates a LoadingEntry and stores it in the cache before returning it, so a repeated call
     * for the same id gets that same object. A refused id returns null and is not cached, so
     * canLoad is asked again on every call for it.
     */
    public static Texture2 loadEntry(ResourceIdentifier id) {
        Texture2 handle = Config.textureCache().get(id);
        if (handle != null) {
            return handle;
        } else if (!Config.canLoad(id)) {
            return null;
        } else {
            LoadingEntry loader = new LoadingEntry(id);
            Config.textureCache().put(id, loader);
            return loader;
        }
    }

    /**
     * Computes 2^exponent by repeated doubling, so powerOfTwo(5) returns 32 and an exponent of 0
     * or below returns 1. Because int multiplication wraps, 31 gives Integer.MIN_VALUE and 32 or
     * more gives 0.
     */
    public static int powerOfTwo(int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= 2;
        }

        return result;
    }

    /**
     * Doubles from 1 until the result reaches value, so 100 gives 128, 64 gives 64, and any value
     * of 1 or less gives 1. Results are defined for values up to 1 << 30.
     */
    public static int roundUpToPowerOfTwo(int value) {
        int result = 1;
        while (result < value) {
            result *= 2;
        }
        return result;
    }

    /**
     * Does nothing unless the current GL context reports the EXT_texture_filter_anisotropic
     * extension. Otherwise it reads a float limit from GL and sets a float parameter on the
     * texture currently bound to the first-argument target. A GL context must be current on the
     * calling thread for getCapabilities to answer.
     */
    public static void applyAnisotropicFiltering() {
        if (GLContext.getCapabilities().GL_EXT_texture_filter_anisotropic) {
            float maxAnisotropy = GL11.glGetFloat(34047);
            // Math.min caps Config.maxAnisotropy() at the value read above, so a configured 16
            // with a reported limit of 8 sets 8.
            GL11.glTexParameterf(3553, 34046, Math.min(Config.maxAnisotropy(), maxAnisotropy));
        }
    }

    /**
     * Builds the call site for one string. The site is created with the requested type, which is
     * (int,long)String for decryptType, and its first target forwards to the handle from
     * constantBootstrapHandle. Its parameter and return types are the ones bootstrapType
     * describes.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the site's trailing arguments into an Object[]. With
            // decryptType's two parameters, the int and the long arrive boxed as objects[0] and
            // objects[1], which is what bootstrapString reads.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            // These three values are bound in front, so the target receives lookup, the site
            // itself and name before the collected array. Passing the site lets bootstrapString
            // rebind it later.
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // explicitCastArguments adapts the bound handle to the site's exact type: it boxes the
            // primitive arguments and casts the Object result back to String. That keeps
            // invokeExact in the decryptStringN methods type-correct.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception exception) {
            // The message includes name and type so a linking failure identifies which site
            // failed, and the original exception is kept as the cause.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
                    .append(type.toString()).toString(), exception);
        }
        return site;
    }

    /**
     * Registers reload handling. A GraphicsReloadListener goes to the content provider only when
     * it is a ServerListener, and a GraphicsReloadHandler is added to Config's handler registry
     * under a ResourceIdentifier built from a decrypted name. Calling this again adds another
     * registry entry for the same id.
     */
    public static void installHandlers() {
        long key = seed ^ (0xe02b1fa4330ba64cL ^ 0xe02b5aff68003e95L);
        ContentProvider provider = Config.contentProvider();
        if (provider instanceof ServerListener) {
            ((ServerListener) provider).setHandler(new GraphicsReloadListener());
        }

        GraphicsReloadHandler handle = new GraphicsReloadHandler();
        ResourceIdentifier id = new ResourceIdentifier(decryptString67(-1159499247 ^ -1159522900, 0x6e660abf600e373cL ^ 0x36f6e264373890e6L ^ key));
        Config.getHandlerRegistry().addEntry(id, handle);
    }

    /**
     * Returns image itself when it is null or already at least minWidth wide. Otherwise it doubles
     * the width until it reaches minWidth and scales the height by the same factor. Example: a
     * 16x32 image with minWidth 40 doubles to 32 and then 64, so the result is 64x128.
     */
    public static BufferedImage upscaleToWidth(BufferedImage image, int minWidth) {
        if (image == null) {
            return image;
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            if (width >= minWidth) {
                return image;
            } else {
                int newWidth = width;
                while (newWidth < minWidth) {
                    newWidth *= 2;
                }

                // height * newWidth / width keeps the aspect ratio. Since newWidth is width times
                // a power of two, the division is exact, for example 32 * 64 / 16 = 128.
                int newHeight = height * newWidth / width;
                // Type 2 is BufferedImage.TYPE_INT_ARGB, so any transparency in the source
                // survives the copy.
                BufferedImage scaled = new BufferedImage(newWidth, newHeight, 2);

                Graphics2D g2d = scaled.createGraphics();
                // Nearest-neighbour interpolation copies each source pixel into a whole block of
                // target pixels. That suits the integer power-of-two factor and keeps hard pixel
                // edges.
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                g2d.drawImage(image, 0, 0, newWidth, newHeight, null);

                return scaled;
            }
        }
    }

    /**
     * May return null when the client has no texture map yet; initialize and loadAtlases both
     * check for that before using it.
     */
    public static TileMap2 currentSession() {
        return GameClient.instance().getTextureMap();
    }

    public static void initialize(ContentProvider provider) {
        long key = seed ^ (0x41a16e1d2d7336dL ^ 0x41a1033cc1918dbL);
        // The whole reload runs only when a texture map exists; otherwise the method returns
        // without changing anything.
        if (currentSession() != null) {
            // The status text is set first, before any of the reload steps run.
            Config.setStatus(decryptString68(-1206026036 ^ -1206006382, 0x98d57aceec1479ccL ^ 0xf969454204ce47baL ^ key));
            // EffectTable is reset here and reloaded further down, after the atlases and the steps
            // between them have run. ImageConfigLoader is treated the same way: it clears its
            // configs before loadAtlases and rebuilds them with initConfigs near the end.
            EffectTable.reset();
            ImageConfigLoader.clearConfigs();
            loadAtlases();
            StringDecryptor8.loadRules();
            ShapeRewriter.initRoots();
            CipherStrings2.initResolvers();
            ColorUtil.reload();
            EffectTable.reload();
            TextWidthCalculator.clearCache();
            LightCache.clear();
            MappingLoader.loadMappings();
            Shaders.refresh();
            Config.refresh();
            ImageConfigLoader.initConfigs();
            // The cache that loadEntry reads is cleared last. After a reload, each id therefore
            // goes through canLoad again and gets a new LoadingEntry.
            Config.textureCache().clear();
        }
    }

    /**
     * Rewrites a resource path according to Flags.mode(). In mode 0 the checks run in a fixed
     * order and the first match returns: the decrypted prefix is stripped, a second marker is
     * replaced by baseDir, a third marker loses its first character before the root is joined on.
     * Any other mode drops one leading character on a prefix match and joins the root only when
     * the marker matches.
     */
    public static String resolvePath(String path, String baseDir) {
        long key = seed ^ (0x2000987e844f43ccL ^ 0x2000c4a4c13be410L);
        int mode = Flags.mode();
        // matchesPrefix is computed once, from the unmodified path, before either branch runs.
        String prefix = decryptString69(-1024113467 ^ -1024121794, 0xf1a0e67ba2b2c512L ^ 0x95b67c67ba4fdaf4L ^ key);
        boolean matchesPrefix = path.startsWith(prefix);

        if (mode == 0) {
            if (matchesPrefix) {
                // Strips exactly prefix.length() characters, so the result is whatever followed
                // the prefix, unchanged.
                return path.substring(prefix.length());
            }

            if (path.startsWith(decryptString70(-2092972742 ^ -2092985135, 0x2d20aa0f39eea9fcL ^ 0x2466e8c9faa80716L ^ key))) {
                // Drops the first two characters of path and appends the rest to baseDir.
                String rest = path.substring(2);
                if (!baseDir.endsWith("")) {
                    baseDir = baseDir + "";
                }
                return baseDir + rest;
            }

            if (path.startsWith(decryptString71(-452524030 ^ -452499504, 0x24ef895088510eedL ^ 0x3fa0e33f66f01e44L ^ key))) {
                path = path.substring(1);
            }

            // decryptString72 and decryptString73 are called again in the other branch with the
            // same arguments. Each of those methods has its own cached call site, so both branches
            // get the same root and marker strings.
            String root = decryptString72(-1542737081 ^ -1542725875, 0x47471e9310a2406fL ^ 0x193dec119abed359L ^ key);
            if (path.startsWith(decryptString73(944252409 ^ 944257118, 0xd59f0a65977c0095L ^ 0xd861418a5b216245L ^ key))) {
                return root + path.substring(2);
            }

            return path.startsWith("") ? root + path.substring(1) : path;
        } else {
            if (matchesPrefix) {
                path = path.substring(1);
            }

            String root = decryptString72(-1542737081 ^ -1542725875, 0x47471e9310a2406fL ^ 0x193dec119abed359L ^ key);
            boolean matchesRoot = path.startsWith(decryptString73(944252409 ^ 944257118, 0xd59f0a65977c0095L ^ 0xd861418a5b216245L ^ key));
            return matchesRoot ? root + path.substring(1) : path;
        }
    }

    /**
     * Widens image to the value MathUtil.nextPowerOfTwo gives for the larger of its width and
     * minWidth, and scales the height by the same ratio. A null image, or one whose width already
     * equals that value, is returned unchanged.
     */
    public static BufferedImage resizeToFit(BufferedImage image, int minWidth) {
        if (image == null) {
            return image;
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            int newWidth = MathUtil.nextPowerOfTwo(Math.max(width, minWidth));
            if (newWidth == width) {
                return image;
            } else {
                // Integer division truncates when the ratio is not a whole number: a 48x20 image
                // widened to 64 gets 20 * 64 / 48 = 26 rows.
                int newHeight = height * newWidth / width;
                BufferedImage resized = new BufferedImage(newWidth, newHeight, 2);
                Graphics2D graphics = resized.createGraphics();
                Object interpolation = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
                // Nearest-neighbour is kept only for whole-number width factors such as 32 to 64.
                // A change like 48 to 64 leaves newWidth % width = 16, so bilinear filtering
                // blends the uneven pixel mapping.
                if (newWidth % width != 0) {
                    interpolation = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
                }

                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
                graphics.drawImage(image, 0, 0, newWidth, newHeight, null);
                return resized;
            }
        }
    }

    /**
     * Returns the smallest exponent whose power of two is at least value, by counting doublings. 5
     * passes 1, 2, 4 and 8, so it returns 3; 8 also returns 3; and any value of 1 or less returns
     * 0.
     */
    public static int log2Ceil(int value) {
        int power = 1;

        int exponent;
        for (exponent = 0; power < value; exponent++) {
            power *= 2;
        }

        return exponent;
    }

    public static String parentPath(String path) {
        // 47 is the character '/', so the result is everything before the last slash: "a/b/c.png"
        // gives "a/b", and "/c.png" gives substring(0, 0). A path with no slash makes lastIndexOf
        // return -1, which selects the literal branch instead.
        int separator = path.lastIndexOf(47);
        return separator < 0 ? "" : path.substring(0, separator);
    }

    public static void reportCode(int temporalCode) {
        // The int goes straight to GlStateManager.bindTexture as a texture id, so it is bound for
        // whichever GL calls follow.
        GlStateManager.bindTexture(temporalCode);
    }

    /**
     * True exactly when MathUtil.nextPowerOfTwo leaves value unchanged. What 0 or negative inputs
     * give depends on that method.
     */
    public static boolean isPowerOfTwo(int value) {
        int rounded = MathUtil.nextPowerOfTwo(value);
        return rounded == value;
    }

    /**
     * Performs the second pass for one table entry. It picks an index from i and the low bits of
     * key. On a cache miss it decrypts encodedStrings[index] with a DES key built from the eight
     * bytes of key and stores the result in decodedStrings. Later calls that map to the same index
     * return the cached string without touching the cipher.
     */
    private static String decryptString(int i, long key) {
        try {
            // key & 0x7fff keeps the low 15 bits, which are XORed with i and a fixed constant; the
            // int cast does not change those bits. An index outside 0..94 makes the array access
            // throw, and the outer catch rethrows that.
            int index = i ^ (int) (key & 0x7fff) ^ (57706833 ^ 57726345);
            if (decodedStrings[index] == null) {
                Object[] ciphers;
                try {
                    // Keyed by thread id so each thread reuses its triple across calls instead of
                    // creating new JCE objects every time.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, ciphers);
                    }
                } catch (Exception exception) {
                    // A failure to obtain the DES algorithms is wrapped as unchecked; the outer
                    // catch then rethrows it as it is.
                    throw new RuntimeException("", exception);
                }

                byte[] bytes = new byte[8];
                // Uses the same big-endian byte split as the static initializer, but with this
                // call's key.
                bytes[0] = (byte) ((int) (key >>> 56));

                for (int j = 1; j < 8; j++) {
                    bytes[j] = (byte) ((int) (key << j * 8 >>> 56));
                }

                DESKeySpec desKeySpec = new DESKeySpec(bytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(desKeySpec);
                ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
                // ISO-8859-1 maps each char 0..255 to one byte, so the stored ciphertext converts
                // back byte for byte.
                byte[] encoded = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeModifiedUtf8(((Cipher) ciphers[0]).doFinal(encoded));
            }
            return decodedStrings[index];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Resolves 18 layers from the current texture map by name. tile1 to tile16 share one decrypted
     * prefix and tile17 and tile18 share another, each joined with its own decrypted suffix. With
     * no map, the method returns without touching any field.
     */
    public static void loadAtlases() {
        long key = seed ^ (0xf2e81e347b4f257dL ^ 0xf2e826922d863b46L);
        TileMap2 map = currentSession();
        if (map != null) {
            String prefix = decryptString74(-1982862144 ^ -1982882214, 0xae7e389ef67d3f9fL ^ 0xed3d53ac78c18bfcL ^ key);
            tile1 = map.getLayer(prefix + decryptString75(-1851646889 ^ -1851636801, 0xb0f81f339261919aL ^ 0xa6e6cdd75ff608efL ^ key));
            tile2 = map.getLayer(prefix + decryptString76(-2147120100 ^ -2147090863, 0x258196123b61c43bL ^ 0x70b21a2187d5f0d0L ^ key));
            tile3 = map.getLayer(prefix + decryptString77(-821104815 ^ -821112355, 0x6c193454a88ebb46L ^ 0x548e245a7f0a437fL ^ key));
            tile4 = map.getLayer(prefix + decryptString78(-593415217 ^ -593404659, 0x3aeb3c23cb10d23fL ^ 0x1f745a1bad057a19L ^ key));
            tile5 = map.getLayer(prefix + decryptString79(-658605724 ^ -658608445, 0x87f859bd8d306683L ^ 0xc068c6c517ab37dcL ^ key));
            tile6 = map.getLayer(prefix + decryptString80(-877217850 ^ -877208223, 0xebe49645b38015ebL ^ 0x9625c064d91d39bfL ^ key));
            tile7 = map.getLayer(prefix + decryptString81(1410873118 ^ 1410885651, 0x8dcb21e4fc546eaL ^ 0x39a84b8288075f4fL ^ key));
            tile8 = map.getLayer(prefix + decryptString82(2064659276 ^ 2064677384, 0xb5c1913efe46d766L ^ 0x818138c1e280d8ccL ^ key));
            tile9 = map.getLayer(prefix + decryptString83(-71992033 ^ -71998344, 0x76e92ae910c6dda6L ^ 0x4ae671f60d8d024aL ^ key));
            tile10 = map.getLayer(prefix + decryptString84(557676761 ^ 557646702, 0xf88d38dbdb7959e5L ^ 0xd7c10a3c7fc4e4fcL ^ key));
            tile11 = map.getLayer(prefix + decryptString85(-326030658 ^ -326020734, 0xdf08cc1e74c10193L ^ 0xc8cb7e8c12a1bc5aL ^ key));
            tile12 = map.getLayer(prefix + decryptString86(44787887 ^ 44763770, 0x42fd7dc8a9d79de0L ^ 0x14ec84e7ec69b9bdL ^ key));
            tile13 = map.getLayer(prefix + decryptString87(-1203898064 ^ -1203920119, 0xb6b5fa5b567909beL ^ 0xa9a40f8081bb9503L ^ key));
            tile14 = map.getLayer(prefix + decryptString88(-1020329072 ^ -1020305992, 0x89b91abe7577a4c6L ^ 0xfbf8ae4b92603c43L ^ key));
            tile15 = map.getLayer(prefix + decryptString89(875522074 ^ 875506697, 0x9e9fc78c997126ecL ^ 0xf0ae842ad1ab2408L ^ key));
            tile16 = map.getLayer(prefix + decryptString90(-1199048347 ^ -1199066610, 0xe28feea3f516678fL ^ 0xabc4a44dfca4ea58L ^ key));
            // The second prefix is decrypted only after the first sixteen lookups. An exception in
            // an earlier getLayer call therefore leaves tile17 and tile18 at their old values.
            String secondPrefix = decryptString91(-456627823 ^ -456636741, 0x2f8f83b0e7c4c798L ^ 0x27e44909f1a92e28L ^ key);
            tile17 = map.getLayer(secondPrefix + decryptString92(-1534803520 ^ -1534818813, 0x95e4c47155809146L ^ 0xb0a294aa6ccd9068L ^ key));
            tile18 = map.getLayer(secondPrefix + decryptString93(363125765 ^ 363123382, 0xf7dcc9f2dcecf332L ^ 0xcaa692f088e9bb20L ^ key));
        }
    }

    /**
     * Tries each ImageIO reader registered for extension in turn. It returns the size of the first
     * image (getMinIndex) from the first reader that does not throw IOException, and null when no
     * reader is registered or every reader fails.
     */
    public static Dimension readImageSize(InputStream inputStream, String extension) {
        Iterator<ImageReader> imageReaderIterator = ImageIO.getImageReadersBySuffix(extension);

        while (imageReaderIterator.hasNext()) {
            ImageReader imageReader = imageReaderIterator.next();

            Dimension dimension;
            try {
                // Each attempt wraps the same inputStream in a new ImageInputStream. The caller
                // keeps ownership of inputStream, which this method does not close.
                imageReader.setInput(ImageIO.createImageInputStream(inputStream));
                int width = imageReader.getWidth(imageReader.getMinIndex());
                int height = imageReader.getHeight(imageReader.getMinIndex());
                dimension = new Dimension(width, height);
            } catch (IOException ioException) {
                // continue moves on to the next reader, and the finally block still disposes of
                // this one first.
                continue;
            } finally {
                // dispose runs on both the success path and the failure path, releasing the reader
                // before it returns or retries.
                imageReader.dispose();
            }

            return dimension;
        }

        return null;
    }

    /**
     * Decodes one-, two- and three-byte sequences into chars, with no length prefix. The output
     * array is sized by byte count, which is always enough because every char consumes at least
     * one byte.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;

        while (index < length) {
            int value = 0xFF & bytes[index];
            // Bytes below 0xC0, including stray continuation bytes 0x80..0xBF, are copied as chars
            // with the same value.
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                // Two-byte form: 5 bits come from the lead byte and 6 from the next. Example: 0xC3
                // 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            index++;
        }

        // Only the first count chars are used, because multi-byte sequences leave the tail of
        // chars empty.
        return new String(chars, 0, count);
    }

    /**
     * Handles the first call through a string call site. It unboxes the int and long collected by
     * bootstrapCallSite, decrypts through decryptString, then rebinds the site to a constant
     * handle. From then on the site returns that string for any arguments without running this
     * method.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] objects) {
        String decoded = decryptString(((Integer) objects[0]).intValue(), ((Long) objects[1]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, decoded);
        // dropArguments gives the constant (int,long) parameters, so its type equals the site's
        // (int,long)String type, which setTarget requires.
        methodHandle = MethodHandles.dropArguments(methodHandle, 0, new Class[]{Integer.TYPE, Long.TYPE});
        mutableCallSite.setTarget(methodHandle);
        // The decoded value is also returned directly, because this first invocation is already
        // running through the old target.
        return decoded;
    }

    /**
     * Applies only to paths starting with either decrypted prefix and to images exactly twice as
     * wide as they are high. It returns a square canvas of that width with the original drawn at
     * its own size into the top half, so a 64x32 image becomes 64x64. Every other case returns
     * image itself.
     */
    public static BufferedImage scaleByPrefix(String path, BufferedImage image) {
        long key = seed ^ (0xded865a3ebf7628eL ^ 0xded8189cc0f74c7bL);
        if (path.startsWith(decryptString94(1863825660 ^ 1863814221, 0x2179898210ae9556L ^ 0x3f5c8a6cda39d7bcL ^ key))
                || path.startsWith(decryptString95(-64991087 ^ -64981757, 0x517eee16a905201eL ^ 0x4ed74e1b7932f3ccL ^ key))) {
            int width = image.getWidth();
            int height = image.getHeight();
            if (width == height * 2) {
                // A new TYPE_INT_ARGB image starts with every pixel zero, so the lower half stays
                // fully transparent.
                BufferedImage scaled = new BufferedImage(width, height * 2, 2);
                Graphics2D graphics = scaled.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                // The image is drawn at width x height, its original size, so no scaling happens
                // and only the top half is filled.
                graphics.drawImage(image, 0, 0, width, height, null);
                return scaled;
            } else {
                return image;
            }
        } else {
            return image;
        }
    }

    /**
     * Throws any Throwable, checked or not, without wrapping it; the unchecked cast to the type
     * variable lets the compiler accept checked types without a throws clause. The
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler treats that
     * path as ending; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Returns a string through the call site kept in cell 0. The first call links it through
     * bootstrapHandle and CallSiteLinkage.site, and keep stores either the site or the
     * LinkageError. Later calls go straight to the site's target with invokeExact, whose
     * (int,long)String type must match decryptType exactly. Only the static initializer calls
     * this, for text0.
     */
    private static String decryptString0(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments after the handle are lookup, a name literal and decryptType. site
                // checks that the returned site's target type equals that MethodType.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // A LinkageError from linking is stored as well, so every later call rethrows that
                // same error through get() instead of trying to link again.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // getTarget is read on every call, so once bootstrapString has rebound the site, the
            // constant target answers without decrypting.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target throws, unchanged, including checked exceptions.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Looks up, once, a static method of this class with bootstrapType and caches it in cell 1,
     * which every decryptStringN method shares; that type is bootstrapCallSite's signature. A
     * failed lookup is stored as a LinkageError and rethrown on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(GraphicsUtil.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure converts a ReflectiveOperationException into the matching LinkageError
                // subtype before it is stored.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite is the usual shape of an invokedynamic bootstrap method
     * and the signature of bootstrapCallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (int,long)String is the type every decryptStringN site must have; site compares the linked
     * target against it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking scheme as decryptString0, but in cell 2, the first cell after bootstrapHandle's
     * cell 1. It is called only to set text1.
     */
    private static String decryptString1(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 3 and sets text2. Like every decryptStringN method, it links during class
     * initialization, so a linking failure here aborts initialization.
     */
    private static String decryptString2(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 4 for text3. Its site is created on the first call, and later calls reuse the
     * stored CallSite.
     */
    private static String decryptString3(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 5 for text4; the cell index is always the method number plus one for
     * decryptString1 through decryptString66.
     */
    private static String decryptString4(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 6 for text5. A second call with different arguments would still return the first
     * string, because the site has become a constant.
     */
    private static String decryptString5(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 7 for text6, linking once through bootstrapHandle and then reading the site's
     * current target on each call.
     */
    private static String decryptString6(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 8 for text7; the arguments it receives are the int and long computed in the static
     * initializer.
     */
    private static String decryptString7(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 9 for text8. A stored LinkageError in this cell would be rethrown on every call.
     */
    private static String decryptString8(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 10 for text9, returning the string produced by the site's first call.
     */
    private static String decryptString9(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 11 for text10. If two threads link at once, keep's compare-and-set makes both use
     * the first stored site.
     */
    private static String decryptString10(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 12 for text11; after the first call, the site's target ignores both arguments.
     */
    private static String decryptString11(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 13 for text12, linked by CallSiteLinkage.site with decryptType as the required
     * type.
     */
    private static String decryptString12(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 14 for text13; invokeExact needs the argument and return types to match
     * (int,long)String exactly.
     */
    private static String decryptString13(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 15 for text14. Target exceptions pass through pass without being wrapped.
     */
    private static String decryptString14(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 16 for text15, following the same one-time link and constant rebinding as the
     * other string methods.
     */
    private static String decryptString15(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 17 for text16. The decrypted value is cached both in decodedStrings and in the
     * site's constant target.
     */
    private static String decryptString16(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 18 for text17, linking the site on the first call only.
     */
    private static String decryptString17(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 19 for text18; its result is assigned to a final field, so it is read exactly
     * once.
     */
    private static String decryptString18(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 20 for text19. A linking failure is remembered in the cell rather than retried.
     */
    private static String decryptString19(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 21 for text20, and routes its first call through bootstrapString.
     */
    private static String decryptString20(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 22 for text21; the site's target type is checked against decryptType when it is
     * linked.
     */
    private static String decryptString21(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 23 for text22, returning the constant once the first call has rebound the site.
     */
    private static String decryptString22(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 24 for text23. The index it reaches in decryptString depends on both the int and
     * the low 15 bits of the long.
     */
    private static String decryptString23(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 25 for text24, with the same linking and caching rules as its neighbours.
     */
    private static String decryptString24(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 26 for text25; the first call performs the DES decryption, later calls do not.
     */
    private static String decryptString25(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 27 for text26, linking through the shared bootstrap handle kept in cell 1.
     */
    private static String decryptString26(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 28 for text27. Exceptions from the target are rethrown unchanged by pass.
     */
    private static String decryptString27(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 29 for text28; the cell holds either the CallSite or the error from linking it.
     */
    private static String decryptString28(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 30 for text29, called once from the static initializer.
     */
    private static String decryptString29(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 31 for text30. The arguments are boxed into an Object[] on their way to
     * bootstrapString.
     */
    private static String decryptString30(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 32 for text31; after rebinding, the site returns the cached string directly.
     */
    private static String decryptString31(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 33 for text32, linked once and then reused.
     */
    private static String decryptString32(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 34 for text33. Its site's first target is the collector handle built in
     * bootstrapCallSite.
     */
    private static String decryptString33(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 35 for text34, with invokeExact requiring the exact (int,long)String shape.
     */
    private static String decryptString34(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 36 for text35; a failure while linking aborts class initialization, since this
     * runs inside the static block.
     */
    private static String decryptString35(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 37 for text36, resolving its string on the first call through the site.
     */
    private static String decryptString36(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 38 for text37, storing its linked site with keep's compare-and-set.
     */
    private static String decryptString37(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 39 for text38; get() rethrows any stored linking error before the site is used.
     */
    private static String decryptString38(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 40 for text39, following the same single-link pattern.
     */
    private static String decryptString39(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 41 for text40. The long argument already has key mixed in by the static
     * initializer.
     */
    private static String decryptString40(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 42 for text41, returning the string that bootstrapString produces.
     */
    private static String decryptString41(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 43 for text42; once linked, the call is a plain method-handle call.
     */
    private static String decryptString42(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 44 for text43. A target exception reaches the static initializer through pass.
     */
    private static String decryptString43(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 45 for text44, linking through CallSiteLinkage.site on the first call.
     */
    private static String decryptString44(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 46 for text45; its constant target ignores the arguments on any later call.
     */
    private static String decryptString45(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 47 for text46, with the cell index equal to the method number plus one.
     */
    private static String decryptString46(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 48 for text47. The string is decrypted once and then served from the site.
     */
    private static String decryptString47(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 49 for text48, sharing the bootstrap handle in cell 1 with every other string
     * method.
     */
    private static String decryptString48(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 50 for text49; a stored LinkageError here is rethrown on each call.
     */
    private static String decryptString49(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 51 for text50, reading the site's target afresh on each call.
     */
    private static String decryptString50(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 52 for text51. Its link is verified against decryptType before it is kept.
     */
    private static String decryptString51(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 53 for text52, with the same linking and rebinding as the methods around it.
     */
    private static String decryptString52(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 54 for text53; invokeExact fails if the site's type differs from (int,long)String.
     */
    private static String decryptString53(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 55 for text54, linking once and caching the CallSite in its cell.
     */
    private static String decryptString54(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(55, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 56 for text55. The first call decrypts, and later calls return the constant.
     */
    private static String decryptString55(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 57 for text56; a concurrent link attempt reuses whichever site was stored first.
     */
    private static String decryptString56(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 58 for text57, with exceptions passed through unchanged.
     */
    private static String decryptString57(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(58, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 59 for text58, following the one-time link pattern.
     */
    private static String decryptString58(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(59, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 60 for text59; its index in decryptString comes from XORing the int with the key's
     * low bits.
     */
    private static String decryptString59(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(60, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 61 for text60, returning the string resolved by the site's first call.
     */
    private static String decryptString60(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(61, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 62 for text61. Linking runs inside the static initializer like all the textN
     * methods.
     */
    private static String decryptString61(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(62, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 63 for text62; the stored result is either a CallSite or a LinkageError.
     */
    private static String decryptString62(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(63, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 64 for text63, reusing the shared bootstrap handle.
     */
    private static String decryptString63(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(64, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 65 for text64, with the site rebound to a constant after its first call.
     */
    private static String decryptString64(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(65, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 66 for text65; get() throws any stored error before the target is read.
     */
    private static String decryptString65(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(66, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 67 for text66, the last of the textN methods; cell 68 belongs to
     * constantBootstrapHandle.
     */
    private static String decryptString66(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(67);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(67, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(67, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Looks up, once, the static method of this class with constantBootstrapType and caches it in
     * cell 68. bootstrapCallSite calls this each time it links a site, so the cache means the
     * lookup runs only the first time. Failures are stored and rethrown the same way as in
     * bootstrapHandle.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(68);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(68, MethodHandles.lookup().findStatic(GraphicsUtil.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(68, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(68, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[])Object is bootstrapString's signature, and
     * bootstrapCallSite binds the first three of these arguments.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses cell 69, the first after constantBootstrapHandle's cell 68; from here the cell index is
     * the method number plus two. It resolves the registry name used by installHandlers.
     */
    private static String decryptString67(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(69);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(69, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(69, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 70 and resolves the status text that initialize sets before reloading.
     */
    private static String decryptString68(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(70);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(70, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(70, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 71 for the prefix resolvePath tests first, in both modes.
     */
    private static String decryptString69(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(71);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(71, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(71, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 72 for the marker that mode 0 of resolvePath replaces with baseDir.
     */
    private static String decryptString70(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(72);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(72, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(72, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 73 for the marker whose first character resolvePath drops in mode 0.
     */
    private static String decryptString71(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(73);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(73, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(73, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 74 for the root that resolvePath joins on; both branches call it with the same
     * arguments and get the same cached string.
     */
    private static String decryptString72(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(74);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(74, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(74, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 75 for the marker resolvePath checks before joining the root, in both branches.
     */
    private static String decryptString73(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(75);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(75, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(75, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 76 for the prefix that loadAtlases puts in front of the tile1 to tile16 names.
     */
    private static String decryptString74(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(76);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(76, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(76, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 77 for tile1's name suffix in loadAtlases.
     */
    private static String decryptString75(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(77);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(77, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(77, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 78 for tile2's name suffix.
     */
    private static String decryptString76(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(78);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(78, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(78, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 79 for tile3's name suffix; it is resolved only when loadAtlases finds a map.
     */
    private static String decryptString77(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(79);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(79, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(79, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 80 for tile4's name suffix.
     */
    private static String decryptString78(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(80);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(80, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(80, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 81 for tile5's name suffix; the first loadAtlases call links it, and later reloads
     * reuse the constant.
     */
    private static String decryptString79(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(81);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(81, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(81, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 82 for tile6's name suffix.
     */
    private static String decryptString80(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(82);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(82, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(82, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 83 for tile7's name suffix.
     */
    private static String decryptString81(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(83);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(83, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(83, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 84 for tile8's name suffix; each reload returns the same string without decrypting
     * again.
     */
    private static String decryptString82(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(84);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(84, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(84, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 85 for tile9's name suffix.
     */
    private static String decryptString83(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(85);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(85, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(85, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 86 for tile10's name suffix.
     */
    private static String decryptString84(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(86);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(86, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(86, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 87 for tile11's name suffix; a stored linking error would make every loadAtlases
     * call throw here.
     */
    private static String decryptString85(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(87);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(87, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(87, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 88 for tile12's name suffix.
     */
    private static String decryptString86(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(88);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(88, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(88, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 89 for tile13's name suffix.
     */
    private static String decryptString87(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(89);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(89, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(89, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 90 for tile14's name suffix.
     */
    private static String decryptString88(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(90);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(90, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(90, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 91 for tile15's name suffix.
     */
    private static String decryptString89(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(91);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(91, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(91, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 92 for tile16's name suffix, the last name built on the first prefix.
     */
    private static String decryptString90(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(92);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(92, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(92, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 93 for the second prefix, which loadAtlases uses for tile17 and tile18.
     */
    private static String decryptString91(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(93);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(93, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(93, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 94 for tile17's name suffix.
     */
    private static String decryptString92(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(94);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(94, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(94, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 95 for tile18's name suffix.
     */
    private static String decryptString93(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(95);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(95, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(95, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 96 for the first path prefix that scaleByPrefix accepts.
     */
    private static String decryptString94(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(96);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(96, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(96, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 97, the last cell, for the second path prefix scaleByPrefix accepts; it is
     * evaluated only when the first prefix does not match.
     */
    private static String decryptString95(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(97);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(97, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(97, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Lazily links each string call site once and remembers a linkage failure.
    private final static class CallSiteLinkage {
        /**
         * The 98 cells cover every index used: 0 and 2..67 for decryptString0..66, 1 for
         * bootstrapHandle, 68 for constantBootstrapHandle, and 69..97 for decryptString67..95.
         */
        final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(98);
        /**
         * Holds the linked object, a CallSite or a MethodHandle; it is null whenever error is set.
         */
        final Object value;

        /**
         * Non-null when linking failed, in which case get() throws it instead of returning value.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores kept only if the cell is still empty, and the cell is then re-read.
         * If two threads link the same cell at once, both return the first stored result and the
         * other site is dropped.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            CallSiteLinkage kept = new CallSiteLinkage(value, error);

            cells.compareAndSet(cell, null, kept);
            return cells.get(cell);
        }

        Object get() {
            // Rethrows the stored error on every call, so a failed link fails the same way each
            // time without retrying.
            if (error != null) throw error;
            return value;
        }

        /**
         * Runs a bootstrap handle with lookup, name and type, then checks that the result is a
         * CallSite whose target type equals arguments[2], the requested MethodType. Errors
         * propagate as they are; any other throwable, including the ClassCastException or
         * WrongMethodTypeException from these checks, is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle method, Object... arguments) {
            try {
                Object created = method.invokeWithArguments(arguments);

                if (!(created instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) created).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return created;
            } catch (Error straight) {
                throw straight;
            } catch (Throwable wrapped) {
                throw new BootstrapMethodError(wrapped);
            }
        }

        static Object constant(MethodHandle method, Object... arguments) {
            try {
                if (method.type().parameterCount() < 2 || method.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                MethodHandle cast = MethodHandles.identity((Class<?>) arguments[2]);

                return cast.invoke(method.invokeWithArguments(arguments));
            } catch (Error straight) {
                throw straight;
            } catch (Throwable wrapped) {
                throw new BootstrapMethodError(wrapped);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * it is. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * map to the matching Error, and anything else maps to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) return (LinkageError) reflective.getCause();

            LinkageError result = new IncompatibleClassChangeError(reflective.getMessage());

            if (reflective instanceof IllegalAccessException) result = new IllegalAccessError(reflective.getMessage());

            if (reflective instanceof NoSuchMethodException) result = new NoSuchMethodError(reflective.getMessage());

            if (reflective instanceof NoSuchFieldException) result = new NoSuchFieldError(reflective.getMessage());

            // initCause can be called here because the error was just built from a message only,
            // so its cause is still unset. It records the original cause, or the exception itself
            // when there is none.
            result.initCause(reflective.getCause() == null ? reflective : reflective.getCause());

            return result;
        }

        /**
         * Works like the outer rethrow: it throws the Throwable unchecked and unwrapped, so
         * exceptions from a site's target reach the decryptStringN callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
