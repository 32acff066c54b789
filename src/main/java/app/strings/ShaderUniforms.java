/*
 * Looks up the locations of 74 uniform variables in a GL shader program, taking each uniform name
 * from an encrypted string table instead of a plain literal. Class initialization derives a base
 * key, DES-decrypts a packed pool of 74 entries into encryptedStrings and allocates the strings
 * cache. The constructor passes an int and a long to one stringSite method per uniform. Each of
 * those methods links a call site once through CallSiteLinkage; the site's first call runs
 * decryptString and then rebinds itself so that later calls return the same string as a constant.
 * Decrypted names are cached per slot in strings, and each thread keeps its own Cipher objects in
 * threadCiphers.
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

import org.lwjgl.opengl.ARBShaderObjects;

/**
 * Instances only hold values: the constructor fills every public field, and nothing in this class
 * writes them afterwards.
 */
public class ShaderUniforms {
   /**
    * Computed once during class initialization by Bootstrap3 for this class. Every other key in
    * the class is derived from it by XOR with a constant. Static initializers run in source order,
    * so this value exists before the static block below reads it.
    */
   private static final long baseKey = Bootstrap3.forClass(0xe75582575d93ab67L ^ 0x5910da50c604f0a9L,
         0xe0bf9ef629463a14L ^ 0xe0c7329dc541ab3dL, MethodHandles.lookup().lookupClass())
         .derive(0xd8ef06231783e356L ^ 0xd8ef450af06dc7acL);
   /**
    * Cache of fully decrypted uniform names, indexed by slot. It has 74 entries, and an entry
    * stays null until decryptString first fills it. It is shared by all threads and all instances.
    */
   private static final String[] strings;
   /**
    * Pool entries left after the first decryption pass in the static block. Each entry is still
    * ciphertext, held as ISO-8859-1 characters so that getBytes gives back the exact bytes for
    * decryptString's second pass.
    */
   private static final String[] encryptedStrings;
   // Per-thread cipher state: { Cipher, SecretKeyFactory, IvParameterSpec }
   private static final Map threadCiphers = new HashMap<>(13);
   /**
    * Read before each `throw null` guard. No code in this class assigns it, so it keeps its
    * default value false.
    */
   private static boolean $assertionsOff;

   /**
    * The GL program handle given to the constructor, kept so callers can bind the program that
    * these locations belong to.
    */
   public int program;
   /**
    * Each uniformLocationN holds whatever glGetUniformLocationARB returned for the name produced
    * by stringSiteN. Under the OpenGL rules that value is -1 when the program has no active
    * uniform of that name.
    */
   public int uniformLocation0;
   public int uniformLocation1;
   public int uniformLocation2;
   public int uniformLocation3;
   public int uniformLocation4;
   public int uniformLocation5;
   public int uniformLocation6;
   public int uniformLocation7;
   public int uniformLocation8;
   public int uniformLocation9;
   public int uniformLocation10;
   public int uniformLocation11;
   public int uniformLocation12;
   public int uniformLocation13;
   public int uniformLocation14;
   public int uniformLocation15;
   public int uniformLocation16;
   public int uniformLocation17;
   public int uniformLocation18;
   public int uniformLocation19;
   public int uniformLocation20;
   public int uniformLocation21;
   public int uniformLocation22;
   public int uniformLocation23;
   public int uniformLocation24;
   public int uniformLocation25;
   public int uniformLocation26;
   public int uniformLocation27;
   public int uniformLocation28;
   public int uniformLocation29;
   public int uniformLocation30;
   public int uniformLocation31;
   public int uniformLocation32;
   public int uniformLocation33;
   public int uniformLocation34;
   public int uniformLocation35;
   public int uniformLocation36;
   public int uniformLocation37;
   public int uniformLocation38;
   public int uniformLocation39;
   public int uniformLocation40;
   public int uniformLocation41;
   public int uniformLocation42;
   public int uniformLocation43;
   public int uniformLocation44;
   public int uniformLocation45;
   public int uniformLocation46;
   public int uniformLocation47;
   public int uniformLocation48;
   public int uniformLocation49;
   public int uniformLocation50;
   public int uniformLocation51;
   public int uniformLocation52;
   public int uniformLocation53;
   public int uniformLocation54;
   public int uniformLocation55;
   public int uniformLocation56;
   public int uniformLocation57;
   public int uniformLocation58;
   public int uniformLocation59;
   public int uniformLocation60;
   public int uniformLocation61;
   public int uniformLocation62;
   public int uniformLocation63;
   public int uniformLocation64;
   public int uniformLocation65;
   public int uniformLocation66;
   public int uniformLocation67;
   public int uniformLocation68;
   public int uniformLocation69;
   public int uniformLocation70;
   public int uniformLocation71;
   public int uniformLocation72;
   public int uniformLocation73;

   // Decrypts the encrypted string pool in chunks; the strings themselves are decrypted lazily later
   static {
      // Any checked exception from the cipher or charset APIs lands in the catch at the end and is
      // rethrown unchanged.
      try {
         // The pool key differs from the per-string keys that the constructor derives, so the two
         // decryption layers use different DES keys.
         long poolKey = baseKey ^ 0x5f051e96d18aL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the 64-bit key into 8 bytes, most significant first. For example,
         // 0x0102030405060708 gives {1,2,3,4,5,6,7,8}. The shift left by 8*i followed by the
         // unsigned shift right by 56 isolates byte i.
         keyBytes[0] = (byte) (int) (poolKey >>> 56);
         int keyIndex = 1;
         while (keyIndex < 8) {
            keyBytes[keyIndex] = (byte) (int) (poolKey << keyIndex * 8 >>> 56);
            keyIndex++;
            if ($assertionsOff) {
               throw null;
            }
         }
         // One cipher decrypts every pool chunk. doFinal resets it after each call, so the same
         // key and IV apply to each chunk on its own.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Sized for 74 entries, matching strings and the 74 stringSite slots. A packed table with
         // more entries would throw ArrayIndexOutOfBoundsException here.
         String[] pool = new String[74];
         int count = 0;
         String data = "";
         int length = "".length();
         // The first chunk's length is fixed at 24. After that, each chunk's length is read from
         // the single character that follows the previous chunk.
         int chunkLength = 24;
         // Starts at -1 because every read first increments offset to step over a length
         // character, or over the start position for the very first chunk.
         int offset = -1;
         chunks: while (true) {
            offset++;
            // Under ISO-8859-1 each character becomes one byte, so a chunk of N characters is N
            // ciphertext bytes, and with DES that must be a multiple of 8.
            String chunk = data.substring(offset, offset + chunkLength);
            // -1 sends chunks from the first packed segment to the default branch; 0 marks chunks
            // from the second segment.
            int phase = -1;
            if ($assertionsOff) {
               throw null;
            }
            do {
               // Each chunk is decrypted, decoded from modified UTF-8 and interned before it is
               // stored at the next free pool slot.
               String decoded = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (phase) {
                  // Handles chunks of the second segment, which are reached through the inner
                  // do-while loop.
                  case 0:
                     pool[count++] = decoded;
                     // Moves past the chunk just read. For example, offset 0 with length 24
                     // becomes 24; the character at 24 is the next length, and the increment
                     // before the next substring puts the chunk start at 25.
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if ($assertionsOff) {
                           throw null;
                        }
                        break;
                     }
                     // Publishes the pool only after both segments are consumed, so decryptString
                     // never sees a partly filled array.
                     encryptedStrings = pool;
                     // The cache is allocated empty; names are filled in one at a time when first
                     // requested.
                     strings = new String[74];
                     if ($assertionsOff) {
                        throw null;
                     }
                     break chunks;
                  // Handles chunks of the first segment, reached from the outer loop while phase
                  // is still -1.
                  default:
                     pool[count++] = decoded;
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if ($assertionsOff) {
                           throw null;
                        }
                        // Goes back to the outer loop, which increments offset and resets phase to
                        // -1, so the next first-segment chunk also lands here.
                        continue chunks;
                     }
                     // Switches to the second segment with fresh position counters. count is kept,
                     // so the second segment's entries continue in the pool after the first
                     // segment's.
                     data = "";
                     length = "".length();
                     chunkLength = 24;
                     offset = -1;
                     break;
               }
               // Reads the first chunk of the second segment. Setting phase to 0 routes it, and
               // every chunk after it, through case 0.
               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               phase = 0;
            } while (!$assertionsOff);
            throw null;
         }
      } catch (Throwable undeclared) {
         // rethrow lets a checked exception escape without being declared. The JVM wraps any
         // non-Error thrown here in ExceptionInInitializerError, and later attempts to use the
         // class fail with NoClassDefFoundError.
         throw rethrow(undeclared);
      }
   }

   // Looks up every uniform location of the given shader program
   public ShaderUniforms(int program) {
      // Each instance derives the same key again from baseKey. Each call below XORs it into its
      // long argument, so the literal constants alone do not give the key that decryptString uses.
      long key = baseKey ^ 0x25ade48bbbc6L;
      // Set first so the field holds the program even if a later lookup throws partway through.
      this.program = program;
      // glGetUniformLocationARB needs a GL context current on this thread, and the program must
      // already be linked. Inside decryptString, the int and long together select the string slot
      // and supply its DES key.
      this.uniformLocation0 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite0(266536432 ^ 266552922, 0xc4bd621039fff337L ^ 0xba3167b084efe3b8L ^ key));
      // The lookups are independent of each other, so their order does not matter. Each one goes
      // through its own stringSite method and its own linkage cell.
      this.uniformLocation1 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite1(491481211 ^ 491463505, 0x3128129958f1d192L ^ 0x7aed8c49ed27c997L ^ key));
      this.uniformLocation2 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite2(1850464327 ^ 1850452447, 0xc710aeedbe543a96L ^ 0x940d9edf8af9181fL ^ key));
      this.uniformLocation3 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite3(-806529822 ^ -806537303, 0x920a6a7bd03ee65L ^ 0x7ad3a47a353c5e16L ^ key));
      this.uniformLocation4 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite4(-1192653881 ^ -1192645239, 0x8eb76847a3d71571L ^ 0xc60bcb941e3e603cL ^ key));
      this.uniformLocation5 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite5(1351271805 ^ 1351285911, 0x4e50cf836977a0a6L ^ 0x5d983d0b4b694a3cL ^ key));
      this.uniformLocation6 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite6(-610023524 ^ -610024029, 0xf79c3d88dac35a8fL ^ 0xc16c8db5e4f68bb7L ^ key));
      this.uniformLocation7 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite7(-1913738879 ^ -1913725856, 0x4d1b17c97bc8a6b7L ^ 0x25e9b15ef03e0045L ^ key));
      this.uniformLocation8 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite8(-52713833 ^ -52700836, 0xc984af4b4cfa2cabL ^ 0x87626cc092e10051L ^ key));
      this.uniformLocation9 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite9(-1616889882 ^ -1616874209, 0xf76d253319fbdf42L ^ 0xb26993fe684c4ebdL ^ key));
      this.uniformLocation10 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite10(-2093026641 ^ -2093031536, 0xed940697877dcbb0L ^ 0xe33fc721fa6f35b2L ^ key));
      this.uniformLocation11 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite11(-1312904161 ^ -1312914133, 0x64bc156643f547feL ^ 0x666648d6f4a33df4L ^ key));
      this.uniformLocation12 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite12(-327754593 ^ -327757752, 0x7f1ded5ddf321d9L ^ 0xa7da1064abb7e23L ^ key));
      this.uniformLocation13 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite13(-417911190 ^ -417895736, 0xe99d9e086d8ab952L ^ 0xddb5a086474faefdL ^ key));
      this.uniformLocation14 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite14(-1392610407 ^ -1392630734, 0x71c86d3b4a365ba5L ^ 0x5b04f3f9317fdf15L ^ key));
      this.uniformLocation15 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite15(112054575 ^ 112045602, 0xbcae9e92ebecfde9L ^ 0xa1924c0b499e51ceL ^ key));
      this.uniformLocation16 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite16(1967987885 ^ 1967986209, 0x1580097d5c1bc310L ^ 0x567d7369437c9aefL ^ key));
      this.uniformLocation17 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite17(2054438074 ^ 2054446051, 0x44a6d67800837eccL ^ 0x27fccae50f56caa6L ^ key));
      this.uniformLocation18 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite18(1257392756 ^ 1257403007, 0xac8c564b6dd68ccfL ^ 0xcff091bcce0ce7d3L ^ key));
      this.uniformLocation19 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite19(-964664257 ^ -964660751, 0xdf50b71f2900ce1fL ^ 0xc4613939936a08ebL ^ key));
      this.uniformLocation20 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite20(-440788095 ^ -440782583, 0x80dc2e47c375be1eL ^ 0x84b65653de94c789L ^ key));
      this.uniformLocation21 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite21(-1088877437 ^ -1088856445, 0x645d7bc277114a8cL ^ 0x2bbbe7d22e694b99L ^ key));
      this.uniformLocation22 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite22(-1058033235 ^ -1058036572, 0xef1f05d1177ac437L ^ 0xdeaf3b061bd28247L ^ key));
      this.uniformLocation23 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite23(-2012518664 ^ -2012528895, 0x1b764c76395bfd91L ^ 0x3baa533582df766L ^ key));
      this.uniformLocation24 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite24(-1627867318 ^ -1627851802, 0xdb95b49e0a3b35acL ^ 0xca0d82ef30612275L ^ key));
      this.uniformLocation25 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite25(-403645945 ^ -403652718, 0x55d6d91b65b2d63aL ^ 0x3c887e4c4c2160aeL ^ key));
      this.uniformLocation26 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite26(-534908768 ^ -534929326, 0x80ef096ccb7d1383L ^ 0xd819304c8f409055L ^ key));
      this.uniformLocation27 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite27(-2069424932 ^ -2069410939, 0x9cc274194bfb91afL ^ 0x9675fdb977d39dffL ^ key));
      this.uniformLocation28 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite28(-1419085372 ^ -1419085235, 0xa7a1dd41ef971d9L ^ 0x15121d7b9595a171L ^ key));
      this.uniformLocation29 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite29(-1763180126 ^ -1763175596, 0x49625b4c74bd4abdL ^ 0x5ff070a11e960b74L ^ key));
      this.uniformLocation30 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite30(2091259324 ^ 2091258388, 0xc7bf44df73be0273L ^ 0x8c098f24bee156dbL ^ key));
      this.uniformLocation31 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite31(-2024028622 ^ -2024037223, 0x423ace45d39d6991L ^ 0x14b85a37ab41584eL ^ key));
      this.uniformLocation32 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite32(-659495812 ^ -659499126, 0x4c3fae187c301caaL ^ 0x7156efd97129fc57L ^ key));
      this.uniformLocation33 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite33(-2141340770 ^ -2141334218, 0x77e4a7262683da88L ^ 0xa7f28d058aa6703L ^ key));
      this.uniformLocation34 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite34(-2099874212 ^ -2099883203, 0x5217bcbaf1d49001L ^ 0x375d077693516678L ^ key));
      this.uniformLocation35 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite35(-1486183083 ^ -1486170265, 0x4a2824b59daddaccL ^ 0x2733edc49a2ffbe8L ^ key));
      this.uniformLocation36 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite36(919455645 ^ 919466196, 0x857fbbe1244324a0L ^ 0x9c4e410744a9c0c9L ^ key));
      this.uniformLocation37 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite37(-163913515 ^ -163920575, 0x1d4728296b07291dL ^ 0x5c7976dd78165fabL ^ key));
      this.uniformLocation38 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite38(567669342 ^ 567659995, 0x221510c3ba19305L ^ 0x3e0496fc8544fff7L ^ key));
      this.uniformLocation39 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite39(755857716 ^ 755840163, 0xfc7d992e38474a87L ^ 0xd6f875571d31d40dL ^ key));
      this.uniformLocation40 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite40(-140601999 ^ -140575706, 0xb78fc82d58652509L ^ 0xc967aa628d4f1f69L ^ key));
      this.uniformLocation41 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite41(296527307 ^ 296528726, 0x7bc62d76df713ddeL ^ 0x3f7d96b973096075L ^ key));
      this.uniformLocation42 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite42(1863067161 ^ 1863067714, 0xed94dbefe25feda7L ^ 0x97323b61543830ceL ^ key));
      this.uniformLocation43 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite43(-941470201 ^ -941483983, 0xd728fd6ded111bfL ^ 0x4df14737fb9494a1L ^ key));
      this.uniformLocation44 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite44(809354722 ^ 809349179, 0x8e59baf7698330a7L ^ 0xddab089720fb164bL ^ key));
      this.uniformLocation45 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite45(141876891 ^ 141867840, 0x72c0738e63517749L ^ 0x7f0d63b52aec19aL ^ key));
      this.uniformLocation46 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite46(1422041914 ^ 1422056619, 0x500cf7e8723540ecL ^ 0x62a453546b936c69L ^ key));
      this.uniformLocation47 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite47(658655409 ^ 658656739, 0x1c5e845a9901fcf4L ^ 0x37eb87aa04ff2ab6L ^ key));
      this.uniformLocation48 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite48(-1043943904 ^ -1043948663, 0x91fd51b38b7a73bfL ^ 0xc425de67ab0c9526L ^ key));
      this.uniformLocation49 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite49(-675341676 ^ -675319543, 0xc8003763d1fbf58L ^ 0x3069f08e882a07bdL ^ key));
      this.uniformLocation50 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite50(-601360039 ^ -601387613, 0xa449b4299185915cL ^ 0xa51973e793a2b6aaL ^ key));
      this.uniformLocation51 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite51(-3149176 ^ -3173777, 0x5770bb4e2a103329L ^ 0x231e0e28d4e480d2L ^ key));
      this.uniformLocation52 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite52(1947267046 ^ 1947269652, 0x43e28d1e18f39755L ^ 0x42b06b503a10d19cL ^ key));
      this.uniformLocation53 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite53(1785854167 ^ 1785855335, 0x15a49054d1491916L ^ 0x1479b0c6be3f4f80L ^ key));
      this.uniformLocation54 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite54(-1179135329 ^ -1179137904, 0x77678d966821bf07L ^ 0x59d4e132c6787626L ^ key));
      this.uniformLocation55 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite55(-499917518 ^ -499933056, 0x3e66766e6651b3a0L ^ 0xfe6aff56dd99d00L ^ key));
      this.uniformLocation56 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite56(801350219 ^ 801352979, 0x9e164a09cc8bc54bL ^ 0x9962c3764a0b9909L ^ key));
      this.uniformLocation57 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite57(-1220530365 ^ -1220534309, 0x57385fd049dbb9ebL ^ 0x2df0819aaf1cda6dL ^ key));
      this.uniformLocation58 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite58(-31893340 ^ -31915878, 0x37409d6dfa764c56L ^ 0x661c86908792476dL ^ key));
      this.uniformLocation59 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite59(1282938437 ^ 1282938772, 0xcd418378490fa1c8L ^ 0x8c5f0a1f80797332L ^ key));
      this.uniformLocation60 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite60(-140943263 ^ -140962222, 0x19e22ba83189d17aL ^ 0x450a798847417465L ^ key));
      this.uniformLocation61 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite61(1969061205 ^ 1969029121, 0x57380948734e401fL ^ 0x14db4a70db71ee3aL ^ key));
      this.uniformLocation62 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite62(1507856940 ^ 1507852430, 0x3b9c49c0173f2c7bL ^ 0x7d52aa0931ff6dd3L ^ key));
      this.uniformLocation63 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite63(1228291856 ^ 1228284148, 0x147d10744862143fL ^ 0x16ff9a5aa117d8efL ^ key));
      this.uniformLocation64 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite64(-644764860 ^ -644762807, 0x7cdb7655d12a8c7L ^ 0x470fb60d6338e3bcL ^ key));
      this.uniformLocation65 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite65(590935681 ^ 590919869, 0x1bf8d8b756605d9dL ^ 0x489c1e2540c1c098L ^ key));
      this.uniformLocation66 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite66(-1524410707 ^ -1524424794, 0x374ec435c1e29b25L ^ 0x48341f9b0a600109L ^ key));
      this.uniformLocation67 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite67(-722389896 ^ -722397594, 0x74bf0ba75901d5c1L ^ 0x6d3d2f68695924d0L ^ key));
      this.uniformLocation68 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite68(-87689136 ^ -87687844, 0x998405d25572099aL ^ 0xceea208585c15fe4L ^ key));
      this.uniformLocation69 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite69(213275547 ^ 213260091, 0xfca4834b75765de7L ^ 0xe4b9199965f9ca6eL ^ key));
      this.uniformLocation70 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite70(5202044 ^ 5208619, 0xf5811888a989ce95L ^ 0xfaebfd8f034107c6L ^ key));
      this.uniformLocation71 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite71(-1962125729 ^ -1962123188, 0xf443c420a35cd336L ^ 0xa063f164087d363cL ^ key));
      this.uniformLocation72 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite72(-1640664431 ^ -1640680792, 0xd06fbdb2fc9bd045L ^ 0xfdf2479c42f2c37eL ^ key));
      // The last of the 74 lookups. If any earlier name failed to decrypt, the exception would
      // already have left the constructor before this line.
      this.uniformLocation73 = ARBShaderObjects.glGetUniformLocationARB(program, stringSite73(-1634812467 ^ -1634798986, 0xa099c0ed14599444L ^ 0xf9e96fcdb03b08c3L ^ key));
   }

   /**
    * Returns the name for uniformLocation0 and uses linkage cell 1. The first call builds a call
    * site through siteBootstrapHandle and stores it in the cell; every later call reuses the
    * stored site.
    */
   private static String stringSite0(int encoded, long key) {
      // Cells are shared by all threads. A null cell means no thread has linked this site yet.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            // If several threads race here, keep stores only the first result, and each thread
            // goes on with the stored linkage.
            linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A failed link is stored too, so later calls rethrow the same LinkageError through
            // get() and do not try again.
            linked = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the (int,long)String shape to match the site's type exactly. On the
         // first call the target decrypts; after that it is a constant handle that ignores both
         // arguments.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         // Rethrows whatever the target threw, checked or not, without wrapping it.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Lazily resolves and caches, in cell 2, the static method handle whose type is
    * siteBootstrapType, which is the same shape as bootstrap below. All 74 stringSite methods
    * share this one cell.
    */
   private static MethodHandle siteBootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            // A lookup from this class is needed to reach a private static method.
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ShaderUniforms.class, "", siteBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // Turns the reflective exception into the matching LinkageError so the cell holds one
            // kind of failure.
            linked = CallSiteLinkage.keep(2, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      // Throws the stored LinkageError instead of returning when the lookup failed.
      return (MethodHandle)linked.get();
   }

   /**
    * The (Lookup, String, MethodType) to CallSite shape that CallSiteLinkage.site calls the
    * bootstrap with.
    */
   private static MethodType siteBootstrapType() {
      return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
   }

   /**
    * Builds a MutableCallSite whose first target forwards the two call arguments to the
    * bootstrapHandle method, together with the caller, the site itself and the name.
    */
   private static CallSite bootstrap(MethodHandles.Lookup caller, String type, MethodType descriptorType) {
      // Mutable so that bootstrapConstant can later replace the target with a constant.
      MutableCallSite site = new MutableCallSite(descriptorType);

      try {
         // Collects the trailing arguments into an Object[]. With descriptorType (int,long)String,
         // the handle (Lookup,MutableCallSite,String,Object[])Object becomes
         // (Lookup,MutableCallSite,String,Object,Object)Object.
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, descriptorType.parameterCount());
         // Binds caller, site and name, which leaves (Object,Object)Object.
         handle = MethodHandles.insertArguments(handle, 0, new Object[]{caller, site, type});
         // Boxes int to Integer and long to Long, and casts the Object result to String, so the
         // target matches the site's own type as MutableCallSite.setTarget requires.
         site.setTarget(MethodHandles.explicitCastArguments(handle, descriptorType));
         return site;
      } catch (Exception e) {
         // Wraps any failure to build the target, with the name and the type in the message.
         throw new RuntimeException("" + "" + type + "" + descriptorType.toString(), e);
      }
   }

   /**
    * Lazily resolves, in cell 0, the handle whose type is bootstrapType, which matches
    * bootstrapConstant's signature. Every call site created by bootstrap forwards to it.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            // findStatic fails if no static method of this exact type is reachable from this
            // class.
            linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(ShaderUniforms.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(0, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      // Throws the cached LinkageError instead of a handle when resolution failed.
      return (MethodHandle)linked.get();
   }

   /**
    * Object return and Object[] arguments are needed so that asCollector and insertArguments in
    * bootstrap can adapt the handle.
    */
   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
   }

   /**
    * Runs on a site's first call. It decrypts the name, then rebinds the site so that later calls
    * skip decryption altogether.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite call, String name, Object[] args) {
      // The arguments arrive boxed, because of explicitCastArguments in bootstrap. args[0] is the
      // encoded int and args[1] the long key.
      Object value = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle constant = MethodHandles.constant(String.class, value);
      // Adds the (int,long) parameters the site's type requires, which the constant ignores. The
      // result has type (int,long)String, the same as the site.
      constant = MethodHandles.dropArguments(constant, 0, new Class[]{Integer.TYPE, Long.TYPE});
      // Two threads calling before the rebind both decrypt. decryptString returns the cached array
      // entry, so both set a constant for that slot.
      call.setTarget(constant);
      // The first call still needs its result returned here, because the old target is what is
      // running.
      return value;
   }

   /**
    * The type of every string call site, and the value that CallSiteLinkage.site compares each
    * site's target type against.
    */
   private static MethodType stringSiteType() {
      return MethodType.methodType(String.class, int.class, long.class);
   }

   /**
    * Returns the name for uniformLocation1 through cell 3. Cells 0 and 2 hold the two bootstrap
    * handles and cell 1 holds stringSite0, so stringSiteN uses cell N+2 for N of 1 and above.
    */
   private static String stringSite1(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation2, cell 4. Linking happens once; the int and long pass straight
    * through to the site.
    */
   private static String stringSite2(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation3, cell 5. A stored linkage failure makes every later call throw the
    * same error.
    */
   private static String stringSite3(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation4, cell 6. After the first call the site returns its cached constant.
    */
   private static String stringSite4(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation5, cell 7. Concurrent first calls may both link, but only the first
    * stored site is used.
    */
   private static String stringSite5(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation6, cell 8. The argument types must stay int and long for invokeExact
    * to match.
    */
   private static String stringSite6(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation7, cell 9. Exceptions from the target pass through
    * CallSiteLinkage.pass unwrapped.
    */
   private static String stringSite7(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation8, cell 10. Builds its own MutableCallSite through the shared
    * bootstrap handle.
    */
   private static String stringSite8(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation9, cell 11. Decryption runs only on the site's first call.
    */
   private static String stringSite9(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation10, cell 12. The cell, once set, never changes.
    */
   private static String stringSite10(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(12, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation11, cell 13. The site is built with the name argument and
    * stringSiteType.
    */
   private static String stringSite11(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(13, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation12, cell 14. Later calls skip decryptString because the site's target
    * is a constant.
    */
   private static String stringSite12(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(14, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation13, cell 15. A LinkageError while linking is stored and rethrown on
    * every call.
    */
   private static String stringSite13(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(15, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation14, cell 16. Same flow as stringSite0, with its own cell.
    */
   private static String stringSite14(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(16, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation15, cell 17. The site's target type must equal stringSiteType or
    * linking fails.
    */
   private static String stringSite15(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(17, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation16, cell 18. The first call fills strings at the slot that its int
    * and long select.
    */
   private static String stringSite16(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(18, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation17, cell 19. Linking errors are kept in the cell instead of being
    * retried.
    */
   private static String stringSite17(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(19, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation18, cell 20. The result comes from the cached site once it is linked.
    */
   private static String stringSite18(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(20, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation19, cell 21. invokeExact requires the (int,long)String shape exactly.
    */
   private static String stringSite19(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(21, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation20, cell 22. Checked exceptions reach the caller undeclared through
    * pass.
    */
   private static String stringSite20(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(22, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation21, cell 23. One MutableCallSite per method, created on first use.
    */
   private static String stringSite21(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(23, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation22, cell 24. Only the first call reaches bootstrapConstant.
    */
   private static String stringSite22(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(24, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation23, cell 25. compareAndSet in keep settles races over this cell.
    */
   private static String stringSite23(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(25, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation24, cell 26. A stored failure turns into a thrown LinkageError on
    * each call.
    */
   private static String stringSite24(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(26, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation25, cell 27. Returns the constant the site was rebound to after its
    * first call.
    */
   private static String stringSite25(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(27, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation26, cell 28. The linking step shares siteBootstrapHandle in cell 2.
    */
   private static String stringSite26(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(28, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation27, cell 29. Failures from the decrypting target are rethrown
    * unchanged.
    */
   private static String stringSite27(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(29, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation28, cell 30. The site is built once and then read from the atomic
    * array.
    */
   private static String stringSite28(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(30, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation29, cell 31. Decryption is deferred until this method is first
    * called.
    */
   private static String stringSite29(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(31, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation30, cell 32. A site whose target type differs from stringSiteType
    * raises WrongMethodTypeException while linking.
    */
   private static String stringSite30(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(32, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation31, cell 33. After linking, the arguments are ignored by the constant
    * target.
    */
   private static String stringSite31(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(33, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation32, cell 34. Same cell scheme: index equals method number plus 2.
    */
   private static String stringSite32(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(34, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation33, cell 35. A failed link is remembered instead of repeated.
    */
   private static String stringSite33(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(35, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation34, cell 36. Its first call decrypts and caches in strings.
    */
   private static String stringSite34(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(36, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation35, cell 37. Any throwable from the target propagates through pass.
    */
   private static String stringSite35(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(37, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation36, cell 38. Concurrent linkers agree on the first stored site.
    */
   private static String stringSite36(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(38, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation37, cell 39. Calls after the first return the rebound constant.
    */
   private static String stringSite37(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(39, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation38, cell 40. Linking uses a lookup from this class.
    */
   private static String stringSite38(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(40, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation39, cell 41. The stored linkage holds either a CallSite or an error,
    * not both.
    */
   private static String stringSite39(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(41, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation40, cell 42. Shares the bootstrap handles, but keeps its own site.
    */
   private static String stringSite40(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(42, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(42, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation41, cell 43. Decrypts on its first call only.
    */
   private static String stringSite41(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(43, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(43, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation42, cell 44. A LinkageError while linking becomes permanent for this
    * cell.
    */
   private static String stringSite42(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(44, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(44, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation43, cell 45. The int and long reach decryptString boxed on the first
    * call.
    */
   private static String stringSite43(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(45, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(45, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation44, cell 46. The target's type is checked against stringSiteType when
    * linking.
    */
   private static String stringSite44(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(46, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(46, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation45, cell 47. Later calls are constant returns.
    */
   private static String stringSite45(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(47, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(47, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation46, cell 48. Exceptions are passed on unwrapped.
    */
   private static String stringSite46(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(48, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(48, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation47, cell 49. The first linker to store wins the cell.
    */
   private static String stringSite47(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(49, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(49, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation48, cell 50. Linking and the first call each happen once per class
    * load.
    */
   private static String stringSite48(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(50, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(50, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation49, cell 51. Failure to link is cached and rethrown.
    */
   private static String stringSite49(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(51, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(51, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation50, cell 52. The site rebinds itself after decrypting.
    */
   private static String stringSite50(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(52, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(52, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation51, cell 53. Uses the same (int,long)String site type.
    */
   private static String stringSite51(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(53, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(53, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation52, cell 54. Decrypted text is shared through the strings cache.
    */
   private static String stringSite52(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(54, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(54, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation53, cell 55. Any target exception reaches the caller unchanged.
    */
   private static String stringSite53(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(55, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(55, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation54, cell 56. The cell is written at most once.
    */
   private static String stringSite54(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(56, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(56, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation55, cell 57. Returns a constant after its first call.
    */
   private static String stringSite55(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(57, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(57, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation56, cell 58. A linking error is stored and thrown on each call.
    */
   private static String stringSite56(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(58, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(58, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation57, cell 59. Linking builds a MutableCallSite through bootstrap.
    */
   private static String stringSite57(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(59, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(59, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation58, cell 60. Only the first call runs decryption.
    */
   private static String stringSite58(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(60, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(60, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation59, cell 61. Races on linking settle through compareAndSet.
    */
   private static String stringSite59(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(61, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(61, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation60, cell 62. The target type must match stringSiteType exactly.
    */
   private static String stringSite60(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(62, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(62, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation61, cell 63. Checked exceptions pass through undeclared.
    */
   private static String stringSite61(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(63, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(63, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation62, cell 64. Later calls skip decryptString entirely.
    */
   private static String stringSite62(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(64, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(64, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation63, cell 65. A stored failure makes the linkage throw on every call.
    */
   private static String stringSite63(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(65, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(65, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation64, cell 66. Decrypts once, then serves the constant.
    */
   private static String stringSite64(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(66, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(66, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation65, cell 67. Shares cell 2's bootstrap handle with every other site.
    */
   private static String stringSite65(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(67);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(67, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(67, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation66, cell 68. The first stored linkage is the one used.
    */
   private static String stringSite66(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(68);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(68, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(68, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation67, cell 69. Exceptions from the target are rethrown without
    * wrapping.
    */
   private static String stringSite67(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(69);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(69, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(69, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation68, cell 70. Its site is rebound to a constant after the first call.
    */
   private static String stringSite68(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(70);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(70, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(70, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation69, cell 71. Linking failures stay in the cell.
    */
   private static String stringSite69(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(71);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(71, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(71, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation70, cell 72. The first call fills its slot in strings.
    */
   private static String stringSite70(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(72);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(72, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(72, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation71, cell 73. invokeExact needs the exact int and long types.
    */
   private static String stringSite71(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(73);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(73, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(73, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation72, cell 74. Links once, and the linkage is read atomically after
    * that.
    */
   private static String stringSite72(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(74);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(74, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(74, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Name for uniformLocation73, cell 75, the last of the 76 cells. A 77th site would need a
    * larger cells array.
    */
   private static String stringSite73(int encoded, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(75);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(75, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(75, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(encoded, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   // Decodes modified UTF-8 bytes; a truncated three-byte sequence at the end is skipped
   private static String decodeModifiedUtf8(byte[] utf8) {
      // Each input byte yields at most one char, so a char array as long as the byte array is
      // always big enough.
      int charLength = 0;
      int len = utf8.length;
      char[] chars = new char[len];
      int i = 0;
      while (i < len) {
         int b;
         // Bytes below 0xC0, including continuation bytes found on their own, are copied as single
         // chars.
         if ((b = 255 & utf8[i]) < 192) {
            chars[charLength++] = (char) b;
            if ($assertionsOff) {
               throw null;
            }
         } else if (b < 224) {
            // Two-byte form: 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9. A lead byte that is the last byte
            // makes utf8[i] read past the end and throw ArrayIndexOutOfBoundsException.
            char high = (char) ((char) (b & 31) << 6);
            i++;
            char c = (char) (high | (char) (utf8[i] & 63));
            chars[charLength++] = c;
            if ($assertionsOff) {
               throw null;
            }
         } else if (i < len - 2) {
            // 0xE2 0x82 0xAC gives (2<<12)|(2<<6)|0x2C = 0x20AC. Lead bytes 0xF0 and above are
            // also taken here, with only their low 4 bits kept.
            char high = (char) ((char) (b & 15) << 12);
            i++;
            char middle = (char) (high | (char) (utf8[i] & 63) << 6);
            i++;
            char c = (char) (middle | (char) (utf8[i] & 63));
            chars[charLength++] = c;
         }
         // One shared increment moves past the last byte of whichever form was decoded.
         i++;
         if ($assertionsOff) {
            throw null;
         }
      }
      // Only the filled part of the array becomes the string, so an empty input gives an empty
      // string.
      return new String(chars, 0, charLength);
   }

   // Lazily decrypts the pooled string for the given index with a per-thread DES cipher
   private static String decryptString(int encoded, long key) {
      try {
         // XOR with the low 15 bits of the key recovers the slot index, so a given int maps to its
         // slot only when paired with its matching long. An index outside 0 to 73 throws
         // ArrayIndexOutOfBoundsException, which the catch rethrows.
         int index = encoded ^ (int) (key & 0x7fffL) ^ 7969;
         // A filled slot returns at once, with no cipher work.
         if (strings[index] == null) {
            Object[] cipherState;
            lookup: {
               try {
                  // Cipher instances hold state between init and doFinal, so each thread gets its
                  // own set instead of sharing one.
                  Long threadId = Thread.currentThread().getId();
                  cipherState = (Object[]) threadCiphers.get(threadId);
                  if (cipherState != null) {
                     break lookup;
                  }
                  // Layout: [0] Cipher, [1] SecretKeyFactory, [2] the IV. The cipher is
                  // reinitialized for each string, so only these objects are reused.
                  cipherState = new Object[3];
                  cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[1] = SecretKeyFactory.getInstance("DES");
                  cipherState[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, cipherState);
               } catch (Exception e) {
                  // Provider lookup failures are wrapped, then rethrown by the outer catch.
                  throw new RuntimeException("", e);
               }
               if ($assertionsOff) {
                  throw null;
               }
            }
            // Same big-endian split as in the static block, but using the per-call key, so each
            // string can have its own DES key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            int shift = 1;
            while (shift < 8) {
               keyBytes[shift] = (byte) (int) (key << shift * 8 >>> 56);
               shift++;
               if ($assertionsOff) {
                  throw null;
               }
            }
            // DESKeySpec reads the first 8 bytes of the array as the key.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(keySpec);
            ((Cipher) cipherState[0]).init(2, secretKey, (IvParameterSpec) cipherState[2]);
            // The cipher is initialized for decryption with this key just before this line.
            // ISO-8859-1 gives back the exact ciphertext bytes stored as characters in the pool.
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            // A second thread may decrypt the same slot at the same time. Both store an equal
            // string.
            strings[index] = decodeModifiedUtf8(((Cipher) cipherState[0]).doFinal(bytes));
         }
         return strings[index];
      } catch (Throwable undeclared) {
         // Passes any exception on without wrapping, so callers see the original type.
         throw rethrow(undeclared);
      }
   }

   /**
    * Because of erasure, the cast to T is unchecked and does nothing at run time, so any
    * Throwable, checked ones included, is thrown without being declared. The RuntimeException
    * return type lets callers write throw rethrow(x), so the compiler treats that path as ending.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Holds one linked value per cell: a CallSite for the string sites or a MethodHandle for the
    * bootstrap handles, or instead the LinkageError that linking raised.
    */
   private static final class CallSiteLinkage {
      /**
       * 76 cells: 0 and 2 hold bootstrap handles, and 1 and 3 to 75 hold the 74 string call sites.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(76);
      final Object value;
      final LinkageError error;

      /**
       * Exactly one of value and error is meaningful. Every keep call passes a null error with a
       * value, or a null value with an error.
       */
      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores the linkage only if the cell is still empty, then returns whatever the cell holds,
       * which may come from another thread that got there first.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (CallSiteLinkage)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      /**
       * Callers never check error themselves; reading a failed linkage throws its stored
       * LinkageError.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap handle with the given arguments, where arguments[2] must be the
       * expected MethodType. The result must be a CallSite whose target type equals that
       * MethodType.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // invokeWithArguments adapts the Object array to the handle's parameter types, boxing
            // and casting as needed.
            Object made = bootstrap.invokeWithArguments(arguments);
            // A non-CallSite result is rejected before the type check could fail on a cast.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors such as LinkageError keep their type, so the LinkageError catch in the
            // stringSite methods can store them.
            throw error;
         } catch (Throwable thrown) {
            // Every other throwable is wrapped in BootstrapMethodError, itself a LinkageError, so
            // failures end up cached in the cell.
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Calls a bootstrap handle and returns its result cast to the Class in arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires at least two parameters, the first of which is a Lookup.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            // invoke on identity adapts the result to the target class. A result of the wrong type
            // raises ClassCastException, which is wrapped below as BootstrapMethodError.
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective lookup failure into the LinkageError the JVM would raise for the same
       * failure while linking.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is returned unwrapped.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            // IncompatibleClassChangeError is the default. The checks below replace it with a more
            // specific error, and only one of them can match because the three exception classes
            // are unrelated.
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

            // The cause chain keeps the original cause, or the reflective exception itself when it
            // has none.
            error.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
            return (LinkageError)error;
         }
      }

      /**
       * Same unchecked rethrow as the outer class's rethrow, available to the stringSite methods
       * for exceptions thrown by a site's target.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
