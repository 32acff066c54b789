/*
 * Registers a fixed list of recipes with an ActionRegistry, taking most of their string arguments
 * from a DES-encrypted string table that is decoded lazily. The class initializer decrypts the
 * packed table once into encryptedStrings. decodeString then decrypts a single entry a second
 * time, with a key derived for that call, and caches the result in decryptedStrings. Each
 * decryptSiteN method called by populate owns one slot of CallSiteLinkage.cells. Its first call
 * builds a MutableCallSite through bootstrap, whose target hands the index and key to
 * bootstrapConstant, which decodes the string and rebinds the site to a constant. Link failures
 * are stored in the same slot and thrown again on later calls, and checked crypto exceptions leave
 * undeclared through rethrow or CallSiteLinkage.pass.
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

/**
 * All state is static, so every instance shares the same tables and call sites, and populate is
 * the only instance method. The class initializer must finish before any site decodes, because
 * decodeString reads the two tables that the initializer fills.
 */
public class StringDecryptor24 {
    /**
     * Root key for every string in the class, obtained from Bootstrap3.resolve with two XOR-folded
     * constants and this class, then passed through value with a third. The initializer and
     * populate each XOR it with their own constant, so the table key and every per-string key
     * depend on this one value and all change if it changes.
     */
    private static final long decryptKey = Bootstrap3.resolve(
        0xb21bafc57548e5c4L ^ 0x316da820182a436eL, 
        0x43c4f83839f62218L ^ 0x4efd67791f213415L, 
        MethodHandles.lookup().lookupClass())
    .value(0x1429f5019f6d73bbL ^ 0x1429202a06ece4b1L);

    private static boolean assertionsOff;

    // DES cipher, key factory and IV, one set per thread id
    private static final Map<Long, Object[]> 
        threadCipherCache = new HashMap<>(13);

    /**
     * Filled once by the initializer with 28 entries, each the first-pass decryption of one chunk
     * decoded by bytesToString and interned. decodeString turns an entry back into bytes with
     * ISO-8859-1 and decrypts it again; that conversion maps each char from 0 to 255 to one byte,
     * so the second pass only sees the stored bytes when every char is in that range.
     */
    private static final String[] 
    encryptedStrings;

    /**
     * Lazy cache with the same 28 slots as encryptedStrings. A null slot means the entry has not
     * been decoded yet; decodeString fills a slot on the first request for its index and returns
     * the stored string from then on.
     */
    private static final String[] 
    decryptedStrings;
    
    // Decrypts the packed string table with a DES key derived from the class key;
    // the table is stored as two parts of length-prefixed chunks.
    static {
        try {
            // The table key is the root key XORed with a fixed constant; populate XORs the same
            // root key with its own constant to derive the per-string keys passed to the decrypt
            // sites.
            long key = decryptKey ^ (0x9061becd87242105L ^ 0x9061a751877a3e2eL);
            // DES in CBC mode with PKCS5 padding: each doFinal call strips the padding, so a chunk
            // whose byte length is not a multiple of 8, or whose padding is malformed after
            // decryption, makes doFinal throw and the initializer fail.
            Cipher decryptCipher = 
                Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory skf = 
                SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian, with byte 0 being the top 8 bits, so a key of
            // 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte)(key >>> 56);

            for (int i = 1; i < 8; i++) {
                // Shifting left by 8*i drops the i higher bytes, and the unsigned shift by 56
                // keeps the next one; for i = 3 and the key 0x0102030405060708 this yields 0x04.
                keyBytes[i] = 
                    (byte)(key << i * 8 >>> 56);
                if (assertionsOff) {
                    throw null;
                }
            }

            // The IV is eight zero bytes and every chunk goes through its own doFinal, which
            // resets the cipher, so CBC chaining restarts at each chunk and chunks decrypt
            // independently of one another.
            decryptCipher.init(
                mode, 
                skf.generateSecret(new DESKeySpec(keyBytes)), 
                new IvParameterSpec(new byte[8]));
            // The output array has 28 slots, one per chunk across both parts; a 29th chunk would
            // overflow it, and the ArrayIndexOutOfBoundsException would leave through the catch
            // below.
            String[] strings = new String[28];
            int stringIndex = 0;
            String data = "";
            int dataLen = data.length();
            // The first chunk of each part carries no length prefix and is always 16 characters
            // long; every later chunk is preceded by one character whose code is that chunk's
            // length.
            int length = 16;
            // Starting at -1 lets the pre-increment in the substring call land on index 0 for the
            // first chunk and step over the length character for each later chunk.
            int offset = -1;
            boolean secondPart = false;
            
            while (true) {
                // Java evaluates ++offset before offset + length, so the chunk is the half-open
                // range [offset, offset + length) after the increment. With a 16-character first
                // chunk, the next length char sits at index 16 and the second chunk starts at 17.
                String chunk = data.substring(++offset, offset + length);
                // The chunk's characters become bytes one per character through ISO-8859-1, are
                // decrypted, decoded with bytesToString and interned, and the result is stored in
                // the next free slot.
                strings[stringIndex++] = StringDecryptor24.bytesToString(
                    decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                // After the step, offset points at the character right after the chunk. If that
                // character is still inside the part, it is the length of the next chunk and the
                // loop goes on.
                if ((offset += length) < dataLen) {
                    length = 
                        data.charAt(offset);
                    continue;
                }
                // Reaching the end of the first part switches to the second, and reaching the end
                // of the second ends the loop. Exactly two parts are read, and their chunks share
                // one slot counter.
                if (secondPart) {
                    break;
                }
                // The second part starts from the same state as the first: a 16-character first
                // chunk and offset -1.
                data = "";
                dataLen = 
                    data.length();
                length = 16;
                offset = -1;
                secondPart = true;
            }
            // The tables are assigned only after both parts are read, so a failure midway fails
            // class initialization instead of leaving a half-filled table.
            encryptedStrings = strings;
            // The cache starts empty with the same 28 slots, so any index valid for
            // encryptedStrings is also valid here.
            decryptedStrings = new String[28];
        } catch (Throwable t) {
            // Any throwable, checked crypto exceptions included, leaves the initializer unchanged
            // through rethrow. The JVM then reports a non-Error throwable as
            // ExceptionInInitializerError, and the class cannot be used.
            throw rethrow(t);
        }
    }

    // Decodes bytes in a UTF-8 like one, two or three byte form.
    private static String bytesToString(byte[] bytes) {
        // The output never has more chars than the input has bytes, since each char consumes at
        // least one byte. A char array of the byte count therefore suffices, and outPos marks how
        // much of it is filled.
        int outPos = 0, strLen = bytes.length;
        char[] result = new char[strLen];

        for (int i = 0; i < strLen; i++) {
            // Masking with 255 turns the signed byte into the range 0 to 255, so the range checks
            // below compare unsigned values.
            int c = 255 & bytes[i];
            // Values below 192 become one char with the same code. This covers ASCII and also any
            // stray continuation byte from 128 to 191.
            if (c < 192) {
                result[outPos++] = (char)c;
                if (assertionsOff) {
                    throw null;
                }
            } else if (c < 224) {
                // Two-byte form takes five bits from the lead byte and six from the next, so 0xC3
                // 0xA9 gives (3 << 6) | 0x29 = 233. A lead byte in the last position makes
                // bytes[++i] read past the end and throw ArrayIndexOutOfBoundsException.
                char c2 = 
                    (char)((char)(c & 31) << 6);
                c2 |= (char)(bytes[++i] & 63);
                result[outPos++] = c2;
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < strLen - 2) {
                // Three-byte form is taken only when two bytes follow, using four bits from the
                // lead and six from each of the next two, so 0xE2 0x82 0xAC gives (2 << 12) | (2
                // << 6) | 0x2C = 8364. With fewer than two bytes left, the lead byte is skipped
                // and produces no char.
                char c2 = 
                    (char)((char)(c & 15) << 12);
                c2 |= (char)(bytes[++i] & 63) << 6;
                c2 |= (char)(bytes[++i] & 63);
                result[outPos++] = c2;
            }
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the filled prefix becomes the string, so multi-byte sequences leave no trailing
        // zero chars in the result.
        return new String(result, 0, outPos);
    }

    /**
     * Adds every recipe in a fixed order, with one addRecipe or addShapelessRecipe call each,
     * taking most string arguments from decryptSite calls. decryptKeyTemp is computed once per
     * call. Each site receives an index expression and decryptKeyTemp XORed with its own constant,
     * and decodeString uses that pair both to pick the table entry and as the DES key. The first
     * run links every site; on later runs the sites return their constants without decrypting
     * again.
     */
    public void populate(ActionRegistry actionRegistry) {
        long decryptKeyTemp = decryptKey ^ (0xe65cf5866ac981a1L ^ 0xe65cfe207baffd39L);
        // Each recipe's Object[] lists its string arguments first, then pairs of a char and an
        // ingredient. Here three decoded strings are followed by one char paired with
        // Blocks.baseMaterial. Each char is an XOR of two int constants cast to char, so only the
        // low 16 bits of the result count.
        actionRegistry.addRecipe(new ItemStack(Blocks.storageBlock), 
        new Object[]{ 
            (String)StringDecryptor24.decryptSite0(
                -481901358 ^ -481901701, 
                decryptKeyTemp ^ (0x2f87efaa9aa50904L ^ 0x6e963427b3856462L)),
            (String)StringDecryptor24.decryptSite1(
                999974392 ^ 999960308, 
                decryptKeyTemp ^ (0x699eb3a01481e17bL ^ 0x41f3a4eaeb9240b6L)),
            (String)StringDecryptor24.decryptSite2(
                -447495149 ^ -447509450, 
                decryptKeyTemp ^ (0x6f1e44051a1f9a13L ^ 0x1ab9eae9f33038f0L)),
            (char)(-998960685 ^ -998960656),
            Blocks.baseMaterial});
        // This recipe passes a single decoded string and two char–ingredient pairs. One ingredient
        // is Blocks.storageBlock, which the first recipe produces.
        actionRegistry.addRecipe(new ItemStack(Blocks.linkedStorageBlock), 
            new Object[]{ (String)StringDecryptor24.decryptSite3(
                -582900915 ^ -582899475, 
                decryptKeyTemp ^ (0xec486be82587857dL ^ 0xb983f5e0e6d4e414L)),
            (char)(19482609 ^ 19482578),
                Blocks.storageBlock, 
                (char)(-1524089182 ^ -1524089201),
                Blocks.linkPart});
        // Three decoded strings and two pairs, with Blocks.sealMaterial and Items.sealItem as the
        // ingredients.
        actionRegistry.addRecipe(new ItemStack(Blocks.sealedStorageBlock), 
            new Object[]{
                (String)StringDecryptor24.decryptSite4(
                    2019556831 ^ 2019538426, 
                    decryptKeyTemp ^ (0xc690a66cbfa7253L ^ 0x79cea48a22d5d0b0L)), 
                (String)StringDecryptor24.decryptSite5(
                    332046299 ^ 332069571, 
                    decryptKeyTemp ^ (0x79d9a500e819ff39L ^ 0x197ff9360ab2f0e1L)), 
                (String)StringDecryptor24.decryptSite6(
                    795707936 ^ 795722245, 
                    decryptKeyTemp ^ (0xfcc4377261e68507L ^ 0x8963999e88c927e4L)), 
                (char)(1762423099 ^ 1762423064), 
                Blocks.sealMaterial, 
                (char)(118541570 ^ 118541639), 
                Items.sealItem});
        // Three decoded strings and a single pair whose ingredient is Blocks.cobblestone.
        actionRegistry.addRecipe(new ItemStack(Blocks.stoneWorkBlock), 
            new Object[]{
                (String)StringDecryptor24.decryptSite7(
                    -603017108 ^ -602998711, 
                decryptKeyTemp ^ (0x637befe620d6c5ecL ^ 0x16dc410ac9f9670fL)), 
                (String)StringDecryptor24.decryptSite8(
                    -1067413200 ^ -1067400786, 
                    decryptKeyTemp ^ (0xbe0cf705328ce4f9L ^ 0xe6e8d0fa75d15eadL)), 
                (String)StringDecryptor24.decryptSite9(
                    -501107153 ^ -501088758, 
                    decryptKeyTemp ^ (0xd9fb11e4df9d03feL ^ 0xac5cbf0836b2a11dL)), 
                (char)(725292126 ^ 725292157), 
                Blocks.cobblestone});
        // Two decoded strings and one pair, again with Blocks.baseMaterial as the ingredient.
        actionRegistry.addRecipe(new ItemStack(Blocks.workBlock), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite10(
                    2057219856 ^ 2057240064, 
                    decryptKeyTemp ^ (0xffccd0ed415ac98dL ^ 0x95d6f45d2468f248L)), 
                (String)StringDecryptor24.decryptSite11(
                    2065617532 ^ 2065626093, 
                    decryptKeyTemp ^ (0x4acd4ecb4e7006L ^ 0x311f20b653763b4cL)), 
                (char)(396799901 ^ 396799934),
                Blocks.baseMaterial});
        // The ingredient is an ItemStack carrying a count and PlantVariant.PRIMARY's metadata
        // rather than a bare block, so the variant is part of the ingredient.
        actionRegistry.addRecipe(new ItemStack(Blocks.SANDSTONE), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite12(
                    647506761 ^ 647498456, 
                    decryptKeyTemp ^ (0xe911390ac172ac1L ^ 0x3fc4fe68342f618bL)), 
                (String)StringDecryptor24.decryptSite13(
                    118366983 ^ 118358678, 
                    decryptKeyTemp ^ (0x5f0fb50d9425e450L ^ 0x6e5a58f50c1daf1aL)), 
                (char)(1650421976 ^ 1650422011), 
                new ItemStack(
                    Blocks.SAND, 
                    -515870870 ^ -515870869, 
                    PlantVariant.PRIMARY.getMeta())});
        // Same layout as the recipe above, but it produces RED_SANDSTONE and uses the
        // PlantVariant.SECONDARY metadata for the SAND ingredient.
        actionRegistry.addRecipe(new ItemStack(Blocks.RED_SANDSTONE), 
            new Object[]{
                (String)StringDecryptor24.decryptSite14(
                    1166174444 ^ 1166166397, 
                    decryptKeyTemp ^ (0xe569fba9870e69f4L ^ 0xd43c16511f3622beL)), 
                (String)StringDecryptor24.decryptSite15(
                    1217659345 ^ 1217667136, 
                    decryptKeyTemp ^ (0x87b05b0ec06aafe9L ^ 0xb6e5b6f65852e4a3L)), 
                (char)(-212490495 ^ -212490462), 
                new ItemStack(
                    Blocks.SAND, 
                    -1556323568 ^ -1556323567, 
                    PlantVariant.SECONDARY.getMeta())});
        // The output uses the three-argument ItemStack form (block, count, metadata), so a
        // specific variant and count are produced; the input stack likewise names
        // FlowerVariant.PRIMARY's metadata.
        actionRegistry.addRecipe(new ItemStack(Blocks.SANDSTONE, 
            -471871807 ^ -471871803, 
            FlowerVariant.SMOOTH.getMeta()), 
            new Object[]{
                (String)StringDecryptor24.decryptSite16(
                    -2092622924 ^ -2092615131, 
                    decryptKeyTemp ^ (0xa6b546e1089f1d12L ^ 0x97e0ab1990a75658L)), 
                (String)StringDecryptor24.decryptSite17(
                    -1723088937 ^ -1723097530, 
                    decryptKeyTemp ^ (0xdf189ff9dacd34b3L ^ 0xee4d720142f57ff9L)), 
                (char)(-576817272 ^ -576817237), 
                new ItemStack(
                    Blocks.SANDSTONE, 
                    387354521 ^ 387354520, 
                    FlowerVariant.PRIMARY.getMeta()) });

        // The red counterpart of the recipe above, with TabType ids taking the place of
        // FlowerVariant metadata for both the output and the input.
        actionRegistry.addRecipe(new ItemStack(Blocks.RED_SANDSTONE, 
            2099761372 ^ 2099761368, 
            TabType.SMOOTH.getId()),
            new Object[]{ 
                (String)StringDecryptor24.decryptSite18(
                    1457249844 ^ 1457258405, 
                    decryptKeyTemp ^ (0x208df08535557e9cL ^ 0x11d81d7dad6d35d6L)), 
                (String)StringDecryptor24.decryptSite19(
                    586332425 ^ 586324120, 
                    decryptKeyTemp ^ (0xdbd1e06b4125a39L ^ 0x3ce8f3fe2c2a1173L)), 
                (char)(52016185 ^ 52016154), 
                new ItemStack(
                    Blocks.RED_SANDSTONE, 
                    778779961 ^ 778779960, 
                    TabType.DEFAULT.getId()) });
        // This recipe and the similar ones below pass literal strings in place of site calls, so
        // they never touch the encrypted table or its keys.
        actionRegistry.addRecipe(new ItemStack(Blocks.SANDSTONE, 
            1770201559 ^ 1770201558, 
            FlowerVariant.CHISELED.getMeta()), 
            new Object[]{ "", 
                "", 
                (char)(-72472668 ^ -72472697), 
                new ItemStack(
                    Blocks.STONE_SLAB, 
                    -1334810135 ^ -1334810136, 
                    StoneSlabBlock.Kind.SAND.getMeta()) });
        actionRegistry.addRecipe(new ItemStack(Blocks.RED_SANDSTONE, 
            -1890373571 ^ -1890373572, 
            TabType.CHISELED.getId()), 
            new Object[]{ "", 
                "", 
                (char)(-35398235 ^ -35398266), 
                new ItemStack(
                    Blocks.STONE_SLAB2, 
                    -1157195980 ^ -1157195979, 
                    StoneSlab2Block.Kind.RED_SANDSTONE.getMeta()) });
        actionRegistry.addRecipe(new ItemStack(Blocks.QUARTZ_BLOCK, 
            -1541914053 ^ -1541914054, 
            OpKind.VARIANT.getMeta()), 
            new Object[]{ 
                "", 
                "", 
                (char)(-131007727 ^ -131007694), 
                new ItemStack(
                    Blocks.STONE_SLAB, 
                    -213763990 ^ -213763989, 
                    StoneSlabBlock.Kind.QUARTZ.getMeta()) });
        actionRegistry.addRecipe(new ItemStack(Blocks.QUARTZ_BLOCK, 
            -100480286 ^ -100480288, 
            OpKind.PILLAR_Y.getMeta()), 
            new Object[]{ "", 
                "", 
                (char)(470352740 ^ 470352711), 
                new ItemStack(
                    Blocks.QUARTZ_BLOCK, 
                    1133518508 ^ 1133518509, 
                    OpKind.DEFAULT.getMeta()) });
        // Two decoded strings; the STONE ingredient carries the metadata of
        // PlantBlock3.NameLookupA.PLAIN.
        actionRegistry.addRecipe(new ItemStack(Blocks.STONEBRICK, 
            -1798565355 ^ -1798565359), 
            new Object[]{
                (String)StringDecryptor24.decryptSite20(
                    1396711772 ^ 1396703437, 
                    decryptKeyTemp ^ (0x233e9427e34e1717L ^ 0x126b79df7b765c5dL)), 
                (String)StringDecryptor24.decryptSite21(
                    -1701225057 ^ -1701217266, 
                    decryptKeyTemp ^ (0x1555b1c3e65ebc41L ^ 0x24005c3b7e66f70bL)), 
                (char)(-2000168233 ^ -2000168204), 
                new ItemStack(
                    Blocks.STONE, 
                    -1027607427 ^ -1027607428, 
                    PlantBlock3.NameLookupA.PLAIN.metadata()) });
        // Literal strings again; the output metadata comes from ColoredBlock2.metaFourth rather
        // than from an enum.
        actionRegistry.addRecipe(new ItemStack(Blocks.STONEBRICK, 
            872674028 ^ 872674029, 
            ColoredBlock2.metaFourth), 
            new Object[]{ "", 
                "", 
                (char)(2097207756 ^ 2097207791), 
                new ItemStack(
                    Blocks.STONE_SLAB, 
                    1689122252 ^ 1689122253, 
                    StoneSlabBlock.Kind.SMOOTHBRICK.getMeta()) });
        // Shapeless recipes take only the output and an ingredient list, with no strings or char
        // pairs, so they need no decryption.
        actionRegistry.addShapelessRecipe(new ItemStack(Blocks.STONEBRICK, 
            1767784720 ^ 1767784721, 
            ColoredBlock2.metaSecond), 
            new Object[]{ Blocks.STONEBRICK, 
                            Blocks.overgrowth });
        
        actionRegistry.addShapelessRecipe(new ItemStack(Blocks.overgrownStone, -617346578 ^ -617346577), new Object[]{ Blocks.cobblestone, Blocks.overgrowth });
        // Two decoded strings and one pair built around Items.barItem; the output count comes from
        // the XOR expression.
        actionRegistry.addRecipe(new ItemStack(Blocks.barBlock, 1876928222 ^ 1876928206), 
            new Object[]{
                (String)StringDecryptor24.decryptSite22(
                    -1071698940 ^ -1071684575, 
                    decryptKeyTemp ^ (0x312241a4de04d0fcL ^ 0x4485ef48372b721fL)), 
                (String)StringDecryptor24.decryptSite23(
                    -1679492805 ^ -1679511266, 
                    decryptKeyTemp ^ (0x62f695566ccf15a6L ^ 0x17513bba85e0b745L)), 
                (char)(-382057081 ^ -382057052), 
                Items.barItem });
        // Two decoded strings and one pair whose ingredient is Blocks.clearBlock.
        actionRegistry.addRecipe(new ItemStack(
            Blocks.glassPane, 
            -819128186 ^ -819128170), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite24(
                    1844105588 ^ 1844091217, 
                    decryptKeyTemp ^ (0x3f0b8ad7ebd7edbcL ^ 0x4aac243b02f84f5fL)), 
                (String)StringDecryptor24.decryptSite25(
                    2103219077 ^ 2103237536, 
                    decryptKeyTemp ^ (0x3cf09ca1be05bf76L ^ 0x4957324d572a1d95L)), 
                (char)(140791451 ^ 140791480), 
                Blocks.clearBlock });

        // Three decoded strings and two pairs, combining Items.lampItem with Blocks.lampCore.
        actionRegistry.addRecipe(new ItemStack(
            Blocks.lampBlock, 
            1243274858 ^ 1243274859), 
            new Object[]{
                (String)StringDecryptor24.decryptSite26(
                    -1386452863 ^ -1386454649, 
                    decryptKeyTemp ^ (0x7dc8f61fdfadd641L ^ 0x2beafb87bc37b58cL)), 
                (String)StringDecryptor24.decryptSite27(
                    943706289 ^ 943717896, 
                    decryptKeyTemp ^ (0x83d8df130253eaacL ^ 0xb1707740fcdfaec7L)), 
                (String)StringDecryptor24.decryptSite28(
                    -1851089110 ^ -1851067326, 
                    decryptKeyTemp ^ (0xf5268609171f3ffeL ^ 0xbe8750d3c1c6be5bL)), 
                (char)(234222710 ^ 234222628), 
                Items.lampItem, 
                (char)(1385898198 ^ 1385898129),
                Blocks.lampCore});
        // Three decoded strings and three char–ingredient pairs, the most pairs of any recipe in
        // this method.
        actionRegistry.addRecipe(new ItemStack(
            Blocks.mechanismBlock, 
            769380649 ^ 769380648), 
            new Object[]{
                (String)StringDecryptor24.decryptSite29(
                    -1330095658 ^ -1330114619, 
                    decryptKeyTemp ^ (0x749102938c934432L ^ 0x267d1b5feda078f2L)), 
                (String)StringDecryptor24.decryptSite30(
                    -2100724525 ^ -2100727152, 
                    decryptKeyTemp ^ (0x9f85380d9de8bebbL ^ 0xe73038e602f0da3dL)), 
                (String)StringDecryptor24.decryptSite31(
                    -472116023 ^ -472120774, 
                    decryptKeyTemp ^ (0x6f8f2e89e91bbb9eL ^ 0x34da8978aed347bcL)), 
                (char)(-440182401 ^ -440182472), 
                Blocks.clearBlock, 
                (char)(-267889047 ^ -267889094), 
                Items.mechanismItem, 
                (char)(1014290798 ^ 1014290721), 
                Blocks.sealMaterial });
        // Two decoded strings and one pair built around Items.glowItem.
        actionRegistry.addRecipe(new ItemStack(
            Blocks.glowBlock, 
            -853471576 ^ -853471575), 
            new Object[]{
                (String)StringDecryptor24.decryptSite32(
                    -262827417 ^ -262801287, 
                    decryptKeyTemp ^ (0x422adbbf2dc86034L ^ 0x460b5a7e1b9860fcL)), 
                (String)StringDecryptor24.decryptSite33(
                    512375283 ^ 512363408, 
                    decryptKeyTemp ^ (0x296f341dc1baf651L ^ 0x29cdf27e31c12efaL)), 
                (char)(-1773697148 ^ -1773697078), 
                Items.glowItem });
        // Two decoded strings and two pairs; the output carries PlantBlock3.NameLookupA.LIGHT
        // metadata, and the next two shapeless recipes use that output as their input.
        actionRegistry.addRecipe(new ItemStack(
            Blocks.STONE, 
            828146051 ^ 828146049, 
            PlantBlock3.NameLookupA.LIGHT.metadata()), 
            new Object[]{
                (String)StringDecryptor24.decryptSite34(
                    -1005790908 ^ -1005786969, 
                    decryptKeyTemp ^ (0xe0eacf03fb969c50L ^ 0xecd722f5455d4767L)), 
                (String)StringDecryptor24.decryptSite35(
                    -145181793 ^ -145174911, 
                    decryptKeyTemp ^ (0x68c46c326f682ce6L ^ 0x1de020c59772bb3bL)), 
                (char)(1162238003 ^ 1162238064),
                Blocks.cobblestone, 
                (char)(231605005 ^ 231605084), 
                Items.blendItem });

        actionRegistry.addShapelessRecipe(new ItemStack(
            Blocks.STONE, 
            -1895236457 ^ -1895236458, 
            PlantBlock3.NameLookupA.WARM.metadata()), 
            new Object[]{ 
                new ItemStack(
                    Blocks.STONE, 
                    -1553479465 ^ -1553479466, 
                    PlantBlock3.NameLookupA.LIGHT.metadata()), 
                Items.blendItem });
        actionRegistry.addShapelessRecipe(new ItemStack(
            Blocks.STONE, 
            620790119 ^ 620790117, 
            PlantBlock3.NameLookupA.GREY.metadata()), 
            new Object[]{ 
                new ItemStack(
                    Blocks.STONE, 
                    1667545684 ^ 1667545685, 
                    PlantBlock3.NameLookupA.LIGHT.metadata()), 
                Blocks.cobblestone });
        // The DIRT output and the DIRT ingredient differ only in their StateMode metadata, so the
        // ingredient stack names StateMode.NORMAL explicitly.
        actionRegistry.addRecipe(new ItemStack(
            Blocks.DIRT, 
            1401362919 ^ 1401362915, 
            StateMode.ALTERNATE.getMeta()), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite36(
                    300104747 ^ 300111483, 
                    decryptKeyTemp ^ (0xad1c624d324362c0L ^ 0xbe6c7117b0e6625cL)), 
                (String)StringDecryptor24.decryptSite37(
                    305360228 ^ 305341747, 
                    decryptKeyTemp ^ (0x90ab9081ec966d67L ^ 0xbe0c5742d73ecfe9L)), 
                (char)(1834133751 ^ 1834133683), 
                new ItemStack(
                    Blocks.DIRT, 
                    348330351 ^ 348330350, 
                    StateMode.NORMAL.getMeta()), 
                (char)(-29800959 ^ -29800890), 
                Blocks.GRAVEL });
        // This recipe and the two after it share one layout: two decoded strings and one pair
        // whose STONE ingredient is the unpolished variant.
        actionRegistry.addRecipe(new ItemStack(
            Blocks.STONE, 
            454114389 ^ 454114385, 
            PlantBlock3.NameLookupA.POLISHED_LIGHT.metadata()), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite38(
                    1097168196 ^ 1097165500, 
                    decryptKeyTemp ^ (0x926ec938ab155fd7L ^ 0xb966eb00f302aaedL)), 
                (String)StringDecryptor24.decryptSite39(
                    145378244 ^ 145371380, 
                    decryptKeyTemp ^ (0xb0863edc0794b920L ^ 0xf614b458a5ef28c7L)), 
                (char)(-1580204305 ^ -1580204356), 
                new ItemStack(
                    Blocks.STONE, 
                    -580149609 ^ -580149610, 
                    PlantBlock3.NameLookupA.LIGHT.metadata()) });
        actionRegistry.addRecipe(new ItemStack(
            Blocks.STONE, 
            -2011028621 ^ -2011028617, 
            PlantBlock3.NameLookupA.POLISHED_WARM.metadata()), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite40(
                    1107429261 ^ 1107459261, 
                    decryptKeyTemp ^ (0xf935ad284d0c02afL ^ 0xbfa727acef779348L)), 
                (String)StringDecryptor24.decryptSite41(
                    -1239990320 ^ -1239989024, 
                    decryptKeyTemp ^ (0x4a447a6ba66b02cfL ^ 0xcd6f0ef04109328L)), 
                (char)(-1547727117 ^ -1547727200), 
                new ItemStack(
                    Blocks.STONE, 
                    1961441035 ^ 1961441034, 
                    PlantBlock3.NameLookupA.WARM.metadata()) });
        actionRegistry.addRecipe(new ItemStack(
            Blocks.STONE, 
            1831458465 ^ 1831458469, 
            PlantBlock3.NameLookupA.POLISHED_GREY.metadata()), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite42(
                    1983705541 ^ 1983679221, 
                    decryptKeyTemp ^ (0x254a575bc0a7210bL ^ 0x63d8dddf62dcb0ecL)), 
                (String)StringDecryptor24.decryptSite43(
                    -806513233 ^ -806490465, 
                    decryptKeyTemp ^ (0x1db1f3326784f28bL ^ 0x5b2379b6c5ff636cL)), 
                (char)(833476591 ^ 833476540), 
                new ItemStack(
                    Blocks.STONE, 
                    1797436109 ^ 1797436108, 
                    PlantBlock3.NameLookupA.GREY.metadata()) });
        // This recipe and the two after it all produce shardBlock and differ only in the
        // RankSetting metadata and in their string arguments.
        actionRegistry.addRecipe(new ItemStack(
            Blocks.shardBlock, 
            1538340242 ^ 1538340243, 
            RankSetting.rankA), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite44(
                    -1104833939 ^ -1104811683, 
                    decryptKeyTemp ^ (0x7299b54d59cceefL ^ 0x41bb11d077e75f08L)), 
                (String)StringDecryptor24.decryptSite45(
                    1199258922 ^ 1199261210, 
                    decryptKeyTemp ^ (0x3800bedff6d3bd84L ^ 0x7e92345b54a82c63L)), 
                (char)(-209021171 ^ -209021090), 
                Items.shardItem });
        actionRegistry.addRecipe(new ItemStack(
            Blocks.shardBlock, 
            913894604 ^ 913894605, 
            RankSetting.rankB), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite46(
                    1470598089 ^ 1470599932, 
                    decryptKeyTemp ^ (0x8a24e8bb510b42f8L ^ 0xb033a00a2ef6b103L)), 
                (String)StringDecryptor24.decryptSite47(
                    113083557 ^ 113095154, 
                    decryptKeyTemp ^ (0xa26bef02e513be68L ^ 0xfc9caa5704f6e1e7L)), 
                (String)StringDecryptor24.decryptSite48(
                    -499232465 ^ -499227528, 
                    decryptKeyTemp ^ (0x3960dc23cd8270b6L ^ 0x679799762c672f39L)), 
                (char)(137052593 ^ 137052642), 
                Items.shardItem });
        
        // The last ingredient is a dye ItemStack whose damage value comes from
        // BitMasks.INK.dyeDamage().
        actionRegistry.addRecipe(new ItemStack(
            Blocks.shardBlock, 
            1652348592 ^ 1652348593, 
            RankSetting.rankC), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite49(
                    1184227381 ^ 1184224610, 
                    decryptKeyTemp ^ (0x23200807c4205861L ^ 0x7dd74d5225c507eeL)), 
                (String)StringDecryptor24.decryptSite50(
                    2067414535 ^ 2067416053, 
                    decryptKeyTemp ^ (0xf3cfa1db1bcdf8eaL ^ 0x9ea3af3ff6436fdcL)), 
                (String)StringDecryptor24.decryptSite51(
                    -1399071336 ^ -1399068465, 
                    decryptKeyTemp ^ (0x4925d17adc179f59L ^ 0x17d2942f3df2c0d6L)), 
                (char)(501968492 ^ 501968447), 
                Items.shardItem, 
                (char)(-1793995678 ^ -1793995733), 
                new ItemStack(
                    Items.dyeItem, 509926802 ^ 509926803, 
                    BitMasks.INK.dyeDamage()) });
        // The metadata argument XORs a number with itself and is therefore 0. Three decoded
        // strings are followed by two pairs.
        actionRegistry.addRecipe(new ItemStack(
            Blocks.lanternBlock, 
            350575197 ^ 350575196, 
            1845805786 ^ 1845805786), 
            new Object[]{ 
                (String)StringDecryptor24.decryptSite52(
                    -2000747656 ^ -2000727157, 
                    decryptKeyTemp ^ (0x4280017c206615c3L ^ 0x6037845fee49aff7L)), 
                (String)StringDecryptor24.decryptSite53(
                    -565684528 ^ -565705868, 
                    decryptKeyTemp ^ (0xc2c347f6bcc0b886L ^ 0xa832197e5b3e87f2L)), 
                (String)StringDecryptor24.decryptSite54(
                    885533871 ^ 885530325, 
                    decryptKeyTemp ^ (0xc36d19a899619ed8L ^ 0xa259a98eff08c678L)), 
                (char)(-1024189912 ^ -1024189829), 
                Items.shardItem, 
                (char)(715276325 ^ 715276390), 
                Items.crystalItem });
    
    }

    /**
     * Throws the given throwable as it is. The cast to T is unchecked and erased, so checked
     * exceptions pass without being declared. The RuntimeException return type only lets callers
     * write throw rethrow(t); the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Decrypts one table entry on first use and caches it; the DES objects are kept per thread.
    private static String decodeString(int idx, long key) {
        // The outer try sends every failure, including checked crypto exceptions and an index
        // outside the 28 slots, through rethrow without wrapping it.
        try {
            // The table index is the site id XORed with the key ANDed with a mask and truncated to
            // int, then XORed with a fixed constant. Both the id and the key come from populate,
            // so changing either one changes which slot is read.
            int index = idx ^ (int)(key & (0x1a6f5001ba2a38b8L ^ 0x1a6f5001ba2a4747L));
            index =
            index ^ (1075521931 ^ 1075542371)
            ;
            // A filled slot is returned straight away; only the first request for an index runs
            // the cipher work below.
            if (decryptedStrings[index] == null) {
                Object[] cachedState;
                try {
                    // Each thread id gets its own Cipher, SecretKeyFactory and IV, created on that
                    // thread's first decode and reused afterwards, so decodes on different threads
                    // use different Cipher objects.
                    Long threadId = 
                        Thread.currentThread().getId();
                    cachedState = threadCipherCache.get(threadId);
                    if (cachedState == null) {
                        cachedState = new Object[3];
                        cachedState[0] = 
                            Cipher.getInstance("DES/CBC/PKCS5Padding"); 
                        cachedState[1] = 
                            SecretKeyFactory.getInstance("DES"); 
                        cachedState[2] = 
                            new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, cachedState);
                    }
                }
                catch (Exception e) {
                    // A missing DES provider surfaces here wrapped in a RuntimeException, unlike
                    // later failures, which keep their own type.
                    throw new RuntimeException("", e);
                }
                if (assertionsOff) {
                    throw null;
                }
                byte[] keyBytes = new byte[8];

                // Same big-endian byte split as in the initializer, applied to the per-call key,
                // so each site decrypts its entry with its own DES key.
                keyBytes[0] = (byte)(int)(key >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
                    i++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // DESKeySpec reads the first eight bytes, and the factory builds the key from
                // them. The cached cipher is then re-initialized for this key, which discards any
                // state left by an earlier decode on the same thread.
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = 
                    ((SecretKeyFactory)cachedState[1])
                    .generateSecret(keySpec);
                ((Cipher)cachedState[0]
                 ).init(Cipher.DECRYPT_MODE, secretKey, 
                 (IvParameterSpec)cachedState[2]);
                // Each char of the stored entry becomes one byte through ISO-8859-1 before the
                // second decryption.
                byte[] encryptedBytes = 
                    (encryptedStrings[index])
                    .getBytes("ISO-8859-1");
                // The second decryption result goes through bytesToString and is cached, so later
                // calls for this index skip the cipher work entirely.
                decryptedStrings[index] = bytesToString(((Cipher)cachedState[0]).doFinal(encryptedBytes));
            }
            return decryptedStrings[index];
        }
        catch (Throwable t) {
            // Failures from the cipher, from the ISO-8859-1 conversion or from array indexing
            // leave with their own types.
            throw rethrow(t);
        }
    }

    /**
     * Creates a MutableCallSite of the requested type. Its first target calls the
     * bootstrapType0-shaped handle with lookup, the site itself and name bound in front, and with
     * the call's own arguments packed into an Object[]. For decryptType, a call with (id, key)
     * reaches that handle as (lookup, site, name, [Integer id, Long key]). The handle may then
     * replace the site's target, which is what bootstrapConstant does.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite callSite = new MutableCallSite(methodType);

        try {
            // asCollector gathers as many trailing arguments as the site type has parameters into
            // one Object[], so (lookup, site, name, Object[]) becomes (lookup, site, name, Object,
            // Object) for a two-parameter site.
            MethodHandle bootstrapHandle = bootstrapHandle0()
            .asCollector(Object[].class, methodType.parameterCount());
            
                Object[] arguments = new Object[3];
                arguments[0] = lookup;
                arguments[1] = callSite;
                arguments[2] = name;

                // Binding the first three parameters leaves a handle that takes only the call's
                // own arguments.
                bootstrapHandle = MethodHandles.insertArguments(bootstrapHandle, 
                0, arguments);
                // explicitCastArguments adapts the parameters and the result to the site type: it
                // boxes int and long on the way in and casts the Object result to String on the
                // way out, so setTarget accepts the handle.
                bootstrapHandle = 
                    MethodHandles.explicitCastArguments(bootstrapHandle, methodType);
                callSite.setTarget(bootstrapHandle);
        } catch (Exception e) {
            // Any lookup or adaptation failure is rethrown with the name and the method type in
            // its message, which shows which site failed.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(methodType.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }

        return callSite;
    }

    /**
     * Write-once holder for either a linked object or the LinkageError met while linking it. The
     * static cells array keeps one holder per bootstrap handle and per decrypt site, so once a
     * slot is set its result is fixed, and a failure is replayed instead of retried.
     */
    private static final class CallSiteLinkage {
        /**
         * Every caller in this class passes null for one of the two arguments, so a holder carries
         * either a value or an error.
         */
        CallSiteLinkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }
        
        /**
         * Stores a new holder only if slot idx is still empty, then returns whatever the slot
         * holds. When two threads link the same slot at once, the losing result is dropped and
         * both receive the winner's, so every caller sees one linkage.
         */
        static CallSiteLinkage keep(int idx, Object value, 
        LinkageError linkageError) {
            cells.compareAndSet(idx, null, new CallSiteLinkage(value,
                        linkageError));
            return cells.get(idx);
        }

        /**
         * Replays a stored link failure on every call, so a site that failed once keeps failing
         * with the same error object.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Runs a bootstrap handle with args (lookup, name, type) and checks that its result is a
         * CallSite whose target type equals the type in args[2]. Errors pass through unchanged.
         * Any other throwable, including the ClassCastException and WrongMethodTypeException
         * thrown by these checks, becomes a BootstrapMethodError, which the decryptSite methods
         * catch as a LinkageError and store.
         */
        static Object site(MethodHandle handle, Object... args) {
            Object result;

            try {
                result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();

                return result;
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs a handle whose first parameter must be a Lookup and which takes at least two
         * parameters. It then converts the result through an identity handle of the class in
         * args[2], so a result that cannot be cast or unboxed to that class fails. As in site,
         * Errors pass through and other throwables become BootstrapMethodError.
         */
        static Object constant(MethodHandle handle, Object... args) {
            Object result;

            try {
                MethodHandle identity;
                if (handle.type().parameterCount() < 2 || (handle.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                identity = MethodHandles.identity((Class<?>)args[2]);
                result = identity.invoke(handle.invokeWithArguments(args));
                return result;
            }
            catch (Error err) {
                throw err;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError, returning an existing
         * LinkageError cause as it is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to IllegalAccessError, NoSuchMethodError and NoSuchFieldError,
         * and any other type maps to IncompatibleClassChangeError. For example, a
         * NoSuchMethodException with no cause yields a NoSuchMethodError with the same message,
         * whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            LinkageError err;
            Throwable cause2;

            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            } else {
                err = new IncompatibleClassChangeError(cause.getMessage());
            }

            if (cause instanceof IllegalAccessException) {
                err = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(cause.getMessage());
            }

            // The new error takes the exception's own cause when it has one, and the exception
            // itself otherwise.
            if (cause.getCause() == null) {
                cause2 = cause;
            } else {
                cause2 = cause.getCause();
            }
            err.initCause(cause2);
            return err;
        }

        /**
         * The same unchecked rethrow as the outer rethrow, used by the decrypt sites so that
         * whatever a site's target throws leaves without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }

        /**
         * 57 slots: 0 and 2 hold the two bootstrap handles, while 1 and 3 through 56 hold the call
         * sites of decryptSite0 through decryptSite54. A new site needs an unused slot, and the
         * array size has to grow with it.
         */
        static final AtomicReferenceArray<CallSiteLinkage> 
            cells = new AtomicReferenceArray<>(57);

        /**
         * The linked object: a MethodHandle in slots 0 and 2, and a CallSite in every site slot.
         */
        final Object value;
        /**
         * Link failure for get to replay; null when linking succeeded.
         */
        final LinkageError error;
    } 

    // Resolves the string on the first call and then binds the call site to a constant.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, 
    String string, Object[] array) {
        // The site packed its (int, long) arguments into array, so array[0] is the boxed site id
        // and array[1] the boxed key, which is exactly what decodeString takes.
        String value =
        decodeString(
            ((Integer)
                array[0]
            ).intValue(),
            ((Long)
                array[1]
            ).longValue());
        // dropArguments puts (int, long) in front of the constant handle, giving it the site's own
        // type while it ignores both arguments. Every later call through this site therefore
        // returns value without decoding, and the first call still receives value through the
        // return below.
        callSite.setTarget(
            MethodHandles.dropArguments(
                MethodHandles.constant(String.class, value), 
                0, 
                new Class[]{ int.class, long.class }));
        return value;
    }

    /**
     * Looks up the handle used as the first target of each site: a static method of this class
     * with the bootstrapType0 shape, which is the shape bootstrapConstant has. The handle, or the
     * failure mapped by CallSiteLinkage.failure, is kept in slot 0, so later calls skip the lookup
     * and a failure is thrown again by get.
     */
    private static MethodHandle bootstrapHandle0() {
        MethodHandle handle = null;

        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                handle = MethodHandles.lookup().findStatic(StringDecryptor24.class, 
                "", bootstrapType0());
                linkage = CallSiteLinkage.keep(0, handle, null);
            }
            catch (ReflectiveOperationException err) {
                linkage = 
                    CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(err));
            }
            catch (LinkageError err) {
                linkage = 
                    CallSiteLinkage.keep(0, null, err);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object: the three parameters bootstrap
     * binds, plus the packed call arguments.
     */
    private static MethodType bootstrapType0() {
        Class<?>[] params = 
            new Class[] {
                MethodHandles.Lookup.class, 
                MutableCallSite.class, 
                String.class, 
                Object[].class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * (Lookup, String, MethodType) returning CallSite. This is the shape bootstrap has, and what
     * CallSiteLinkage.site invokes with (lookup, name, decryptType()).
     */
    private static MethodType bootstrapType1() {
        Class<?>[] params = 
            new Class[] {
                MethodHandles.Lookup.class, 
                String.class, 
                MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * Same lazy lookup as bootstrapHandle0, but for the site-creating handle of bootstrapType1
     * shape. It is cached in slot 2 and shared by every decryptSite method.
     */
    private static MethodHandle bootstrapHandle1() {
        MethodHandle handle = null;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);

        if (linkage == null) {
            try {
                handle = MethodHandles.lookup().findStatic(StringDecryptor24.class, 
                "", bootstrapType1());
                linkage = CallSiteLinkage.keep(2, handle, null);
            } catch (ReflectiveOperationException err) {
                linkage = CallSiteLinkage.keep(2, null, 
                    CallSiteLinkage.failure(err));
            }
            catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(2, null, err);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * (int, long) returning String: the type every decrypt call site is created with, and the type
     * CallSiteLinkage.site requires of the site's target.
     */
    private static MethodType decryptType() {
        Class<?>[] params = new Class[] { int.class, long.class };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Calls through its own call site, which is linked lazily in slot 1. The first call runs the
     * slot-2 bootstrap handle to build the site, and that site's first target decodes the string
     * and pins it as a constant. Supplies the first string of the storageBlock recipe.
     */
    private static String decryptSite0(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(1);
        // An empty slot means this site has not been linked yet; concurrent first calls may both
        // link, but keep stores only one result.
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    1,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                // A BootstrapMethodError from site, or a linkage failure from bootstrapHandle1, is
                // stored, so every later call throws the same error.
                linkage =
                CallSiteLinkage.keep(
                    1,
                    null, 
                    err);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String signature, which the target is known
            // to have after site's type check. The first call runs the decoding target, and later
            // calls run the constant.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            // Exceptions from the target, including those from decodeString, leave without
            // wrapping.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Uses slot 3, with the same lazy linking as decryptSite0; supplies the second string of the
     * storageBlock recipe.
     */
    private static String decryptSite1(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    3,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage = 
                CallSiteLinkage.keep(
                    3,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 4; supplies the third string of the storageBlock recipe and, once linked, returns its
     * cached constant.
     */
    private static String decryptSite2(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    4,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage = 
                CallSiteLinkage.keep(
                    4,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 5; supplies the single decoded string of the linkedStorageBlock recipe.
     */
    private static String decryptSite3(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    5,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    5,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 6; supplies the first of the three strings of the sealedStorageBlock recipe.
     */
    private static String decryptSite4(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    6,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    6,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 7; supplies the second string of the sealedStorageBlock recipe.
     */
    private static String decryptSite5(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    7,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    7,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 8; supplies the third string of the sealedStorageBlock recipe.
     */
    private static String decryptSite6(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    8,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    8,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 9; supplies the first string of the stoneWorkBlock recipe. A failure while linking is
     * stored in this slot and replayed.
     */
    private static String decryptSite7(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    9,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    9,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 10; supplies the second string of the stoneWorkBlock recipe.
     */
    private static String decryptSite8(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    10,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    10,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 11; supplies the third string of the stoneWorkBlock recipe.
     */
    private static String decryptSite9(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    11,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    11,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 12; supplies the first string of the workBlock recipe.
     */
    private static String decryptSite10(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    12,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    12,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 13; supplies the second string of the workBlock recipe.
     */
    private static String decryptSite11(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    13,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(13, 
                null, 
                err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 14; supplies the first string of the SANDSTONE recipe made from the
     * PlantVariant.PRIMARY sand stack.
     */
    private static String decryptSite12(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    14,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    14,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 15; supplies the second string of that same SANDSTONE recipe.
     */
    private static String decryptSite13(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    15,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    15,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 16; supplies the first string of the RED_SANDSTONE recipe made from the
     * PlantVariant.SECONDARY sand stack.
     */
    private static String decryptSite14(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    16,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    16,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 17; supplies the second string of that RED_SANDSTONE recipe.
     */
    private static String decryptSite15(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    17,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    17,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 18; supplies the first string of the recipe that produces the FlowerVariant.SMOOTH
     * sandstone.
     */
    private static String decryptSite16(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    18,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    18,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 19; supplies the second string of the FlowerVariant.SMOOTH sandstone recipe.
     */
    private static String decryptSite17(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    19,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    19,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 20; supplies the first string of the recipe that produces the TabType.SMOOTH red
     * sandstone.
     */
    private static String decryptSite18(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    20,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    20,
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 21; supplies the second string of the TabType.SMOOTH red sandstone recipe.
     */
    private static String decryptSite19(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    21,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    21,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 22; supplies the first string of the STONEBRICK recipe made from the PLAIN stone stack.
     */
    private static String decryptSite20(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    22,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    22,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 23; supplies the second string of that STONEBRICK recipe.
     */
    private static String decryptSite21(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    23,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    23,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 24; supplies the first string of the barBlock recipe.
     */
    private static String decryptSite22(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    24,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    24,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 25; supplies the second string of the barBlock recipe.
     */
    private static String decryptSite23(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    25,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    25,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 26; supplies the first string of the glassPane recipe, whose ingredient is
     * Blocks.clearBlock.
     */
    private static String decryptSite24(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    26,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                                       null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    26,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 27; supplies the second string of the glassPane recipe.
     */
    private static String decryptSite25(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    27,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    27,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 28; supplies the first of the three strings of the lampBlock recipe.
     */
    private static String decryptSite26(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    28,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    28,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 29; supplies the second string of the lampBlock recipe.
     */
    private static String decryptSite27(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    29,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    29,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 30; supplies the third string of the lampBlock recipe.
     */
    private static String decryptSite28(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    30,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    30,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 31; supplies the first string of the mechanismBlock recipe.
     */
    private static String decryptSite29(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    31,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    31,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 32; supplies the second string of the mechanismBlock recipe.
     */
    private static String decryptSite30(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    32,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    32,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 33; supplies the third string of the mechanismBlock recipe.
     */
    private static String decryptSite31(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    33,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    33,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 34; supplies the first string of the glowBlock recipe.
     */
    private static String decryptSite32(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    34,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    34,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 35; supplies the second string of the glowBlock recipe.
     */
    private static String decryptSite33(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    35,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    35,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 36; supplies the first string of the recipe producing the LIGHT stone variant from
     * cobblestone and the blend item.
     */
    private static String decryptSite34(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    36,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    36,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 37; supplies the second string of the LIGHT stone recipe.
     */
    private static String decryptSite35(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    37,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    37,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 38; supplies the first string of the DIRT recipe whose output carries
     * StateMode.ALTERNATE metadata.
     */
    private static String decryptSite36(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    38,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    38,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 39; supplies the second string of that DIRT recipe.
     */
    private static String decryptSite37(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    39,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    39,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 40; supplies the first string of the POLISHED_LIGHT stone recipe.
     */
    private static String decryptSite38(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    40,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    40,
                    null,
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 41; supplies the second string of the POLISHED_LIGHT stone recipe.
     */
    private static String decryptSite39(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    41,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    41, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 42; supplies the first string of the POLISHED_WARM stone recipe.
     */
    private static String decryptSite40(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    42,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    42, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 43; supplies the second string of the POLISHED_WARM stone recipe.
     */
    private static String decryptSite41(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    43,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            } catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    43, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 44; supplies the first string of the POLISHED_GREY stone recipe.
     */
    private static String decryptSite42(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    44,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    44, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 45; supplies the second string of the POLISHED_GREY stone recipe.
     */
    private static String decryptSite43(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    45,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    45, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 46; supplies the first string of the shardBlock recipe with RankSetting.rankA metadata.
     */
    private static String decryptSite44(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    46,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    46, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 47; supplies the second string of the rankA shardBlock recipe.
     */
    private static String decryptSite45(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    47,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    47, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 48; supplies the first of the three strings of the rankB shardBlock recipe.
     */
    private static String decryptSite46(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    48,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    48, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 49; supplies the second string of the rankB shardBlock recipe.
     */
    private static String decryptSite47(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    49,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    49, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 50; supplies the third string of the rankB shardBlock recipe.
     */
    private static String decryptSite48(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    50,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage =
                CallSiteLinkage.keep(
                    50, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 51; supplies the first string of the rankC shardBlock recipe, which also takes an ink
     * dye stack.
     */
    private static String decryptSite49(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    51,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage = 
                CallSiteLinkage.keep(
                    51, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 52; supplies the second string of the rankC shardBlock recipe.
     */
    private static String decryptSite50(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    52,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage = 
                CallSiteLinkage.keep(
                    52, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 53; supplies the third string of the rankC shardBlock recipe.
     */
    private static String decryptSite51(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    53,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage = 
                CallSiteLinkage.keep(
                    53, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 54; supplies the first string of the lanternBlock recipe.
     */
    private static String decryptSite52(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    54,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage = 
                CallSiteLinkage.keep(
                    54, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 55; supplies the second string of the lanternBlock recipe.
     */
    private static String decryptSite53(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    55,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage = 
                CallSiteLinkage.keep(
                    55, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 56, the last slot of cells; supplies the third string of the lanternBlock recipe. A
     * further site would need a larger cells array.
     */
    private static String decryptSite54(int id, long key) {
        CallSiteLinkage linkage = 
        CallSiteLinkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage =
                CallSiteLinkage.keep(
                    56,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()),
                null);
            }
            catch (LinkageError err) {
                linkage = 
                CallSiteLinkage.keep(
                    56, 
                    null, 
                    err);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
}
