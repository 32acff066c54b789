/*
 * Converts a packet holding two counts and an optional array of GameProfile entries to and from
 * Gson JSON trees, with writeSample building the tree and readSample rebuilding the packet. Every
 * JSON member name comes from a per-key accessor that links a MutableCallSite once. On its first
 * invocation the site decrypts a string from a DES-encrypted table, using a key mixed from the
 * class seed and the caller's constants, and then rebinds itself to return that string as a
 * constant. The static block fills the table and must run after seed is set; decrypted entries are
 * cached by slot and cipher objects by thread id. Linkage cells hold each linked site or handle,
 * or the LinkageError met while linking, so later calls reuse or rethrow it.
 */
package app.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ProfileSerializer implements JsonDeserializer, JsonSerializer {
   /**
    * Set once during class initialization and mixed into every per-call key; being declared before
    * the static block, it is already assigned when that block derives its table key from it.
    */
   private static final long seed = Bootstrap3.create(0x9b8fdb6349c4d6bL ^ 0xb4fee32d0a966569L, 0x54c36240c1ac2188L ^ 0x78d6fec2460f1e4aL, MethodHandles.lookup().lookupClass()).scale(0x75d7cd2a0d452864L ^ 0x75d72d73367cdf33L);
   /**
    * Guards each throw null below; while it is false those branches are skipped and the do loop
    * guarded by !assertionsOff keeps running.
    */
   private static boolean assertionsOff;
   /**
    * Output of the static block's pass; each char stands for one byte when read back through
    * ISO-8859-1 in decode.
    */
   private static final String[] strings;
   /**
    * Parallel to strings by slot; a null entry means that slot has not been decrypted yet.
    */
   private static final String[] decodedCache;
   /**
    * Maps a thread id to an array holding that thread's Cipher, SecretKeyFactory and IV, so each
    * thread inits and uses its own Cipher.
    */
   private static final Map cipherByThread = new HashMap<>((int)(-1550812040L ^ -1550812043L));

   // Decrypts a cached string; the cipher objects are kept per thread.
   private static String decode(int index, long key) {
      try {
         // The slot comes from index xored with the low bits of key and a fixed constant, so
         // reaching a string takes both the matching index and key.
         int slot = index ^ (int)(key & (0x3a4f82d4fc46b70cL ^ 0x3a4f82d4fc46c8f3L)) ^ (int)(1557157918L ^ 1557152847L);
         if(decodedCache[slot] == null) {
            // Cipher state is looked up per thread because a Cipher carries state between init and
            // doFinal.
            Long threadId = Thread.currentThread().getId();
            Object[] cipherState = (Object[])cipherByThread.get(threadId);
            if(cipherState == null) {
               try {
                  // Layout is cipher at 0, key factory at 1, IV at 2; the casts below rely on
                  // these positions.
                  cipherState = new Object[(int)(3251714192L ^ 3251714195L)];
                  cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[1] = SecretKeyFactory.getInstance("DES");
                  cipherState[2] = new IvParameterSpec(new byte[(int)(2411366145L ^ 2411366153L)]);
                  cipherByThread.put(threadId, cipherState);
               } catch (Exception exception) {
                  // Algorithm lookup failures are wrapped unchecked so decode declares no checked
                  // exceptions.
                  throw new RuntimeException("", exception);
               }
               if(assertionsOff) {
                  throw null;
               }
            }

            // Key bytes are cut from key: the first by a right shift, each later one by shifting
            // left by a multiple of the loop index and then right, which isolates one byte per
            // position.
            byte[] keyBytes = new byte[(int)(2042244111L ^ 2042244103L)];
            keyBytes[0] = (byte)((int)(key >>> (int)(-1331441173L ^ -1331441197L)));

            for(int i = (int)(-480596661L ^ -480596662L); i < (int)(1442065504L ^ 1442065512L); ++i) {
               keyBytes[i] = (byte)((int)(key << i * (int)(1026684663L ^ 1026684671L) >>> (int)(-1427116731L ^ -1427116675L)));
               if(assertionsOff) {
                  throw null;
               }
            }

            // DESKeySpec reads the first eight bytes of keyBytes.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(spec);
            ((Cipher)cipherState[0]).init((int)(-628040909L ^ -628040911L), secretKey, (IvParameterSpec)cipherState[2]);
            // ISO-8859-1 maps each char 0–255 back to one byte, recovering the ciphertext bytes
            // unchanged.
            byte[] bytes = strings[slot].getBytes("ISO-8859-1");
            // Once cached, later calls for this slot skip decryption on every thread.
            decodedCache[slot] = fromUtf8Bytes(((Cipher)cipherState[0]).doFinal(bytes));
         }

         return decodedCache[slot];
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions such as key or padding errors leave without being
         // declared or wrapped.
         throw rethrow(thrown);
      }
   }

   public JsonElement serialize(Object object_input, Type type, JsonSerializationContext jsonserializationcontext) {
      // The cast means only ProfilesPacket values may reach this adapter; any other type fails
      // with ClassCastException.
      return writeSample((ProfilesPacket)object_input, type, jsonserializationcontext);
   }

   public Object deserialize(JsonElement jsonelement, Type type, JsonDeserializationContext jsondeserializationcontext) {
      // Gson's type and context are passed along, but readSample does not use them.
      return readSample(jsonelement, type, jsondeserializationcontext);
   }

   // Resolves the string once and relinks the call site to a constant.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // Runs on the first invocation only; arguments holds the int index and long key from the
      // call site, boxed by the collector set up in bootstrap.
      String value = decode(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle result = MethodHandles.constant(String.class, value);
      Class[] parameterTypes = new Class[(int)(-1874431974L ^ -1874431976L)];
      parameterTypes[0] = int.class;
      parameterTypes[1] = long.class;
      // dropArguments makes the constant accept and ignore the (int, long) pair, matching the site
      // type, so later invocations return the string without decrypting.
      site.setTarget(MethodHandles.dropArguments(result, 0, parameterTypes));
      // The current invocation still needs a result, so the decoded value is returned directly.
      return value;
   }

   public ProfilesPacket readSample(JsonElement element, Type type, JsonDeserializationContext context) {
      // A method-local key base shadows the static seed; each accessor below xors its own constant
      // into it.
      long seed = this.seed ^ (0x3620a6c8d6bfbc69L ^ 0x3620bff770daaf00L);
      int mode = Flags.mode();
      // Each accessor call passes an index and key that pick one encrypted slot; the resulting
      // string serves as a member name or label.
      JsonObject object = JsonFields.asObject(element, readObjectName((int)(1958156498L ^ 1958171211L), 0xb8d917ece3387b1fL ^ 0xeb6d7e2a9e28af4bL ^ seed));
      // Both counts are read before any array handling, so a packet carrying only counts can be
      // returned early.
      ProfilesPacket sample = new ProfilesPacket(JsonFields.requireInt(object, readFirstCountKey((int)(774025707L ^ 774041065L), 0x81ee6764643f97baL ^ 0xb9dafdbadb22d574L ^ seed)), JsonFields.requireInt(object, readSecondCountKey((int)(-395570976L ^ -395552715L), 0xe06fd36b7f47171eL ^ 0xe783c2a1eb2ec100L ^ seed)));
      // In mode 0 this key is only probed for an array; in any other mode the array is read from
      // it directly.
      String arrayKey = readSampleCheckKey((int)(-82385981L ^ -82397589L), 0x654379c264bcec91L ^ 0x574f49349d3a7f3L ^ seed);
      if(mode == 0) {
         if(!JsonFields.isArrayProperty(object, arrayKey)) {
            // A missing array in mode 0 yields a packet with counts only and no sample set.
            return sample;
         }
         if(assertionsOff) {
            throw null;
         }
         // When the probe finds an array, it is read from this second key instead of the probed
         // one.
         arrayKey = readSampleKey((int)(706899480L ^ 706886576L), 0xd5748602b4560b13L ^ 0xb5430b5399394071L ^ seed);
      }

      JsonArray array = JsonFields.requireArray(object, arrayKey);
      // An empty array in mode 0 returns early, leaving the sample unset rather than storing a
      // zero-length array.
      if(mode == 0 && array.size() <= 0) {
         return sample;
      }

      // One slot per element; in mode 0 every slot is filled before setSample.
      GameProfile[] profiles = new GameProfile[array.size()];

      for(int i = (int)(743848993L ^ 743848993L); i < profiles.length; ++i) {
         // The label is the decoded string with the index appended, so index 2 gives that string
         // followed by "2".
         JsonObject profile = JsonFields.asObject(array.get(i), readEntryName((int)(908050987L ^ 908054104L), 0x5c32fc52eb4c369L ^ 0x57005677bc7ed1daL ^ seed) + i + "");

         try {
            // UUID.fromString throws IllegalArgumentException on a malformed id, which propagates
            // out of readSample.
            UUID id = UUID.fromString(JsonFields.requireString(profile, readIdKey((int)(1885668687L ^ 1885680184L), 0x5c528e0e61e83842L ^ 0x3c9a95573df191fdL ^ seed)));
            profiles[i] = new GameProfile(id, JsonFields.requireString(profile, readNameKey((int)(27218257L ^ 27198113L), 0xdf7d254e30367bb7L ^ 0xcf9abf5be6b3b688L ^ seed)));
         } catch (PayloadException exception) {
            // passThrough returns the same exception, so it is rethrown unchanged.
            throw passThrough(exception);
         }

         // With a non-zero mode only the first entry is read and the profiles are not stored.
         if(mode != 0) {
            return sample;
         }
      }

      // Reached only in mode 0, after every element has been converted.
      sample.setSample(profiles);
      return sample;
   }

   // Decrypts the string table; chunk lengths are stored inline in the packed text.
   static {
      try {
         // The table key mixes seed with a constant, so seed must be assigned first, which textual
         // order of static initializers ensures.
         long key = seed ^ (0xa4f14416109958a2L ^ 0xa4f10606b28bf108L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)(-1615338095L ^ -1615338093L);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)(-665477598L ^ -665477590L)];
         // Same byte-cutting scheme as in decode, applied to the table key.
         keyBytes[0] = (byte)((int)(key >>> (int)(1187306777L ^ 1187306785L)));

         for(int i = (int)(-674886852L ^ -674886851L); i < (int)(510440669L ^ 510440661L); ++i) {
            keyBytes[i] = (byte)((int)(key << i * (int)(189140408L ^ 189140400L) >>> (int)(-1960526168L ^ -1960526192L)));
            if(assertionsOff) {
               throw null;
            }
         }

         // One cipher is initialized once and reused for every chunk.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(64696018L ^ 64696026L)]));
         String[] decoded = new String[(int)(1441891908L ^ 1441891912L)];
         int count = 0;
         String packed = "";
         int packedLength = "".length();
         // Length of the first chunk; each later length is read from the char just before its
         // chunk in packed.
         int chunkLength = (int)(444367479L ^ 444367463L);
         // offset is advanced before each substring, so it starts one position before the first
         // chunk.
         int offset = (int)(1981520026L ^ -1981520027L);

         // Labelled so the switch can either restart with the next chunk or leave the whole loop.
         segments:
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            int segment = (int)(1753254167L ^ -1753254168L);
            if(assertionsOff) {
               throw null;
            }

            do {
               // Each chunk is decrypted, built into a String by fromUtf8Bytes and interned, then
               // stored at the next index of decoded.
               String plain = fromUtf8Bytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(segment) {
                  // Segment 0 is the last packed string; after its final chunk the loop ends.
                  case 0:
                     decoded[count++] = plain;
                     // offset now points at the length char of the next chunk, if one remains.
                     if((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if(assertionsOff) {
                           throw null;
                        }
                        break;
                     }
                     break segments;
                  // The first segment: at its end packed, its length, the first chunk length and
                  // offset are reset for a further segment, which is then read as segment 0.
                  default:
                     decoded[count++] = plain;
                     if((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if(assertionsOff) {
                           throw null;
                        }
                        // More chunks remain here, so the outer loop restarts and advances offset
                        // past the length char.
                        continue segments;
                     }
                     packed = "";
                     packedLength = "".length();
                     chunkLength = (int)(-1401986759L ^ -1401986775L);
                     offset = (int)(300528939L ^ -300528940L);
                     break;
               }

               // Skips the length char when continuing inside the do loop.
               ++offset;
               chunk = packed.substring(offset, offset + chunkLength);
               segment = 0;
            } while(!assertionsOff);

            throw null;
         }

         // These chunks are the per-string ciphertexts that decode decrypts again with each
         // caller's key; decodedCache starts all null, so each slot decrypts on first use.
         strings = decoded;
         decodedCache = new String[(int)(133719234L ^ 133719246L)];
         if(assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Throwables leave unchanged; during class initialization a non-Error surfaces as
         // ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Mutable so the first invocation can install a constant target.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // The collector packs the site's own arguments, the index and key, into the Object[] that
         // is the last parameter of the constant-bootstrap type.
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int)(1116298820L ^ 1116298823L)];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         // insertArguments binds lookup, site and name in front; explicitCastArguments adapts the
         // Object result to the site's String return.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception exception) {
         // The message carries the requested name and type for diagnosis.
         throw new RuntimeException("" + "" + name + "" + type.toString(), exception);
      }

      if(assertionsOff) {
         throw null;
      }
      return site;
   }

   public JsonElement writeSample(ProfilesPacket playerList, Type type, JsonSerializationContext context) {
      // Per-method key base, as in readSample but with its own constant.
      long seed = this.seed ^ (0x5392e6cb4a076d1eL ^ 0x5392e78f05917f67L);
      JsonObject root = new JsonObject();

      try {
         // Both counts are written as numeric properties before any profiles.
         root.addProperty(writeOnlineKey((int)(773513277L ^ 773515031L), 0xbd01fe33884846baL ^ 0xf952a6e57dbf5e41L ^ seed), Integer.valueOf(playerList.getOnline()));
         root.addProperty(writeMaxKey((int)(-390346058L ^ -390359976L), 0xdf2d6c509883e166L ^ 0xc38b0c631f2a2056L ^ seed), Integer.valueOf(playerList.getMax()));
         // A null or empty sample adds no array member at all, so readers must treat that member
         // as optional.
         if (playerList.getSample() != null && playerList.getSample().length > 0) {
            JsonArray sample = new JsonArray();

            for(int i = (int)(1420146354L ^ 1420146354L); i < playerList.getSample().length; ++i) {
               JsonObject profile = new JsonObject();

               try {
                  UUID id = playerList.getSample()[i].getId();
                  // A null id is written as an empty string so every entry has both members.
                  profile.addProperty(writeIdKey((int)(-463439710L ^ -463461362L), 0xbc1a49beddc3f437L ^ 0xd0abd64725ebb742L ^ seed), id == null ? "" : id.toString());
                  // Gson's addProperty stores a null name as JSON null.
                  profile.addProperty(writeNameKey((int)(-1481251847L ^ -1481252515L), 0x51c91e64242f569aL ^ 0x478f21f16a234becL ^ seed), playerList.getSample()[i].getName());
                  sample.add(profile);
               } catch (PayloadException exception) {
                  throw passThrough(exception);
               }
            }

            // The array is attached only after all entries are built.
            root.add(writeSampleKey((int)(-1381465224L ^ -1381438082L), 0x19664a342cfbf44dL ^ 0x43ffdce9fa3f8598L ^ seed), sample);
         }
      } catch (PayloadException exception) {
         throw passThrough(exception);
      }

      return root;
   }

   /**
    * Bytes below 0xC0 give one char each, 0xC0–0xDF start two-byte sequences, higher values
    * three-byte ones; for example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, the char é.
    */
   private static String fromUtf8Bytes(byte[] bytes) {
      char[] out = new char[bytes.length];
      int length = 0;

      for(int i = 0; i < bytes.length; ++i) {
         // Masking undoes sign extension, so val lies in 0–255.
         int val = 255 & bytes[i];
         if(val < 192) {
            out[length++] = (char)val;
         } else if(val < 224) {
            out[length++] = (char)((31 & val) << 6 | 63 & bytes[++i]);
         } else if(i < bytes.length - 2) {
            int high = (15 & val) << 12;
            int middle = (63 & bytes[++i]) << 6;
            out[length++] = (char)(high | middle | 63 & bytes[++i]);
         }
      }

      // length counts chars produced, which is at most bytes.length.
      return new String(out, 0, length);
   }

   /**
    * Returns its argument so callers can write throw passThrough(e).
    */
   private static PayloadException passThrough(PayloadException exception) {
      return exception;
   }

   /**
    * The erased T lets a checked throwable be thrown without a declaration; the RuntimeException
    * return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String readObjectName(int index, long key) {
      // Cell 0 caches this accessor's call site, or the LinkageError met while making it.
      Linkage linked = Linkage.cells.get(0);
      if(linked == null) {
         try {
            // Builds a site typed (int, long) to String through the handle from bootstrapHandle.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            // Caching the error makes later calls rethrow the same LinkageError instead of
            // relinking.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the exact (int, long) to String shape, which the site type and the
         // cast provide.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 is resolved at most once; lookup failures become LinkageErrors and are kept.
      Linkage linked = Linkage.cells.get(1);
      if(linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ProfileSerializer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Same parameter list as bootstrap: Lookup, String, MethodType, returning CallSite.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptType() {
      // Shape of every string site: (int, long) returning String.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String readFirstCountKey(int index, long key) {
      // Same linking scheme as readObjectName, with cell 2.
      Linkage linked = Linkage.cells.get(2);
      if(linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readSecondCountKey(int index, long key) {
      // Cell 3, linked the same way.
      Linkage linked = Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readSampleCheckKey(int index, long key) {
      // Cell 4, linked the same way.
      Linkage linked = Linkage.cells.get(4);
      if(linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readSampleKey(int index, long key) {
      // Cell 5, linked the same way.
      Linkage linked = Linkage.cells.get(5);
      if(linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readEntryName(int index, long key) {
      // Cell 6, linked the same way.
      Linkage linked = Linkage.cells.get(6);
      if(linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readIdKey(int index, long key) {
      // Cell 7, linked the same way.
      Linkage linked = Linkage.cells.get(7);
      if(linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readNameKey(int index, long key) {
      // Cell 8, linked the same way.
      Linkage linked = Linkage.cells.get(8);
      if(linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle constantBootstrapHandle() {
      // Cell 9 holds a handle of the type bootstrapConstant has, which bootstrap wraps for each
      // new site.
      Linkage linked = Linkage.cells.get(9);
      if(linked == null) {
         try {
            linked = Linkage.keep(9, MethodHandles.lookup().findStatic(ProfileSerializer.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(9, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      // Lookup, MutableCallSite, String and Object[] returning Object, matching bootstrapConstant.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String writeOnlineKey(int index, long key) {
      // Cells 10 to 14 serve the write-side accessors, linked the same way.
      Linkage linked = Linkage.cells.get(10);
      if(linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String writeMaxKey(int index, long key) {
      Linkage linked = Linkage.cells.get(11);
      if(linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String writeIdKey(int index, long key) {
      Linkage linked = Linkage.cells.get(12);
      if(linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String writeNameKey(int index, long key) {
      Linkage linked = Linkage.cells.get(13);
      if(linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String writeSampleKey(int index, long key) {
      Linkage linked = Linkage.cells.get(14);
      if(linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily linked call sites and method handles, one cell each.
   private static final class Linkage {
      /**
       * Cells 0, 2–8 and 10–14 hold string call sites; cells 1 and 9 hold the bootstrap handles.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored Linkage; a thread losing the race gets the
         // winner's value from the following get.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if(error != null) {
            // A stored linkage failure is rethrown on every use.
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // Arguments arrive as lookup, name and MethodType, so arguments[2] is the requested
            // site type.
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // A site whose target type differs from the requested one is rejected.
            if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
            // Requires at least two parameters with a Lookup first; the result is then cast
            // through identity to the class in arguments[2].
            if(bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         // Starts as IncompatibleClassChangeError and is replaced by the matching error, for
         // example NoSuchMethodException becomes NoSuchMethodError.
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // The cause is the original's cause when present, otherwise the original exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same erased-generic rethrow as in the outer class, so failures from invokeExact reach
       * callers unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
