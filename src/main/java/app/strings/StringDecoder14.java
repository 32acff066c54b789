/*
 * Builds a table of strings that are encrypted twice with DES, and registers shaped and shapeless
 * recipes whose text arguments come from that table. The static initializer decrypts a packed data
 * string, keyed from the class-wide key field, into encryptedStrings. decryptString later decrypts
 * one entry with a key built from the caller's seed and caches the text in decodedStrings. Each
 * stringSiteN method links a MutableCallSite once through bootstrap and bootstrapString, so its
 * first call decrypts and rebinds the site to a constant and later calls skip the cipher. Linkage
 * caches each call site and method handle, or the error from building it, in one cell per use.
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
 * All state is static, so every instance shares the same tables, caches and key.
 */
public class StringDecoder14 {
   private static boolean assertionsOff;
   /**
    * Per-entry ciphertext produced by the static initializer, still encrypted and carried one byte
    * per char; decryptString turns an id into an index into this array.
    */
   private static final String[] encryptedStrings;
   /**
    * Lazy cache of plain text by table index; a null slot means that entry has not been decrypted
    * yet. Its length is set separately from the table's length.
    */
   private static final String[] decodedStrings;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV bundle, because a Cipher
    * keeps state between init and doFinal and concurrent decryptions must not interleave on one
    * instance.
    */
   private static final Map threadCiphers;
   /**
    * Class-wide key from Bootstrap3, scaled by a fixed value. Static initializers run in textual
    * order, so this must stay above the static block, which reads it; buildLayout also derives its
    * seed from it.
    */
   private static final long key = Bootstrap3.create(
         0x61bdddc167d1277bL ^ 0xb629f7e0d315d577L,
         0xdca280a851984d84L ^ 0xfb2d5f3e1a74d865L,
         java.lang.invoke.MethodHandles.lookup().lookupClass()
   )
         .scale(0xc037aa1085fdd987L ^ 0xc03754f0fea5b459L);

   // Decrypts the packed string table with a DES key derived from the class key.
   static {
      // Any failure, checked or not, goes out through rethrow; the JVM wraps a non-Error thrown
      // here in ExceptionInInitializerError, and the class then cannot be initialized.
      try {
         long keyBits;
         int capacity = (int)((long)672094259 ^ 672094270L);
         threadCiphers = new HashMap(capacity);
         // Table key material is key XORed with a fixed mask; buildLayout derives its own seed
         // from key with a different mask.
         keyBits = key ^ (0x8624aba235a3c6d5L ^ 0x862492f8ec17fadeL);
         int mode = (int)((long)-400436352 ^ -400436350L);
         Cipher tableCipher;
         // One Cipher serves the whole table: it is initialised once, and each doFinal resets it
         // to that initialised state, so it can decrypt chunk after chunk.
         Cipher cipher = tableCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DESKeySpec reads the first 8 bytes of this array, so it must hold at least that many.
         byte[] keyBytes = new byte[(int)((long)1845866861 ^ 1845866853L)];
         // Byte 0 comes from the topmost bits of keyBits through an unsigned shift; the cast to
         // byte keeps only the low 8 bits of the shifted value.
         keyBytes[(int)((long)2014412408 ^ 2014412408L)] = (byte)(
               (int)(keyBits >>> (int)((long)-406784394 ^ -406784434L))
         );
         int keyIndex = (int)((long)-111911999 ^ -111912000L);

         while (keyIndex < (int)((long)-2020113232 ^ -2020113224L)) {
            // Each later byte shifts keyBits left by keyIndex times a fixed step to drop the bytes
            // already taken, then right unsigned so the next slice lands in the low bits, walking
            // keyBits from its high end toward its low end.
            keyBytes[keyIndex] = (byte)(
                  (int)(
                        keyBits << keyIndex * (int)((long)1268405564 ^ 1268405556L)
                              >>> (int)((long)1836731261 ^ 1836731205L)
                  )
            );
            keyIndex++;
            if (assertionsOff) {
               throw null;
            }
         }

         // Same key-building scheme as decryptString, here fed keyBits instead of a caller seed.
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         // CBC mode needs an IV of DES's 8-byte block size; decryptString builds its IV the same
         // way.
         IvParameterSpec iv = new IvParameterSpec(
               new byte[(int)((long)-474544397 ^ -474544389L)]
         );
         cipher.init(mode, secretKey, iv);
         // Holds the outer-layer results in the order the chunks appear; count is the next free
         // slot.
         String[] table = new String[(int)((long)-2006962139 ^ -2006962144L)];
         int count = (int)((long)-825095149 ^ -825095149L);
         // Packed input: chunks of ciphertext, each one except the first of a segment preceded by
         // one char whose numeric value is that chunk's length.
         String data = "";
         int dataLength = "".length();
         // Length of the first chunk of the segment, since no length char precedes it.
         int chunkLength = (int)((long)885465191 ^ 885465207L);
         // offset always sits one before the next chunk and is incremented just before each
         // substring.
         int offset = (int)((long)1991482205 ^ -1991482206L);

         // Labeled so the inner switch can either restart the scan or leave it entirely.
         tableLoop:
         while (true) {
            offset++;
            // Example: an offset of 10 becomes 11 above, and with chunkLength 5 the chunk is chars
            // 11 through 15.
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = (int)((long)-87289257 ^ 87289256L);
            if (assertionsOff) {
               throw null;
            }

            do {
               // Outer DES layer: ISO-8859-1 turns each char back into its byte, doFinal decrypts
               // the whole chunk including its padding, and bytesToString reads the result; intern
               // makes equal entries share one String instance.
               String decoded = bytesToString(tableCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // The default branch stores chunks of the current segment and, once it runs out,
               // swaps in the next segment; case 0 stores chunks and, once its segment runs out,
               // publishes the table and ends the scan.
               switch (stage) {
                  case 0:
                     table[count++] = decoded;
                     // Adding chunkLength lands offset on the length char after this chunk;
                     // continuing the example, 11 + 5 = 16. Reaching dataLength means the segment
                     // is finished.
                     if ((offset += chunkLength) < dataLength) {
                        // The char's numeric value becomes the next chunk's length, so no chunk
                        // can be longer than the largest char value.
                        chunkLength = data.charAt(offset);
                        if (assertionsOff) {
                           throw null;
                        }
                        // Leaves only the switch, so control reaches the shared offset++ and
                        // substring at the end of the do-body for the next chunk.
                        break;
                     }

                     // Assigning both blank finals here is the only exit that completes
                     // initialization normally.
                     encryptedStrings = table;
                     // decodedStrings is sized independently of count; decryptString indexes it
                     // with the same index it uses for encryptedStrings.
                     decodedStrings = new String[(int)((long)324959144 ^ 324959149L)];
                     if (assertionsOff) {
                        throw null;
                     }
                     break tableLoop;
                  default:
                     table[count++] = decoded;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (assertionsOff) {
                           throw null;
                        }
                        // Restarts the outer loop, which advances offset and cuts the next chunk
                        // just as the end of the do-body does.
                        continue tableLoop;
                     }

                     // Switches to the next packed segment: data, its length, the preset first
                     // chunk length and the start offset are reset together, and the break falls
                     // through to cut that segment's first chunk.
                     data = "";
                     dataLength = "".length();
                     chunkLength = (int)((long)674847822 ^ 674847838L);
                     offset = (int)((long)780045512 ^ -780045513L);
                     break;
               }

               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               // stage is reassigned here, so chunks reached through the end of the do-body always
               // take the same branch.
               stage = (int)((long)1684277551 ^ 1684277551L);
            } while (!assertionsOff);

            throw null;
         }
      } catch (Throwable error) {
         // rethrow lets the original Throwable escape unchanged, and writing throw makes this path
         // end abruptly, which the definite-assignment rules for the blank static finals require.
         throw rethrow(error);
      }
   }

   /**
    * Rethrows any Throwable without declaring it: T is inferred as an unchecked type at the call
    * site and the cast is unchecked, so nothing is wrapped. The RuntimeException return type lets
    * callers write throw rethrow(e).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Creates a MutableCallSite whose first call runs bootstrapString, with lookup, the site and
    * name prepended and the call's own arguments gathered into an Object[].
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs all of the site's parameters, for stringType an int and a long, into
         // the trailing Object[] that bootstrapString expects.
         MethodHandle handle = bootstrapStringHandle()
               .asCollector(Object[].class, type.parameterCount());
         // Fixed leading arguments, in the order bootstrapStringType declares them: lookup, then
         // the site itself so bootstrapString can rebind it, then name.
         Object[] leading = new Object[(int)((long)-320286377 ^ -320286380L)];
         leading[(int)((long)-912844870 ^ -912844870L)] = lookup;
         leading[(int)((long)-1861680496 ^ -1861680495L)] = site;
         leading[(int)((long)1004340891 ^ 1004340889L)] = name;
         // insertArguments binds these leading values, leaving only the collected parameters open.
         handle = MethodHandles.insertArguments(handle, (int)((long)-102106984 ^ -102106984L), leading);
         // explicitCastArguments boxes the primitive parameters to Integer and Long and casts the
         // Object result to String, giving the exact type setTarget requires.
         handle = MethodHandles.explicitCastArguments(handle, type);
         site.setTarget(handle);
      } catch (Exception e) {
         // Any linking failure is wrapped, with the site's name and type in the message.
         throw new RuntimeException(
               new StringBuilder().append("").append("").append(
                     name
               ).append("").append(type.toString()).toString(),
               e
         );
      }

      if (assertionsOff) {
         throw null;
      }

      return site;
   }

   // Resolves the string once, then binds the call site to the constant result.
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The collected arguments arrive boxed, the int as Integer and the long as Long, because
      // bootstrap boxed them when it adapted the handle.
      int id = ((Integer)arguments[(int)((long)-1553398276 ^ -1553398276L)])
            .intValue();
      long seed = ((Long)arguments[(int)((long)-1165137120 ^ -1165137119L)])
            .longValue();
      // decryptString also caches by index, so a second site that asks for the same entry skips
      // the cipher.
      String value = decryptString(id, seed);
      // A constant handle takes no input; dropArguments below widens it to (int, long) String so
      // it fits the site's type.
      MethodHandle handle = MethodHandles.constant(java.lang.String.class, value);
      Class[] dropped = new Class[(int)((long)-1344858771 ^ -1344858769L)];
      dropped[(int)((long)1726076928 ^ 1726076928L)] = Integer.TYPE;
      dropped[(int)((long)-914960218 ^ -914960217L)] = long.class;
      // Drops both parameters to match stringType; a type mismatch would make setTarget throw
      // WrongMethodTypeException.
      handle = MethodHandles.dropArguments(handle, (int)((long)1319182856 ^ 1319182856L), dropped);
      // From here on the site returns value directly for every later call, whatever id and seed
      // are passed.
      site.setTarget(handle);
      // The current call still needs its result, so it is returned here; the adapted handle casts
      // this Object to String.
      return value;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      int charCount = (int)((long)1386784210 ^ 1386784210L);
      int byteCount = bytes.length;
      // One slot per byte is enough, since each form consumes one to three bytes per char.
      char[] chars = new char[byteCount];
      int position = (int)((long)1767701972 ^ 1767701972L);

      // position points at the lead byte of the next char; each branch moves it onto the last byte
      // it used and the increment at the end of the loop steps past it.
      while (position < byteCount) {
         int lead;
         // The lead byte is masked to its unsigned value before the comparison; below the first
         // threshold it is a single-byte char and is copied as is.
         if ((lead = (int)((long)1928651294
                     ^ 1928651489L)
                  & bytes[position])
               < (int)((long)1822207143 ^ 1822207079L)) {
            chars[charCount++] = (char)lead;
            if (assertionsOff) {
               throw null;
            }
         } else if (lead < (int)((long)566285628 ^ 566285788L)) {
            char high = (char)(
                  (char)(
                        lead & (int)((long)1408320078 ^ 1408320081L)
                  ) << (int)((long)-987892502 ^ -987892500L)
            );
            position++;
            char combined = (char)(
                  high | (char)(
                        bytes[position] & (int)((long)258065514 ^ 258065493L)
                  )
            );
            chars[charCount++] = combined;
            if (assertionsOff) {
               throw null;
            }
         } else if (position < byteCount - (int)((long)948530970 ^ 948530968L)) {
            // Lead bits form the top of the char, the next byte the middle and the third byte the
            // bottom. Example: a three-byte char moves position twice here and once at the end of
            // the loop, three bytes in all.
            char high = (char)(
                  (char)(
                        lead & (int)((long)-1902747595 ^ -1902747590L)
                  ) << (int)((long)-2093501308 ^ -2093501304L)
            );
            position++;
            high = (char)(
                  high | (char)(
                        bytes[position] & (int)((long)-1166048775 ^ -1166048826L)
                  ) << (int)((long)-785017560 ^ -785017554L)
            );
            position++;
            char combined = (char)(
                  high | (char)(
                        bytes[position] & (int)((long)-1597373667 ^ -1597373662L)
                  )
            );
            chars[charCount++] = combined;
         }

         position++;
         if (assertionsOff) {
            throw null;
         }
      }

      // Only the first charCount slots are filled, since the multi-byte forms produce one char
      // from several bytes.
      return new String(chars, (int)((long)-744989002 ^ -744989002L), charCount);
   }

   // Decrypts a table entry on first use and caches it; cipher objects are kept per thread.
   private static String decryptString(int id, long seed) {
      try {
         // The caller's id carries masked low bits of seed mixed in; XORing them out and then
         // XORing a fixed constant yields the index used for both arrays.
         id ^= (int)(seed & (0xaf8cb326fd19061fL ^ 0xaf8cb326fd1979e0L));
         id ^= (int)((long)-334753092 ^ -334735880L);
         int index = id;
         // A slot is written once per successful decryption and never cleared, so later calls skip
         // the cipher entirely.
         if (decodedStrings[index] != null) {
            return decodedStrings[index];
         } else {
            Object[] ciphers;
            cached: {
               try {
                  // Thread ids key the bundle map; autoboxing to Long gives the map an object key.
                  Long threadId = Thread.currentThread().getId();
                  // A hit reuses this thread's Cipher, factory and IV and skips creating them.
                  ciphers = (Object[])threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }

                  // Bundle slots hold the Cipher, the SecretKeyFactory and the IvParameterSpec;
                  // the casts below read them back from the same positions.
                  ciphers = new Object[(int)((long)275389908 ^ 275389911L)];
                  ciphers[(int)((long)48727266 ^ 48727266L)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[(int)((long)-758955575 ^ -758955576L)] = SecretKeyFactory.getInstance("DES");
                  ciphers[(int)((long)-1342789868 ^ -1342789866L)] = new IvParameterSpec(
                        new byte[(int)((long)-2082886150 ^ -2082886158L)]
                  );
                  // Stored before use, so the next call on this thread finds the bundle even if
                  // this decryption fails.
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  // Creation failures surface as RuntimeException with the original exception as
                  // cause.
                  throw new RuntimeException("", e);
               }

               if (assertionsOff) {
                  throw null;
               }
            }

            // Same key layout as the static initializer, but built from the caller's seed, so each
            // entry can have its own key.
            byte[] keyBytes = new byte[(int)((long)-1369843288 ^ -1369843296L)];
            keyBytes[(int)((long)538973963 ^ 538973963L)] = (byte)(
                  (int)(seed >>> (int)((long)1213814741 ^ 1213814765L))
            );
            int keyIndex = (int)((long)-531074479 ^ -531074480L);

            while (keyIndex < (int)((long)360301958 ^ 360301966L)) {
               keyBytes[keyIndex] = (byte)(
                     (int)(
                           seed << keyIndex
                                 * (int)((long)1464652970 ^ 1464652962L)
                                 >>> (int)((long)-1143913350 ^ -1143913406L)
                     )
               );
               keyIndex++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // The Cipher is re-initialised on each call because the key changes with seed.
            SecretKey secretKey = (
                  (SecretKeyFactory)ciphers[(int)((long)1714834954 ^ 1714834955L)]
            )
                  .generateSecret(keySpec);
            ((Cipher)ciphers[(int)((long)707429181 ^ 707429181L)]).init(
                  (int)((long)1215802354 ^ 1215802352L),
                  secretKey,
                  (IvParameterSpec)ciphers[(int)((long)393525359 ^ 393525357L)]
            );
            // ISO-8859-1 turns each stored char back into the byte the outer layer produced.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            byte[] decrypted = ((Cipher)ciphers[(int)((long)-941747011 ^ -941747011L)])
                  .doFinal(encrypted);
            // The decrypted bytes are read as modified UTF-8 and cached under the same index.
            decodedStrings[index] = bytesToString(decrypted);
         }

         return decodedStrings[index];
      } catch (Throwable error) {
         // Any failure, such as an index outside the table or a padding error, leaves the slot
         // null and propagates unchanged.
         throw rethrow(error);
      }
   }

   /**
    * Returns its argument unchanged; callers rethrow it as is.
    */
   private static PayloadException unwrap(PayloadException failure) {
      return failure;
   }

   public void buildLayout(ActionRegistry registry) {
      // seed mixes key with a fixed mask; each string argument below XORs it with two more
      // constants, so decryptString receives the seed that builds that entry's key.
      long seed = key ^ (0x3771f7f2fd87a573L ^ 0x3771e2d052d288deL);

      try {
         // Walks every color index in a fixed range; each pass adds one wool, one clay, one glass
         // and one pane recipe for that color.
         for (
               int color = (int)((long)-1672028224 ^ -1672028224L);
               color < (int)((long)-674480020 ^ -674480004L);
               color++
         ) {
            // Shapeless wool recipe: dye plus plain wool gives wool of this color. The dye's
            // metadata is a constant minus color, so dye and block numbering run in opposite
            // directions.
            registry.addShapelessRecipe(
                  new ItemStack(Blocks.wool, (int)((long)242306181 ^ 242306180L), color),
                  new Object[]{
                     new ItemStack(
                           Items.dye,
                           (int)((long)-2007937078 ^ -2007937077L),
                           (int)((long)-970559488 ^ -970559473L) - color
                     ),
                     new ItemStack(
                           Item.fromBlock(Blocks.wool), (int)((long)1601380746 ^ 1601380747L), (int)((long)-1680497376 ^ -1680497376L)
                     )
                  }
            );
            // Shaped clay recipe: the three decrypted strings come first, followed by pairs of a
            // char and the stack it stands for; the output's metadata is again a constant minus
            // color.
            registry.addShapedRecipe(
                  new ItemStack(Blocks.stainedHardenedClay, (int)((long)-1401115521 ^ -1401115529L), (int)((long)-1758826563 ^ -1758826574L) - color),
                  new Object[]{
                     stringSite0(
                        (int)((long)1888203928 ^ 1888201349L),
                        0xbce62db8be998324L ^ 0xf9e4831940f07eb2L ^ seed
                     ),
                     stringSite1(
                        (int)((long)-214356621 ^ -214335653L), 0x132d6281701dfdc3L ^ 0x766a1668295c4c61L ^ seed
                     ),
                     stringSite2(
                        (int)((long)-1603585402 ^ -1603571590L),
                        0x6f6b392a15f0aab6L ^ 0x40ba1262aaec83c3L ^ seed
                     ),
                     '#',
                     new ItemStack(Blocks.hardenedClay),
                     'X',
                     new ItemStack(Items.dye, (int)((long)324698420 ^ 324698421L), color)
                  }
            );
            // Same layout for stained glass, with plain glass as '#' and this color's dye as 'X'.
            registry.addShapedRecipe(
                  new ItemStack(Blocks.stainedGlass, (int)((long)275731536 ^ 275731544L), (int)((long)-922843872 ^ -922843857L) - color),
                  new Object[]{
                     stringSite3(
                        (int)((long)2120383847 ^ 2120365979L),
                        0x96e7f96ed2da4f6aL ^ 0xb936d2266dc6661fL ^ seed
                     ),
                     stringSite4(
                        (int)((long)-228862386 ^ -228857876L), 0x60954df6beb19491L ^ 0x5b694c5ddc8cc6bbL ^ seed
                     ),
                     stringSite5(
                        (int)((long)-1399228095 ^ -1399245891L),
                        0xf5769074c9a7c9a2L ^ 0xdaa7bb3c76bbe0d7L ^ seed
                     ),
                     '#',
                     new ItemStack(Blocks.glass),
                     'X',
                     new ItemStack(Items.dye, (int)((long)-633736509 ^ -633736510L), color)
                  }
            );
            // The pane recipe takes two strings and uses stained glass of the same, unmirrored
            // color as '#'.
            registry.addShapedRecipe(
                  new ItemStack(Blocks.stainedGlassPane, (int)((long)-1449152100 ^ -1449152116L), color),
                  new Object[]{
                     stringSite6(
                        (int)((long)-214171486 ^ -214152610L), 0x53a8c5512baf7cd6L ^ 0x7c79ee1994b355a3L ^ seed
                     ),
                     stringSite7(
                        (int)((long)-733392636 ^ -733406216L), 0x4db1b2a0da58f0aeL ^ 0x626099e86544d9dbL ^ seed
                     ),
                     '#',
                     new ItemStack(Blocks.stainedGlass, (int)((long)-1041761863 ^ -1041761864L), color)
                  }
            );
            if (assertionsOff) {
               throw null;
            }
         }
      } catch (PayloadException failure) {
         // Rethrows unchanged, which ends registration before any dye recipe is added.
         throw unwrap(failure);
      }

      // From here each call adds one fixed shapeless dye recipe; outputs use BlockTypes dye damage
      // values and flower inputs use NameResolver or WirePower metadata.
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1484988217 ^ 1484988216L), BlockTypes.YELLOW.getDyeDamage()),
            new Object[]{
               new ItemStack(
                     Blocks.yellowFlower, (int)((long)-304599073 ^ -304599074L), NameResolver.DANDELION.getMeta()
               )
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1778397407 ^ 1778397406L), BlockTypes.RED.getDyeDamage()),
            new Object[]{
               new ItemStack(Blocks.redFlower, (int)((long)1432181688 ^ 1432181689L), NameResolver.POPPY.getMeta())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)-1821022587 ^ -1821022586L), BlockTypes.WHITE.getDyeDamage()),
            new Object[]{
               Items.bone
            }
      );
      // Mixing recipes take dyes that earlier recipes produce, so one color can have several
      // recipes; LIGHT_GRAY and MAGENTA each appear more than once.
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)-1335524851 ^ -1335524849L), BlockTypes.PINK.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)971428364 ^ 971428365L), BlockTypes.RED.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)2047047013 ^ 2047047012L), BlockTypes.WHITE.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1678739065 ^ 1678739067L), BlockTypes.ORANGE.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)622381403 ^ 622381402L), BlockTypes.RED.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)-1393897123 ^ -1393897124L), BlockTypes.YELLOW.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1030585233 ^ 1030585235L), BlockTypes.LIME.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)-1821833452 ^ -1821833451L), BlockTypes.GREEN.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)-1154863403 ^ -1154863404L), BlockTypes.WHITE.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1634895640 ^ 1634895642L), BlockTypes.GRAY.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)-1599447945 ^ -1599447946L), BlockTypes.BLACK.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)235800726 ^ 235800727L), BlockTypes.WHITE.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)7926359 ^ 7926357L), BlockTypes.LIGHT_GRAY.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)1127739127 ^ 1127739126L), BlockTypes.GRAY.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)539499730 ^ 539499731L), BlockTypes.WHITE.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)2007365442 ^ 2007365441L), BlockTypes.LIGHT_GRAY.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)891018707 ^ 891018706L), BlockTypes.BLACK.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)-440771291 ^ -440771292L), BlockTypes.WHITE.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)1123929390 ^ 1123929391L), BlockTypes.WHITE.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)-1871137396 ^ -1871137394L), BlockTypes.LIGHT_BLUE.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)1055116568 ^ 1055116569L), BlockTypes.BLUE.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)-129193592 ^ -129193591L), BlockTypes.WHITE.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)-1775703425 ^ -1775703427L), BlockTypes.CYAN.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)947103607 ^ 947103606L), BlockTypes.BLUE.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)-505697590 ^ -505697589L), BlockTypes.GREEN.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1037839747 ^ 1037839745L), BlockTypes.PURPLE.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)-1951007568 ^ -1951007567L), BlockTypes.BLUE.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)1315195892 ^ 1315195893L), BlockTypes.RED.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1370012457 ^ 1370012459L), BlockTypes.MAGENTA.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)950178668 ^ 950178669L), BlockTypes.PURPLE.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)558763555 ^ 558763554L), BlockTypes.PINK.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)-1568856669 ^ -1568856672L), BlockTypes.MAGENTA.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)840079558 ^ 840079559L), BlockTypes.BLUE.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)-190254357 ^ -190254358L), BlockTypes.RED.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)1020508463 ^ 1020508462L), BlockTypes.PINK.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1444816044 ^ 1444816040L), BlockTypes.MAGENTA.getDyeDamage()),
            new Object[]{
               new ItemStack(Items.dye, (int)((long)102363646 ^ 102363647L), BlockTypes.BLUE.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)-1243556402 ^ -1243556401L), BlockTypes.RED.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)1826508504 ^ 1826508505L), BlockTypes.RED.getDyeDamage()),
               new ItemStack(Items.dye, (int)((long)979853358 ^ 979853359L), BlockTypes.WHITE.getDyeDamage())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1995752602 ^ 1995752603L), BlockTypes.LIGHT_BLUE.getDyeDamage()),
            new Object[]{
               new ItemStack(Blocks.redFlower, (int)((long)-1717028566 ^ -1717028565L), NameResolver.BLUE_ORCHID.getMeta())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1085479913 ^ 1085479912L), BlockTypes.MAGENTA.getDyeDamage()),
            new Object[]{
               new ItemStack(Blocks.redFlower, (int)((long)-540974270 ^ -540974269L), NameResolver.ALLIUM.getMeta())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)-1258175756 ^ -1258175755L), BlockTypes.LIGHT_GRAY.getDyeDamage()),
            new Object[]{
               new ItemStack(Blocks.redFlower, (int)((long)-2081852001 ^ -2081852002L), NameResolver.HOUSTONIA.getMeta())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)2100723649 ^ 2100723648L), BlockTypes.RED.getDyeDamage()),
            new Object[]{
               new ItemStack(Blocks.redFlower, (int)((long)-1562031651 ^ -1562031652L), NameResolver.RED_TULIP.getMeta())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)-861003842 ^ -861003841L), BlockTypes.ORANGE.getDyeDamage()),
            new Object[]{
               new ItemStack(Blocks.redFlower, (int)((long)-2134200780 ^ -2134200779L), NameResolver.ORANGE_TULIP.getMeta())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)743315023 ^ 743315022L), BlockTypes.LIGHT_GRAY.getDyeDamage()),
            new Object[]{
               new ItemStack(Blocks.redFlower, (int)((long)730087815 ^ 730087814L), NameResolver.WHITE_TULIP.getMeta())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1021294527 ^ 1021294526L), BlockTypes.PINK.getDyeDamage()),
            new Object[]{
               new ItemStack(Blocks.redFlower, (int)((long)280438650 ^ 280438651L), NameResolver.PINK_TULIP.getMeta())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)-1190995197 ^ -1190995198L), BlockTypes.LIGHT_GRAY.getDyeDamage()),
            new Object[]{
               new ItemStack(Blocks.redFlower, (int)((long)-360322087 ^ -360322088L), NameResolver.OXEYE_DAISY.getMeta())
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)-153327088 ^ -153327086L), BlockTypes.YELLOW.getDyeDamage()),
            new Object[]{
               new ItemStack(
                     Blocks.doublePlant, (int)((long)1986022777 ^ 1986022776L), WirePower.SUNFLOWER.getLevel()
               )
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)403407203 ^ 403407201L), BlockTypes.MAGENTA.getDyeDamage()),
            new Object[]{
               new ItemStack(
                     Blocks.doublePlant, (int)((long)1696824892 ^ 1696824893L), WirePower.SYRINGA.getLevel()
               )
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)508659951 ^ 508659949L), BlockTypes.RED.getDyeDamage()),
            new Object[]{
               new ItemStack(
                     Blocks.doublePlant, (int)((long)-1734638357 ^ -1734638358L), WirePower.ROSE.getLevel()
               )
            }
      );
      registry.addShapelessRecipe(
            new ItemStack(Items.dye, (int)((long)1933177716 ^ 1933177718L), BlockTypes.PINK.getDyeDamage()),
            new Object[]{
               new ItemStack(
                     Blocks.doublePlant, (int)((long)968860193 ^ 968860192L), WirePower.PAEONIA.getLevel()
               )
            }
      );

      // The carpet loop runs after all dye recipes; each pass adds one recipe with a single
      // string, using wool of the same color as '#'.
      for (
            int color = (int)((long)-1613029937 ^ -1613029937L);
            color < (int)((long)1208374754 ^ 1208374770L);
            color++
      ) {
         try {
            registry.addShapedRecipe(
                  new ItemStack(Blocks.carpet, (int)((long)1122449552 ^ 1122449555L), color),
                  new Object[]{
                     stringSite8(
                        (int)((long)-1316328181 ^ -1316330216L),
                        0x9e504ec2fa4d4878L ^ 0xe9489e88e61523e7L ^ seed
                     ),
                     '#',
                     new ItemStack(Blocks.wool, (int)((long)-1904202066 ^ -1904202065L), color)
                  }
            );
            if (assertionsOff) {
               throw null;
            }
         } catch (PayloadException failure) {
            // A failure inside the loop stops at that color, leaving the carpet recipes already
            // added in place.
            throw unwrap(failure);
         }
      }
   }

   /**
    * Resolves cell 0 lazily: builds the call site through bootstrapHandle on first use, caches the
    * site or its LinkageError, then invokes it with id and seed.
    */
   private static String stringSite0(int id, long seed) {
      Linkage linked = Linkage.cells.get(0);
      // Two threads may both see null and both build a site; keep stores the first and returns it
      // to both.
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  0,
                  Linkage.site(
                        StringDecoder14.bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                        "",
                        stringType()
                  ),
                  null
            );
         } catch (LinkageError error) {
            // Caching the error makes every later call rethrow it from get() instead of linking
            // again.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact type (int, long) String; the String cast and the primitive
         // arguments supply it, and Linkage.site has already checked the target's type.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         // pass rethrows checked Throwables unchanged, including those raised inside
         // bootstrapString.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same lazy linking as stringSite0, using cell 2.
    */
   private static String stringSite1(int id, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  2,
                  Linkage.site(
                        StringDecoder14.bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                        "",
                        stringType()
                  ),
                  null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same lazy linking as stringSite0, using cell 3.
    */
   private static String stringSite2(int id, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  3,
                  Linkage.site(
                        StringDecoder14.bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                        "",
                        stringType()
                  ),
                  null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same lazy linking as stringSite0, using cell 4.
    */
   private static String stringSite3(int id, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  4,
                  Linkage.site(
                        StringDecoder14.bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                        "",
                        stringType()
                  ),
                  null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same lazy linking as stringSite0, using cell 5.
    */
   private static String stringSite4(int id, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  5,
                  Linkage.site(
                        StringDecoder14.bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                        "",
                        stringType()
                  ),
                  null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same lazy linking as stringSite0, using cell 6.
    */
   private static String stringSite5(int id, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  6,
                  Linkage.site(
                        StringDecoder14.bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                        "",
                        stringType()
                  ),
                  null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same lazy linking as stringSite0, using cell 7.
    */
   private static String stringSite6(int id, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  7,
                  Linkage.site(
                        StringDecoder14.bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                        "",
                        stringType()
                  ),
                  null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same lazy linking as stringSite0, using cell 8.
    */
   private static String stringSite7(int id, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  8,
                  Linkage.site(
                        StringDecoder14.bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                        "",
                        stringType()
                  ),
                  null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same lazy linking as stringSite0, using cell 9.
    */
   private static String stringSite8(int id, long seed) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  9,
                  Linkage.site(
                        StringDecoder14.bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                        "",
                        stringType()
                  ),
                  null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Caches in cell 1 a handle to a static method of this class of type bootstrapType; every
    * stringSiteN method shares it.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  1,
                  java.lang.invoke.MethodHandles.lookup()
                        .findStatic(StringDecoder14.class, "", bootstrapType()),
                  null
            );
         } catch (ReflectiveOperationException error) {
            // Reflective failures are converted to the matching LinkageError so they can be cached
            // and rethrown like other linkage errors.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      // get() rethrows a cached error on every call.
      return (MethodHandle)linked.get();
   }

   /**
    * Cell 10 holds the handle of type bootstrapStringType, which bootstrap adapts for each new
    * call site.
    */
   private static MethodHandle bootstrapStringHandle() {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(
                  10,
                  java.lang.invoke.MethodHandles.lookup()
                        .findStatic(StringDecoder14.class, "", bootstrapStringType()),
                  null
            );
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(10, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Same shape as bootstrap: (Lookup, String, MethodType) returning CallSite.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, java.lang.String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The type every string site exposes: it takes id and seed and returns the text.
    */
   private static MethodType stringType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(java.lang.String.class, parameters);
   }

   /**
    * Same shape as bootstrapString: three fixed leading arguments plus the collected call
    * arguments.
    */
   private static MethodType bootstrapStringType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, java.lang.String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Lazily linked call sites and method handles, one cell per use.
   private static final class Linkage {
      /**
       * Eleven cells: 0 and 2 to 9 for the string sites, 1 for bootstrapHandle, 10 for
       * bootstrapStringHandle. A null cell means not yet linked.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(
            11
      );
      /**
       * The callers shown set either value or error, leaving the other null.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty cell, so the first result wins and a racing
       * caller's result is discarded; reading the cell back returns the winner.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is rethrown on every call, so a failed link fails each use the same way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a bootstrap handle and checks its result: arguments[2] is the expected MethodType,
       * and the site's target must match it exactly.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // A result that is not a CallSite is rejected before its target is read.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass unchanged so linkage and VM errors keep their type; any other Throwable
            // is wrapped in BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2])
                     .invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective exception into the LinkageError a failed link would raise: access
       * problems become IllegalAccessError, missing methods NoSuchMethodError, missing fields
       * NoSuchFieldError, and others IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as it is.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            // The three checks are exclusive because these exception types do not extend one
            // another, so at most one replaces the default.
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // Keeps the root cause when there is one, else the reflective exception itself, so
            // stack traces still show the origin.
            error.initCause((Throwable)(thrown.getCause() == null ? thrown : thrown.getCause()));
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer class's rethrow, used by the string sites.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
