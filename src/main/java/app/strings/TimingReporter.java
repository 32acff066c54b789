/*
 * A server command with three subcommand branches chosen by the first argument. The isStart branch
 * resets the server and records a baseline wall-clock time and tick count. The isStop branch turns
 * those into elapsed milliseconds and ticks, writes a text report built from the server's section
 * results to a timestamped file, clears the active flag and reports the figures to the sender. The
 * isPositional branch hands four arguments to position parsing. Every piece of literal text comes
 * from a decryptString method: it links a call site once per cell, then decrypts one entry of a
 * DES-encrypted table that the static initializer fills, so that initializer must finish before
 * any text lookup.
 */
package app.strings;

import java.io.File;
import java.io.FileWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimingReporter extends BaseCommand {

    /**
     * Assigned last in the static initializer. Only writeReport uses it, to log a failed file
     * write together with the file path and the thrown error.
     */
    private static final Logger log;

    /**
     * Maps a thread id to a three-slot array holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, in that order. decodeString re-initialises the Cipher with a different key
     * on every call, so each thread gets its own set rather than sharing one Cipher whose state
     * another thread could change mid-decrypt. The initial capacity is 13.
     */
    private static final Map<Long, Object[]> threadCiphers;
    /**
     * Wall-clock milliseconds captured by the isStart branch. The isStop branch subtracts it from
     * the current time, so it holds a meaningful value only after an isStart call on this same
     * instance.
     */
    private long startTime;
    /**
     * Server tick count captured together with startTime. The isStop branch subtracts it from the
     * current count, using int arithmetic.
     */
    private int startCount;

    /**
     * Cache of final plaintexts, index-aligned with encodedStrings. An entry stays null until
     * decodeString first decrypts that index, and later calls for the same index return the cached
     * String without touching a Cipher. Its size of 53 must match the table the static initializer
     * builds.
     */
    private static final String[] decodedStrings;
    /**
     * Holds the output of the static initializer's first decryption pass, not raw input:
     * decodeString decrypts these entries a second time with a per-call key. The ISO-8859-1 round
     * trip in decodeString depends on every char here being in the range 0 to 255.
     */
    private static final String[] encodedStrings;
    /**
     * The root value from which every method's local key is formed by XOR with a pair of
     * constants. Static initializers run in textual order, so this field is set before the static
     * block below reads it. Bootstrap3 supplies the value and receives this class as its third
     * argument.
     */
    private static final long baseKey = Bootstrap3.of(0xb98368ce4162b09cL ^ 0x21ebd85701520e8aL,
            0x99c136b8939f448bL ^ 0x6a23018d918f2a6fL, MethodHandles.lookup().lookupClass())
            .derive(0x64e8fb871dc1deacL ^ 0x64e86d29ba9d9791L);

    // Decrypts the packed string table (two blocks of length-prefixed chunks) with DES.
    static {
        // Any failure, checked or not, goes through rethrow unchanged, so class initialisation
        // fails with the real cause instead of a wrapped checked exception.
        try {
            threadCiphers = new HashMap<Long, Object[]>(13);
            // The key for the first decryption pass is baseKey XOR a constant pair, so a change to
            // baseKey changes this key too.
            long key = baseKey ^ (0x7adeb404baf750beL ^ 0x7adec5cb0057b068L);
            // DES in CBC mode with PKCS5 padding. decodeString builds its per-thread ciphers with
            // the same transformation, so both passes use one scheme.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // The 64-bit key is split big-endian into 8 bytes. Byte 0 is the top 8 bits, and byte
            // i is bits i*8 from the top, obtained by shifting left i*8 and then unsigned-shifting
            // right 56.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // For example, with key 0x0102030405060708 and i = 3, key << 24 is
                // 0x0405060708000000 and >>> 56 leaves 0x04. The unsigned shift keeps sign bits
                // out of the result.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is a fresh eight-byte zero array, the same
            // kind of IV decodeString uses for the second pass.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // One slot per table entry. count must stay below 53, or the store throws
            // ArrayIndexOutOfBoundsException.
            String[] decoded = new String[53];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // The first chunk of a block has a fixed length: 40 here and 48 for the second block.
            // Every later chunk is preceded by one char that holds its length.
            int chunkLength = 40;
            // Starts at -1 because each loop pass increments it first. For later chunks, that
            // increment steps over the length char.
            int offset = -1;
            boolean lastBlock = false;
            while (true) {
                // Trace: the first chunk is read from [0, 40) and offset becomes 40. If the char
                // at 40 holds 16, the next pass moves to 41 and reads [41, 57).
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the ciphertext bytes
                // come back unchanged. The plaintext is decoded with decodeUtf8 and interned.
                decoded[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After a chunk is consumed, offset points at the next length char. If that
                // position is still inside the data, the loop reads the char and continues within
                // the same block.
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // Once the second block is used up, the loop ends. Without this flag the reset
                // below would repeat forever.
                if (lastBlock) {
                    break;
                }
                // Resets the reader for the second block: new data, a first-chunk length of 48,
                // and offset back to -1 for the pre-increment.
                data = "";
                dataLength = "".length();
                chunkLength = 48;
                offset = -1;
                lastBlock = true;
            }
            // The first-pass results become the table that decodeString decrypts again.
            // decodedStrings starts empty so that each entry is decoded lazily.
            encodedStrings = decoded;
            decodedStrings = new String[53];
            log = LogManager.getLogger();
        } catch (Throwable thrown) {
            // rethrow never returns. The throw keyword is there only so the compiler accepts that
            // the field assignments are complete on every path.
            throw rethrow(thrown);
        }
    }

    @Override
    public String getName() {
        // The id XOR pair and the key XOR chain both go to decryptString56, which owns cell 57.
        // Its cached call site returns the same text on every call after the first.
        return decryptString56(386901878 ^ 386903379,
                0xc4e7b3007dc76b7fL ^ 0xb475c4dddaf253bfL ^ (baseKey ^ (0xd52fefeda15466b4L ^ 0xd52f98a83bfeab0dL)));
    }

    @Override
    public int getPermissionLevel() {
        // Fixed at 3. How this number is compared with a sender's level is handled by BaseCommand
        // and the server, not here.
        return 3;
    }

    @Override
    public String describe(CommandSender sender) {
        // Ignores sender and returns the same decrypted text for everyone, through decryptString11
        // in cell 12.
        return decryptString11(778814446 ^ 778819868,
                0xd10c4bd7128d6ed2L ^ 0x9323595dabc283a9L ^ (baseKey ^ (0x21b92f92b6cb6b82L ^ 0x21b9717b24ef6367L)));
    }

    @Override
    public void execute(CommandSender sender, String[] args) throws CommandException {
        // One local key serves every text lookup in this method. Each lookup XORs it again with
        // its own constant pair.
        long key = baseKey ^ (0xa1483f549ee02a26L ^ 0xa148766b93d92e34L);
        // With no first argument there is no branch to choose, so the command fails before any
        // equals test reads args[0].
        if (args.length < 1) {
            throw new CommandFailure(decryptString12(1976184305 ^ 1976185227, 0xdb33ec936ccd97b2L ^ 0xd1e0d683b1eef082L ^ key), new Object[0]);
        }

        // An exact, case-sensitive equals against decrypted text, so a differently cased argument
        // falls through to the later tests.
        boolean isStart = args[0].equals(decryptString13(342520662 ^ 342494497, 0x2cee31a2e7591156L ^ 0x6e3432f42b6f9471L ^ key));

        if (isStart) {
            // Extra words after the isStart argument are rejected before any state changes.
            if (args.length != 1) throw new CommandFailure(decryptString14(-1424292003 ^ -1424286937, 0x35ae81bc1f200431L ^ 0x3f7dbbacc2036301L ^ key), new Object[0]);

            // Feedback is sent before the reset, so the sender sees it even if reset or the
            // baseline reads throw.
            logFeedback(sender, this, decryptString15(1359892574 ^ 1359899867, 0x97a7a29ebe7b9e9cL ^ 0xc44836d48f5ad961L ^ key), new Object[0]);
            // The reset runs before the baseline is read. Its own cost is therefore not counted in
            // the measured interval.
            Server.getInstance().reset();

            // Both baseline values are overwritten on every isStart call, so a second isStart
            // restarts the interval.
            startTime = Server.currentTimeMillis();
            startCount = Server.getInstance().getTickCount();

            return;
        }

        // This test is reached only when the first argument did not match the isStart text.
        boolean isStop = args[0].equals(decryptString16(667172814 ^ 667186801, 0x18e118e44adab5fbL ^ 0x2ee89ec097dd0727L ^ key));

        if (isStop) {
            if (args.length != 1) throw new CommandFailure(decryptString17(-658670533 ^ -658677695, 0xe0f73f5dfd34e3b3L ^ 0xea24054d20178483L ^ key), new Object[0]);
            // If the server's sections flag is not active, a CommandException is thrown before
            // anything is measured or written.
            if (!Server.getInstance().sections.active) throw new CommandException(decryptString18(-446311964 ^ -446324648, 0x1bbe2994206a88e9L ^ 0x3f7cfc5f1b10209L ^ key), new Object[0]);

            long stopTime = Server.currentTimeMillis();
            int stopCount = Server.getInstance().getTickCount();

            // Example: a start at 1000 ms and a stop at 6500 ms give wallMsec 5500. A start at
            // tick 100 and a stop at tick 210 give 110 ticks.
            long wallMsec = stopTime - startTime;
            int ticks = stopCount - startCount;

            // The report is written while the active flag is still set, so buildReport reads the
            // section results before the flag is cleared. writeReport catches its own failures, so
            // the lines below always run.
            writeReport(wallMsec, ticks);

            Server.getInstance().sections.active = false;
            // The first argument is seconds as a float: 5500 ms becomes 5.5. The second is the
            // tick difference.
            logFeedback(sender, this, decryptString19(-2000295405 ^ -2000299518, 0x6c31ef4e3da09024L ^ 0x10302fe25839db71L ^ key), new Object[] {wallMsec / 1000.0f, ticks});

            return;
        }

        // Any first argument that matches none of the three texts makes the command return
        // silently, with no feedback.
        boolean isPositional = args[0].equals(decryptString20(-1006785828 ^ -1006791660, 0xb658061a9327b960L ^ 0xe5d6044f755f7ceaL ^ key));

        if (!isPositional) {
            return;
        }

        // The command word plus exactly three more values are required. Any other count fails
        // before parsing.
        if (args.length != 4) {
            throw new CommandFailure(decryptString21(553599020 ^ 553606230, 0xc06768ffed7c1a58L ^ 0xcab452ef305f7d68L ^ key), new Object[0]);
        }

        // Parsing starts at index 1, just past the command word. The result is not kept, so only
        // parsePosition's own effects, such as errors it throws, matter here.
        parsePosition(sender, args, 1, true);
    }

    /**
     * Builds a MutableCallSite whose first call runs the handle from bootstrapHandle1. That handle
     * has bootstrapString8's shape: lookup, site and name are bound in front, and the call's own
     * arguments are packed into an Object array.
     */
    private static CallSite bootstrapCallSite(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector gathers every parameter of the requested type into one trailing Object
         // array. For an (int, long) type, the int and long arrive boxed as Integer and Long.
         MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         // insertArguments binds lookup, site and name as the first three parameters.
         // explicitCastArguments then converts the Object-based handle back to the exact requested
         // type, so invokeExact on the site matches.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, lookup, site, name), type));
      } catch (Exception e) {
         // Any failure while building the target is wrapped with the name and type text, so the
         // site is never returned half-built.
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      return site;
   }

   /**
    * On the first call it decrypts the entry named by the boxed int and long, then relinks the
    * site to a constant. Every later call through that site returns the same String and ignores
    * its arguments, so each site must always be used with one id and key pair.
    */
   private static Object bootstrapString8(Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // Unboxing assumes args[0] is an Integer and args[1] is a Long, which is what asCollector
      // produces for an (int, long) site.
      String value = decodeString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments puts back the int and long parameters that the constant handle lacks, so the
      // new target still has the site's type. setTarget requires an exact type match.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   // Decrypts one table entry on first use, keeping one cipher set per thread.
   private static String decodeString(int id, long key) {
      try {
         // The table index is derived from the id, the low 15 bits of the key, and a constant
         // pair. The result must fall between 0 and 52, because both tables have 53 slots.
         int index = id ^ (int)(key & 0x7FFFL) ^ (-732996919 ^ -733016269);
         // A non-null entry returns at once. Only the first lookup of an index pays for key setup
         // and decryption.
         if (decodedStrings[index] == null) {
            Object[] ciphers;
            try {
               // The map is keyed by thread id, so each thread creates its cipher set once and
               // reuses it for every later entry it decrypts.
               Long threadId = Thread.currentThread().getId();
               ciphers = threadCiphers.get(threadId);
               if (ciphers == null) {
                  // The array is filled positionally. The casts below depend on slot 0 being the
                  // Cipher, slot 1 the factory and slot 2 the IV.
                  ciphers = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), null};
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               }
            } catch (Exception e) {
               // A failure while creating the cipher set becomes an unchecked RuntimeException,
               // which then leaves through the outer catch and rethrow.
               throw new RuntimeException("", e);
            }

            // Uses the same big-endian byte order as the static initializer, so the per-call key
            // is laid out the same way as the first-pass key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            // DESKeySpec reads the first 8 bytes. The factory turns them into a SecretKey for the
            // per-thread Cipher.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            // ISO-8859-1 turns each first-pass char back into the single byte it came from.
            byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
            // The plaintext is stored before it is returned, so the next call for this index takes
            // the cached path.
            decodedStrings[index] = decodeUtf8(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decodedStrings[index];
      } catch (Throwable thrown) {
         // Checked crypto and encoding exceptions leave undeclared through rethrow, with no
         // wrapper.
         throw rethrow(thrown);
      }
   }

   /**
    * Decodes one-, two- and three-byte UTF-8 style sequences into chars. The char array is sized
    * to the byte count because decoding never yields more chars than bytes. The count variable
    * tracks how many slots were actually filled.
    */
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int i = 0; i < length; ++i) {
         int value;
         // Any byte below 0xC0 is copied as one char. This includes bytes from 0x80 to 0xBF, which
         // become single chars when they are not consumed as continuation bytes.
         if ((value = 255 & bytes[i]) < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            // A two-byte sequence keeps 5 bits from the lead byte and 6 from the next. For
            // example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            char high = (char)((char)(value & 31) << 6);
            ++i;
            chars[count++] = (char)(high | (char)(bytes[i] & 63));
         } else if (i < length - 2) {
            // A three-byte sequence takes 4 bits, then 6, then 6. For example, E2 82 AC gives (0x2
            // << 12) | (0x02 << 6) | 0x2C = 0x20AC. Lead bytes of 0xF0 and above take this branch
            // too, using only their low 4 bits.
            char high = (char)((char)(value & 15) << 12);
            ++i;
            char middle = (char)(high | (char)(bytes[i] & 63) << 6);
            ++i;
            chars[count++] = (char)(middle | (char)(bytes[i] & 63));
         }
      }

      // Only the first count chars are used, so the slots saved by multi-byte sequences are
      // dropped.
      return new String(chars, 0, count);
   }

   @Override
   public List<String> collect(CommandSender sender, String[] args, BlockPos pos) {
      // The local key serves both suggestion lookups, decryptString9 in cell 10 and
      // decryptString10 in cell 11.
      long key = baseKey ^ (0x3f7ad29078195a4dL ^ 0x3f7ac5bc10d30995L);
      // Suggestions are offered only while the first argument is being typed. For any other
      // argument position the method returns null, and filterSuggestions narrows the two texts
      // against args.
      return args.length == 1 ? filterSuggestions(args, new String[]{
              decryptString9(-1597719247 ^ -1597713532, 0x21669a19b2030c98L ^ 0x4523595668d54e85L ^ key),
              decryptString10(-571512105 ^ -571527399, 0xabce718485eb8dbeL ^ 0xad5e90460942e4fcL ^ key)}) : null;
   }

   /**
    * Recursively appends one line for each section result under path. Each level is indented one
    * more space, and the children of an entry are read by adding its label to the path.
    */
   private void appendTree(int depth, String path, StringBuilder builder) {
      long key = baseKey ^ (0x82a45f952f13f1d7L ^ 0x82a45d4a43bf3a4aL);
      // The local key is used by every text lookup in the loop, through cells 0 and 2 to 9.
      List list = Server.getInstance().sections.getResults(path);
      // A missing list, or one with fewer than 3 entries, adds nothing. A path with only one child
      // below its first element is therefore not printed.
      if (list == null || list.size() < 3) {
         return;
      }

      // Index 0 is skipped, and output starts from the second element.
      for (int i = 1; i < list.size(); i++) {
         ProfileEntry entry = (ProfileEntry) list.get(i);
         // The depth is formatted with a decrypted pattern, and then the loop below adds exactly
         // depth spaces. At depth 2, for example, the line starts with the formatted prefix and
         // two spaces.
         builder.append(String.format(decryptString0(1261778519 ^ 1261767543, 0x8cf2b8214afa5ad3L ^ 0xf1a4909d2ce0d312L ^ key), depth));
         for (int j = 0; j < depth; j++) {
            builder.append(" ");
         }
         // Each line is the label, a separator, the percent, a separator, the relative percent and
         // a closing text, each formatted with its own decrypted pattern.
         builder.append(entry.label)
                 .append(decryptString1(-1656238840 ^ -1656228964, 0xce9796f4efded8dfL ^ 0xfb0d1ab0058e529fL ^ key))
                 .append(String.format(decryptString2(676726962 ^ 676751625, 0xea081a4e9f52d17eL ^ 0xa2438f881b60042fL ^ key), entry.percent))
                 .append(decryptString3(-136295253 ^ -136291186, 0xcf21451d626ebd21L ^ 0x8711846a68d299c4L ^ key))
                 .append(String.format(decryptString4(-86002430 ^ -85985906, 0x207f9fba935d8e32L ^ 0x4ed6c4eff7e9fa51L ^ key), entry.relativePercent))
                 .append(decryptString5(1671429890 ^ 1671404483, 0x78bd88d0a52007a5L ^ 0x2205421f2609d7b4L ^ key));
         // The recursion stops at entries whose label equals one decrypted text. Every other label
         // is descended into.
         if (!entry.label.equals(decryptString6(-1751914677 ^ -1751929682, 0x6b1788203874baaaL ^ 0x4056add06a6745a7L ^ key))) {
            try {
               // The child path is the parent path joined directly to the label, with only an
               // empty string between them, so any separator must already be part of the texts.
               appendTree(depth + 1, path + "" + entry.label, builder);
            } catch (Exception e) {
               // A failure in a subtree is written into the report as the exception's toString
               // between two texts. The remaining siblings are still listed.
               builder.append(decryptString8(-1065865153 ^ -1065852412, 0xda718ad796c32fb7L ^ 0xd9b43cfe0405c95aL ^ key))
                       .append(e)
                       .append(decryptString7(-2110948510 ^ -2110950717, 0x95586c71e21757adL ^ 0xbd9e3d0d77a86aecL ^ key));
            }
         }
      }
   }

   private String buildReport(long wallMsec, int ticks) {
      // One local key serves every text lookup in the report, through cells 23 to 36.
      long key = baseKey ^ (0x5ad1beafa53653aeL ^ 0x5ad1a409e0eea1d8L);
      StringBuilder report = new StringBuilder();
      report.append(decryptString22(1773282633 ^ 1773302812, 0x5c4c75e26f59e8b5L ^ 0x7af2ba016aeeb4e8L ^ key));
      report.append(decryptString23(-443857909 ^ -443869288, 0xc6f37d8e1fae3de8L ^ 0xc80dc761edfde376L ^ key));
      // One text picked by randomMessage goes between the two header texts and the next section.
      report.append(randomMessage());
      report.append(decryptString24(-552131348 ^ -552137761, 0x7582e4084baa1f08L ^ 0x6ca11837ef0e3d1fL ^ key));
      // The elapsed milliseconds are appended raw as a long, between a leading and a trailing
      // text.
      report.append(decryptString26(1179736294 ^ 1179733900, 0xe63ba2719929e61L ^ 0x19e10f2b2f5f0405L ^ key)).append(wallMsec).append(decryptString25(-229818576 ^ -229816549, 0xcf4b68bed43d407dL ^ 0xfef2c7a21155b55fL ^ key));
      report.append(decryptString28(2068319329 ^ 2068338338, 0x31df3b8dc230d065L ^ 0x6a5b4c7a3ae807aaL ^ key)).append(ticks).append(decryptString27(1318914209 ^ 1318920658, 0xe579372c750b16b1L ^ 0x8838e84ecae0b2fbL ^ key));
      // The rate is ticks divided by elapsed seconds, in float: 200 ticks over 10000 ms gives 200
      // / 10.0 = 20.0. With wallMsec 0, float division gives Infinity, or NaN when ticks is also
      // 0, and String.format prints that text instead of throwing. The fixed 20 is appended after
      // it.
      report.append(decryptString29(-1506760275 ^ -1506764652, 0x3af4ec07d9fd892eL ^ 0x7e5c0b5736dab50cL ^ key)).append(String.format(decryptString30(619704727 ^ 619688219, 0x66e697ddd8d94f9eL ^ 0x84fd4f195190216L ^ key), ticks / (wallMsec / 1000.0f))).append(decryptString32(-2133856904 ^ -2133867509, 0xd1621511fa66870L ^ 0x74f75fce73614c2eL ^ key)).append(20).append(decryptString31(1470790301 ^ 1470771825, 0x61e645a394d7bb61L ^ 0x61a681674ab5feb3L ^ key));
      report.append(decryptString33(-1305919579 ^ -1305929169, 0x97d8445ce6eb2facL ^ 0xce447fc3a8d78715L ^ key));
      // The tree starts at depth 0, from a root path that is itself a decrypted text. appendTree
      // writes into the same builder.
      this.appendTree(0, decryptString34(426126631 ^ 426146635, 0xe478401ada1be89aL ^ 0xc94281b9287cb3c3L ^ key), report);
      report.append(decryptString35(1296290045 ^ 1296273162, 0xbe00552e915d2312L ^ 0xeaf90b2c6f97f1c2L ^ key));
      return report.toString();
   }

   private void writeReport(long wallMsec, int ticks) {
      // The local key serves the directory, file name, date pattern and error message lookups,
      // through cells 37 to 42.
      long key = baseKey ^ (0x15d8c3a9e4d1059eL ^ 0x15d8f1c03f9989f9L);
      File dir = Server.getInstance().resolveDirectory(decryptString36(-489296089 ^ -489318716, 0x176e63d27b0e0530L ^ 0x1c21bacb4ae60fdbL ^ key));
      // The file name is a fixed prefix, the current date formatted with a decrypted pattern, and
      // a suffix. Two reports get separate files unless the formatted dates are equal.
      File out = new File(dir, decryptString37(-1452069230 ^ -1452060188, 0xb50ca6a50e69c0caL ^ 0xa7d14c064f73ccafL ^ key) + new SimpleDateFormat(decryptString38(-740833434 ^ -740827769, 0xcef8ebef2adeb45eL ^ 0x9439945a8fbc5d92L ^ key)).format(new Date()) + decryptString39(1224682189 ^ 1224680297, 0xf385d259a0a7daf9L ^ 0xfe690446e47a207dL ^ key));
      // The parent is the resolved directory. mkdirs creates it and any missing ancestors before
      // the writer opens the file.
      out.getParentFile().mkdirs();

      try {
         FileWriter writer = new FileWriter(out);
         // The whole report is built in memory and written in one call. FileWriter encodes it with
         // the platform default charset.
         writer.write(buildReport(wallMsec, ticks));
         writer.close();
      } catch (Throwable e) {
         // Every Throwable is logged with the target path and swallowed. The isStop branch
         // therefore still clears the active flag and sends feedback when the write fails.
         log.error(decryptString40(-2052334432 ^ -2052356643, 0xdb9dcc76ce64aaL ^ 0x204c9c28d94fcef4L ^ key) + out, e);
         return;
      }

   }

   private static String randomMessage() {
      // The local key serves the 14 message lookups in cells 42 to 55 and the fallback in cell 56.
      long key = baseKey ^ (0xcb7e586af927b1b0L ^ 0xcb7e4ea20d63cedfL);
      String[] MESSAGES = new String[14];
      MESSAGES[0] = decryptString41(841128360 ^ 841135116, 0x9527cf555468a9e7L ^ 0xf9d130bec9c1846aL ^ key);
      MESSAGES[1] = decryptString42(-23552706 ^ -23558000, 0x7c82ec56899c3cb8L ^ 0x5102d1552408292eL ^ key);
      MESSAGES[2] = decryptString43(-521865627 ^ -521893642, 0xd46dee5a8179d145L ^ 0xb7b83398b86f2ff5L ^ key);
      MESSAGES[3] = decryptString44(588442747 ^ 588419827, 0xa072e59044221481L ^ 0xe83a38415f266a35L ^ key);
      MESSAGES[4] = decryptString45(520802829 ^ 520811065, 0x830f816872cae163L ^ 0xd80572d9819c414bL ^ key);
      MESSAGES[5] = decryptString46(-183124680 ^ -183118556, 0x2763319c7a3d1a40L ^ 0x65e90642c6577266L ^ key);
      MESSAGES[6] = decryptString47(1759893014 ^ 1759901623, 0xe997d1a83d6bebc3L ^ 0x94f14006105e4a4dL ^ key);
      MESSAGES[7] = decryptString48(-1615396884 ^ -1615399409, 0x30b8ed8207fcb6baL ^ 0x36c4a3e52ee53f6cL ^ key);
      MESSAGES[8] = decryptString49(-1341104629 ^ -1341112559, 0x325c4f351e988d82L ^ 0x26158afecc5beca9L ^ key);
      MESSAGES[9] = decryptString50(851784257 ^ 851801565, 0x2416f07bba139842L ^ 0x7274444af4985fc8L ^ key);
      MESSAGES[10] = decryptString51(645063981 ^ 645056833, 0xab95bb9f009f6669L ^ 0xc937023482f54a04L ^ key);
      MESSAGES[11] = decryptString52(1055723082 ^ 1055750715, 0x18d6a81e71cbe391L ^ 0x1f8eb837e6ce97ceL ^ key);
      MESSAGES[12] = decryptString53(1289612903 ^ 1289595317, 0x9570180c97811089L ^ 0xfcfa4fbd0dd5576bL ^ key);
      MESSAGES[13] = decryptString54(508503562 ^ 508494225, 0xac9e4f3ff0d67651L ^ 0xec75d34f275f51fcL ^ key);

      try {
         // The index is nanoTime modulo 14. Java's % keeps the sign of the dividend, so a negative
         // nanoTime such as -5 gives -5, the array access throws, and the catch returns the
         // fallback text.
         return MESSAGES[(int)(System.nanoTime() % (long)MESSAGES.length)];
      } catch (Throwable e) {
         return decryptString55(16185145 ^ 16169123, 0xaa45e270278b1226L ^ 0xc735cae445385da5L ^ key);
      }
   }

    /**
     * The cast to T is unchecked and erased, so any Throwable, including a checked one, leaves
     * without being declared. Callers write throw rethrow(x) so the compiler treats that line as
     * ending the path. The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0; supplies the depth format in appendTree. On first use it builds a call site and
     * stores it, or the LinkageError raised while building it. Every later call reuses what was
     * stored. The later decryptString methods follow the same pattern, and each owns one cell.
     */
    private static String decryptString0(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        // Only callers that find the cell empty try to link. If two threads race, keep stores only
        // the first result, and both continue with that one.
        if (linked == null) {
            try {
                // The site is built through createSite with a lookup, an empty name and the (int,
                // long) to String type. createSite accepts the result only if its target has
                // exactly that type.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                // A LinkageError is stored too, so later calls rethrow the same error from get
                // without trying to link again.
                linked = CallSiteLinkage.keep(0, (Object) null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be (int, long) to String exactly. The
            // String cast and the primitive arguments provide that, and any mismatch throws
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            // Errors from the target leave unchanged through the sneaky rethrow, with no wrapping.
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 2, because cell 1 holds bootstrapHandle0. From here on, decryptStringN uses cell N plus
     * 1. Supplies the text after each label in appendTree.
     */
    private static String decryptString1(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 3; supplies the percent format pattern in appendTree.
     */
    private static String decryptString2(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 4; supplies the text between the two percent values in appendTree.
     */
    private static String decryptString3(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 5; supplies the relative percent format pattern in appendTree.
     */
    private static String decryptString4(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 6; supplies the closing text of each line in appendTree.
     */
    private static String decryptString5(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 7; supplies the label at which appendTree stops recursing.
     */
    private static String decryptString6(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 8; supplies the text after an inline exception in appendTree.
     */
    private static String decryptString7(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 9; supplies the text before an inline exception in appendTree.
     */
    private static String decryptString8(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 10; supplies the first suggestion returned by collect.
     */
    private static String decryptString9(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 11; supplies the second suggestion returned by collect.
     */
    private static String decryptString10(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 12; supplies the text returned by describe.
     */
    private static String decryptString11(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 13; supplies the failure message for a call with no arguments.
     */
    private static String decryptString12(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 14; supplies the first argument that selects the isStart branch.
     */
    private static String decryptString13(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 15; supplies the failure message for extra arguments in the isStart branch.
     */
    private static String decryptString14(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 16; supplies the feedback text sent before the reset.
     */
    private static String decryptString15(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 17; supplies the first argument that selects the isStop branch.
     */
    private static String decryptString16(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 18; supplies the failure message for extra arguments in the isStop branch.
     */
    private static String decryptString17(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 19; supplies the message thrown when the sections flag is inactive.
     */
    private static String decryptString18(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 20; supplies the isStop feedback pattern that takes the seconds and tick values.
     */
    private static String decryptString19(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 21; supplies the first argument that selects the isPositional branch.
     */
    private static String decryptString20(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 22; supplies the failure message when the isPositional branch does not get exactly four
     * arguments.
     */
    private static String decryptString21(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 23; supplies the first header text of the report.
     */
    private static String decryptString22(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 24; supplies the second header text, which comes just before the random message.
     */
    private static String decryptString23(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 25; supplies the text after the random message.
     */
    private static String decryptString24(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 26; supplies the text after the elapsed milliseconds.
     */
    private static String decryptString25(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 27; supplies the text before the elapsed milliseconds.
     */
    private static String decryptString26(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 28; supplies the text after the tick count.
     */
    private static String decryptString27(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 29; supplies the text before the tick count.
     */
    private static String decryptString28(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 30; supplies the text before the rate.
     */
    private static String decryptString29(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 31; supplies the format pattern applied to the float rate.
     */
    private static String decryptString30(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 32; supplies the text after the fixed 20.
     */
    private static String decryptString31(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 33; supplies the text between the rate and the fixed 20.
     */
    private static String decryptString32(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 34; supplies the text before the section tree.
     */
    private static String decryptString33(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 35; supplies the root path passed to appendTree.
     */
    private static String decryptString34(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 36; supplies the closing text of the report.
     */
    private static String decryptString35(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 37; supplies the name given to resolveDirectory.
     */
    private static String decryptString36(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 38; supplies the file name prefix.
     */
    private static String decryptString37(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 39; supplies the SimpleDateFormat pattern for the file name. An invalid pattern would
     * make the constructor throw before the file is opened.
     */
    private static String decryptString38(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 40; supplies the file name suffix.
     */
    private static String decryptString39(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 41; supplies the log message placed before the path of a failed write.
     */
    private static String decryptString40(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 42; supplies random message 0.
     */
    private static String decryptString41(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 43; supplies random message 1.
     */
    private static String decryptString42(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 44; supplies random message 2.
     */
    private static String decryptString43(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 45; supplies random message 3.
     */
    private static String decryptString44(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 46; supplies random message 4.
     */
    private static String decryptString45(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 47; supplies random message 5.
     */
    private static String decryptString46(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 48; supplies random message 6.
     */
    private static String decryptString47(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 49; supplies random message 7.
     */
    private static String decryptString48(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 50; supplies random message 8.
     */
    private static String decryptString49(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 51; supplies random message 9.
     */
    private static String decryptString50(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 52; supplies random message 10.
     */
    private static String decryptString51(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 53; supplies random message 11.
     */
    private static String decryptString52(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 54; supplies random message 12.
     */
    private static String decryptString53(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 55; supplies random message 13.
     */
    private static String decryptString54(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(55, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 56; supplies the fallback text that randomMessage returns when indexing throws.
     */
    private static String decryptString55(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 57, the last decryptString cell; supplies the text returned by getName.
     */
    private static String decryptString56(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57, CallSiteLinkage.createSite(bootstrapHandle0(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, long.class)), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, (Object) null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }


    /**
     * Cell 1; caches a handle to a static method of this class with the (int, long) to String
     * shape that decodeString has. Every decryptString method passes it to createSite.
     */
    private static MethodHandle bootstrapHandle0() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            MethodHandle bootstrap = MethodHandles.lookup().findStatic(TimingReporter.class, "", MethodType.methodType(String.class, int.class, long.class));
            linked = CallSiteLinkage.keep(1, bootstrap, (LinkageError) null);
         } catch (ReflectiveOperationException error) {
            // failureOf turns the reflective exception into a LinkageError, so it can be stored
            // and later thrown unchecked from get.
            linked = CallSiteLinkage.keep(1, (Object) null, CallSiteLinkage.failureOf(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (Object) null, error);
         }
      }
      // get either returns the stored handle or throws the stored error. A failed lookup therefore
      // fails every caller the same way.
      return (MethodHandle)linked.get();
   }

   /**
    * Cell 58; caches a handle with bootstrapString8's shape of Lookup, MutableCallSite, String and
    * Object array to Object. bootstrapCallSite binds the first three and collects the rest.
    */
   private static MethodHandle bootstrapHandle1() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
      if (linked == null) {
         try {
            MethodHandle bootstrap = MethodHandles.lookup().findStatic(TimingReporter.class, "", MethodType.methodType(
                    Object.class, Lookup.class, MutableCallSite.class, String.class, Object[].class));
            linked = CallSiteLinkage.keep(58, bootstrap, (LinkageError) null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(58, (Object) null, CallSiteLinkage.failureOf(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(58, (Object) null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

    // Lazily linked call sites and bootstrap handles, one cell per use.
    private static final class CallSiteLinkage {
      /**
       * 59 cells: 0 and 2 to 57 for the decryptString methods, and 1 and 58 for the two bootstrap
       * handles. Adding a text lookup means growing this array and choosing an unused index.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(59);
      /**
       * The linked result. It may be null when error is set.
       */
      final Object value;
      /**
       * Non-null when linking failed. get then throws it instead of returning value.
       */
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet writes only into an empty cell, so a cell never changes once filled. The
       * method returns whatever the cell holds, which may be another thread's earlier result.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // The same stored error instance is thrown on every access to a failed cell.
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with the given arguments, which are lookup, name and type in that
       * order, and accepts only a CallSite whose target type equals arguments[2]. Any other result
       * is turned into an exception here.
       */
      static Object createSite(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                  return made;
               } else {
                  throw new WrongMethodTypeException();
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            // Errors, including the LinkageErrors that callers store, pass through unchanged. Any
            // other Throwable becomes a BootstrapMethodError with the original as its cause.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters whose first is Lookup. The bootstrap's
       * result is passed through an identity handle of the class in arguments[2], which casts it
       * to that type, and a cast failure becomes a BootstrapMethodError.
       */
      static Object createConstant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Converts a reflective failure into the matching linkage error. A LinkageError cause is
       * returned directly. Otherwise IllegalAccessException maps to IllegalAccessError,
       * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and
       * anything else to IncompatibleClassChangeError. These exception types are disjoint, so at
       * most one override applies.
       */
      static LinkageError failureOf(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            ((Throwable)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            // The cause is set to the exception's own cause when it has one, and otherwise to the
            // exception itself, so the reflective detail is kept.
            return error;
        }
      }

      /**
       * Same unchecked rethrow as the outer class's, kept here so linkage failures leave without
       * being declared.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
    }

}
