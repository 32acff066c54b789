/*
 * Builds tooltip lines and a combined colour value from an item's compound tag data, where every
 * tag key and localization key is read from an encrypted string table rather than written in the
 * code. At class load the static block decrypts the packed table with DES/CBC into
 * encodedStrings11. Each stringSite method links a MutableCallSite once, keeps it in a
 * CallSiteLinkage cell and calls it with an int and a long. The first call through a site reaches
 * bootstrapConstant, which has decryptString76 decrypt the entry with a key derived from the long
 * and then rebinds the site to a constant. lookup, appendLines, getMaxStack and addInfo each form
 * that long by XORing seed with their own constant.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclass of Item that overrides getMaxStack and addInfo. Every other member is a static helper
 * serving string lookup for those overrides and for the static lookup and appendLines methods.
 */
public class StringTable2 extends Item {
    // Per-thread cipher objects used by decryptString76
    private static final Map cipherCache20;
    /**
     * Computed once during class initialization from Bootstrap3.create and scale. Every method
     * XORs it with its own constant to form its key, so any change here changes every derived
     * decryption key. It is declared above the static block, so it is assigned before that block
     * reads it; below the block it would still hold zero there.
     */
    private static final long seed = (Bootstrap3.create(0x695eed58ebd4c453L ^ 0xe7497c158a092113L,
            0xb0bc2853ae762dcfL ^ 0xb3f2361dd851fec1L,
            MethodHandles.lookup().lookupClass())).scale(0xdd5b1554f39c38caL ^ 0xdd5b68272ab2218dL);
    /**
     * Holds the table entries after the first decryption layer, indexed by the slot that
     * decryptString76 recovers. It is assigned once, only after the static block has read its last
     * segment.
     */
    private static final String[] encodedStrings11;
    /**
     * Second-layer plaintext, filled lazily with one slot per table index; a null slot means not
     * yet decrypted. Its constant length must cover every index decryptString76 can recover, or
     * the array access throws.
     */
    private static final String[] decryptedStrings = new String[699029379 ^ 699029392];

    // Decrypts the packed string table into encodedStrings11
    static {
        // Any throwable raised here goes to rethrow unchanged, so class initialization fails with
        // it; the JVM wraps a non-Error in ExceptionInInitializerError, and the class cannot be
        // used afterwards.
        try {
            // Keyed by thread id and filled by decryptString76; the initial capacity is a
            // constant.
            cipherCache20 = new HashMap<>(-1782160319 ^ -1782160308);
            // Key material for the first layer: seed mixed with a fixed constant.
            long l = seed ^ (0xb55381778d51d754L ^ 0xb5539536f7364f16L);
            Cipher instance;
            // instance and cipher name the same Cipher object; it is initialised once through
            // cipher and used through instance for each doFinal below.
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // i is the cipher mode constant handed to init.
            int i = 248190751 ^ 248190749;
            SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            // Key bytes for DESKeySpec, which reads only the first eight bytes of the array it is
            // given.
            byte[] bs = new byte[1361670130 ^ 1361670138];
            // The first key byte comes from a plain right shift of l.
            bs[-1631365989 ^ -1631365989] = (byte) ((int) (l >>> (-1368221527 ^ -1368221551)));
            int i1 = 849876678 ^ 849876679;
            while (i1 < (-1988993190 ^ -1988993198)) {
                // Each later byte shifts l left by i1 times a constant and then right again, so
                // each index picks a different byte of l.
                bs[i1] = (byte) ((int) ((l << (i1 * (63430706 ^ 63430714))) >>> (-1114306562 ^ -1114306618)));
                ++i1;
            }
            // The cipher is initialised before the loop. Each doFinal below resets it to this
            // initialised state, so every chunk is decrypted on its own with the same key and IV.
            cipher.init(i, instance2.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[51059226 ^ 51059218]));
            // Collects entries in order across both segments; its constant length must be at least
            // the total chunk count, or the store throws ArrayIndexOutOfBoundsException.
            String[] ss = new String[1582645945 ^ 1582645930];
            // Next free slot in ss; it counts entries across both segments.
            int i2 = -811165629 ^ -811165629;
            String s = "";
            int length = ""
                    .length();
            // Length of the chunk about to be read; a segment's first chunk takes its length from
            // this constant instead of from a char of the segment.
            int i3 = 1870952794 ^ 1870952810;
            // Read offset. It is incremented before every substring, which for later chunks skips
            // the char that held their length.
            int i4 = -1125452466 ^ 1125452465;
            // Layout as this loop reads it: a chunk of i3 chars, then one char giving the next
            // chunk's length, then that many chars, and so on until the offset reaches the segment
            // length. getBytes with ISO-8859-1 turns each char into one byte, so chunk chars must
            // lie in the range 0 to 255 to keep their value.
            l1: while (true) {
                ++i4;
                String s1 = s.substring(i4, i4 + i3);
                // i5 selects the branch: the default branch reads the first segment, and zero
                // marks the second, whose end completes the table.
                int i5 = -213574602 ^ 213574601;
                while (true) {
                    // Each chunk is decrypted and decoded by bytesToString, and intern makes equal
                    // entries share one String instance.
                    String s2 = bytesToString(instance.doFinal(s1.getBytes("ISO-8859-1")))
                            .intern();
                    switch (i5) {
                        case 0:
                            // In both branches the decrypted chunk is stored before the offset
                            // moves on.
                            ss[i2++] = s2;
                            // i4 += i3 moves past the chunk just stored. If data remains, the char
                            // there is the next chunk's length, and the break falls to the
                            // increment below, which skips that char.
                            if ((i4 += i3) < length) {
                                i3 = s.charAt(i4);
                                break;
                            }
                            // The array is published only after the second segment ends, so
                            // encodedStrings11 stays unassigned if anything above throws.
                            encodedStrings11 = ss;
                            break l1;
                        // Same step as case 0, but continue l1 restarts the outer loop, whose
                        // increment, substring and i5 reset take the place of the code below the
                        // switch.
                        default:
                            ss[i2++] = s2;
                            // With data left in the first segment the next length is read and the
                            // outer loop takes the next chunk.
                            if ((i4 += i3) < length) {
                                i3 = s.charAt(i4);
                                continue l1;
                            }
                            // The first segment is used up, so the second segment is loaded with
                            // its own first-chunk length and start offset; the break drops to the
                            // code below, which reads its first chunk and sets i5 to zero.
                            s = "";
                            length = ""
                                    .length();
                            i3 = -651104707 ^ -651104747;
                            i4 = 598280387 ^ -598280388;
                            break;
                    }
                    // Skips the length char, or the start position for a new segment, before
                    // taking the next chunk.
                    ++i4;
                    s1 = s.substring(i4, i4 + i3);
                    i5 = 1077091321 ^ 1077091321;
                }
            }
        } catch (Throwable throwable) {
            // rethrow passes the original throwable on without wrapping it.
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the tag stored under string in a nested compound of the item's tag, or null when the
     * item has no tag or the nested compound is null. The nested compound's key comes from
     * stringSite0, so the first call also links that site.
     */
    public static Tag lookup(ItemStack itemStack, String string) {
        // Per-method key. Each stringSite call below XORs its own constant with l, and
        // decryptString76 turns the int and long pair back into a table index and a DES key.
        long l = seed ^ (0xc7ff985ee4541269L ^ 0xc7ff8322af6d2c10L);
        // hasTag guards getTag, so an item without a tag returns null without touching its tag.
        if (itemStack.hasTag()) {
            CompoundTag babelAPI =
                    itemStack.getTag().getCompound(stringSite0((2022195192 ^ 2022198759), (0x3268ea01e313feadL ^ 0x2e5417122d72ebdfL) ^ l));
            try {
                if (babelAPI != null) {
                    // The get call is inside the try, so a PayloadException from it goes through
                    // wrap and is rethrown as the same object.
                    return babelAPI.get(string);
                }
            } catch (PayloadException cRISEFullyReplicantException) {
                throw StringTable2.wrap(cRISEFullyReplicantException);
            }
        }
        return null;
    }

    /**
     * Appends tooltip lines to list in a fixed order: a line chosen by a stored byte, a line built
     * from one int array, a headed line from a second int array, then up to two lines set by two
     * boolean keys. Every tag key and localization key comes from a stringSite method. When
     * Flags.mode() returns nonzero, nothing is added and the method returns right after reading
     * the first int array.
     */
    public static void appendLines(CompoundTag compoundTag, List list) {
        long l = seed ^ (0xc1ad72871ecbbe35L ^ 0xc1ad39d95b172785L);
        // w is read once; the byte line and everything after the first int array depend on it
        // being zero.
        int w = Flags.mode();
        // The stored byte decides which of two localized lines is added.
        byte by = compoundTag.getByte(stringSite1((-289491692 ^ -289483593),
                (0x4a199fd6d35f9d07L ^ 0x747a5f8fe9083c05L) ^ l));
        // Labeled blocks: break l2 falls through to the fallback line, and break l1 skips it.
        l1:
        {
            l2:
            {
                try {
                    if (w != 0) break l1;
                    // Only a byte in the inclusive range from zero to the constant below selects
                    // the numbered key; negative or larger values take the fallback line.
                    if (by < 0) break l2;
                    if (by > (1943965145 ^ 1943965149)) break l2;
                    // The numbered key is a base key with the byte appended as decimal text, so a
                    // stored 3 appends "3" before localization; the localized text is trimmed
                    // before it is added.
                    list.add(
                            SessionFacade.localize(
                                    stringSite2((1509954604 ^ 1509959516),
                                            (0x9f31b16742d4e58eL ^ 0xfe9615e55d98165dL)
                                                    ^ l)
                                            + by).trim());
                    break l1;
                } catch (PayloadException cRISEFullyReplicantException) {
                    throw StringTable2.wrap(cRISEFullyReplicantException);
                }
            }
            try {
                // The fallback key is localized and trimmed the same way.
                list.add(
                        SessionFacade.localize(
                                stringSite3((-1026525224 ^ -1026545288),
                                        (0x75d823cd344b8455L ^ 0x4ad3418835729a55L) ^ l)).trim());
            } catch (PayloadException cRISEFullyReplicantException) {
                throw StringTable2.wrap(cRISEFullyReplicantException);
            }
        }
        // Read before the w check, so the array is read even when the method then returns without
        // adding anything.
        int[] nArray = compoundTag.getIntArray(stringSite4((2012482027 ^ 2012482316),
            (0x737de6cfa2024460L ^ 0x76a4b29a7baf8629L) ^ l));
        if (w != 0) {
            return;
        }
        try {
            // A zero-length array adds no line at all.
            if (nArray.length > 0) {
                // Starts at a constant the check below treats as first; after each value it is
                // cleared, so every later value gets the separator.
                int n = -10101646 ^ -10101645;
                String string = "";
                for (int n2 : nArray) {
                    // Separator before every entry but the first
                    if (n == 0) {
                        string = string + stringSite5((493894320 ^ 493892693),
                                (0x5d81b3441cda2a7fL ^ 0x5f222c1d6f9be438L) ^ l);
                    }
                    n = 969659572 ^ 969659572;
                    // Records whether this value matched a colour.
                    int n3 = -1748494055 ^ -1748494055;
                    int n4 = 1079549829 ^ 1079549829;
                    // Linear search over ItemUseHandler2.COLORS; the break keeps only the first
                    // matching index, and that same index n4 is passed to BlockTypes.byIndex for
                    // the name.
                    while (n4 < ItemUseHandler2.COLORS.length) {
                        if (n2 == ItemUseHandler2.COLORS[n4]) {
                            n3 = -120665174 ^ -120665173;
                            // The localization key is a base key joined with the name for the
                            // matched index; for n4 equal to 2 it is the base key plus
                            // BlockTypes.byIndex(2).getName().
                            string = string + SessionFacade.localize(
                                    stringSite6((-580979397 ^ -580983063),
                                            (0x3aee3181711edeaaL ^ 0x7ba8291484fc8dcaL)
                                                    ^ l) + BlockTypes.byIndex(n4).getName());
                            break;
                        }
                        ++n4;
                    }
                    // A value that is not in COLORS still adds a part, the localized fallback, so
                    // the line has one part for each stored value, duplicates included.
                    if (n3 == 0) {
                        string =
                                string
                                        + SessionFacade.localize(
                                                stringSite7((861121751 ^ 861124604),
                                                        (0x83f4e6d60dd25eb8L ^ 0x91af8c5a2b998520L) ^ l));
                    }
                }
                // The joined line is added without trimming, unlike the byte line.
                list.add(string);
            }
        } catch (PayloadException cRISEFullyReplicantException) {
            throw StringTable2.wrap(cRISEFullyReplicantException);
        }
        // The second int array is handled like the first, but its line starts with a localized
        // heading and a space.
        int[] nArray2 = compoundTag.getIntArray(stringSite8((1936195258 ^ 1936174392),
            (0xb0c100e5960678c7L ^ 0xa2a42a853d806beaL) ^ l));
        // Declared outside the try so the next block can read it; the catch always throws, which
        // lets the compiler treat n as assigned after the try.
        int n;
        try {
            if (nArray2.length > 0) {
                // The same first-entry flag as n above, kept separately for this array.
                int n5 = 401981040 ^ 401981041;
                String string = SessionFacade.localize(stringSite9((1202401016 ^ 1202403669), (0xea1e5b3013d9a9d9L ^ 0x9d4e556f51547ed1L) ^ l)) + " ";
                for (int n6 : nArray2) {
                    if (n5 == 0) {
                        string = string + stringSite10((-1583951926 ^ -1583949579),
                                (0x96d0989daee4d2fL ^ 0x601d624eee169ab6L) ^ l);
                    }
                    n5 = 1761330182 ^ 1761330182;
                    int n7 = -1885259231 ^ -1885259231;
                    int n8 = -514781113 ^ -514781113;
                    // The search bound here is a constant rather than COLORS.length; the index n8
                    // both indexes COLORS and picks the name.
                    while (n8 < (-642811590 ^ -642811606)) {
                        if (n6 == ItemUseHandler2.COLORS[n8]) {
                            n7 = 1360299550 ^ 1360299551;
                            string = string + SessionFacade.localize(
                                    stringSite11((135952839 ^ 135937619),
                                            (0x9b1ff8c411a4b4a5L ^ 0xb558c6bbf257b396L) ^ l)
                                            + BlockTypes.byIndex(n8).getName());
                            break;
                        }
                        ++n8;
                    }
                    // continue skips the fallback when a match was found, with the same effect as
                    // the n3 check in the first loop.
                    if (n7 != 0) continue;
                    string = string + SessionFacade.localize(stringSite12((-1109543544 ^ -1109533245),
                        (0xb80d82931c6d2f95L ^ 0x8c908d6f9c430777L) ^ l));
                }
                list.add(string);
            }
            // n now holds the first boolean key's value, stored as 1 or 0.
            n = compoundTag.getBoolean(stringSite13((1060548030 ^ 1060566566),
                (0xc7439ee5eb8da776L ^ 0x8ebf5228e5d1bc45L) ^ l)) ? 1 : 0;
        } catch (PayloadException cRISEFullyReplicantException) {
            throw StringTable2.wrap(cRISEFullyReplicantException);
        }
        try {
            if (n != 0) {
                // Localization key for the first boolean line; its text is added without trimming.
                list.add(SessionFacade.localize(stringSite14((-756415915 ^ -756396477),
                    (0xde400ff13cc37168L ^ 0xd89a0e14dfc07dcfL) ^ l)));
            }
            // n is reused for the second boolean key; returning when it is false ends the method,
            // so this line, when added, always comes last.
            n = compoundTag.getBoolean(stringSite15((-1812754618 ^ -1812754529),
                (0x73fc4a32119d0f1aL ^ 0xd332bc6c0bccf6bL) ^ l)) ? 1 : 0;
            if (n == 0) {
                return;
            }
            list.add(SessionFacade.localize(stringSite16((-558751924 ^ -558754810),
                (0x7b991e908f362231L ^ 0x4d9cf3dea4b69d6L) ^ l)));
        } catch (PayloadException cRISEFullyReplicantException) {
            throw StringTable2.wrap(cRISEFullyReplicantException);
        }
    }

    // Decodes modified UTF-8 bytes into a string
    private static String bytesToString(byte[] byArray) {
        // n counts chars written. cArray is sized to the byte count because each decoded char uses
        // at least one byte.
        int n = 1044632807 ^ 1044632807;
        int length;
        char[] cArray = new char[length = byArray.length];
        int n2 = -1333121978 ^ -1333121978;
        while (n2 < length) {
            int n3;
            // The lead byte is masked first, so bytes with the high bit set compare as large
            // values instead of negative ones; values under the first threshold become one char.
            if ((n3 = (-916886175 ^ -916886114) & byArray[n2]) < (-536977375 ^ -536977183)) {
                cArray[n++] = (char) n3;
            } else if (n3 < (2036808314 ^ 2036808346)) {
                char c = (char) ((char) (n3 & (-1703941856 ^ -1703941825))
                        << (-587580701 ^ -587580699));
                ++n2;
                char c2 = (char) (c | (char) (byArray[n2] & (-444592264 ^ -444592313)));
                cArray[n++] = c2;
            } else if (n2 < length - (1061972208 ^ 1061972210)) {
                char c = (char) ((char) (n3 & (2105689416 ^ 2105689415))
                        << (2105884468 ^ 2105884472));
                ++n2;
                char c2 = (char) (c | (char) (byArray[n2] & (-1263593812 ^ -1263593837))
                        << (1514743315 ^ 1514743317));
                ++n2;
                char c3 = (char) (c2 | (char) (byArray[n2] & (681455490 ^ 681455549)));
                cArray[n++] = c3;
            }
            ++n2;
        }
        // Only the first n chars are kept, because multi-byte sequences leave the tail of cArray
        // unused.
        return new String(cArray, -1627489026 ^ -1627489026, n);
    }

    /**
     * For one value of n, builds a value from an int-array tag; any other n goes to the
     * superclass. The tag is found through lookup under a key from stringSite17.
     */
    @Override
    public int getMaxStack(ItemStack itemStack, int n) {
        long l = seed ^ (0x4093f1f20f26e94dL ^ 0x409384590450dffbL);
        try {
            // The superclass call sits inside the try, so its PayloadException is rethrown
            // unchanged through wrap.
            if (n != (-49929702 ^ -49929701)) {
                return super.getMaxStack(itemStack, n);
            }
        } catch (PayloadException cRISEFullyReplicantException) {
            throw StringTable2.wrap(cRISEFullyReplicantException);
        }
        Tag array =
                lookup(
                        itemStack,
                        stringSite17((447229809 ^ 447228301),
                                (0x95118bcd2f3dc408L ^ 0x88886581f346ad58L)
                                        ^ l));
        // A missing tag (null) or a tag of any other type returns a fixed constant.
        if (!(array instanceof IntArrayTag)) {
            return -832037181 ^ -824011703;
        }
        int[] nArray = ((IntArrayTag) array).getValues();
        // When the length equals this constant, the first value is returned unchanged and not
        // averaged.
        if (nArray.length == (1746774033 ^ 1746774032)) {
            return nArray[-1558567343 ^ -1558567343];
        }
        // Average each colour channel over all stored values
        int n2 = 689602905 ^ 689602905;
        int n3 = 2021601536 ^ 2021601536;
        int n4 = -118794591 ^ -118794591;
        // nArray2 and n5 are plain copies of the array reference and its length, used by the loop.
        int[] nArray2 = nArray;
        int n5 = nArray.length;
        int n6 = 1124102340 ^ 1124102340;
        while (n6 < n5) {
            int n7 = nArray2[n6];
            // Each value is split into three channels by masks and shifts and summed as int; the
            // sums are divided only after the loop.
            n2 += (n7 & (368212049 ^ 353204305)) >> (-790477205 ^ -790477189);
            n3 += (n7 & (-100475562 ^ -100523434)) >> (-795317411 ^ -795317419);
            n4 += (n7 & (1284226650 ^ 1284226725)) >> (1051285782 ^ 1051285782);
            ++n6;
        }
        // Division binds tighter than the shift and the shift tighter than the OR, so each channel
        // sum is averaged before it moves back into place. For two values whose middle channels
        // are 10 and 15, the sum 25 divided by 2 gives 12. No average exceeds its channel's
        // largest value, so none spills into a neighbour.
        return n2 / nArray.length << (-1564898738 ^ -1564898722)
                | n3 / nArray.length << (-251634306 ^ -251634314)
                | n4 / nArray.length;
    }

    // Decrypts one string table entry on first use and caches it
    private static String decryptString76(int n, long l) {
        try {
            // Recovers the table index by XORing n with the low bits of l picked by a mask and
            // with a fixed constant, so a given int and long pair always maps to the same slot.
            n = n ^ (int) (l & (0xb8c77b3a82510370L ^ 0xb8c77b3a82517c8fL))
                    ^ (-156446849 ^ -156435804);
            // Decryption runs only for a null slot; after the first success the stored string is
            // returned directly.
            if (decryptedStrings[n] == null) {
                Object[] objectArray;
                try {
                    // Cipher objects are kept per thread id in cipherCache20, so each thread
                    // reuses its own Cipher, SecretKeyFactory and IvParameterSpec instead of
                    // creating them on every miss.
                    Long l2 = Thread.currentThread().getId();
                    objectArray = (Object[]) cipherCache20.get(l2);
                    if (objectArray == null) {
                        // The slot index expressions used in this array when storing must match
                        // the ones used when reading it below.
                        objectArray = new Object[-2020362190 ^ -2020362191];
                        objectArray[-521915478 ^ -521915478] =
                                Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[-1042360895 ^ -1042360896] = SecretKeyFactory.getInstance("DES");
                        objectArray[-1080556113 ^ -1080556115] =
                                new IvParameterSpec(new byte[-941014310 ^ -941014318]);
                        cipherCache20.put(l2, objectArray);
                    }
                } catch (Exception exception) {
                    // A creation failure becomes a RuntimeException with an empty message and the
                    // original cause; the outer catch passes it on unchanged.
                    throw new RuntimeException("", exception);
                }
                // The key is rebuilt on every miss from this call's l, the same way the static
                // block builds its key, so the cached Cipher is re-initialised each time.
                byte[] byArray = new byte[697780859 ^ 697780851];
                byArray[-488303650 ^ -488303650] = (byte) (l >>> (-355536673 ^ -355536665));
                int n2 = -694002389 ^ -694002390;
                while (n2 < (1238333437 ^ 1238333429)) {
                    byArray[n2] = (byte) (l << (n2 * (1929461562 ^ 1929461554)) >>> (-1427547439 ^ -1427547415));
                    ++n2;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey =
                        ((SecretKeyFactory) objectArray[1952817891 ^ 1952817890]).generateSecret(dESKeySpec);
                ((Cipher) objectArray[185374804 ^ 185374804]).init(
                        1023907049 ^ 1023907051,
                        secretKey,
                        (IvParameterSpec) objectArray[-1925150204 ^ -1925150202]);
                // The input is the first-layer entry; ISO-8859-1 turns each char back into one
                // byte.
                byte[] byArray2 = encodedStrings11[n].getBytes("ISO-8859-1");
                // The result is stored before it is returned. Two threads that miss the same slot
                // both decrypt it and each store an equal string.
                decryptedStrings[n] =
                        bytesToString(
                                ((Cipher) objectArray[1219993983 ^ 1219993983]).doFinal(byArray2));
            }
            return decryptedStrings[n];
        } catch (Throwable throwable) {
            // Any failure, including a bad index or bad padding, propagates as the original
            // throwable.
            throw rethrow(throwable);
        }
    }

    /**
     * Returns its argument unchanged; callers write throw wrap(e), so the same PayloadException
     * object propagates.
     */
    private static PayloadException wrap(PayloadException payloadException) {
        return payloadException;
    }

    /**
     * Runs on the first call through a site linked by bootstrapCallSite; objectArray holds that
     * call's int and long, boxed by the casts and the collector set up there. It decrypts once,
     * rebinds the site to a constant, and returns the string for the current call; later calls
     * through that site never reach this method.
     */
    private static Object bootstrapConstant(
            Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] objectArray) {
        String string2 =
                decryptString76(
                        (Integer) objectArray[-1794804324 ^ -1794804324],
                        (Long) objectArray[-870970940 ^ -870970939]);
        // Handle that ignores all input and always returns the decrypted string.
        MethodHandle methodHandle = MethodHandles.constant(String.class, string2);
        Class<?>[] classArray = new Class<?>[-1690955800 ^ -1690955798];
        classArray[1048750071 ^ 1048750071] = int.class;
        classArray[701528382 ^ 701528383] = long.class;
        // dropArguments at position zero adds the int and long parameters back, so the new target
        // keeps the site's exact (int, long)String type, which setTarget requires.
        mutableCallSite.setTarget(
                MethodHandles.dropArguments(methodHandle, -1756429648 ^ -1756429648, classArray));
        return string2;
    }

    /**
     * Passes the nested compound under the key from stringSite18 to appendLines; without a tag, or
     * with a null compound, nothing is added.
     */
    @Override
    public void addInfo(
            ItemStack itemStack, Player playerMP, List list, boolean bl) {
        // Key for this method's single stringSite call.
        long l = seed ^ (0x5d6a8d42704a7945L ^ 0x5d6ace9e0969fe8aL);
        if (itemStack.hasTag()) {
            CompoundTag babelAPI =
                    itemStack.getTag().getCompound(stringSite18((1842746123 ^ 1842759196), (0x846cc77a1c5d9f82L ^ 0xbdeb2e62e74e9446L) ^ l));
            try {
                if (babelAPI == null) {
                    return;
                }
                StringTable2.appendLines(babelAPI, list);
            } catch (PayloadException cRISEFullyReplicantException) {
                throw StringTable2.wrap(cRISEFullyReplicantException);
            }
        }
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target is the handle from
     * constantBootstrapHandle, with the lookup, the site itself and the name bound in front.
     */
    private static CallSite bootstrapCallSite(Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector packs as many trailing arguments as the site type has into an Object[],
            // matching bootstrapConstant's last parameter.
            MethodHandle methodHandle =
                    constantBootstrapHandle()
                            .asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArray = new Object[2003880866 ^ 2003880865];
            objectArray[570813498 ^ 570813498] = lookup;
            objectArray[1848795749 ^ 1848795748] = mutableCallSite;
            objectArray[-1723169623 ^ -1723169621] = string;
            // The array's elements, not the array itself, are inserted as leading arguments,
            // leaving only the collected arguments open.
            methodHandle =
                    MethodHandles.insertArguments(
                            methodHandle,
                            -1001028046 ^ -1001028046,
                            objectArray);
            // explicitCastArguments boxes the int and long and casts the Object result to String,
            // so the handle fits the site type.
            methodHandle = MethodHandles.explicitCastArguments(methodHandle, methodType);
            mutableCallSite.setTarget(methodHandle);
        } catch (Exception exception) {
            // Any failure becomes a RuntimeException whose message joins the name and the type.
            throw new RuntimeException("" + string + methodType.toString(), exception);
        }
        return mutableCallSite;
    }

    /**
     * Throws any throwable, checked or not, without declaring it; T is inferred as
     * RuntimeException at the call sites, so the cast is unchecked and the original propagates.
     * The return type lets callers write throw rethrow(t) so the compiler sees the path end; the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Fetches the key for lookup's nested compound through slot 0. On the first call the site is
     * created by CallSiteLinkage.site from the bootstrapHandle handle, a lookup and the (int,
     * long)String type; a LinkageError from linking is stored in the slot, so every later call
     * rethrows it. invokeExact needs exactly that type, which the String cast and the int and long
     * arguments supply.
     */
    private static String stringSite0(int n, long l) {
        CallSiteLinkage callSiteLinkage20 = CallSiteLinkage.cells.get(0 ^ 0);
        if (callSiteLinkage20 == null) {
            try {
                callSiteLinkage20 =
                        CallSiteLinkage.keep(
                                0 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage20 = CallSiteLinkage.keep(0 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage20.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            // pass rethrows whatever the call threw unchanged, including a stored LinkageError
            // from get.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Looks up, once, a static method of this class with bootstrapCallSite's (Lookup, String,
     * MethodType)CallSite type and caches the handle in slot 1. A ReflectiveOperationException is
     * turned into a LinkageError by failure and cached, so each later call rethrows it from get.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage21 = CallSiteLinkage.cells.get(1 ^ 0);
        if (callSiteLinkage21 == null) {
            try {
                callSiteLinkage21 =
                        CallSiteLinkage.keep(
                                1 ^ 0,
                                MethodHandles.lookup()
                                        .findStatic(
                                                StringTable2.class,
                                                "".intern(),
                                                bootstrapCallSiteType()),
                                null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage21 =
                        CallSiteLinkage.keep(
                                1 ^ 0, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage21 = CallSiteLinkage.keep(1 ^ 0, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage21.get();
    }

    /**
     * Must match bootstrapCallSite's parameter and return types exactly, or findStatic fails.
     */
    private static MethodType bootstrapCallSiteType() {
        Class<?>[] classArray = new Class<?>[3 ^ 0];
        classArray[0 ^ 0] = Lookup.class;
        classArray[1 ^ 0] = String.class;
        classArray[2 ^ 0] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Type of every string site; the invokeExact calls and the dropArguments in bootstrapConstant
     * all rely on this (int, long)String shape.
     */
    private static MethodType decryptStringType() {
        Class<?>[] classArray = new Class<?>[2 ^ 0];
        classArray[0 ^ 0] = Integer.TYPE;
        classArray[1 ^ 0] = Long.TYPE;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Same linking and call as stringSite0, using slot 2; it supplies the key of the byte in
     * appendLines.
     */
    private static String stringSite1(int n, long l) {
        CallSiteLinkage callSiteLinkage22 = CallSiteLinkage.cells.get(2 ^ 0);
        if (callSiteLinkage22 == null) {
            try {
                callSiteLinkage22 =
                        CallSiteLinkage.keep(
                                2 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage22 = CallSiteLinkage.keep(2 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage22.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 3; supplies the base key that the byte is appended to.
     */
    private static String stringSite2(int n, long l) {
        CallSiteLinkage callSiteLinkage23 = CallSiteLinkage.cells.get(3 ^ 0);
        if (callSiteLinkage23 == null) {
            try {
                callSiteLinkage23 =
                        CallSiteLinkage.keep(
                                3 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage23 = CallSiteLinkage.keep(3 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage23.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 4; supplies the fallback localization key for bytes out of range.
     */
    private static String stringSite3(int n, long l) {
        CallSiteLinkage callSiteLinkage24 = CallSiteLinkage.cells.get(4 ^ 0);
        if (callSiteLinkage24 == null) {
            try {
                callSiteLinkage24 =
                        CallSiteLinkage.keep(
                                4 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage24 = CallSiteLinkage.keep(4 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage24.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 5; supplies the key of the first int array.
     */
    private static String stringSite4(int n, long l) {
        CallSiteLinkage callSiteLinkage25 = CallSiteLinkage.cells.get(5 ^ 0);
        if (callSiteLinkage25 == null) {
            try {
                callSiteLinkage25 =
                        CallSiteLinkage.keep(
                                5 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage25 = CallSiteLinkage.keep(5 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage25.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 6; supplies the separator between parts of the first array's line.
     */
    private static String stringSite5(int n, long l) {
        CallSiteLinkage callSiteLinkage26 = CallSiteLinkage.cells.get(6 ^ 0);
        if (callSiteLinkage26 == null) {
            try {
                callSiteLinkage26 =
                        CallSiteLinkage.keep(
                                6 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage26 = CallSiteLinkage.keep(6 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage26.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 7; supplies the base key joined with a colour name in the first loop.
     */
    private static String stringSite6(int n, long l) {
        CallSiteLinkage callSiteLinkage27 = CallSiteLinkage.cells.get(7 ^ 0);
        if (callSiteLinkage27 == null) {
            try {
                callSiteLinkage27 =
                        CallSiteLinkage.keep(
                                7 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage27 = CallSiteLinkage.keep(7 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage27.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 8; supplies the localization key for first-array values not found in COLORS.
     */
    private static String stringSite7(int n, long l) {
        CallSiteLinkage callSiteLinkage28 = CallSiteLinkage.cells.get(8 ^ 0);
        if (callSiteLinkage28 == null) {
            try {
                callSiteLinkage28 =
                        CallSiteLinkage.keep(
                                8 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage28 = CallSiteLinkage.keep(8 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage28.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 9; supplies the key of the second int array.
     */
    private static String stringSite8(int n, long l) {
        CallSiteLinkage callSiteLinkage29 = CallSiteLinkage.cells.get(9 ^ 0);
        if (callSiteLinkage29 == null) {
            try {
                callSiteLinkage29 =
                        CallSiteLinkage.keep(
                                9 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage29 = CallSiteLinkage.keep(9 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage29.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 10; supplies the heading key that starts the second array's line.
     */
    private static String stringSite9(int n, long l) {
        CallSiteLinkage callSiteLinkage30 = CallSiteLinkage.cells.get(10 ^ 0);
        if (callSiteLinkage30 == null) {
            try {
                callSiteLinkage30 =
                        CallSiteLinkage.keep(
                                10 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage30 = CallSiteLinkage.keep(10 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage30.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 11; supplies the separator for the second array's line.
     */
    private static String stringSite10(int n, long l) {
        CallSiteLinkage callSiteLinkage31 = CallSiteLinkage.cells.get(11 ^ 0);
        if (callSiteLinkage31 == null) {
            try {
                callSiteLinkage31 =
                        CallSiteLinkage.keep(
                                11 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage31 = CallSiteLinkage.keep(11 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage31.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 12; supplies the base key joined with a colour name in the second loop.
     */
    private static String stringSite11(int n, long l) {
        CallSiteLinkage callSiteLinkage32 = CallSiteLinkage.cells.get(12 ^ 0);
        if (callSiteLinkage32 == null) {
            try {
                callSiteLinkage32 =
                        CallSiteLinkage.keep(
                                12 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage32 = CallSiteLinkage.keep(12 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage32.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 13; supplies the localization key for unmatched second-array values.
     */
    private static String stringSite12(int n, long l) {
        CallSiteLinkage callSiteLinkage33 = CallSiteLinkage.cells.get(13 ^ 0);
        if (callSiteLinkage33 == null) {
            try {
                callSiteLinkage33 =
                        CallSiteLinkage.keep(
                                13 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage33 = CallSiteLinkage.keep(13 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage33.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 14; supplies the key of the first boolean.
     */
    private static String stringSite13(int n, long l) {
        CallSiteLinkage callSiteLinkage34 = CallSiteLinkage.cells.get(14 ^ 0);
        if (callSiteLinkage34 == null) {
            try {
                callSiteLinkage34 =
                        CallSiteLinkage.keep(
                                14 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage34 = CallSiteLinkage.keep(14 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage34.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 15; supplies the line added when the first boolean is true.
     */
    private static String stringSite14(int n, long l) {
        CallSiteLinkage callSiteLinkage35 = CallSiteLinkage.cells.get(15 ^ 0);
        if (callSiteLinkage35 == null) {
            try {
                callSiteLinkage35 =
                        CallSiteLinkage.keep(
                                15 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage35 = CallSiteLinkage.keep(15 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage35.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 16; supplies the key of the second boolean.
     */
    private static String stringSite15(int n, long l) {
        CallSiteLinkage callSiteLinkage36 = CallSiteLinkage.cells.get(16 ^ 0);
        if (callSiteLinkage36 == null) {
            try {
                callSiteLinkage36 =
                        CallSiteLinkage.keep(
                                16 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage36 = CallSiteLinkage.keep(16 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage36.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 17; supplies the line added when the second boolean is true.
     */
    private static String stringSite16(int n, long l) {
        CallSiteLinkage callSiteLinkage37 = CallSiteLinkage.cells.get(17 ^ 0);
        if (callSiteLinkage37 == null) {
            try {
                callSiteLinkage37 =
                        CallSiteLinkage.keep(
                                17 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage37 = CallSiteLinkage.keep(17 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage37.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 18; supplies the tag key read by getMaxStack.
     */
    private static String stringSite17(int n, long l) {
        CallSiteLinkage callSiteLinkage38 = CallSiteLinkage.cells.get(18 ^ 0);
        if (callSiteLinkage38 == null) {
            try {
                callSiteLinkage38 =
                        CallSiteLinkage.keep(
                                18 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage38 = CallSiteLinkage.keep(18 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage38.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 19; supplies the nested compound key read by addInfo.
     */
    private static String stringSite18(int n, long l) {
        CallSiteLinkage callSiteLinkage39 = CallSiteLinkage.cells.get(19 ^ 0);
        if (callSiteLinkage39 == null) {
            try {
                callSiteLinkage39 =
                        CallSiteLinkage.keep(
                                19 ^ 0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "".intern(),
                                        decryptStringType()),
                                null);
            } catch (LinkageError linkageError) {
                callSiteLinkage39 = CallSiteLinkage.keep(19 ^ 0, null, linkageError);
            }
        }
        try {
            return (String)
                    ((CallSite) callSiteLinkage39.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as bootstrapHandle, but resolves the method with bootstrapConstant's type and
     * caches it in slot 20.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage callSiteLinkage40 = CallSiteLinkage.cells.get(20 ^ 0);
        if (callSiteLinkage40 == null) {
            try {
                callSiteLinkage40 =
                        CallSiteLinkage.keep(
                                20 ^ 0,
                                MethodHandles.lookup()
                                        .findStatic(
                                                StringTable2.class,
                                                "".intern(),
                                                constantBootstrapType()),
                                null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage40 =
                        CallSiteLinkage.keep(
                                20 ^ 0, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage40 = CallSiteLinkage.keep(20 ^ 0, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage40.get();
    }

    /**
     * Must match bootstrapConstant's signature: Lookup, MutableCallSite, String and Object[] in,
     * Object out.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] classArray = new Class<?>[4 ^ 0];
        classArray[0 ^ 0] = Lookup.class;
        classArray[1 ^ 0] = MutableCallSite.class;
        classArray[2 ^ 0] = String.class;
        classArray[3 ^ 0] = Object[].class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * One immutable cell per slot, holding either a linked value or the LinkageError from linking.
     * cells has one slot for each stringSite method plus the two handle getters.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet installs a cell only into an empty slot, so when threads race the first
         * stored cell wins and every caller gets that same cell back, dropping its own.
         */
        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * A cell with an error throws it on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with the given arguments and checks that it returned a CallSite whose
         * target type equals the third argument, the requested MethodType. Errors pass through
         * unchanged, and other throwables become BootstrapMethodError, as invokedynamic linkage
         * does.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(objectArray[2 ^ 0])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires the handle to take at least two parameters with Lookup first. The result passes
         * through an identity handle for the class in the third argument, which casts it; a
         * mismatch throws ClassCastException, which is wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < (2 ^ 0)
                        || methodHandle.type().parameterType(0 ^ 0) != Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> clazz = (Class<?>) objectArray[2 ^ 0];
                MethodHandle methodHandle2 = MethodHandles.identity(clazz);
                Object t = methodHandle2.invoke(methodHandle.invokeWithArguments(objectArray));
                return t;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception type picks the error
         * class, IncompatibleClassChangeError by default; the three checked types are distinct
         * classes, so at most one overrides the default.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the underlying cause when there is one, otherwise the exception itself.
            linkageError.initCause(
                    reflectiveOperationException.getCause() == null
                            ? reflectiveOperationException
                            : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the stringSite methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            // Twenty-one slots: 0 and 2 to 19 for the stringSite methods, 1 for bootstrapHandle
            // and 20 for constantBootstrapHandle. A new site needs its own index and a larger
            // array.
            cells = new AtomicReferenceArray<>(21);
        }
    }
}
