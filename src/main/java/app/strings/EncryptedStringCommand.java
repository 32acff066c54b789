/*
 * Runs a command that merges a parsed tag into the tile entity at given block coordinates, and
 * keeps every message string encrypted until first use. The static initializer decrypts a packed
 * table into encryptedStrings with a DES key derived from keySeed. Each stringSiteN method links a
 * MutableCallSite once, through a static bootstrap handle whose type matches bootstrapDecrypt. The
 * site's first call reaches a handle typed like bootstrapConstant, which decrypts one entry with
 * decryptString25 and then rebinds the site to a constant. CallSiteLinkage keeps each linked site,
 * handle or linkage error in one of ten atomic cells, so every site or handle is resolved at most
 * once.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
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
 * BaseCommand subclass. It overrides getName, describe, getPermissionLevel, execute and collect,
 * and obtains every literal message through the encrypted string machinery below.
 */
public class EncryptedStringCommand extends BaseCommand {

   /**
    * Ciphertext table, published once by the static initializer. Each entry holds raw DES bytes,
    * one per char, in ISO-8859-1 form.
    */
   private static final String[] encryptedStrings;
   /**
    * Per-slot cache of plaintext, parallel to encryptedStrings. A null entry means that slot has
    * not been decrypted yet.
    */
   private static final String[] decryptedStrings;
   /**
    * Raw HashMap keyed by boxed thread id. Each value is that thread's Object[] of Cipher,
    * SecretKeyFactory and IvParameterSpec, so Cipher objects, which are not thread-safe, are never
    * shared between threads.
    */
   private static final Map threadCiphers;
   /**
    * Every string key in the class is XORed with this value, in the static initializer, getName,
    * describe, execute and collect. Changing it changes every derived key at once.
    */
   private static final long keySeed = Bootstrap3.forClass(0x87aa905c23ede15cL ^ 0x4a522bae8cabb4d2L, 0x128e06dd8745c579L ^ 0x83a44703a4d0fff1L, MethodHandles.lookup().lookupClass()).keyFor(0xd6796a26e6958b05L ^ 0xd6799057d2af36f5L);


   // Lazily decrypts one table entry, using a DES cipher cached per thread.
   private static String decryptString25(int index, long key) {
      try {
         // The slot mixes the caller's index with the low bits of its key and a constant. An index
         // is therefore only meaningful together with the key it was paired with, and both must
         // change together.
         int slot = index ^ (int) (key & (0x60b12be923cf88c8L ^ 0x60b12be923cff737L)) ^ (int) ((long) 1346691811 ^ 1346680221);
         // Decryption runs only on a slot's first request. Later calls fall through to the cached
         // return.
         if(decryptedStrings[slot] == null) {
            Object[] cipherState;
            lookup: {
               try {
                  // The cipher objects are looked up per thread. A thread that finds its entry
                  // breaks out of the labelled block and skips creation.
                  Long threadId = Thread.currentThread().getId();
                  cipherState = (Object[]) threadCiphers.get(threadId);
                  if(cipherState != null) {
                     break lookup;
                  }
                  // First use on this thread. The array's positions hold the Cipher, the key
                  // factory and the IV, and all later reads use those same positions.
                  cipherState = new Object[(int) ((long) 309613693 ^ 309613694)];
                  // If the provider lacks DES/CBC/PKCS5Padding or DES, the checked exception is
                  // wrapped into a RuntimeException with an empty message.
                  cipherState[(int) ((long) 1841522015 ^ 1841522015)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[(int) ((long) 929029554 ^ 929029555)] = SecretKeyFactory.getInstance("DES");
                  cipherState[(int) ((long) -410302322 ^ -410302324)] = new IvParameterSpec(new byte[(int) ((long) -782788170 ^ -782788162)]);
                  threadCiphers.put(threadId, cipherState);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if(assertionsOff) {
                  throw null;
               }
            }

            // Builds the DES key bytes from the 64-bit key. The first byte comes from an unsigned
            // right shift, and each later byte shifts the key left by a multiple of its position
            // before shifting right, so successive bytes come from successive parts of the key.
            byte[] keyBytes = new byte[(int) ((long) 208936756 ^ 208936764)];
            keyBytes[(int) ((long) 1988482815 ^ 1988482815)] = (byte) (int) (key >>> (int) ((long) 1880378540 ^ 1880378516));
            int position = (int) ((long) -678310735 ^ -678310736);

            while(position < (int) ((long) 1551828269 ^ 1551828261)) {
               keyBytes[position] = (byte) (int) (key << position * (int) ((long) -502899003 ^ -502898995) >>> (int) ((long) 1727299665 ^ 1727299689));
               ++position;
               if(assertionsOff) {
                  throw null;
               }
            }

            // DESKeySpec reads the first eight bytes of the array. generateSecret then turns them
            // into a SecretKey using this thread's factory.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cipherState[(int) ((long) 1111887808 ^ 1111887809)]).generateSecret(keySpec);
            ((Cipher) cipherState[(int) ((long) 926062267 ^ 926062267)]).init((int) ((long) -690507036 ^ -690507034), secretKey, (IvParameterSpec) cipherState[(int) ((long) -489134322 ^ -489134324)]);
            // The cipher was just re-initialised with this call's key and the stored IV, so a
            // thread's cached Cipher carries no key over from earlier slots. ISO-8859-1 turns each
            // char back into exactly one byte of ciphertext.
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            // A wrong key usually fails the padding check in doFinal. The exception reaches the
            // outer catch and is rethrown unchanged.
            decryptedStrings[slot] = bytesToString(((Cipher) cipherState[(int) ((long) -1956210690 ^ -1956210690)]).doFinal(encrypted));
         }

         return decryptedStrings[slot];
      } catch (Throwable undeclared) {
         // rethrow lets checked exceptions such as a padding failure leave this method undeclared
         // and unwrapped.
         throw rethrow(undeclared);
      }
   }


   /**
    * Creates the call site for one stringSiteN. Its first target is the bootstrapConstant-typed
    * handle with lookup, the site itself and name bound in front, and the call's own (int, long)
    * arguments collected into an Object[].
    */
   private static CallSite bootstrapDecrypt(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector gathers the site's trailing arguments into one Object[], so its
         // parameterCount must equal the number of call-site parameters.
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] boundArgs = new Object[(int) ((long) -2031493494 ^ -2031493495)];
         boundArgs[(int) ((long) -1070127151 ^ -1070127151)] = lookup;
         boundArgs[(int) ((long) 148459550 ^ 148459551)] = site;
         boundArgs[(int) ((long) -427189877 ^ -427189879)] = name;
         // explicitCastArguments adapts the bound handle to the site type. It boxes the int and
         // long into the collected Object slots and casts the Object result back to String.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) 128422270 ^ 128422270), boundArgs), type));
      } catch (Exception e) {
         // The wrapped failure message carries the site name and method type for diagnosis.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }
      if(assertionsOff) {
         throw null;
      }
      return site;
   }


   // Replaces the call site with a constant holding the decrypted string.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // The collected arguments arrive boxed as Integer and Long, in call order: the index first,
      // then the key.
      int index = ((Integer) args[(int) ((long) -821375284 ^ -821375284)]).intValue();
      long key = ((Long) args[(int) ((long) -975598755 ^ -975598756)]).longValue();
      String value;
      // Decrypts once. The value becomes a constant handle that needs no further cipher work.
      MethodHandle handle = MethodHandles.constant(String.class, value = decryptString25(index, key));
      Class[] droppedTypes = new Class[(int) ((long) 1158715727 ^ 1158715725)];
      droppedTypes[(int) ((long) -1393402865 ^ -1393402865)] = Integer.TYPE;
      droppedTypes[(int) ((long) 16631773 ^ 16631772)] = Long.TYPE;
      // dropArguments prepends int and long parameters, so the constant fits the (int, long)
      // String site type. Later calls through the site then ignore their arguments and return the
      // cached string.
      site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1917639918 ^ 1917639918), droppedTypes));
      // Only the first call through a site arrives here. It returns the same string that the site
      // now holds as a constant.
      return value;
   }


   @Override
   public String getName() {
      // The index and key are fixed expressions, and the key is mixed with keySeed.
      // decryptString25 folds the index with the key's low bits, so both operands select the
      // stored name.
      return stringSite7((int) ((long) 419364886 ^ 419383510), 0xd087257cc03be5b8L ^ 0xb344e60ceacb1d1eL ^ (keySeed ^ (0x7a071cef60a2a93cL ^ 0x7a071494e28e5b95L)));
   }


   /**
    * Public mutable flag, false unless set elsewhere. When true, each guarded throw null branch
    * throws a NullPointerException.
    */
   public static boolean assertionsOff;


   @Override
   public String describe(CommandSender sender) {
      // Same pattern as getName, through a different call site and key pair.
      return stringSite0((int) ((long) 528477542 ^ 528480737), 0x6bf0afc445789f54L ^ 0x2cb4716248587eedL ^ (keySeed ^ (0xeb94b446b7ab80d6L ^ 0xeb9495913d09b723L)));
   }


   // Decodes the modified UTF-8 style byte sequence produced by the cipher.
   private static String bytesToString(byte[] bytes) {
      // count is the number of chars written, which can be less than the number of bytes consumed.
      int count = (int) ((long) -2075211218 ^ -2075211218);
      int length;
      // Every char uses at least one byte, so a char array as long as the input can never
      // overflow.
      char[] chars = new char[length = bytes.length];
      int position = (int) ((long) 1875490045 ^ 1875490045);

      while(position < length) {
         int lead;
         // The byte is masked to an unsigned value, and its range selects a one-, two- or
         // three-byte form. A lead below the first bound maps directly to one char.
         if((lead = (int) ((long) 1834035426 ^ 1834035229) & bytes[position]) < (int) ((long) 1703786369 ^ 1703786305)) {
            chars[count++] = (char) lead;
            if(assertionsOff) {
               throw null;
            }
         } else if(lead < (int) ((long) -1483171650 ^ -1483171746)) {
            // Two-byte form: the lead's low bits are shifted up and ORed with the masked
            // continuation byte. Pre-incrementing position consumes that extra byte.
            chars[count++] = (char) ((char) ((char) (lead & (int) ((long) -1273809974 ^ -1273809963)) << (int) ((long) 968027613 ^ 968027611)) | (char) (bytes[++position] & (int) ((long) -860338439 ^ -860338490)));
            if(assertionsOff) {
               throw null;
            }
         } else if(position < length - (int) ((long) 985333217 ^ 985333219)) {
            // The three-byte form is taken only when enough bytes remain after the lead. Otherwise
            // the lead is skipped and no char is written.
            chars[count++] = (char) ((char) ((char) (lead & (int) ((long) 1159887821 ^ 1159887810)) << (int) ((long) 1687370036 ^ 1687370040)) | (char) (bytes[++position] & (int) ((long) -1182022094 ^ -1182022131)) << (int) ((long) 1979519343 ^ 1979519337) | (char) (bytes[++position] & (int) ((long) 1117997812 ^ 1117997771)));
         }

         // Advances past the last byte consumed by whichever branch ran.
         ++position;
         if(assertionsOff) {
            throw null;
         }
      }

      // Only the filled prefix becomes the string.
      return new String(chars, (int) ((long) -1496092221 ^ -1496092221), count);
   }


   // Decrypts the packed string table into encryptedStrings.
   static {
      try {
         // Created here because decryptString25 needs the map before any string is fetched.
         threadCiphers = new HashMap((int) ((long) 2065329278 ^ 2065329267));
         // The table key uses its own constant mixed with keySeed, separate from the per-string
         // keys.
         long seed = keySeed ^ (0xbe2d128b0ec1c936L ^ 0xbe2d19d8efb575baL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 1524285531 ^ 1524285529);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Same key-byte derivation as in decryptString25, applied to seed.
         byte[] keyBytes = new byte[(int) ((long) 920516194 ^ 920516202)];
         keyBytes[(int) ((long) 775155497 ^ 775155497)] = (byte) (int) (seed >>> (int) ((long) -295534011 ^ -295533955));
         int position = (int) ((long) 1083609935 ^ 1083609934);

         while(position < (int) ((long) 623804789 ^ 623804797)) {
            keyBytes[position] = (byte) (int) (seed << position * (int) ((long) 610877618 ^ 610877626) >>> (int) ((long) -2123976962 ^ -2123977018));
            ++position;
            if(assertionsOff) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         // One cipher serves every chunk. doFinal returns it to its initialised state, so each
         // chunk decrypts with the same key and IV.
         cipher.init(mode, secretKey, new IvParameterSpec(new byte[(int) ((long) 655529051 ^ 655529043)]));
         String[] decoded = new String[(int) ((long) 461105901 ^ 461105893)];
         int count = (int) ((long) 1210083342 ^ 1210083342);
         String packed = "";
         int packedLength = "".length();
         // Length of the first chunk. Every later length is read from a char stored in front of
         // its chunk.
         int chunkLength = (int) ((long) 1876293319 ^ 1876293367);
         int offset = (int) ((long) 95090610 ^ -95090611);

         decode:
         while(true) {
            // Steps past the length char. For example, a 16-char chunk starting at offset 1 ends
            // with offset at 17, whose char is the next length, and the next chunk starts at 18.
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // The two operands differ, so stage starts nonzero and the default branch handles the
            // first packed string.
            int stage = (int) ((long) 762336640 ^ -762336641);
            if(assertionsOff) {
               throw null;
            }

            do {
               // Each decrypted chunk is decoded and interned, then stored in table order.
               String plain = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(stage) {
               case 0:
                  decoded[count++] = plain;
                  // Moves offset onto the next length char. If that is still inside this packed
                  // string, the loop continues with the next chunk.
                  if((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     break;
                  }

                  // The final packed string is exhausted. The table is published and a fresh cache
                  // is allocated.
                  encryptedStrings = decoded;
                  decryptedStrings = new String[(int) ((long) 199487123 ^ 199487131)];
                  if(assertionsOff) {
                     throw null;
                  }
                  break decode;
               default:
                  decoded[count++] = plain;
                  // Same step as the final stage, but a further chunk restarts the outer loop,
                  // which increments offset again.
                  if((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     continue decode;
                  }

                  // The first packed string is exhausted, so the second is loaded. The code below
                  // then reads its first chunk directly and sets stage to 0 for the rest.
                  packed = "";
                  packedLength = "".length();
                  chunkLength = (int) ((long) -1807140896 ^ -1807140912);
                  offset = (int) ((long) -2021309485 ^ 2021309484);
                  break;
               }

               ++offset;
               chunk = packed.substring(offset, offset + chunkLength);
               stage = (int) ((long) 40676774 ^ 40676774);
            } while(!assertionsOff);

            throw null;
         }
      } catch (Throwable undeclared) {
         // A failure here leaves the static initializer, and the JVM wraps it in
         // ExceptionInInitializerError, which makes the class unusable.
         throw rethrow(undeclared);
      }
   }


   @Override
   public int getPermissionLevel() {
      return (int) ((long) -1392183478 ^ -1392183480);
   }


   @Override
   public void execute(CommandSender sender, String[] args) throws CommandException {
      try {
         // Per-method key base, mixed into each message key in this method.
         long seed = keySeed ^ (0x3b4010073bbd08b5L ^ 0x3b4026062e0233b7L);
         // When this flag is nonzero, the argument-count check, the affected-blocks reset and the
         // loaded check are skipped, and the method returns after merging without writing the tile
         // entity or sending feedback.
         int flag = Flags.controlFlag();
         skipUsage: {
            usageChecked: {
               TagException caught;
               try {
                  // The TagException catches in this method only pass the same exception through
                  // passThrough, so they never change which exception leaves.
                  if(false) {
                     throw (TagException) null;
                  }
                  if(flag != 0) {
                     break skipUsage;
                  }
                  try {
                     if(false) {
                        throw (TagException) null;
                     }
                     // Too few arguments raises CommandFailure with a message from stringSite1 and
                     // an empty argument array.
                     if(args.length < (int) ((long) 615450885 ^ 615450881)) {
                        if(assertionsOff) {
                           throw null;
                        }
                        throw new CommandFailure(stringSite1((int) ((long) 1857340568 ^ 1857352329), 0x9ea4fd553106037L ^ 0x7624072552feafedL ^ seed), new Object[(int) ((long) 539043191 ^ 539043191)]);
                     }
                     break usageChecked;
                  } catch (TagException e) {
                     caught = e;
                  }
               } catch (TagException e) {
                  try {
                     throw passThrough(e);
                  } catch (TagException e2) {
                     caught = e2;
                  }
               }
               throw passThrough(caught);
            }
            // Clears the affected-blocks count before any work. A count is set again only on
            // success.
            sender.setSlot(ChangeKind.AFFECTED_BLOCKS, (int) ((long) -1548169017 ^ -1548169017));
         }

         // Reads the block position from the first arguments. The boolean expression compares
         // equal operands, so it is false.
         BlockPos pos = parsePosition(sender, args, (int) ((long) 224511139 ^ 224511139), (int) ((long) -1515832262 ^ -1515832262) != 0);
         World world = sender.getRules();
         World checkedWorld;
         BlockPos checkedPos;
         skipLoaded: {
            loadedChecked: {
               TagException caught;
               try {
                  if(false) {
                     throw (TagException) null;
                  }
                  checkedWorld = world;
                  checkedPos = pos;
                  if(flag != 0) {
                     break skipLoaded;
                  }
                  try {
                     if(false) {
                        throw (TagException) null;
                     }
                     // Unloaded positions are rejected before any tile entity lookup.
                     if(!checkedWorld.isBlockLoaded(checkedPos)) {
                        if(assertionsOff) {
                           throw null;
                        }
                        throw new CommandException(stringSite2((int) ((long) 1401604039 ^ 1401586205), 0x449f1977b5d0b311L ^ 0x5b6c48613f290f07L ^ seed), new Object[(int) ((long) -14271197 ^ -14271197)]);
                     }
                     break loadedChecked;
                  } catch (TagException e) {
                     caught = e;
                  }
               } catch (TagException e) {
                  try {
                     throw passThrough(e);
                  } catch (TagException e2) {
                     caught = e2;
                  }
               }
               throw passThrough(caught);
            }
            checkedWorld = world;
            checkedPos = pos;
         }

         TileEntity tileEntity = checkedWorld.getTileEntity(checkedPos);
         try {
            if(false) {
               throw (TagException) null;
            }
            // A position with no tile entity fails here. This check runs even when the flag
            // skipped the earlier ones.
            if(tileEntity == null) {
               throw new CommandException(stringSite3((int) ((long) -1889957023 ^ -1889932575), 0x3af0e758bffc559aL ^ 0x29762d5d728a4dd5L ^ seed), new Object[(int) ((long) 625445543 ^ 625445543)]);
            }
         } catch (TagException e) {
            throw passThrough(e);
         }

         // Serialises the current tile entity state. The copy is kept so the result can be
         // compared after merging.
         CompoundTag tag = new CompoundTag();
         tileEntity.writeToNbt(tag);
         CompoundTag original = (CompoundTag) tag.copy();
         CompoundTag parsed;
         try {
            // Parses the text of a later argument into a tag. A parse failure becomes a
            // CommandException carrying the parser's message as its only argument.
            parsed = TagParser.parse(parseComponentAt(sender, args, (int) ((long) -1557803723 ^ -1557803722)).getPlainText());
         } catch (TagException e) {
            String message = stringSite4((int) ((long) 1959277141 ^ 1959273571), 0x7185939192f7b389L ^ 0x6c49920f44325c71L ^ seed);
            Object[] messageArgs = new Object[(int) ((long) 1956598980 ^ 1956598981)];
            messageArgs[(int) ((long) -2141737839 ^ -2141737839)] = e.getMessage();
            throw new CommandException(message, messageArgs);
         }
         if(assertionsOff) {
            throw null;
         }

         changed: {
            TagException caught;
            try {
               if(false) {
                  throw (TagException) null;
               }
               // The coordinates are written after the merge, so values from the parsed tag cannot
               // override them.
               tag.merge(parsed);
               tag.setInt("", pos.getX());
               tag.setInt("", pos.getY());
               tag.setInt("", pos.getZ());
               if(flag != 0) {
                  return;
               }
               // A change jumps to applying the tag. An identical result is rejected with a
               // message that includes the tag text.
               if(!tag.equals(original)) {
                  break changed;
               }
            } catch (TagException e) {
               try {
                  throw passThrough(e);
               } catch (TagException e2) {
                  caught = e2;
                  throw passThrough(caught);
               }
            }
            try {
               if(false) {
                  throw (TagException) null;
               }
               if(assertionsOff) {
                  throw null;
               }
               String message = stringSite5((int) ((long) 1019632183 ^ 1019617694), 0x6a85279f1821638dL ^ 0x32a2f0c359d61ecL ^ seed);
               Object[] messageArgs = new Object[(int) ((long) -151237915 ^ -151237916)];
               messageArgs[(int) ((long) -1677943597 ^ -1677943597)] = tag.toString();
               throw new CommandException(message, messageArgs);
            } catch (TagException e) {
               caught = e;
            }
            throw passThrough(caught);
         }

         // Loads the merged tag into the tile entity, marks it dirty and notifies the world, in
         // that order.
         tileEntity.readFromNbt(tag);
         tileEntity.markDirty();
         world.notifyBlockUpdate(pos);
         // Reports one affected block, replacing the earlier reset.
         sender.setSlot(ChangeKind.AFFECTED_BLOCKS, (int) ((long) 722585747 ^ 722585746));
         String message = stringSite6((int) ((long) -1968191419 ^ -1968194947), 0xf2e1d01ad2777befL ^ 0xa3d6c9b68638701dL ^ seed);
         Object[] feedbackArgs = new Object[(int) ((long) -1236039683 ^ -1236039684)];
         feedbackArgs[(int) ((long) -968715424 ^ -968715424)] = tag.toString();
         // The feedback message receives the final tag text as its only argument.
         logFeedback(sender, this, message, feedbackArgs);
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }


   @Override
   public List collect(CommandSender sender, String[] args, BlockPos pos) {
      try {
         long seed = keySeed ^ (0x637050e5ef8c0f80L ^ 0x637038f79fc06348L);
         List list;
         SuggestionException caught;
         try {
            // No suggestions when no arguments are typed yet, or when there are more than the
            // coordinate count allows.
            if(args.length <= 0) {
               list = null;
               return list;
            }
            if(args.length > (int) ((long) -1300534756 ^ -1300534753)) {
               list = null;
               return list;
            }
         } catch (SuggestionException e) {
            try {
               throw passThrough(e);
            } catch (SuggestionException e2) {
               caught = e2;
               throw passThrough(caught);
            }
         }
         try {
            if(assertionsOff) {
               throw null;
            }
            // Coordinate suggestions start at the first argument and use the supplied position.
            list = suggestCoordinates(args, (int) ((long) 2083869710 ^ 2083869710), pos);
            if(assertionsOff) {
               throw null;
            }
            return list;
         } catch (SuggestionException e) {
            caught = e;
         }
         throw passThrough(caught);
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }


   /**
    * Returns its argument unchanged. Callers write throw passThrough(e), which rethrows the same
    * object.
    */
   private static Exception passThrough(Exception e) {
      return e;
   }


   /**
    * The cast to T is erased, so any Throwable, checked or not, is thrown unwrapped without a
    * throws clause. The RuntimeException return type lets callers write throw rethrow(x), and the
    * method never returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }


   /**
    * Lazily links cell 0 on first call. A LinkageError is stored as well, so later calls rethrow
    * the same error instead of retrying.
    */
   private static String stringSite0(int p0, long p1) {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapDecryptHandle(), MethodHandles.lookup(), "", stringType()), null);
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(0, null, ignored);
		}
	}
	try {
		// invokeExact requires the target type to be exactly (int, long) String. stringType
		// supplies that type, and site checks the target against it.
		return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	} catch (Throwable thrown) {
		throw CallSiteLinkage.pass(thrown);
	}
}

/**
 * Caches the bootstrap handle in cell 1. A ReflectiveOperationException is converted to a matching
 * LinkageError by failure.
 */
private static java.lang.invoke.MethodHandle bootstrapDecryptHandle() {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStringCommand.class, "", bootstrapDecryptType()), null);
		} catch (ReflectiveOperationException ignored) {
			linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ignored));
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(1, null, ignored);
		}
	}
	return (java.lang.invoke.MethodHandle) linkage.get();
}

/**
 * Type (Lookup, String, MethodType) CallSite, which matches bootstrapDecrypt's signature.
 */
private static java.lang.invoke.MethodType bootstrapDecryptType() {
	Class<?>[] parameterTypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
	return MethodType.methodType(java.lang.invoke.CallSite.class, parameterTypes);
}

/**
 * Type of every string call site: the index and key in, the String out.
 */
private static java.lang.invoke.MethodType stringType() {
	Class<?>[] parameterTypes = new Class<?>[]{int.class, long.class};
	return MethodType.methodType(String.class, parameterTypes);
}

/**
 * Same caching as bootstrapDecryptHandle, in cell 2, using the bootstrapConstant-shaped type.
 */
private static java.lang.invoke.MethodHandle bootstrapConstantHandle() {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(EncryptedStringCommand.class, "", bootstrapConstantType()), null);
		} catch (ReflectiveOperationException ignored) {
			linkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ignored));
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(2, null, ignored);
		}
	}
	return (java.lang.invoke.MethodHandle) linkage.get();
}

private static java.lang.invoke.MethodType bootstrapConstantType() {
	Class<?>[] parameterTypes = new Class<?>[]{MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class, String.class, Object[].class};
	return MethodType.methodType(Object.class, parameterTypes);
}

/**
 * Same as stringSite0, using cell 3.
 */
private static String stringSite1(int p0, long p1) {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapDecryptHandle(), MethodHandles.lookup(), "", stringType()), null);
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(3, null, ignored);
		}
	}
	try {
		return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	} catch (Throwable thrown) {
		throw CallSiteLinkage.pass(thrown);
	}
}

/**
 * Same as stringSite0, using cell 4.
 */
private static String stringSite2(int p0, long p1) {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapDecryptHandle(), MethodHandles.lookup(), "", stringType()), null);
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(4, null, ignored);
		}
	}
	try {
		return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	} catch (Throwable thrown) {
		throw CallSiteLinkage.pass(thrown);
	}
}

/**
 * Same as stringSite0, using cell 5.
 */
private static String stringSite3(int p0, long p1) {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapDecryptHandle(), MethodHandles.lookup(), "", stringType()), null);
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(5, null, ignored);
		}
	}
	try {
		return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	} catch (Throwable thrown) {
		throw CallSiteLinkage.pass(thrown);
	}
}

/**
 * Holds one resolved value or one linkage error per cell. The cells are written once and then only
 * read.
 */
private static final class CallSiteLinkage {
	/**
	 * Cells 0 and 3 to 9 hold call sites, and cells 1 and 2 hold bootstrap handles.
	 */
	static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(10);
	final Object value;
	final LinkageError error;

	CallSiteLinkage(Object value, LinkageError error) {
		this.value = value;
		this.error = error;
	}

	/**
	 * compareAndSet lets only the first result for a cell be stored. A thread that loses the race
	 * reads and uses the winner's entry.
	 */
	static CallSiteLinkage keep(int index, Object value, LinkageError error) {
		cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
		return cells.get(index);
	}

	/**
	 * Throws the stored error if linking failed. Otherwise it returns the resolved object.
	 */
	Object get() {
		if (error != null) throw error;
		return value;
	}

	/**
	 * Calls the bootstrap with lookup, name and type, where args[2] must be the expected
	 * MethodType. The result must be a CallSite whose target has exactly that type.
	 */
	static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
		try {
			Object result = bootstrap.invokeWithArguments(args);
			if (!(result instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
			if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
			return result;
		} catch (Error error) {
			throw error;
		} catch (Throwable thrown) {
			throw new BootstrapMethodError(thrown);
		}
	}

	static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
		try {
			if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
				throw new BootstrapMethodError();
			}
			return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
		} catch (Error error) {
			throw error;
		} catch (Throwable thrown) {
			throw new BootstrapMethodError(thrown);
		}
	}

	/**
	 * A LinkageError cause is reused directly. Otherwise the exception kind picks the error type,
	 * with IncompatibleClassChangeError as the default.
	 */
	static LinkageError failure(ReflectiveOperationException thrown) {
		if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();

		LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
		if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
		if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
		if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
		// Attaches the underlying cause when there is one, or the reflective exception itself.
		error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
		return error;
	}

	/**
	 * Same unchecked rethrow as the outer rethrow method, used by the stringSite methods.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

/**
 * Same as stringSite0, using cell 6.
 */
private static String stringSite4(int p0, long p1) {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapDecryptHandle(), MethodHandles.lookup(), "", stringType()), null);
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(6, null, ignored);
		}
	}
	try {
		return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	} catch (Throwable thrown) {
		throw CallSiteLinkage.pass(thrown);
	}
}

/**
 * Same as stringSite0, using cell 7.
 */
private static String stringSite5(int p0, long p1) {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapDecryptHandle(), MethodHandles.lookup(), "", stringType()), null);
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(7, null, ignored);
		}
	}
	try {
		return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	} catch (Throwable thrown) {
		throw CallSiteLinkage.pass(thrown);
	}
}

/**
 * Same as stringSite0, using cell 8.
 */
private static String stringSite6(int p0, long p1) {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapDecryptHandle(), MethodHandles.lookup(), "", stringType()), null);
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(8, null, ignored);
		}
	}
	try {
		return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	} catch (Throwable thrown) {
		throw CallSiteLinkage.pass(thrown);
	}
}

/**
 * Same as stringSite0, using cell 9.
 */
private static String stringSite7(int p0, long p1) {
	CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
	if (linkage == null) {
		try {
			linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapDecryptHandle(), MethodHandles.lookup(), "", stringType()), null);
		} catch (LinkageError ignored) {
			linkage = CallSiteLinkage.keep(9, null, ignored);
		}
	}
	try {
		return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
	} catch (Throwable thrown) {
		throw CallSiteLinkage.pass(thrown);
	}
}

}
