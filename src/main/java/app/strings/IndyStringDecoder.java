/*
 * Implements a Candidate that accepts a grid holding exactly one banner plus dyes or a single
 * ingredient matching some TagKind, and builds a copy of that banner with one more layer tag
 * appended. The tag key strings are held as DES ciphertext in a table built while the class loads,
 * and decodeString decrypts each slot lazily on first use. Each key is fetched through a
 * stringSiteN helper, which links a MutableCallSite once and caches it in LinkageCell.cells. A
 * site's first call runs bootstrapConstant, which decodes the string and relinks the site to a
 * constant handle, so later calls return it directly. accepts and getEntry both use
 * findBestCategory to pick the layer kind.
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

class IndyStringDecoder implements Candidate {
   /**
    * Plaintext cache filled lazily by decodeString. It has the same length (5) as encodedStrings,
    * so one computed slot indexes both arrays.
    */
   private static final String[] decodedStrings;
   public static boolean $assertionsDisabled$;
   /**
    * Base value that each method XORs with its own constant to form keyBits. The static block
    * derives the table key from it the same way.
    */
   private static final long key = Bootstrap3.keysFor(0x57d6ea7a194cbfc8L ^ 0xf0ce2a761ccf7efL,
         0x1b63eae1f915c81cL ^ 0x1e5cc20dec532f55L, MethodHandles.lookup().lookupClass())
         .get(0x24d90b8c2eb41b5L ^ 0x24d4f1197a5d6c3L);
   /**
    * Table of ISO-8859-1 strings, one per slot. decodeString decrypts each entry separately with a
    * key taken from the caller's seed.
    */
   private static final String[] encodedStrings;
   /**
    * Maps a thread id to that thread's Object[3] of Cipher, SecretKeyFactory and IV, so a thread
    * reuses its own crypto objects across calls instead of building new ones each time.
    */
   private static final Map threadCache = new HashMap<>(13);

   // decrypts the packed string table once when the class is loaded
   static {
      try {
         // The table key is key XORed with a fixed mask; its eight bytes become the DES key below.
         long keyBits = key ^ (0x733a3724c549b71fL ^ 0x733a54d2897f42f7L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are split big-endian, with byte 0 taken from the top 8 bits; for example,
         // 0x0102030405060708 gives bytes 01 through 08.
         keyBytes[0] = (byte)((int)(keyBits >>> 56));

         for(int position = 1; position < 8; ++position) {
            // Shifting left by position*8 and then unsigned-right by 56 isolates byte number
            // position; for position 1 and 0x0102030405060708 this yields 0x02.
            keyBytes[position] = (byte)((int)(keyBits << position * 8 >>> 56));
            if ($assertionsDisabled$) {
               throw null;
            }
         }

         // Mode 2 is Cipher.DECRYPT_MODE. One initialized cipher decrypts every chunk, because
         // doFinal returns it to its initialized state after each call.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Holds the entries from both packed tables, five slots in all, matching decodedStrings.
         String[] strings = new String[5];
         int count = 0;
         String packed = "";
         int packedLength = packed.length();
         // Only the first chunk length is fixed; each later length is read from the char just
         // before that chunk.
         int chunkLength = 24;
         // Starts at -1 because every chunk read begins with ++offset.
         int offset = -1;

         segments:
         while(true) {
            ++offset;
            // With length 24 and offset 0, the chunk covers chars 0 to 23. offset then becomes 24,
            // the char at 24 gives the next length L, and after ++offset the next chunk covers 25
            // to 24+L.
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            if ($assertionsDisabled$) {
               throw null;
            }

            while(true) {
               // Each chunk's chars map one-to-one to bytes via ISO-8859-1; the bytes are
               // decrypted, decoded as modified UTF-8 and interned.
               String value = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // Stage -1 (the default branch) reads the first packed string and stage 0 reads the
               // second; only exhausting the second one ends the loop.
               switch(stage) {
               case 0:
                  strings[count++] = value;
                  // After a chunk, offset lands on the length char of the next chunk, which the
                  // following ++offset then skips.
                  if ((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if ($assertionsDisabled$) {
                        throw null;
                     }
                     break;
                  }

                  if ($assertionsDisabled$) {
                     throw null;
                  }
                  break segments;
               default:
                  strings[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(offset);
                     if ($assertionsDisabled$) {
                        throw null;
                     }
                     continue segments;
                  }

                  // First table exhausted: switch to the second packed string, whose first chunk
                  // length is 16, and move to stage 0 so that its exhaustion ends loading.
                  packed = "";
                  packedLength = packed.length();
                  chunkLength = 16;
                  offset = -1;
               }

               ++offset;
               chunk = packed.substring(offset, offset + chunkLength);
               stage = 0;
               if ($assertionsDisabled$) {
                  throw null;
               }
            }
         }

         // The values produced above become the table that decodeString decrypts again with a
         // seed-derived key; decodedStrings starts empty.
         encodedStrings = strings;
         decodedStrings = new String[5];
      } catch (Throwable thrown) {
         // rethrow lets checked crypto and encoding exceptions leave the initializer without
         // wrapping, so any failure surfaces from class initialization.
         throw rethrow(thrown);
      }
   }

   // links a string call site to the constant that bootstrapConstant resolves
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site first points at bootstrapConstant, which retargets it on the first call, so a
      // mutable site is needed.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the site's two arguments, int and long, into the trailing Object[]
         // that bootstrapConstant takes.
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         // insertArguments pre-binds lookup, site and name. explicitCastArguments boxes the int
         // and long and casts the Object result to String, so the handle matches type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         // A linking failure is reported with the site's name and type in the message.
         throw new RuntimeException("" + name + type.toString(), e);
      }

      if ($assertionsDisabled$) {
         throw null;
      }
      return site;
   }

   @Override
   public int getPriority() {
      return 10;
   }

   @Override
   public ItemStack[] getEntries(ActionList grid) {
      long keyBits = key ^ (0xe41399ff55f0c45cL ^ 0xe4139c4a7deb6ab8L);
      // One result per grid slot. Slots whose item has no container item stay null, so an empty
      // grid yields an all-null array of its size.
      ItemStack[] remainders = new ItemStack[grid.getSize()];

      for(int index = 0; index < remainders.length; ++index) {
         ItemStack entry = grid.getSlot(index);

         try {
            if (entry != null && entry.getItem().hasContainerItem()) {
               if ($assertionsDisabled$) {
                  throw null;
               }
               remainders[index] = new ItemStack(entry.getItem().getContainerItem());
               if ($assertionsDisabled$) {
                  throw null;
               }
            }
         } catch (PayloadException failure) {
            throw wrap(failure);
         }

         if ($assertionsDisabled$) {
            throw null;
         }
      }

      return remainders;
   }

   // returns the first kind whose ingredient or layout matches the grid
   private TagKind findBestCategory(ActionList grid) {
      long keyBits = key ^ (0x556686eac2f74f56L ^ 0x5566db62577f0240L);
      TagKind[] kinds = TagKind.values();
      int flow = Flags.state();
      int count = kinds.length;

      for(int index = 0; index < count; ++index) {
         TagKind kind = kinds[index];
         // a non-zero state ends the search without a match
         if (flow != 0) {
            break;
         }

         try {
            // A kind that is not craftable is skipped rather than ending the search, so later
            // kinds are still tried.
            if (!kind.isCraftable()) {
               continue;
            }

            if ($assertionsDisabled$) {
               throw null;
            }

            boolean matches = true;
            // Ingredient-based kinds ignore position: banners are skipped, at most one dye is
            // allowed, and exactly one other entry must equal the kind's ingredient.
            if (kind.isIngredientBased()) {
               boolean foundIngredient = false;
               boolean foundModifier = false;

               for(int slot = 0; slot < grid.getSize(); ++slot) {
                  ItemStack entry = grid.getSlot(slot);
                  if (entry == null || entry.getItem() == Items.banner) {
                     continue;
                  }

                  if (entry.getItem() == Items.dye) {
                     if (foundModifier) {
                        matches = false;
                        break;
                     }
                     foundModifier = true;
                  } else {
                     if (foundIngredient || !entry.isItemEqual(kind.getIngredient())) {
                        matches = false;
                        break;
                     }
                     foundIngredient = true;
                  }
               }

               // A grid holding only banners and at most one dye fails because no ingredient was
               // seen; a dye itself is never required.
               if (!foundIngredient) {
                  matches = false;
               }
            } else if (grid.getSize() != kind.getLayout().length * kind.getLayout()[0].length()) {
               matches = false;
            } else {
               // every modifier must share one data value and sit on a non-blank layout cell
               int modifierData = -1;

               for(int slot = 0; slot < grid.getSize(); ++slot) {
                  // Mapping a slot to a cell assumes three columns: slot 5 maps to row 1, column
                  // 2.
                  int row = slot / 3;
                  int column = slot % 3;
                  ItemStack entry = grid.getSlot(slot);
                  // Banners count as empty cells; any other non-null entry must be a dye.
                  if (entry != null && entry.getItem() != Items.banner) {
                     if (entry.getItem() != Items.dye) {
                        matches = false;
                        break;
                     }

                     if (modifierData != -1 && modifierData != entry.getMetadata()) {
                        matches = false;
                        break;
                     }

                     if (kind.getLayout()[row].charAt(column) == ' ') {
                        matches = false;
                        break;
                     }

                     // -1 marks that no dye has been seen yet; the first dye fixes the value that
                     // every later dye is compared against.
                     modifierData = entry.getMetadata();
                  } else if (kind.getLayout()[row].charAt(column) != ' ') {
                     matches = false;
                     break;
                  }
               }
            }

            if (matches) {
               return kind;
            }
         } catch (PayloadException failure) {
            throw wrap(failure);
         }
      }

      // Reached when no kind matched or the state check ended the search.
      return null;
   }

   @Override
   public ItemStack getEntry(ActionList grid) {
      // keyBits feeds every string seed below, so the decoded tag keys depend on key.
      long keyBits = key ^ (0xfa38970d933faf69L ^ 0xfa38d2d08011f42eL);
      ItemStack result = null;

      for(int index = 0; index < grid.getSize(); ++index) {
         ItemStack entry = grid.getSlot(index);

         try {
            // Only the first banner is copied, and its count is forced to 1.
            if (entry != null && entry.getItem() == Items.banner) {
               if ($assertionsDisabled$) {
                  throw null;
               }
               result = entry.copy();
               result.count = 1;
               if ($assertionsDisabled$) {
                  throw null;
               }
               break;
            }
         } catch (PayloadException failure) {
            throw wrap(failure);
         }

         if ($assertionsDisabled$) {
            throw null;
         }
      }

      TagKind kind = this.findBestCategory(grid);
      if (kind != null) {
         // Stays 0 when no dye is present, which ingredient kinds allow.
         int modifierData = 0;

         for(int index = 0; index < grid.getSize(); ++index) {
            ItemStack entry = grid.getSlot(index);

            try {
               // Takes the first dye's metadata; for layout kinds, findBestCategory has already
               // made all dyes agree.
               if (entry != null && entry.getItem() == Items.dye) {
                  if ($assertionsDisabled$) {
                     throw null;
                  }
                  modifierData = entry.getMetadata();
                  if ($assertionsDisabled$) {
                     throw null;
                  }
                  break;
               }
            } catch (PayloadException failure) {
               throw wrap(failure);
            }

            if ($assertionsDisabled$) {
               throw null;
            }
         }

         // Each stringSiteN call returns one decoded string. Its int pair and long triple fold by
         // XOR into the index and seed that decodeString turns into a slot and a DES key.
         CompoundTag tag = result.getSubTag(stringSite0(1180223415 ^ 1180233287, 0xcee6b27cbf8a03f4L ^ 0xf274e17795429676L ^ keyBits), true);
         ListTag list;
         // An existing list is reused, so earlier layers are kept and the new one is appended
         // last; otherwise a new list is stored under the same key.
         if (tag.contains(stringSite1(468814111 ^ 468830421, 0xd8e49c40ae903dc4L ^ 0xfec6779110084078L ^ keyBits), 9)) {
            list = tag.getList(stringSite2(-1578089138 ^ -1578085242, 0xdb81ff217fc4a356L ^ 0xcd6dca37ef9a8ee9L ^ keyBits), 10);
            if ($assertionsDisabled$) {
               throw null;
            }
         } else {
            list = new ListTag();
            tag.put(stringSite3(261248341 ^ 261244061, 0x68e7e5be75fcc2ecL ^ 0x7e0bd0a8e5a2ef53L ^ keyBits), list);
         }

         // Each layer records the kind's id and the dye data value.
         CompoundTag layer = new CompoundTag();
         layer.putString(stringSite4(1081296292 ^ 1081309692, 0xd265732c2082a4e1L ^ 0xe7ecb2503419a4cdL ^ keyBits), kind.getId());
         layer.putInt(stringSite5(570026326 ^ 570025308, 0x6217fb29d8995f00L ^ 0xa8bef4dc509ef7fL ^ keyBits), modifierData);
         list.add(layer);
      }

      return result;
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // Runs only on a site's first call; arguments holds the boxed int and long from that call.
      String value = decodeString((Integer)arguments[0], (Long)arguments[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments keeps the (int, long) signature, so the site type is unchanged while the
      // constant ignores its inputs. Later calls return value without decoding.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   // decrypts one entry of the string table on first use and caches it
   private static String decodeString(int index, long seed) {
      try {
         // The slot mixes index with the low 15 bits of seed and a fixed constant; for example,
         // index 6525 with low seed bits 0 gives slot 0.
         int slot = index ^ (int)(seed & 0x7fffL) ^ 6525;
         // Each slot is decrypted once; later calls read decodedStrings directly.
         if (decodedStrings[slot] == null) {
            Object[] crypto;
            cached: {
               try {
                  // Cipher objects hold state, so each thread keeps its own set keyed by its
                  // thread id.
                  Long threadId = Thread.currentThread().getId();
                  crypto = (Object[])threadCache.get(threadId);
                  if (crypto != null) {
                     break cached;
                  }

                  crypto = new Object[3];
                  crypto[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  crypto[1] = SecretKeyFactory.getInstance("DES");
                  crypto[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, crypto);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if ($assertionsDisabled$) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            // Seed bytes are split big-endian, the same way as the static key.
            keyBytes[0] = (byte)((int)(seed >>> 56));

            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)((int)(seed << position * 8 >>> 56));
               if ($assertionsDisabled$) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cached cipher is re-initialized on every decode because it may still hold
            // another slot's key.
            SecretKey secretKey = ((SecretKeyFactory)crypto[1]).generateSecret(spec);
            ((Cipher)crypto[0]).init(2, secretKey, (IvParameterSpec)crypto[2]);
            // ISO-8859-1 maps each char 0 to 255 to the byte of the same value.
            byte[] encrypted = encodedStrings[slot].getBytes("ISO-8859-1");
            decodedStrings[slot] = decodeModifiedUtf8(((Cipher)crypto[0]).doFinal(encrypted));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * No default result; getEntry builds the result from the grid.
    */
   @Override
   public ItemStack getDefaultEntry() {
      return null;
   }

   @Override
   public boolean accepts(ActionList grid, World flags) {
      long keyBits = key ^ (0x3af452d3f9e1ccaL ^ 0x3af4daa8c2a2f7aL);
      boolean foundBase = false;

      for(int index = 0; index < grid.getSize(); ++index) {
         ItemStack entry = grid.getSlot(index);

         try {
            if (entry != null && entry.getItem() == Items.banner) {
               if ($assertionsDisabled$) {
                  throw null;
               }

               // only a single base entry is allowed
               if (foundBase) {
                  return false;
               }

               if (StringDecryptTag.readTotal(entry) >= 6) {
                  return false;
               }

               foundBase = true;
            }
         } catch (PayloadException failure) {
            throw wrap(failure);
         }

         if ($assertionsDisabled$) {
            throw null;
         }
      }

      try {
         // Without a banner there is no match, even when the dyes fit a layout.
         if (!foundBase) {
            return false;
         }

         // Acceptance uses the same search that getEntry later runs, so both agree on the kind.
         if (this.findBestCategory(grid) != null) {
            if ($assertionsDisabled$) {
               throw null;
            }
            return true;
         }
      } catch (PayloadException failure) {
         throw wrap(failure);
      }

      return false;
   }

   /**
    * Returns the exception unchanged; callers write throw wrap(failure).
    */
   private static PayloadException wrap(PayloadException failure) {
      return failure;
   }

   private static String decodeModifiedUtf8(byte[] bytes) {
      int length = bytes.length;
      // The output never has more chars than the input has bytes, so length bounds the buffer and
      // written trims it.
      char[] chars = new char[length];
      int written = 0;

      for(int position = 0; position < length; ++position) {
         int lead;
         // Lead bytes below 192 give one char; 192 to 223 start a two-byte form. For example, 0xC3
         // 0xA9 gives (0xC3 & 31) << 6 = 192, plus 0xA9 & 63 = 41, so char 233.
         if ((lead = bytes[position] & 255) < 192) {
            chars[written++] = (char)lead;
            if ($assertionsDisabled$) {
               throw null;
            }
         } else if (lead < 224) {
            char high = (char)((lead & 31) << 6);
            ++position;
            char value = (char)(high | bytes[position] & 63);
            chars[written++] = value;
            if ($assertionsDisabled$) {
               throw null;
            }
         } else if (position < length - 2) {
            char high = (char)((lead & 15) << 12);
            ++position;
            char middle = (char)(high | (bytes[position] & 63) << 6);
            ++position;
            char value = (char)(middle | bytes[position] & 63);
            chars[written++] = value;
         }

         if ($assertionsDisabled$) {
            throw null;
         }
      }

      return new String(chars, 0, written);
   }

   /**
    * The unchecked cast to T lets a checked Throwable escape undeclared. The RuntimeException
    * return type lets callers write throw rethrow(x), but the method never returns.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 0 holds the handle with bootstrapConstant's signature. A failed lookup is cached as
      // an error, so every later call rethrows it.
      LinkageCell linked = LinkageCell.cells.get(0);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(0, MethodHandles.lookup().findStatic(IndyStringDecoder.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(0, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(0, null, error);
         }
      }

      // get throws the cached LinkageError instead of returning a handle.
      return (MethodHandle)linked.get();
   }

   /**
    * Matches bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[4];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = MutableCallSite.class;
      parameters[2] = String.class;
      parameters[3] = Object[].class;
      return MethodType.methodType(Object.class, parameters);
   }

   private static String stringSite0(int index, long seed) {
      // Each stringSiteN owns one cell (1, 3, 4, 5, 6 or 7) holding its linked CallSite; cells 0
      // and 2 hold the two bootstrap handles.
      LinkageCell linked = LinkageCell.cells.get(1);
      if (linked == null) {
         try {
            // Calls the site bootstrap with lookup, name and the (int, long)String type, which
            // yields the MutableCallSite built by bootstrap.
            linked = LinkageCell.keep(1, LinkageCell.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(1, null, error);
         }
      }

      try {
         // invokeExact needs exactly the (int, long)String type, which LinkageCell.site checked
         // when linking.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         // pass rethrows anything from the target unchanged, checked exceptions included.
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodHandle siteHandle() {
      // Cell 2 holds the handle with bootstrap's signature: (Lookup, String, MethodType) returning
      // CallSite.
      LinkageCell linked = LinkageCell.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(IndyStringDecoder.class, "", siteBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(2, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType siteBootstrapType() {
      Class[] parameters = new Class[3];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Every string call site is linked with this type and invoked through it.
    */
   private static MethodType stringSiteType() {
      Class[] parameters = new Class[2];
      parameters[0] = Integer.TYPE;
      parameters[1] = Long.TYPE;
      return MethodType.methodType(String.class, parameters);
   }

   private static String stringSite1(int index, long seed) {
      // Same linking as stringSite0, cached in cell 3.
      LinkageCell linked = LinkageCell.cells.get(3);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(3, LinkageCell.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String stringSite2(int index, long seed) {
      // Same linking as stringSite0, cached in cell 4.
      LinkageCell linked = LinkageCell.cells.get(4);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(4, LinkageCell.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String stringSite3(int index, long seed) {
      // Same linking as stringSite0, cached in cell 5.
      LinkageCell linked = LinkageCell.cells.get(5);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(5, LinkageCell.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String stringSite4(int index, long seed) {
      // Same linking as stringSite0, cached in cell 6.
      LinkageCell linked = LinkageCell.cells.get(6);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(6, LinkageCell.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String stringSite5(int index, long seed) {
      // Same linking as stringSite0, cached in cell 7.
      LinkageCell linked = LinkageCell.cells.get(7);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(7, LinkageCell.site(siteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   // lazily resolved handles and call sites, one cell each
   private static final class LinkageCell {
      /**
       * Eight slots, indexed by the numbers each accessor passes to keep.
       */
      static final AtomicReferenceArray<LinkageCell> cells;
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty cell, so when threads race the first stored cell
       * wins and every caller gets that same cell back.
       */
      static LinkageCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cached failure is thrown again on every access.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static {
         cells = new AtomicReferenceArray<>(8);
      }

      /**
       * arguments are (lookup, name, type). The result must be a CallSite whose target type equals
       * arguments[2]; otherwise linking fails.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable becomes a BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters and Lookup first; its result is cast
       * through an identity handle of the class in arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2) {
               if (bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                  return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
               }
            }

            throw new BootstrapMethodError();
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise the exception maps to the matching
       * LinkageError subtype, defaulting to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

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

         // Keeps the root of the chain as the cause: the reflective exception's own cause if it
         // has one, else the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used for failures from linked call sites.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
