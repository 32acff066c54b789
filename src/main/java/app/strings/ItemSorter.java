/*
 * Builds and orders a list of features, each wrapped around a Descriptor and registered in a fixed
 * sequence by populate, then offers several in-place and copying sorts plus a filter by category.
 * Feature names come from a table of DES-encrypted strings. The static initializer assembles that
 * table from chunked data. decryptString later decrypts single entries on demand, with a key
 * derived from stringKey, and caches the plaintext. All comparators order features by the rendered
 * width of their text, widest first, and differ only in which strings they measure and which
 * renderer they use.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Keeps features in the list owned by ComponentList, and reaches it through getItems, accept and
 * findByClass.
 */
public class ItemSorter
extends ComponentList {
    // One cipher set per thread, keyed by thread id.
    private static final Map cipherCache = new HashMap<Long, Object[]>(13);
    // When set, the guarded branches throw.
    public static boolean assertionsDisabled;
    /**
     * Computed once during class initialization, with this class as the lookup class. Every
     * per-method key in the class is this value XORed with a constant, so the string table can
     * only be decrypted after this field is set.
     */
    private static final long stringKey = Bootstrap3.forClass(0x93fe39dea6ef5ad3L ^ 0xf4192c5317379819L, 0x4efbfea4271a2006L ^ 0xdbbc3ded294202a1L, MethodHandles.lookup().lookupClass()).derive(0xbf7a2a22be596823L ^ 0xbf7aebe3bec35744L);
    /**
     * Lazily filled plaintext cache with one slot per entry of encryptedStrings, using the same
     * index. A null slot means the entry has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Holds the ciphertext of each table entry as an ISO-8859-1 string, so each char stands for
     * exactly one byte.
     */
    private static final String[] encryptedStrings;

    // Decrypts the string table, which is stored as length-prefixed chunks.
    static {
        try {
            // Derives the key for the table data from stringKey. decryptString gets its own keys
            // from its callers.
            long tableKey = stringKey ^ (0x9b4a5e9c527bafd5L ^ 0x9b4a36783a306670L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Lays the long out big-endian. Byte 0 is the top eight bits, and for each later index
            // the left shift by index*8 moves that byte to the top before the unsigned shift by 56
            // brings it down. For example, index 1 yields bits 55..48.
            keyBytes[0] = (byte)(tableKey >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte)(tableKey << index * 8 >>> 56);
                ++index;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The same initialized cipher is reused for every chunk
            // below, and doFinal resets it after each call.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Room for 62 entries; a table with more chunks would overrun this array.
            String[] strings = new String[62];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // The first chunk of a segment is always 32 chars. Each later chunk is preceded by a
            // single char whose value gives its length. offset starts at -1 so the ++offset at the
            // loop head lands on 0.
            int chunkLength = 32;
            int offset = -1;
            outer:
            while (true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                // Stage -1 sends the first decrypted chunk to the default branch, which handles
                // the first data segment. Once that segment is used up, stage becomes 0 and the
                // second segment is handled by case 0, which publishes the table when it ends.
                int stage = -1;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Turns the chunk's chars back into bytes one-to-one, decrypts them and
                    // decodes them with decodeBytes. Interning makes equal plaintexts share one
                    // String instance.
                    String decrypted = ItemSorter.decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            // After storing, offset moves past the chunk to its length char. For
                            // example, after the first 32-char chunk, offset goes 0 → 32, the
                            // length is read at 32, and the next chunk starts at 33.
                            strings[count++] = decrypted;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Reached only when the second segment is exhausted; the ciphertext
                            // table and an equally sized empty cache are published together.
                            encryptedStrings = strings;
                            decryptedStrings = new String[62];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        default:
                            strings[count++] = decrypted;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // At the end of the first segment, loads the second segment and resets
                            // the chunk length and offset to their starting values. The ++offset
                            // below then reads that segment's first 32-char chunk from 0.
                            data = "";
                            dataLength = "".length();
                            chunkLength = 32;
                            offset = -1;
                            break;
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = 0;
                } while (!assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable throwable) {
            // Rethrows any failure, checked or not, without wrapping it in a new exception.
            // Because it escapes a static initializer, the JVM reports it as an
            // ExceptionInInitializerError.
            throw ItemSorter.rethrowUnchecked(throwable);
        }
    }

    public ItemSorter() {
        // Starts empty; the list is filled only when populate runs.
        super(new ArrayList<>());
    }

    @Override
    public void populate() {
        // Per-method key; XORed into the long argument of every decryptString call below, so those
        // arguments depend on stringKey.
        long key = stringKey ^ (0x97458eb6f9c26e2cL ^ 0x9745c53a42fc6131L);
        // Each registration wraps a Descriptor holding one or two decrypted strings, an int and an
        // ItemCategory. The order of these accept calls is the list's order until one of the sort
        // methods runs.
        this.accept(new ModuleController(new Descriptor(ItemSorter.decryptString(-1407641113 ^ -1407643268, 0x2c0c40e6512398f8L ^ 0x250e1ba307cd5e80L ^ key), ItemSorter.decryptString(674864624 ^ 674858844, 0x9433689f1cc3d95aL ^ 0xc2955ec33d380d0cL ^ key), 0, ItemCategory.COMBAT)));
        this.accept(new BorderHandler(new Descriptor(ItemSorter.decryptString(-1396723296 ^ -1396705915, 0x7ebd9ae670be0abcL ^ 0x6c65d59087358055L ^ key), 0, ItemCategory.COMBAT)));
        this.accept(new MeterWidget(new Descriptor(ItemSorter.decryptString(1296520426 ^ 1296510700, 0x231e138d7f47ad94L ^ 0x70844393a8d49972L ^ key), ItemSorter.decryptString(-660905493 ^ -660909242, 0x421c90a27ad2044L ^ 0x663f51b433105c2dL ^ key), 0, ItemCategory.COMBAT)));
        this.accept(new ScaleListener(new Descriptor(ItemSorter.decryptString(2143650541 ^ 2143658499, 0x86b9633f9dc0fa34L ^ 0xe7c488ce0c989424L ^ key), ItemSorter.decryptString(-59070039 ^ -59055451, 0x497594d0c91b54d5L ^ 0x6200611bfe88d125L ^ key), 0, ItemCategory.COMBAT)));
        this.accept(new StepHandler(new Descriptor(ItemSorter.decryptString(155525137 ^ 155522440, 0x4f0770f0d75e1370L ^ 0x5fb3b5c5d484e824L ^ key), ItemSorter.decryptString(-1351609712 ^ -1351599690, 0x4f40578383b14e4L ^ 0x51c688e7dd9d713bL ^ key), 0, ItemCategory.COMBAT)));
        this.accept(new Pathfinder(new Descriptor(ItemSorter.decryptString(603572101 ^ 603571455, 0x2346e5f829b30815L ^ 0x6426910dfc5045a4L ^ key), ItemSorter.decryptString(-1688917148 ^ -1688920129, 0xc8def9c4fe817892L ^ 0xeae02389d580828eL ^ key), 0, ItemCategory.COMBAT)));
        this.accept(new SyncModule(new Descriptor(ItemSorter.decryptString(1701568749 ^ 1701545200, 0xfe77f17bad635481L ^ 0xecbe5a888582fe45L ^ key), ItemSorter.decryptString(2006156427 ^ 2006179769, 0xfa4eb3fa47659567L ^ 0x80a20f52a9080094L ^ key), 0, ItemCategory.COMBAT)));
        this.accept(new PlayerSync(new Descriptor(ItemSorter.decryptString(-573860396 ^ -573851302, 0xbf868529752f9783L ^ 0xa4a46528d894f5fdL ^ key), ItemSorter.decryptString(-1789337059 ^ -1789360200, 0xc20ed7f2caa8007bL ^ 0xc6fac2aed83bab0fL ^ key), 0, ItemCategory.COMBAT)));
        this.accept(new StringDecryptingListener(new Descriptor(ItemSorter.decryptString(645931400 ^ 645922844, 0xdd36c103a6c32adeL ^ 0xca23564e6914c5bcL ^ key), ItemSorter.decryptString(483396689 ^ 483412030, 0xb630988d8d8034efL ^ 0x96e9d3ba174ebe57L ^ key), 0, ItemCategory.MOVEMENT)));
        this.accept(new StringDecryptor12(new Descriptor(ItemSorter.decryptString(-68605110 ^ -68612050, 0x53ed6bf546d4d240L ^ 0x51eae5ca2ddea7d9L ^ key), ItemSorter.decryptString(1979709258 ^ 1979681200, 0xe071fac2167800b0L ^ 0xc9937bb035d6b0acL ^ key), 0, ItemCategory.MOVEMENT)));
        this.accept(new FlyModule(new Descriptor(ItemSorter.decryptString(1637501500 ^ 1637509634, 0x9e142cbf63d30c09L ^ 0xc8a887e9b1ace2daL ^ key), ItemSorter.decryptString(2097718485 ^ 2097721510, 0x175a0530121ff37bL ^ 0x5b174647370a29e9L ^ key), 0, ItemCategory.MOVEMENT)));
        this.accept(new ScoreRule(new Descriptor(ItemSorter.decryptString(1504486785 ^ 1504489213, 0x5ebeb5cfa2a109eL ^ 0x4817d4b9d718550bL ^ key), ItemSorter.decryptString(1624708590 ^ 1624721690, 0x4184398c5451c9adL ^ 0x390f077d1fa5ba6L ^ key), 0, ItemCategory.MOVEMENT)));
        this.accept(new AuxiliaryModule(new Descriptor(ItemSorter.decryptString(-1679642613 ^ -1679651973, 0x23e96cc8ae0cef4bL ^ 0x42ea3579fb5e9ae9L ^ key), ItemSorter.decryptString(-1399540315 ^ -1399542269, 0x7eaa0d1fca0ac8cfL ^ 0x376b119312bb9dbcL ^ key), 0, ItemCategory.MOVEMENT)));
        this.accept(new KeyBindUpdater(new Descriptor(ItemSorter.decryptString(1464734071 ^ 1464759706, 0xea54de6244173896L ^ 0xd2d76dd760a892bbL ^ key), 0, ItemCategory.MOVEMENT)));
        this.accept(new ScreenEffects(new Descriptor(ItemSorter.decryptString(271055048 ^ 271054302, 0xfc1a87089423ee58L ^ 0xf9cfe354ee2f2db9L ^ key), ItemSorter.decryptString(-1346105442 ^ -1346108015, 0xb8a168392356c281L ^ 0xf645159d6b130669L ^ key), 0, ItemCategory.MOVEMENT)));
        // The only feature registered without a Descriptor argument.
        this.accept(new AscendModule());
        this.accept(new SpeedModule(new Descriptor(ItemSorter.decryptString(743428653 ^ 743413696, 0x2e17d28b36beb586L ^ 0x193b9503490bbebfL ^ key), ItemSorter.decryptString(1482772180 ^ 1482756459, 0x220778b58732b265L ^ 0x7cc780ec03bda322L ^ key), 0, ItemCategory.MOVEMENT)));
        this.accept(new SettingUpdater(new Descriptor(ItemSorter.decryptString(-96194861 ^ -96203285, 0xcef55182a88e8239L ^ 0xa0e836d05aa36fc9L ^ key), 0, ItemCategory.MOVEMENT)));
        this.accept(new RotationHud(new Descriptor(ItemSorter.decryptString(1905683048 ^ 1905670328, 0x5c4aef311e08557L ^ 0x53f7ebcc071b1963L ^ key), ItemSorter.decryptString(-1709404483 ^ -1709391816, 0x2ac116bdf0641387L ^ 0x5c70893c468713e9L ^ key), 0, ItemCategory.PLAYER)));
        this.accept(new CryptoModule(new Descriptor(ItemSorter.decryptString(-1609256052 ^ -1609265948, 0xd444067385be4813L ^ 0x8c37b5e99a32b9a6L ^ key), ItemSorter.decryptString(2043206086 ^ 2043188670, 0xac826c5aba7f482L ^ 0x432afb32513f61fL ^ key), 0, ItemCategory.PLAYER)));
        this.accept(new SyncHandler(new Descriptor(ItemSorter.decryptString(-847994707 ^ -847981656, 0x6ee25c4e3997669L ^ 0x2290444d55704b99L ^ key), 0, ItemCategory.PLAYER)));
        this.accept(new StepModule(new Descriptor(ItemSorter.decryptString(-1985501379 ^ -1985505996, 0xe0aac613d6aef52fL ^ 0x8f54fa104daf09ddL ^ key), ItemSorter.decryptString(2019759672 ^ 2019771461, 0x18566b141aa1bc55L ^ 0xa7c0a4a7f8620f6L ^ key), 0, ItemCategory.PLAYER)));
        this.accept(new AutoFill(new Descriptor(ItemSorter.decryptString(-1867110950 ^ -1867118603, 0x1f0fbf506a2139fcL ^ 0x419b57d00c8bd516L ^ key), ItemSorter.decryptString(-53891807 ^ -53871817, 0xe5ab48d16e5602b5L ^ 0xf18f113371781a75L ^ key), 0, ItemCategory.PLAYER)));
        this.accept(new EncryptedModule(new Descriptor(ItemSorter.decryptString(1122770141 ^ 1122781523, 0xacc9158c07c6da5L ^ 0x2508291ba6976f0L ^ key), ItemSorter.decryptString(-1362953206 ^ -1362972424, 0xdaa15ae5492899c2L ^ 0x92f3a73997099bdeL ^ key), 0, ItemCategory.WORLD)));
        this.accept(new CountRule(new Descriptor(ItemSorter.decryptString(1189103745 ^ 1189111698, 0x5f6ced8438faecbfL ^ 0x43b33d1b80fd8d7cL ^ key), ItemSorter.decryptString(591313291 ^ 591329938, 0x643b74d73c64808cL ^ 0x4f4eff3ed0e60d5cL ^ key), 0, ItemCategory.WORLD)));
        this.accept(new ThrottledListener(new Descriptor(ItemSorter.decryptString(121901814 ^ 121927580, 0x84e03580eca4deceL ^ 0xad1d8bb7e7137550L ^ key), 0, ItemCategory.WORLD)));
        this.accept(new CommandHandler(new Descriptor(ItemSorter.decryptString(-466535645 ^ -466518735, 0xa9e238db33147089L ^ 0xca48e85faf227848L ^ key), 0, ItemCategory.WORLD)));
        this.accept(new FilterRule(new Descriptor(ItemSorter.decryptString(-1963737152 ^ -1963734606, 0x44b38a5c64247932L ^ 0x1b670acb09c5418eL ^ key), 0, ItemCategory.WORLD)));
        this.accept(new CipherModule(new Descriptor(ItemSorter.decryptString(-1609788340 ^ -1609769905, 0x9a7ab19b3cd60c2dL ^ 0xc6fffb59f2f20af1L ^ key), 0, ItemCategory.WORLD)));
        this.accept(new MessageFilter(new Descriptor(ItemSorter.decryptString(820309352 ^ 820288437, 0x25d6364b5f02f92fL ^ 0x622259e87799c138L ^ key), 0, ItemCategory.WORLD)));
        this.accept(new FontRenderer2(new Descriptor(ItemSorter.decryptString(-728150925 ^ -728152119, 0xdbabfe94221215e6L ^ 0x9a2202f479e8d0b3L ^ key), 0, ItemCategory.RENDER)));
        this.accept(new EntityHealthHud(new Descriptor(ItemSorter.decryptString(1039123697 ^ 1039109309, 0xd048f62ccfabdef5L ^ 0x96029e7cdba35863L ^ key), 0, ItemCategory.RENDER)));
        this.accept(new ObfuscatedStringCipher(new Descriptor(ItemSorter.decryptString(-1552170211 ^ -1552185036, 0x428b8e2f51140ee1L ^ 0x37e17db0a5c80a10L ^ key), ItemSorter.decryptString(752704209 ^ 752691268, 0x81b71f0a484039b2L ^ 0x8d32fa5e1a8c05c5L ^ key), 0, ItemCategory.RENDER)));
        this.accept(new DefaultBlockContainer(new Descriptor(ItemSorter.decryptString(-446742263 ^ -446733810, 0x16fec839226d437fL ^ 0x753cfc18238d2ebaL ^ key), 0, ItemCategory.RENDER)));
        this.accept(new EspModule(new Descriptor(ItemSorter.decryptString(-860619586 ^ -860635781, 0x5335d666d050f82dL ^ 0x58e4ba63ab8d772eL ^ key), ItemSorter.decryptString(-430060326 ^ -430057735, 0x2cc870d50ba6f883L ^ 0xc3a013333312c48L ^ key), 0, ItemCategory.RENDER)));
        // The only registration whose Descriptor int argument is nonzero.
        this.accept(new ThemeModule(new Descriptor(ItemSorter.decryptString(-1074941098 ^ -1074928268, 0xcae3534e354358a0L ^ 0xa219d2dec1a1c073L ^ key), 54, ItemCategory.RENDER)));
        this.accept(new CipherStringModule(new Descriptor(ItemSorter.decryptString(-814249443 ^ -814234506, 0xc766fd3c5bf49105L ^ 0xe39fcb39418991adL ^ key), ItemSorter.decryptString(1532472421 ^ 1532477062, 0x6b5ae8590d853bc4L ^ 0x42138317fc2fe7e8L ^ key), 0, ItemCategory.MISC)));
        this.accept(new StatusController(new Descriptor(ItemSorter.decryptString(794965779 ^ 794981229, 0x8827b47b642c4c98L ^ 0x9f3e9ff82aaf460aL ^ key), ItemSorter.decryptString(-1401461966 ^ -1401463277, 0xf3fc4637de36fa7fL ^ 0x88be6d5f85f88982L ^ key), 0, ItemCategory.MISC)));
        ((Feature)super.findByClass(FontRenderer2.class)).reset();
        ((Feature)super.findByClass(CommandHandler.class)).reset();
    }

    /**
     * Orders by the glyph width of key plus title, widest first. A null title counts as "". For
     * example, widths 40 and 55 give 55 - 40 = 15, which is positive, so the second feature sorts
     * ahead of the first.
     */
    private static int compareByName(GlyphFontRenderer glyphFontRenderer, Feature feature, Feature feature2) {
        long l = stringKey ^ (0xf9fc5d125b235d65L ^ 0xf9fc597293f9e591L);
        try {
            String string;
            if (feature.getTitle() == null) {
                string = "";
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                string = feature.getTitle();
            }
            String string2;
            if (feature2.getTitle() == null) {
                string2 = "";
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                string2 = feature2.getTitle();
            }
            String string3 = feature.getHost().getKey();
            String string4 = feature2.getHost().getKey();
            // The int casts drop any fractional width, so two strings whose widths differ by less
            // than one can compare as equal.
            int n = (int)glyphFontRenderer.getWidth(string3 + string);
            return (int)glyphFontRenderer.getWidth(string4 + string2) - n;
        }
        catch (PayloadException e) {
            // Hands the same exception back so it is rethrown unchanged.
            throw ItemSorter.passThrough(e);
        }
    }

    /**
     * Sorts the shared list in place, widest first, by the key's width alone, ignoring titles.
     */
    public void sortBy(FontRenderer fontRenderer) {
        this.getItems().sort((comparable, comparable2) -> ItemSorter.compareByOrder(fontRenderer, (Feature)comparable, (Feature)comparable2));
    }

    /**
     * Returns a new list of the matching features in their current list order, or an empty list
     * when none match. Categories are compared by identity.
     */
    public List findByCategory(ItemCategory itemCategory) {
        long l = stringKey ^ (0x65e879b537878844L ^ 0x65e8312c65db527fL);
        ArrayList<Feature> arrayList = new ArrayList<Feature>();
        try {
            for (Feature feature : (List<Feature>)this.getItems()) {
                if (feature.getHost().getGroup() == itemCategory) {
                    arrayList.add(feature);
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            return arrayList;
        }
        catch (PayloadException e) {
            throw ItemSorter.passThrough(e);
        }
    }

    /**
     * Sorts the shared list in place using compareByName.
     */
    public void sortWith(GlyphFontRenderer glyphFontRenderer) {
        this.getItems().sort((comparable, comparable2) -> ItemSorter.compareByName(glyphFontRenderer, (Feature)comparable, (Feature)comparable2));
    }

    /**
     * Copies the list before sorting, so the shared list keeps its order and only the returned
     * copy is ordered by compareByKey.
     */
    public List sortedCopy(GlyphFontRenderer glyphFontRenderer) {
        ArrayList<Feature> arrayList = new ArrayList<Feature>(this.getItems());
        arrayList.sort((comparable, comparable2) -> ItemSorter.compareByKey(glyphFontRenderer, comparable, comparable2));
        return arrayList;
    }

    /**
     * Returns its argument untouched; callers throw the result.
     */
    private static PayloadException passThrough(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * Subtracting the first width from the second puts wider keys first. Equal widths return 0,
     * and List.sort keeps such pairs in their existing order.
     */
    private static int compareByOrder(FontRenderer fontRenderer, Feature feature, Feature feature2) {
        int n = fontRenderer.getStringWidth(feature.getHost().getKey());
        int n2 = fontRenderer.getStringWidth(feature2.getHost().getKey());
        return n2 - n;
    }

    // Decrypts the table entry selected by id and key, caching the result.
    private static String decryptString(int n, long l) {
        try {
            // The table index is the id XOR the low 15 bits of the key XOR 0x21B3. For example, an
            // id of 0x21B5 with a key whose low 15 bits are zero selects entry 6.
            int n2 = n ^ (int)(l & 0x7FFFL) ^ 0x21B3;
            // Only the first request for an index decrypts; later calls return the cached string.
            if (decryptedStrings[n2] == null) {
                // Boxed so it can serve as the key of cipherCache.
                Long threadId = Thread.currentThread().getId();
                Object[] objectArray = (Object[])cipherCache.get(threadId);
                if (objectArray == null) {
                    try {
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, objectArray);
                    }
                    catch (Exception exception) {
                        // Failure to obtain the DES cipher or key factory is rethrown with an
                        // empty message and the cause attached.
                        throw new RuntimeException("", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] byArray = new byte[8];
                // Uses the same big-endian byte layout as the static block, so the long argument
                // itself is the DES key; a different long decrypts with a different key.
                byArray[0] = (byte)(l >>> 56);
                int n3 = 1;
                while (n3 < 8) {
                    byArray[n3] = (byte)(l << n3 * 8 >>> 56);
                    ++n3;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                // The key is rebuilt and the cipher re-initialized on every cache miss, because
                // each call may bring a different key.
                SecretKey secretKey = ((SecretKeyFactory)objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[0]).init(2, secretKey, (IvParameterSpec)objectArray[2]);
                // ISO-8859-1 turns each stored char back into the single byte it stands for.
                byte[] byArray2 = encryptedStrings[n2].getBytes("ISO-8859-1");
                decryptedStrings[n2] = ItemSorter.decodeBytes(((Cipher)objectArray[0]).doFinal(byArray2));
            }
            return decryptedStrings[n2];
        }
        catch (Throwable throwable) {
            // Any failure, including a failed decryption, escapes without being wrapped.
            throw ItemSorter.rethrowUnchecked(throwable);
        }
    }

    // Decodes one-, two- and three-byte sequences into chars.
    private static String decodeBytes(byte[] byArray) {
        // n counts chars written. Multi-byte sequences consume more bytes than chars, so the
        // result can be shorter than the input.
        int n = 0;
        char[] cArray = new char[byArray.length];
        int n2 = 0;
        while (n2 < cArray.length) {
            int n3;
            // Every byte below 0xC0, including 0x80–0xBF, becomes a char of the same value.
            if ((n3 = byArray[n2] & 0xFF) < 192) {
                cArray[n++] = (char)n3;
            } else if (n3 < 224) {
                // Two-byte form: five bits from the lead byte and six from the next. For example,
                // 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                cArray[n++] = (char)((n3 & 0x1F) << 6 | byArray[++n2] & 0x3F);
            } else if (n2 < cArray.length - 2) {
                cArray[n++] = (char)((n3 & 0xF) << 12 | (byArray[++n2] & 0x3F) << 6 | byArray[++n2] & 0x3F);
            }
            // Moves past the last byte consumed, whichever form was decoded.
            ++n2;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(cArray, 0, n);
    }

    /**
     * Measures the display name when the Descriptor has one, otherwise the key, each followed by
     * the title, and puts the widest first. When Flags.state() is nonzero, it always uses the key
     * and keeps null titles as null, which string concatenation renders as the text "null".
     */
    private static int compareByKey(GlyphFontRenderer glyphFontRenderer, Feature feature, Feature feature2) {
        long l = stringKey ^ (0xce9b4030bf137358L ^ 0xce9b7d89ac825c84L);
        int n = Flags.state();
        String string2;
        if (n == 0 && feature.getTitle() == null) {
            if (assertionsDisabled) {
                throw null;
            }
            string2 = "";
        } else {
            string2 = feature.getTitle();
        }
        String string3;
        if (n == 0 && feature2.getTitle() == null) {
            if (assertionsDisabled) {
                throw null;
            }
            string3 = "";
        } else {
            string3 = feature2.getTitle();
        }
        String string4;
        Descriptor descriptor = feature.getHost();
        if (n != 0) {
            string4 = descriptor.getKey();
        } else if (descriptor.hasDisplayName()) {
            if (assertionsDisabled) {
                throw null;
            }
            string4 = feature.getHost().getDisplayName();
        } else {
            string4 = feature.getHost().getKey();
        }
        String string5;
        descriptor = feature2.getHost();
        if (n != 0) {
            string5 = descriptor.getKey();
        } else if (descriptor.hasDisplayName()) {
            if (assertionsDisabled) {
                throw null;
            }
            string5 = feature2.getHost().getDisplayName();
        } else {
            string5 = feature2.getHost().getKey();
        }
        int n2 = (int)glyphFontRenderer.getWidth(string4 + string2);
        return (int)glyphFontRenderer.getWidth(string5 + string3) - n2;
    }

    /**
     * T is inferred as RuntimeException at each call site, so the compiler lets any Throwable be
     * thrown without being declared. The cast is erased at runtime, so the original exception
     * propagates unchanged. The return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
