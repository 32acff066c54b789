/*
 * Static initialisation builds a DES/CBC cipher from a key derived from keySeed, decrypts two
 * packed tables into encodedStrings, and then sets secretKey and padLength, so every other method
 * relies on that initialiser having finished. Each stringSiteN wrapper lazily links a call site
 * through LinkageCell and bootstrap, and the site's first target is bootstrapConstant. That method
 * decrypts one entry with decryptEntry and rebinds the site so that later calls return the result
 * as a constant. decrypt and encrypt load classes, fields and methods by names obtained from those
 * sites and call them through reflection, passing secretKey together with caller-supplied text and
 * keys. decodedCache and threadCache are shared static state that decryptEntry fills lazily.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Every member is static, so the class keeps no per-instance state and is used only through its
 * static methods.
 */
public class StringDecryptor14 {

    /**
     * Computed once during class initialisation from Bootstrap3.create, which is given two
     * XOR-combined longs and this class, and then scaled. Each method XORs it with its own
     * constant to get a local key, so changing this expression changes the key behind every later
     * decryption.
     */
    private static final long keySeed = Bootstrap3.create(0x866c79ba682b0f29L ^ 0x9b5d8b4197fa5c66L, 0xff8424e2924ffb68L ^ 0xa2a0266d07d042ceL, MethodHandles.lookup().lookupClass()).scale(0xd803b3553a8904c8L ^ 0xd80379be68bd7c8aL);

    /**
     * Set at the end of the static initialiser from stringSite0 and later passed by reflection as
     * the String argument in both decrypt and encrypt.
     */
    private static String secretKey;

    /**
     * Target length for the info argument of encrypt. It is assigned once, in the final step of
     * the initialiser.
     */
    private static int padLength;

    /**
     * Holds the output of the initialiser's first decryption pass. Each entry is still ciphertext
     * kept as Latin-1 text, and decryptEntry decrypts it a second time with a per-entry key.
     */
    private static String[] encodedStrings;

    /**
     * Indexed in the same way as encodedStrings. A null slot means that entry has not been
     * decrypted yet, so decryptEntry works out each string once and then serves it from here.
     */
    private static String[] decodedCache;

    /**
     * While this holds its default false, each guarded throw null is skipped and the do-while
     * loops in the initialiser keep running.
     */
    private static boolean assertionsOff;

    /**
     * Maps a Long thread id to that thread's Object array of Cipher, SecretKeyFactory and
     * IvParameterSpec, which decryptEntry creates on first use.
     */
    private static final Map threadCache = new HashMap(-1239477347 ^ -1239477360);

    static {
        try {
            // This local key feeds both the DES key bytes built below and, XORed again, the key
            // argument passed to stringSite0.
            long encryptKey = keySeed ^ (0x4f8435844ced112fL ^ 0x4f8476e23f9289e1L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Passed to Cipher.init as the operation mode for every chunk.
            int mode = 1484450174 ^ 1484450172;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            // The first key byte takes the top bits of encryptKey. The loop fills the remaining
            // bytes by shifting each later slice of the long up to the top and then down with an
            // unsigned shift, so each byte comes from a different part of the key.
            byte[] keyBytes = new byte[430694864 ^ 430694872];
            keyBytes[1256818383 ^ 1256818383] = (byte) (encryptKey >>> (-389899570 ^ -389899530));
            for (int i = -483057059 ^ -483057060; i < (1120400706 ^ 1120400714); i++) {
                keyBytes[i] = (byte) (encryptKey << i * (-1746808602 ^ -1746808594) >>> (650388114 ^ 650388138));
                if (assertionsOff) {
                    throw null;
                }
            }

            // DESKeySpec reads only the first eight bytes of the array and throws
            // InvalidKeyException if fewer are present.
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey key = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[1342872460 ^ 1342872452]);
            // The cipher is initialised once and reused for every chunk, because doFinal returns
            // it to the state that init set.
            cipher.init(mode, key, iv);

            // decrypts the packed string tables; each chunk is preceded by its length
            String[] decodedString = new String[585676471 ^ 585676456];
            // Counts the entries written so far. It keeps rising across both tables, so the second
            // table's strings follow the first table's in decodedString.
            int index = 1684904226 ^ 1684904226;
            // strings is the current packed table, length is its end, and chunkLength is the size
            // of its first chunk.
            String strings = "";
            int length = "".length();
            int chunkLength = 696535155 ^ 696535107;
            // The top of the loop pre-increments position, so the start value sits one character
            // before the first chunk.
            int position = -750049184 ^ 750049183;

            outer:
            while (true) {
                // Each pass of the outer loop starts a chunk one character past position, which is
                // the character after the length marker.
                position++;
                String chunk = strings.substring(position, position + chunkLength);
                // A non-zero stage means the first table is being read. The inner loop sets it to
                // zero once it moves on to the second table.
                int stage = -1987975951 ^ 1987975950;
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps each char to exactly one byte, so the text turns back into
                    // the raw ciphertext bytes. intern lets equal results share one String
                    // instance.
                    String decoded = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    decodedString[index++] = decoded;
                    // After a chunk, position points at the character that holds the next chunk's
                    // length. charAt reads that length as the char's numeric value.
                    position += chunkLength;
                    if (position < length) {
                        chunkLength = strings.charAt(position);
                        if (assertionsOff) {
                            throw null;
                        }
                        // Within the first table, control goes back to the outer loop, which
                        // resets stage and reads the next chunk.
                        if (stage != 0) {
                            continue outer;
                        }
                    } else if (stage == 0) {
                        encodedStrings = decodedString;
                        // The cache is sized on its own and must cover every index that
                        // decryptEntry can compute.
                        decodedCache = new String[-1054506890 ^ -1054506903];
                        if (assertionsOff) {
                            throw null;
                        }
                        // This must come after encodedStrings and decodedCache are assigned,
                        // because the site's first call reaches decryptEntry, which reads both
                        // arrays.
                        secretKey = stringSite0(297748074 ^ 297753259, encryptKey ^ (0x4649dab9998bb05fL ^ 0x30f9bd0f8ca734fcL));
                        padLength = 1842112585 ^ 1842112601;
                        break outer;
                    } else {
                        // continue with the second table
                        strings = "";
                        length = "".length();
                        chunkLength = 664369120 ^ 664369064;
                        // Resets position to just before the start of the new table, like the
                        // first table's start value.
                        position = 1183738657 ^ -1183738658;
                    }
                    // This step is shared by the second table and by the table switch. It skips
                    // the length character, or moves onto the first character after a reset.
                    position++;
                    chunk = strings.substring(position, position + chunkLength);
                    stage = -1343636677 ^ -1343636677;
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable throwable) {
            // Rethrows the original Throwable without wrapping or declaring it. The JVM then
            // reports a failure in this initialiser as an initialisation error of the class.
            throw rethrow(throwable);
        }
    }

    /**
     * Splits password into single-character pieces, turns the first and second pieces into byte
     * arrays, and builds two objects from the loaded classes. It then asks a static String-taking
     * factory for an instance using secretKey, initialises that instance with a static field value
     * and the two objects, and applies its byte[] method to the first piece's bytes. The result is
     * returned as a String in the platform default charset.
     */
    public static String decrypt(String info, String password) {
        long decryptKey = keySeed ^ (0xd52ef0548e2d7928L ^ 0xd52ed3e65f8b1988L);
        try {
            // keys[0] and keys[1] must exist, so a password with fewer than two pieces throws
            // ArrayIndexOutOfBoundsException, which the catch below turns into a null return.
            String[] keys = password.split("");
            // The static no-arg method is invoked with a null receiver, and its result is the
            // receiver for methodGetBytes below.
            Object object = Class.forName(stringSite2(323296692 ^ 323316488, decryptKey ^ (0x47aedf283bbd4460L ^ 0x2705ace3a783d2cfL))).getDeclaredMethod(stringSite1(-485778004 ^ -485766458, decryptKey ^ (0xc527bb885b927b14L ^ 0x8dc0537284a84c69L)), new Class[0x1879bee ^ 0x1879bee]).invoke(null, new Object[0x6bb5b349 ^ 0x6bb5b349]);
            Class clazz = Class.forName(stringSite3(1374679581 ^ 1374681956, decryptKey ^ (0x59cb3db9d33e2cfeL ^ 0x67d738143361c58cL)));
            Method methodGetBytes = clazz.getDeclaredMethod(stringSite4(556701243 ^ 556710866, decryptKey ^ (0xf5b2b001141da726L ^ 0xd50cc93f30ca6ad0L)), new Class[]{String.class});
            // byte1 is the input to the final byte[] call. byte2, from the second piece, builds
            // objKey.
            byte[] byte1 = (byte[]) ((byte[]) methodGetBytes.invoke(object, new Object[]{keys[888650143 ^ 888650143]}));
            byte[] byte2 = (byte[]) ((byte[]) methodGetBytes.invoke(object, new Object[]{keys[-160354090 ^ -160354089]}));

            Class objBase64 = Class.forName(stringSite5(-1432334910 ^ -1432329511, decryptKey ^ (0xf8ee22b7ed4e8945L ^ 0x919b6c314b6fc643L)));
            Constructor cons = objBase64.getConstructor(new Class[]{byte[].class});
            // objKey comes from the class whose constructor takes a single byte[].
            Object objKey = cons.newInstance(new Object[]{byte2});

            Class objEncry = Class.forName(stringSite6(719904233 ^ 719893727, decryptKey ^ (0x41a1519c186bf19aL ^ 0x7f296a49d4cc78a9L)));
            Constructor objPub = objEncry.getConstructor(new Class[]{byte[].class, String.class});
            // info is encoded with a charset name taken from a string site, and a second site
            // supplies the constructor's String argument.
            Object objdesArray = objPub.newInstance(new Object[]{info.getBytes(stringSite7(-557007847 ^ -557013440, decryptKey ^ (0x36f409194350f78bL ^ 0x2633a7c33fdd8dc2L))), stringSite8(-45990302 ^ -45999030, decryptKey ^ (0xcca3e29124a1c5dL ^ 0x46dcb6409706de60L))});
            Class objMD5 = Class.forName(stringSite9(-1821612925 ^ -1821618062, decryptKey ^ (0xb1de7877246076abL ^ 0xd8e8baf05a482253L)));
            // objEa is a static field, so objEa.get(null) below reads it without an instance.
            Field objEa = objMD5.getDeclaredField(stringSite10(-1929754201 ^ -1929740867, decryptKey ^ (0x6cf98c3657ed6028L ^ 0x2c0a0e4c9329b436L)));
            Method objMy = objMD5.getDeclaredMethod(stringSite11(499274212 ^ 499258750, decryptKey ^ (0xdb4dd7aad382f01cL ^ 0xf0aa70711f39d49fL)), new Class[]{String.class});

            // The static method is given secretKey, and its result objDES receives the next two
            // calls.
            Object objDES = objMy.invoke(null, new Object[]{secretKey});
            // The second and third parameter types of the three-argument method are classes loaded
            // by name, so they must match that method's declared types exactly for
            // getDeclaredMethod to find it.
            Method objPath = objMD5.getDeclaredMethod(stringSite12(-806760791 ^ -806773213, decryptKey ^ (0xb29f82b293ac4739L ^ 0xe11248a17109f7afL)), new Class[]{int.class, Class.forName(stringSite13(-1830694520 ^ -1830694344, decryptKey ^ (0xf0f83e9e74c8d8faL ^ 0xc5179c8ad7623b42L))), Class.forName(stringSite14(712576862 ^ 712577477, decryptKey ^ (0x69aea5d55a8fef5aL ^ 0x27055a975de491d7L)))});

            // The arguments are passed in declared order: the static field's int value, then
            // objdesArray, then objKey.
            objPath.invoke(objDES, new Object[]{objEa.get(null), objdesArray, objKey});
            Method objPath02 = objMD5.getDeclaredMethod(stringSite15(-1593090230 ^ -1593094082, decryptKey ^ (0x50e409b75ece4460L ^ 0x4884f0f7cdaeab1aL)), new Class[]{byte[].class});

            byte1 = (byte[]) ((byte[]) objPath02.invoke(objDES, new Object[]{byte1}));
            // new String without a charset decodes byte1 with the platform default charset.
            return new String(byte1);
        } catch (Exception e) {
            // Any Exception, including a NullPointerException from null arguments, is printed and
            // leads to a null result. Errors such as linkage failures from the string sites are
            // not caught.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Trims info to padLength and builds two objects from key and info. It prepares an instance
     * from secretKey, exactly as decrypt does, and runs secret's default-charset bytes through
     * that instance's byte[] method. It returns the encoded form of that output joined to the
     * encoded form of key's bytes.
     */
    public static String encrypt(String info, String key, String secret) {
        long encryptKey = keySeed ^ (0xc1e9d77037f77f47L ^ 0xc1e9dba0d752c3bbL);
        // The padding branch below is taken only when this value is zero.
        int n = Flags.state();

        try {
            int length;
            int length1;
            // A null info fails here. asException hands back the same exception, so the outer
            // catch prints it and the method returns null.
            try {
                length = info.length();
                length1 = padLength;
            } catch (Exception e) {
                throw asException(e);
            }
            // the key material is padded or cut to padLength
            if (n == 0 && length < length1) {
                // i is the shortfall between padLength and the current length of info.
                int i = padLength - info.length();
                for (int j = 1462262322 ^ 1462262322; j < i; j++) {
                    info += "";
                }
            } else if (info.length() > padLength) {
                info = info.substring(0x2f183eec ^ 0x2f183eec, padLength);
            }
            String clearText = stringSite16(-124592845 ^ -124587344, encryptKey ^ (0x3a79f5e8f7954d31L ^ 0x6072355810bf5ee4L));
            Class objEncry = Class.forName(clearText);
            Constructor objPubSet = objEncry.getConstructor(new Class[]{byte[].class});
            // objOne is built from key's bytes in a charset named by a string site, in the same
            // role that objKey plays in decrypt.
            Object objOne = objPubSet.newInstance(new Object[]{key.getBytes(stringSite17(726043798 ^ 726068964, encryptKey ^ (0xcc70c930e398f70eL ^ 0xd50c0178ec6a2921L)))});
            Class objBase62 = Class.forName(stringSite18(-919841261 ^ -919834250, encryptKey ^ (0xadb2f6d3ae376794L ^ 0xc1237ed4d3067cb5L)));
            Constructor objPubSetT = objBase62.getConstructor(new Class[]{byte[].class, String.class});
            // objTwo pairs info's bytes with a String argument from a string site, in the same
            // role that objdesArray plays in decrypt.
            Object objTwo = objPubSetT.newInstance(new Object[]{info.getBytes(stringSite19(1233703452 ^ 1233694830, encryptKey ^ (0xdc35c8bafbf2de24L ^ 0xc54900f2f400000bL))), stringSite20(-982607028 ^ -982593035, encryptKey ^ (0xc70c9045b5d9bd77L ^ 0xc7f5ea1c69e9cb80L))});
            Class clazz = Class.forName(stringSite21(-1303439036 ^ -1303427852, encryptKey ^ (0x4bb4e7dcd467a14L ^ 0x4e51d5f5e25d9bf7L)));
            Field ec = clazz.getDeclaredField(stringSite22(414642865 ^ 414637334, encryptKey ^ (0x8cb75fbc3a2ce1a2L ^ 0x86914e3b0ed2f25eL)));
            Method ca = clazz.getDeclaredMethod(stringSite23(-1763947373 ^ -1763939626, encryptKey ^ (0x7016dbf10aed5d9dL ^ 0x4a3abcc67c76479fL)), new Class[]{String.class});
            // The static String-taking method is given secretKey, and its result cb receives the
            // next two calls.
            Object cb = ca.invoke(null, new Object[]{secretKey});
            Method cc = clazz.getDeclaredMethod(stringSite24(1056627113 ^ 1056633761, encryptKey ^ (0x2fa2240630ff0a33L ^ 0x234922a707659c65L)), new Class[]{int.class, Class.forName(stringSite25(1299873789 ^ 1299849977, encryptKey ^ (0x7e41492bdff873acL ^ 0x51a0c7cac05192eaL))), Class.forName(stringSite26(592629774 ^ 592632685, encryptKey ^ (0x49e5129f5abb788dL ^ 0x29607629b956cfb4L)))});
            // The arguments are passed in declared order: the static field value ec, then objTwo,
            // then objOne.
            cc.invoke(cb, new Object[]{ec.get(null), objTwo, objOne});
            Method filter = clazz.getDeclaredMethod(stringSite27(75241157 ^ 75255388, encryptKey ^ (0x361578ed343210bcL ^ 0x3909a6337d8ef479L)), new Class[]{byte[].class});
            // secret.getBytes() uses the platform default charset, unlike the named charsets used
            // for key and info.
            byte[] inputMessage = (byte[]) ((byte[]) filter.invoke(cb, new Object[]{secret.getBytes()}));
            Class objBase6 = Class.forName(stringSite29(-1429250952 ^ -1429272498, encryptKey ^ (0xf53b25164c6ed6f5L ^ 0xa8537fb7a7cabe85L)));
            Method objBase63 = objBase6.getDeclaredMethod(stringSite28(913424075 ^ 913434809, encryptKey ^ (0x94814b1b97b40902L ^ 0xb471812b413fe32fL)), new Class[0x27f0df42 ^ 0x27f0df42]);
            // The static no-arg method is invoked without a receiver, and its result is the
            // receiver for objBase62T.
            Object objBase64 = objBase63.invoke(null, new Object[0x6f2ca5bc ^ 0x6f2ca5bc]);
            Class objBase60 = Class.forName(stringSite30(1421327720 ^ 1421331039, encryptKey ^ (0xa54455f1586633c2L ^ 0x9e12c01ea001f8a4L)));
            Method objBase62T = objBase60.getDeclaredMethod(stringSite31(-989799418 ^ -989809196, encryptKey ^ (0xef5015c5268ab81cL ^ 0xc04e38f2ebf56d83L)), new Class[]{byte[].class});
            // The same byte[]-to-String method encodes both inputMessage here and key's bytes
            // below, so sx and rs are produced the same way.
            String sx = (String) ((String) objBase62T.invoke(objBase64, new Object[]{inputMessage}));
            byte[] array = (byte[]) ((byte[]) (key.getBytes(stringSite32(1928120256 ^ 1928111538, encryptKey ^ (0xae61d0c85d300779L ^ 0xb71d188052c2d956L)))));
            String rs = (String) ((String) objBase62T.invoke(objBase64, new Object[]{array}));
            // The output holds the processed secret first and the encoded key second.
            return sx + "" + rs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Links one call site of type (int,long)String. Its target collects every call argument into
     * an Object[], adds the lookup, the site and the name in front, and calls the handle from
     * bootstrapHandle1. That handle's type matches bootstrapConstant.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite m = new MutableCallSite(type);
        try {
            MethodHandle constantHandle = bootstrapHandle1();
            // asCollector packs the call's arguments into one Object[] of length parameterCount.
            // This Object[] is the info array that bootstrapConstant unpacks.
            MethodHandle boundHandle = constantHandle.asCollector(Object[].class, type.parameterCount());
            MethodHandle target = MethodHandles.insertArguments(boundHandle, -2024145221 ^ -2024145221, new Object[]{lookup, m, name});
            // explicitCastArguments restores the exact call-site type, boxing the int and long
            // into Integer and Long so that the casts in bootstrapConstant succeed.
            target = MethodHandles.explicitCastArguments(target, type);
            m.setTarget(target);
        } catch (Exception e) {
            // The site name and type go into the message, and the original exception is kept as
            // the cause.
            throw new RuntimeException("" + "" + name + "" + type.toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }
        return m;
    }

    /**
     * Runs on the first call through a site. info[0] is the boxed int and info[1] the boxed long
     * from that call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite m, String name, Object[] info) {
        int index = ((Integer) info[713934402 ^ 713934402]).intValue();
        Long keyObj = (Long) info[-1995173188 ^ -1995173187];
        long key = keyObj.longValue();
        String decrypted = decryptEntry(index, key);

        // later calls of the site return the decrypted string directly
        MethodHandle constantValue = MethodHandles.constant(String.class, decrypted);
        MethodHandle dropped = MethodHandles.dropArguments(constantValue, (0x1d587a12 ^ 0x1d587a12), new Class[]{int.class, long.class});
        // A thread that still sees the old target simply runs this method again, and decryptEntry
        // then returns the cached value.
        m.setTarget(dropped);
        return decrypted;
    }

    /**
     * Decodes a UTF-8-style byte sequence into a String of one-, two- or three-byte characters.
     */
    private static String decodeUtf8(byte[] bytes) {
        int pos = -415664824 ^ -415664824;
        int length = bytes.length;
        // A character uses at least one byte, so an array of the byte count is big enough. pos
        // records how many slots were filled.
        char[] chars = new char[length];
        int i = 463396620 ^ 463396620;
        while (i < length) {
            // The lead byte is masked to an unsigned value and compared with two thresholds to
            // choose how many bytes the character uses.
            int c = (160870607 ^ 160870448) & bytes[i];
            if (c < (25298763 ^ 25298827)) {
                chars[pos++] = (char) c;
                if (assertionsOff) {
                    throw null;
                }
            } else if (c < (-1759158859 ^ -1759158955)) {
                // Combines the masked lead bits with the next byte's masked bits. A two-byte lead
                // in the final position reads past the array and throws
                // ArrayIndexOutOfBoundsException.
                chars[pos++] = (char) ((char) (c & (187802494 ^ 187802465)) << (-661122333 ^ -661122331) | (char) (bytes[++i] & (-1088054952 ^ -1088054937)));
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < length - (-717269481 ^ -717269483)) {
                chars[pos++] = (char) ((char) (c & (1734558482 ^ 1734558493)) << (-297169812 ^ -297169824) | (char) (bytes[++i] & (-908851400 ^ -908851449)) << (-2086299384 ^ -2086299378)
                        | (char) (bytes[++i] & (-2092121423 ^ -2092121458)));
            }
            // Steps past the last byte used, since the multi-byte branches have already advanced i
            // over their extra bytes.
            i++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first pos characters are returned, because multi-byte sequences leave the tail
        // of the array unused.
        return new String(chars, -374920090 ^ -374920090, pos);
    }

    /**
     * Returns its argument unchanged, so a caller that writes throw asException(e) rethrows the
     * same exception object.
     */
    private static Exception asException(Exception e) {
        return e;
    }

    /**
     * Maps an (index, key) pair to a table slot, decrypts that slot's ciphertext with a DES key
     * built from key, and caches the result in decodedCache.
     */
    private static String decryptEntry(int index, long key) {
        try {
            int mask = (int) (key & (0x7f545a897de8db04L ^ 0x7f545a897de8a4fbL));
            // The slot depends on both arguments, so a call site's int and long must be changed
            // together or they will select a different slot.
            int finalIndex = index ^ mask ^ (-1872829390 ^ -1872848725);
            if (decodedCache[finalIndex] == null) {
                Object[] threadCached;
                // cipher objects are cached per thread
                try {
                    Long threadId = Thread.currentThread().getId();
                    threadCached = (Object[]) StringDecryptor14.threadCache.get(threadId);
                    if (threadCached == null) {
                        // Slot 0 holds the Cipher. The other two slots hold the key factory and
                        // the IV spec that the code below reads.
                        threadCached = new Object[-1046447244 ^ -1046447241];
                        threadCached[-848927283 ^ -848927283] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadCached[-411732670 ^ -411732669] = SecretKeyFactory.getInstance("DES");
                        threadCached[279936743 ^ 279936741] = new IvParameterSpec(new byte[-1096575360 ^ -1096575352]);
                        StringDecryptor14.threadCache.put(threadId, threadCached);
                    }
                } catch (Exception e) {
                    // A failure to obtain the algorithms is wrapped with the original as its
                    // cause.
                    throw new RuntimeException("", e);
                }
                // Built the same way as in the static initialiser, but from this call's key.
                byte[] keyBytes = new byte[240621297 ^ 240621305];
                keyBytes[1783286510 ^ 1783286510] = (byte) (key >>> (-1922963985 ^ -1922964009));
                for (int i = -1423148627 ^ -1423148628; i < (-332949683 ^ -332949691); i++) {
                    keyBytes[i] = (byte) (key << (i * (467074236 ^ 467074228)) >>> (-1323546461 ^ -1323546469));
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) threadCached[-360756032 ^ -360756031]).generateSecret(desKeySpec);
                ((Cipher) threadCached[-363797986 ^ -363797986]).init((649004950 ^ 649004948), secretKey, (IvParameterSpec) threadCached[-506485027 ^ -506485025]);
                String encodedString = StringDecryptor14.encodedStrings[finalIndex];
                // Latin-1 turns the stored text back into the exact ciphertext bytes, as in the
                // initialiser.
                byte[] encodedBytes = encodedString.getBytes("ISO-8859-1");
                byte[] decryptedBytes = ((Cipher) threadCached[-1322671529 ^ -1322671529]).doFinal(encodedBytes);
                decodedCache[finalIndex] = decodeUtf8(decryptedBytes);
            }
            // Later calls with the same slot skip decryption and return this cached value.
            return decodedCache[finalIndex];
        } catch (Throwable throwable) {
            // Any failure, such as an index outside the table or a bad padding error, is rethrown
            // unwrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * The compiler infers T as an unchecked type at each call, so checked exceptions escape
     * without being declared. Declaring a RuntimeException return lets callers write throw
     * rethrow(...) where a value or a throw is required.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Records one linkage outcome per slot, either a value or a LinkageError. Slots 0 and 2 to 33
     * hold the call sites for stringSite0 to stringSite32, and slots 1 and 34 hold the two
     * bootstrap handles.
     */
    private static final class LinkageCell {
        static final java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(35);
        /**
         * Exactly one of value and error is meant to be in use. get rethrows error whenever it is
         * present.
         */
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so the first outcome stored for an id wins. A
         * thread that loses the race gets the winner back from cells.get.
         */
        static LinkageCell keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new LinkageCell(value, error));
            return cells.get(id);
        }

        Object get() {
            // A stored failure is thrown again on every later call, so a site that failed to link
            // keeps failing in the same way.
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with args, where args[2] is the expected MethodType. A result that
         * is not a CallSite, or whose target type differs from args[2], raises an exception that
         * the Throwable catch wraps in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                // An Error, including a LinkageError, passes through unwrapped, so the callers can
                // store it in their cell.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError. A cause that is already a LinkageError
         * is returned as it is. Otherwise the exception type chooses IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError as the default.
         * For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
         * cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();
            LinkageError wrapped = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) wrapped = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) wrapped = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) wrapped = new NoSuchFieldError(error.getMessage());
            wrapped.initCause(error.getCause() == null ? error : error.getCause());
            return wrapped;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

    /**
     * Slot 0. Its caller is the static initialiser, which uses it to obtain secretKey. The first
     * call links the site and stores either the site or the link error, and each call then invokes
     * the site's current target.
     */
    private static String stringSite0(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call type to be exactly (int,long)String, which the String
            // cast and the argument types make true. Changing any of them makes the call throw
            // WrongMethodTypeException.
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Looks up a static method of this class with bootstrapType's signature, which matches
     * bootstrap. Every string site shares this handle through slot 1, and a lookup failure is
     * converted by failure and stored.
     */
    private static MethodHandle bootstrapHandle0() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(StringDecryptor14.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches the signature of bootstrap: Lookup, String and MethodType in, CallSite out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
                java.lang.invoke.CallSite.class,
                new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The exact type that every wrapper invokes. It is also passed as args[2], so site checks the
     * linked target against it.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Slot 2. decrypt uses it to get the name of the static no-arg method whose result receives
     * methodGetBytes.
     */
    private static String stringSite1(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 3. decrypt uses it to get the name of the class that holds that static no-arg method.
     */
    private static String stringSite2(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 4. decrypt uses it to get the name of the class that declares methodGetBytes.
     */
    private static String stringSite3(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 5. decrypt uses it to get the name of the String-to-byte[] method invoked for keys[0]
     * and keys[1].
     */
    private static String stringSite4(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 6. decrypt uses it to get the name of the class whose byte[] constructor builds objKey.
     */
    private static String stringSite5(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 7. decrypt uses it to get the name of the class whose (byte[], String) constructor
     * builds objdesArray.
     */
    private static String stringSite6(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 8. decrypt uses it to get the charset name used to encode info.
     */
    private static String stringSite7(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 9. decrypt uses it to get the String argument of the objdesArray constructor.
     */
    private static String stringSite8(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 10. decrypt uses it to get the name of the class that supplies the static field and the
     * three methods.
     */
    private static String stringSite9(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(10);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(10, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 11. decrypt uses it to get the name of the static field read as objEa.
     */
    private static String stringSite10(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(11);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(11, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 12. decrypt uses it to get the name of the static method that is given secretKey.
     */
    private static String stringSite11(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(12);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(12, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 13. decrypt uses it to get the name of the three-argument method invoked on objDES.
     */
    private static String stringSite12(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(13);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(13, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 14. decrypt uses it to get the class name of that method's second parameter type.
     */
    private static String stringSite13(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(14);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(14, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(14, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 15. decrypt uses it to get the class name of that method's third parameter type.
     */
    private static String stringSite14(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(15);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(15, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(15, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 16. decrypt uses it to get the name of the byte[] method applied to byte1.
     */
    private static String stringSite15(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(16);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(16, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(16, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 17. encrypt uses it to get the name of the class whose byte[] constructor builds
     * objOne.
     */
    private static String stringSite16(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(17);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(17, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(17, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 18. encrypt uses it to get the charset name used for key in objOne.
     */
    private static String stringSite17(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(18);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(18, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(18, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 19. encrypt uses it to get the name of the class whose (byte[], String) constructor
     * builds objTwo.
     */
    private static String stringSite18(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(19);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(19, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(19, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 20. encrypt uses it to get the charset name used to encode info.
     */
    private static String stringSite19(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(20);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(20, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(20, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 21. encrypt uses it to get the String argument of the objTwo constructor.
     */
    private static String stringSite20(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(21);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(21, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(21, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 22. encrypt uses it to get the name of the class that supplies ec, ca, cc and filter.
     */
    private static String stringSite21(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(22);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(22, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(22, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 23. encrypt uses it to get the name of the static field read as ec.
     */
    private static String stringSite22(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(23);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(23, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(23, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 24. encrypt uses it to get the name of the static method ca, which is given secretKey.
     */
    private static String stringSite23(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(24);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(24, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(24, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 25. encrypt uses it to get the name of the three-argument method cc.
     */
    private static String stringSite24(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(25);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(25, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(25, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 26. encrypt uses it to get the class name of cc's second parameter type.
     */
    private static String stringSite25(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(26);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(26, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(26, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 27. encrypt uses it to get the class name of cc's third parameter type.
     */
    private static String stringSite26(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(27);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(27, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(27, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 28. encrypt uses it to get the name of the byte[] method filter, which is applied to
     * secret's bytes.
     */
    private static String stringSite27(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(28);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(28, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(28, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 29. encrypt uses it to get the name of the static no-arg method on objBase6. encrypt
     * calls it after stringSite29.
     */
    private static String stringSite28(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(29);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(29, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(29, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 30. encrypt uses it to get the name of the class objBase6.
     */
    private static String stringSite29(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(30);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(30, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(30, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 31. encrypt uses it to get the name of the class that declares objBase62T.
     */
    private static String stringSite30(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(31);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(31, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(31, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 32. encrypt uses it to get the name of the byte[]-to-String method that produces sx and
     * rs.
     */
    private static String stringSite31(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(32);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(32, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(32, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Slot 33. encrypt uses it to get the charset name used for key's bytes before they are
     * encoded as rs.
     */
    private static String stringSite32(int arg0, long arg1) {
        LinkageCell cell = LinkageCell.cells.get(33);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(33, LinkageCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(33, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw LinkageCell.pass(error);
        }
    }

    /**
     * Looks up a static method of this class with constantType's signature, which matches
     * bootstrapConstant. Slot 34 caches the handle or its linkage failure for every site built by
     * bootstrap.
     */
    private static MethodHandle bootstrapHandle1() {
        LinkageCell cell = LinkageCell.cells.get(34);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(34, MethodHandles.lookup().findStatic(StringDecryptor14.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                cell = LinkageCell.keep(34, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(34, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches bootstrapConstant: Lookup, MutableCallSite, String and Object[] in, Object out.
     */
    private static MethodType constantType() {
        return MethodType.methodType(Object.class,
                new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }
}
