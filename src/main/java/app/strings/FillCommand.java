/*
 * Checks whether one block region matches another. It parses a source corner pair and a
 * destination corner from nine arguments and rejects areas that are too large, outside the height
 * range or not loaded. It then walks every source position and compares its block state, and its
 * tile-entity data where present, with the block at the same offset in the destination, throwing
 * on the first difference. Every user-facing text comes from a decryptStringN call that links a
 * mutable call site on first use; that site decrypts one entry of a DES-protected table built in
 * the static initializer, then rebinds itself to a constant. Linkage keeps each lazily built
 * handle or call site in a shared atomic cell so later calls reuse it.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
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

public class FillCommand extends BaseCommand {

   /**
    * Computed once at class initialization from Bootstrap3. Every key used in this class is this
    * value XORed with a per-call constant, so the table key, the per-string keys and all
    * decryptString calls depend on it.
    */
   private static final long cipherSeed = Bootstrap3.create(
         0x71b73dd6c13cdbdfL ^ 0xdda08fe6a3df4dfL, 0x67732dd17c380013L ^ 0x6272fa47abe6afb3L, MethodHandles.lookup()
            .lookupClass()
      )
      .derive(0x76c2e4762b93561fL ^ 0x76c256244e6a116fL);
   /**
    * Cipher text of each table entry, filled by the static initializer and read by decryptString27
    * through the slot that an index and key resolve to.
    */
   private static final String[] encryptedStrings;
   /**
    * While this flag is true, each guarded step ends in throw null, which raises a
    * NullPointerException. When it is false, the default for a static boolean, those checks do
    * nothing.
    */
   public static boolean assertionsDisabled;
   /**
    * Holds the plain text for each slot once decryptString27 has decrypted it; later calls for a
    * filled slot return the stored string without touching the cipher.
    */
   private static final String[] decryptedCache3;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so decryptString27 reuses
    * one set of cipher objects per thread instead of building them on each call.
    */
   private static final Map threadBuffers = new HashMap<>(13);

   // Decrypts the packed string table into encryptedStrings.
   static {
      try {
         // The table key is the class seed XORed with a fixed mask; its eight bytes become the DES
         // key below.
         long seedKey = cipherSeed ^ (0x4e1afdb98c78539L ^ 0x4e1a29dccffdd4fL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are the seed in big-endian order. Byte 0 is the top eight bits, and for i
         // from 1 to 7, shifting left by 8*i and then unsigned right by 56 isolates byte i, so
         // 0x0102030405060708 yields 01 02 03 04 05 06 07 08.
         keyBytes[0] = (byte) (seedKey >>> 56);
         int i = 1;
         while (i < 8) {
            keyBytes[i] = (byte) (seedKey << i * 8 >>> 56);
            i++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         // doFinal returns the cipher to this key and IV after each call, so the same instance
         // decrypts every chunk below.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Eleven slots, matching decryptedCache3 below.
         String[] strings = new String[11];
         int index = 0;
         String str = "";
         int strLength = str.length();
         // The packed text is a series of chunks. The first chunk's length is fixed here, and each
         // later chunk is preceded by a single char whose value gives its length.
         int chunkSize = 48;
         int pos = -1;

         outer:
         while (true) {
            // Advances past the length char (on entry, from -1 to 0) before cutting the next
            // chunk.
            pos++;
            String substring = str.substring(pos, pos + chunkSize);
            int partLength = -1;
            if (assertionsDisabled) {
               throw null;
            }

            do {
               // Chunk chars are read back as ISO-8859-1 bytes, one byte per char, so the cipher
               // sees exactly the byte values the chars hold.
               byte[] bytes = substring.getBytes("ISO-8859-1");
               // intern() makes equal entries share one String instance.
               String partStr = decodeUtf8(cipher.doFinal(bytes)).intern();
               // partLength marks the segment: -1 for chunks of the first packed text and 0 for
               // chunks of the second. It decides what happens when a segment runs out.
               switch (partLength) {
                  case 0:
                     strings[index++] = partStr;
                     pos += chunkSize;
                     // When more text follows, the char at pos is the next chunk's length;
                     // otherwise the second segment is done.
                     if (pos < strLength) {
                        chunkSize = str.charAt(pos);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }

                     // The arrays are published only after the last chunk of the second segment,
                     // which also exits the loop.
                     encryptedStrings = strings;
                     decryptedCache3 = new String[11];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     strings[index++] = partStr;
                     pos += chunkSize;
                     // When more chunks remain in the first segment, continue outer skips the
                     // length char and resets partLength to -1.
                     if (pos < strLength) {
                        chunkSize = str.charAt(pos);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }

                     // Once the first segment is exhausted, this switches to the second packed
                     // text, whose first chunk length is fixed at 16, and goes on to read it with
                     // partLength 0.
                     str = "";
                     strLength = str.length();
                     chunkSize = 16;
                     pos = -1;
                     break;
               }

               // Same steps as the top of the loop: skip the length char, cut the chunk, and stay
               // in the second segment.
               pos++;
               substring = str.substring(pos, pos + chunkSize);
               partLength = 0;
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow passes the original throwable on unchanged, checked or not, so the class fails
         // to initialize.
         throw rethrow(thrown);
      }
   }

   @Override
   public void execute(CommandSender sender, String[] args) throws CommandException {
      // derivedKey is per-method; each message key below is a constant pair XORed with it, so all
      // of execute's strings depend on the class seed.
      long derivedKey = cipherSeed ^ (0x79a6749cc003f9a4L ^ 0x79a64ce2aab56e3bL);
      // The nine arguments are three x y z triples: first source corner, second source corner and
      // destination corner. The optional tenth is checked later.
      if (args.length < 9) {
         throw new CommandFailure(decryptString0(-951515212 ^ -951499139, 0xaa538567a20650f6L ^ 0xb24566030c006428L ^ derivedKey), new Object[0]);
      } else {
         // The affected-block slot is reset to 0 first, so any failure below leaves 0 rather than
         // an earlier count.
         sender.setSlot(ChangeKind.AFFECTED_BLOCKS, 0);
         BlockPos from = parsePosition(sender, args, 0, false);
         BlockPos to = parsePosition(sender, args, 3, false);
         BlockPos offset = parsePosition(sender, args, 6, false);
         Box box = new Box(from, to);
         // The destination box starts at the third position and takes the source box's size, so
         // both cover the same number of positions.
         Box box1 = new Box(offset, offset.add(box.getSize()));
         int volume = box.getSizeX() * box.getSizeY() * box.getSizeZ();
         // The limit is inclusive: 64 by 64 by 128 is exactly 524288 and passes, while 64 by 64 by
         // 129 is rejected. The error carries the measured volume and the limit as arguments.
         if (volume > 524288) {
            throw new CommandException(
               decryptString1(440673781 ^ 440670203, 0x5f09839d5bad2610L ^ 0x3a2f324e904e610eL ^ derivedKey), new Object[]{volume, 524288}
            );
         } else {
            // minY is reused for four bound tests, and both boxes must lie within heights 0 to 255
            // inclusive. Failing any test skips to the exception after the nested blocks.
            int minY = box.minY;
            if (minY >= 0) {
               minY = box.maxY;
               if (minY < 256) {
                  minY = box1.minY;
                  if (minY >= 0) {
                     minY = box1.maxY;
                     if (minY < 256) {
                        World flags = sender.getRules();
                        // Both regions must be loaded. The destination is checked only when the
                        // source passed, and a false result ends the command with an error.
                        boolean filterMissingChunks = flags.isAreaLoaded(new BlockPos(box.minX, box.minY, box.minZ), new BlockPos(box.maxX, box.maxY, box.maxZ));
                        if (filterMissingChunks) {
                           filterMissingChunks = flags.isAreaLoaded(new BlockPos(box1.minX, box1.minY, box1.minZ), new BlockPos(box1.maxX, box1.maxY, box1.maxZ));
                        }

                        if (!filterMissingChunks) {
                           throw new CommandException(
                              decryptString5(-892241164 ^ -892257795, 0xf20dba5b05b41a76L ^ 0xbad058b7c3012c61L ^ derivedKey), new Object[0]
                           );
                        } else {
                           // When the tenth argument is present and equals the decrypted option
                           // word, source blocks whose block is Blocks.Config are skipped.
                           boolean fillReplacing = false;
                           if (args.length > 9 && args[9]
                              .equals(decryptString2(1118589295 ^ 1118592578, 0xa195b1727272c81dL ^ 0xd3edbb847f343221L ^ derivedKey))) {
                              fillReplacing = true;
                           }

                           int blockCount = 0;

                           // Offset from the source corner to the destination corner; adding it to
                           // a source position gives the matching destination position. For
                           // example, source min (0,10,0) and destination min (5,10,5) give
                           // (5,0,5).
                           BlockPos offsetDiff = new BlockPos(
                              box1.minX - box.minX, box1.minY - box.minY, box1.minZ - box.minZ
                           );

                           // The outer variable named x runs over Z and the inner z runs over X,
                           // and BlockPos(z, y, x) puts them back in x, y, z order. The walk
                           // therefore goes X fastest, then Y, then Z.
                           for (int x = box.minZ; x <= box.maxZ; ++x) {
                              for (int y = box.minY; y <= box.maxY; ++y) {
                                 for (int z = box.minX; z <= box.maxX; ++z) {
                                    BlockPos currentPos = new BlockPos(z, y, x);
                                    BlockPos offsetPos = currentPos.add(offsetDiff);
                                    boolean shouldFill = false;
                                    BlockState currentBlock = flags.getBlockState(currentPos);
                                    // with the optional flag set, source blocks of Blocks.Config are skipped
                                    if (!fillReplacing || currentBlock.getBlock() != Blocks.Config) {
                                       // Block states are compared by reference, so a match
                                       // requires both positions to hold the same state instance.
                                       if (currentBlock == flags.getBlockState(offsetPos)) {
                                          TileEntity te1 = flags.getTileEntity(currentPos);
                                          TileEntity te2 = flags.getTileEntity(offsetPos);
                                          // When both positions have tile entities, their saved
                                          // data decides. The same three appendString calls are
                                          // applied to each tag before equals, so whatever they
                                          // add affects both sides alike.
                                          if (te1 != null && te2 != null) {
                                             CompoundTag nbtSource = new CompoundTag();
                                             te1.writeToNbt(nbtSource);
                                             nbtSource.appendString("");
                                             nbtSource.appendString("");
                                             nbtSource.appendString("");
                                             CompoundTag nbtDest = new CompoundTag();
                                             te2.writeToNbt(nbtDest);
                                             nbtDest.appendString("");
                                             nbtDest.appendString("");
                                             nbtDest.appendString("");
                                             shouldFill = !nbtSource.equals(nbtDest);
                                          } else if (te1 != null) {
                                             shouldFill = true;
                                          }
                                       } else {
                                          shouldFill = true;
                                       }

                                       // Counts every position that was compared, matching or not;
                                       // skipped Blocks.Config positions are not counted.
                                       ++blockCount;
                                       if (shouldFill) {
                                          // The first difference aborts the whole check with an
                                          // error, so the counter is reported only when every
                                          // compared position matched.
                                          throw new CommandException(
                                             decryptString3(270922110 ^ 270894674, 0xea240e8f02715755L ^ 0xac3bdb98b720d565L ^ derivedKey),
                                             new Object[0]
                                          );
                                       }
                                    }
                                 }
                              }
                           }

                           // On success, both the slot and the feedback message report the number
                           // of compared positions.
                           sender.setSlot(ChangeKind.AFFECTED_BLOCKS, blockCount);
                           logFeedback(
                              sender,
                              this,
                              decryptString4(663200624 ^ 663223472, 0xb8881bad53aa106eL ^ 0xc2af0748e78e3abaL ^ derivedKey),
                              new Object[]{blockCount}
                           );
                           return;
                        }
                     }
                  }
               }
            }

            // Reached only when one of the height bound tests failed.
            throw new CommandException(
               decryptString6(415198975 ^ 415172658, 0x65a6ce0a23728046L ^ 0x36135296947f1399L ^ derivedKey), new Object[0]
            );
         }
      }
   }

   @Override
   public String getName() {
      // The name string comes from its own call site in cell 11, keyed by the class seed XORed
      // with a constant.
      return decryptString10(
         1714779699 ^ 1714752531,
         0x414d57616468aeccL ^ 0x7d73dc20e6606854L ^ (cipherSeed ^ (0xb7da829f384e2729L ^ 0xb7da849bc56b791dL))
      );
   }

   private static String decryptString27(int index, long seedKey) {
      try {
         // The slot is the index XORed with the key's low 15 bits and a fixed number, so the same
         // index paired with a different key lands on a different slot. A slot outside 0 to 10
         // throws ArrayIndexOutOfBoundsException, which rethrow passes on.
         int decryptIndex = index ^ (int) (seedKey & 0x7fffL) ^ 23458;
         if (decryptedCache3[decryptIndex] == null) {
            // Cipher objects are looked up by thread id and built on the first call from that
            // thread.
            Object[] cipherComponents = (Object[]) threadBuffers.get(Thread.currentThread().getId());
            if (cipherComponents == null) {
               try {
                  Long tid = Thread.currentThread().getId();
                  cipherComponents = new Object[3];
                  cipherComponents[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherComponents[1] = SecretKeyFactory.getInstance("DES");
                  cipherComponents[2] = new IvParameterSpec(new byte[8]);
                  threadBuffers.put(tid, cipherComponents);
               } catch (Exception e) {
                  // Any failure creating the JCE objects is wrapped in an unchecked exception.
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] baseBytes = new byte[8];
            // Same big-endian byte split as the static initializer, but taken from this call's
            // key, so each string can use its own DES key.
            baseBytes[0] = (byte) (seedKey >>> 56);

            int i = 1;
            while (i < 8) {
               baseBytes[i] = (byte) (seedKey << i * 8 >>> 56);
               i++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(baseBytes);
            // The key is generated and the thread's cipher re-initialised on every cache miss,
            // since each string may use a different key.
            SecretKey key = ((SecretKeyFactory) cipherComponents[1]).generateSecret(keySpec);
            ((Cipher) cipherComponents[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) cipherComponents[2]);
            byte[] decodedBytes = encryptedStrings[decryptIndex].getBytes("ISO-8859-1");
            // Stored so that later calls for this slot skip decryption.
            decryptedCache3[decryptIndex] = decodeUtf8(((Cipher) cipherComponents[0]).doFinal(decodedBytes));
         }

         return decryptedCache3[decryptIndex];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Resolves an encrypted string once and relinks the call site to the plain constant.
   private static Object bindConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String methodName, Object[] extraArgs) {
      // extraArgs carries the call-site arguments that bootstrap collected: the int index first,
      // then the long key.
      int index = ((Integer) extraArgs[0]).intValue();
      long seedKey = ((Long) extraArgs[1]).longValue();
      String decrypted = decryptString27(index, seedKey);
      // A constant handle returns the string, and dropArguments adds leading int and long
      // parameters that it ignores, giving the (int,long)String type the call site requires.
      MethodHandle constantValue = MethodHandles.constant(String.class, decrypted);
      Class[] newArgs = new Class[2];
      newArgs[0] = int.class;
      newArgs[1] = long.class;
      MethodHandle result = MethodHandles.dropArguments(constantValue, 0, newArgs);
      // After relinking, later invocations of this call site return the constant directly; this
      // first call still returns the value itself.
      callSite.setTarget(result);
      return decrypted;
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts with the call's (int,long)String type, and every target set on it must
      // keep that type.
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         // asCollector packs the call's two arguments into an Object[] that matches bindConstant's
         // last parameter. insertArguments then fixes lookup, site and name as the first three
         // arguments.
         MethodHandle fallback = bindConstantHandle().asCollector(Object[].class, type.parameterCount());
         fallback = MethodHandles.insertArguments(fallback, 0, new Object[]{lookup, callSite, name});
         // explicitCastArguments turns the Object-returning handle into the exact (int,long)String
         // type, boxing the arguments and casting the result; Linkage.site later checks this type.
         fallback = MethodHandles.explicitCastArguments(fallback, type);
         callSite.setTarget(fallback);
      } catch (Exception e) {
         // Any failure while building the fallback is rethrown unchecked, with the call name and
         // type in its message.
         throw new RuntimeException(
            new StringBuilder()
               .append("")
               .append("")
               .append(name)
               .append("")
               .append(type.toString())
               .toString(),
            e
         );
      }

      if (assertionsDisabled) {
         throw null;
      }
      return callSite;
   }

   @Override
   public String describe(CommandSender sender) {
      // describe's text comes from the call site in cell 8.
      return decryptString7(
         346661347 ^ 346654853,
         0xeaea0a667e01973fL ^ 0xb23ce4dd42abc7b8L ^ (cipherSeed ^ (0xa768c0f34f2fe5a2L ^ 0xa768ef5bba847ecaL))
      );
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
      // T is inferred as an unchecked type at each call, so the compiler accepts this. The cast is
      // erased at run time, so the original throwable is thrown unchanged. The RuntimeException
      // return type only lets callers write throw rethrow(...).
      throw (T) ex;
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 holds the bootstrap handle. A reflective failure is converted to a LinkageError and
      // cached, so every later call rethrows the same error from get().
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(FillCommand.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bindConstantType() {
      // These parameters match bindConstant, so the lookup in bindConstantHandle resolves it.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   @Override
   public int getPermissionLevel() {
      return 2;
   }

   // Decodes the modified UTF-8 used by the string table.
   private static String decodeUtf8(byte[] bytes) {
      // count is the number of chars written; it falls behind i because each multi-byte sequence
      // produces one char.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int i = 0;

      while (i < length) {
         int c;
         // Bytes below 0xC0 map straight to a char, so 0x41 stays 'A' and a lone 0x80 becomes
         // U+0080.
         if ((c = 255 & bytes[i]) < 192) {
            chars[count++] = (char) c;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (c < 224) {
            // Two-byte form takes the five low bits of the lead and six bits of the next byte; for
            // example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            char high = (char) ((char) (c & 31) << 6);
            i++;
            char combined = (char) (high | (char) (bytes[i] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (i < length - 2) {
            char c1 = (char) ((char) (c & 15) << 12);
            i++;
            char c2 = (char) (c1 | (char) (bytes[i] & 63) << 6);
            i++;
            char c3 = (char) (c2 | (char) (bytes[i] & 63));
            chars[count++] = c3;
         }

         // Moves past the last byte consumed by whichever branch ran.
         i++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only the filled prefix is used, since multi-byte input yields fewer chars than bytes.
      return new String(chars, 0, count);
   }

   @Override
   public List collect(CommandSender sender, String[] args, BlockPos pos) {
      // derivedKey feeds the two option strings offered for the tenth argument.
      long derivedKey = cipherSeed ^ (0xbb4f5c24d9a7c3b1L ^ 0xbb4f3a49d6e203e4L);
      List result = null;
      // One to three arguments complete the first triple from index 0, four to six the second from
      // index 3, and seven to nine the destination from index 6.
      if (args.length > 0 && args.length <= 3) {
         result = suggestCoordinates(args, 0, pos);
         if (assertionsDisabled) {
            throw null;
         }
      } else if (args.length > 3 && args.length <= 6) {
         result = suggestCoordinates(args, 3, pos);
         if (assertionsDisabled) {
            throw null;
         }
      } else if (args.length > 6 && args.length <= 9) {
         result = suggestCoordinates(args, 6, pos);
         if (assertionsDisabled) {
            throw null;
         }
      } else if (args.length == 10) {
         // At exactly ten arguments, the last one is completed from two fixed option words; with
         // no arguments or more than ten, the method returns null.
         result = filterSuggestions(args, new String[]{
            decryptString8(1979955361 ^ 1979960807, 0x3bc214278d33c071L ^ 0x67625ff7411197e8L ^ derivedKey),
            decryptString9(1992564325 ^ 1992572563, 0xa6daf26478b9c04cL ^ 0xf9baf07e30b6426dL ^ derivedKey)
         });
         if (assertionsDisabled) {
            throw null;
         }
      }

      return result;
   }

   private static String decryptString0(int index, long key) {
      // Cell 0 caches this method's call site. The first caller builds it through bootstrapHandle
      // and Linkage.site, and a LinkageError there is stored so every later call fails the same
      // way.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int,long)String type, which Linkage.site has verified. The
         // first invocation runs bindConstant; later ones run the constant it installed.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Throwables from the target are passed on unchanged.
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType bootstrapType() {
      // bootstrap's signature, used to find it reflectively in bootstrapHandle.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type shared by every decryptString call site and checked against each bootstrap result.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decryptString1(int index, long key) {
      // Same scheme as decryptString0, on cell 2. Each decryptStringN owns a distinct cell (0, and
      // 2 through 11), so each site is linked and relinked independently.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptString2(int index, long key) {
      // Cell 3; this site supplies the option word that execute compares with the tenth argument.
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptString3(int index, long key) {
      // Cell 4; supplies the message thrown on the first mismatching position.
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptString4(int index, long key) {
      // Cell 5; supplies the success feedback that carries the block count.
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptString5(int index, long key) {
      // Cell 6; supplies the error for areas that are not loaded.
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptString6(int index, long key) {
      // Cell 7; supplies the error for a failed height bound.
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptString7(int index, long key) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptString8(int index, long key) {
      // Cell 9; supplies the first completion option for the tenth argument.
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptString9(int index, long key) {
      // Cell 10; supplies the second completion option.
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptString10(int index, long key) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bindConstantHandle() {
      // Cell 12 caches the handle to bindConstant, which every bootstrap call uses as the base of
      // its fallback.
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, MethodHandles.lookup().findStatic(FillCommand.class, "", bindConstantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(12, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   // Lazily linked call sites and handles, one cell each; a linkage failure is cached and rethrown.
   private static final class Linkage {
      /**
       * Thirteen cells at fixed indexes: 0 and 2 to 11 for call sites, 1 for the bootstrap handle,
       * and 12 for the bindConstant handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored entry. A caller that loses a race gets the
         // winner's entry from the re-read, so all threads see one value per cell.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A stored error is thrown again on every access, so a failed link is never retried.
         if (error != null) {
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // The bootstrap result must be a CallSite whose target type equals arguments[2], the
            // requested MethodType; otherwise linking fails.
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap with a Lookup first and at least two parameters. Its result
            // passes through an identity handle on the class in arguments[2], which casts it to
            // that type.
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError that is already the cause is returned unchanged.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         // Defaults to IncompatibleClassChangeError; the checks below replace it with the error
         // matching the exception kind. For example, a NoSuchMethodException becomes a
         // NoSuchMethodError with the same message.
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
         // The cause is the underlying cause when one exists, otherwise the reflective exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // Same erased-cast rethrow as rethrow, used for throwables from invokeExact.
         throw (T) thrown;
      }
   }
}
