/*
 * Turns a JSON object into a ShapeData holding three float arrays, one value per numbered member,
 * with optional section defaults and range checks on every value. Each key name and message is
 * fetched at run time by decoding a string table in two stages. The static initializer decrypts
 * packed blocks with a key derived from cipherSeed into stringTable. Each stringSiteN call goes
 * through a lazily linked MutableCallSite whose first call runs resolveString, which decrypts one
 * entry again with a call-specific key through decodeString and then rebinds the site to a
 * constant. Linkage keeps the linked sites and handles, or their failures, in shared atomic cells.
 */
package app.strings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;

/**
 * Has no instance fields; parsing state lives in locals, and every cache is static and shared by
 * all instances.
 */
public class ModelDeserializer extends AbstractTextureParser {
   /**
    * Public and static, so any code can set it; once it is true, each guarded `throw null` point
    * raises a NullPointerException, including inside the static initializer and the decoding
    * helpers.
    */
   public static boolean checksDisabled;
   /**
    * Computed once at class load from Bootstrap3 and this class's lookup class; every DES key in
    * the class is this seed XORed with a constant, so changing it changes every decoded string.
    */
   private static final long cipherSeed = Bootstrap3.create(0x3f08f8b9712f25daL ^ 0x3a5b78a94ad39553L, 0xa081bad068b757c9L ^ 0xa371d1d92598ad62L, MethodHandles.lookup().lookupClass()).scale(0xb9fc9396e9e2eb44L ^ 0xb9fc90afde9ed867L);
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so a Cipher, which holds
    * per-operation state, is reused only by the thread that created it.
    */
   private static final Map threadKeyCache = new HashMap(-293290515 ^ -293290528);
   /**
    * One slot per table entry holding the fully decoded string once decodeString has produced it;
    * a null slot means not yet decoded.
    */
   private static final String[] decodedCache;
   /**
    * Entries after the first decryption stage, still cipher text, read back as bytes by
    * decodeString.
    */
   private static final String[] stringTable;

   // Decrypts the packed string table; the second block is read with phase 0 and then the table is published
   static {
      // Any failure here, such as a missing algorithm or bad padding, is thrown on unchanged by
      // rethrow, which makes class initialization fail and leaves every string helper unusable.
      try {
         // The startup key is the seed XORed with its own mask, so it differs from the per-call
         // keys handed to decodeString.
         long seed = cipherSeed ^ (0xb2e391ed258644afL ^ 0xb2e3be3e31e247deL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (-1282264708 ^ -1282264706);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(-1041511071 ^ -1041511063)];
         // Each key byte is a slice of the seed: the left shift by a multiple of keyIndex drops
         // the bytes already taken, the unsigned right shift brings the next slice down, and the
         // byte cast keeps its low eight bits.
         keyBytes[(-1905941740 ^ -1905941740)] = (byte)((int)(seed >>> (879926724 ^ 879926780)));

         int keyIndex = (-847738846 ^ -847738845);
         while (keyIndex < (1607386698 ^ 1607386690)) {
            keyBytes[keyIndex] = (byte)((int)(seed << keyIndex * (-584934648 ^ -584934656) >>> (-194721158 ^ -194721214)));
            keyIndex++;
            if (checksDisabled) {
               throw null;
            }
         }

         // Initialized once for the whole table, so every chunk of both blocks uses the same key
         // and IV; doFinal returns the cipher to this initialized state after each chunk.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(266244969 ^ 266244961)]));
         String[] table = new String[(464900078 ^ 464900090)];
         int count = (1900213273 ^ 1900213273);
         // packed, length, chunkLength and offset describe the block being read; the first chunk's
         // length is preset, and every later chunk is preceded by one character holding its
         // length.
         String packed = "";
         int length = "".length();
         int chunkLength = (1067853787 ^ 1067853771);
         int offset = (262930530 ^ -262930531);

         outer:
         while (true) {
            // Steps past the length character, or onto the start of the block for the first chunk.
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            // phase picks the switch branch that handles the decoded chunk; the do loop sets it to
            // zero for every chunk of the second block.
            int phase = (927730517 ^ -927730518);
            if (checksDisabled) {
               throw null;
            }

            do {
               // Each chunk is decrypted on its own with doFinal, turned into chars by
               // bytesToString and interned before it is stored.
               String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (phase) {
                  case 0:
                     // count is shared by both branches, so entries of the two blocks sit in one
                     // contiguous run of the table.
                     table[count++] = decoded;
                     // If characters remain, the one at the new offset is the next chunk's length,
                     // and the switch break returns to the do loop, which reads that chunk with
                     // phase still zero.
                     if ((offset += chunkLength) < length) {
                        chunkLength = packed.charAt(offset);
                        if (checksDisabled) {
                           throw null;
                        }
                        break;
                     }

                     // stringTable and decodedCache are assigned only here, after the last chunk
                     // of the second block has been stored.
                     stringTable = table;
                     decodedCache = new String[(463001123 ^ 463001143)];
                     if (checksDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     // First-block handling stores the entry the same way but resumes the outer
                     // loop, which resets phase to its starting value.
                     table[count++] = decoded;
                     if ((offset += chunkLength) < length) {
                        chunkLength = packed.charAt(offset);
                        if (checksDisabled) {
                           throw null;
                        }
                        continue outer;
                     }

                     // The first block is used up, so the state switches to the second block with
                     // its own preset first-chunk length, and control falls through to read that
                     // block with phase zero.
                     packed = "";
                     length = "".length();
                     chunkLength = (316861374 ^ 316861350);
                     offset = (-1244896451 ^ 1244896450);
                     break;
               }

               // Same step as the outer loop's increment, skipping the length character before the
               // chunk.
               offset++;
               chunk = packed.substring(offset, offset + chunkLength);
               phase = (1584451154 ^ 1584451154);
            } while (!checksDisabled);

            // Reached only when checksDisabled ends the do loop.
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow throws the original Throwable itself, so checked exceptions from the crypto API
         // leave the initializer without being wrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * Reads an optional named section from the root, then an optional default triple from it, then
    * one triple per numbered member, with each value checked. Failures come out as
    * JsonParseException for wrongly shaped members and as IllegalArgumentException from Validate
    * for out-of-range values.
    */
   public ShapeData parseModel(JsonElement element, Type type, JsonDeserializationContext context) {
      // Per-call key: the seed XORed with a mask; each string fetch below XORs it again with a
      // per-site constant, so the key decodeString receives depends on both.
      long key = cipherSeed ^ (0x2b05daec6f1aed95L ^ 0x2b05ebca1635468dL);
      JsonObject root = element.getAsJsonObject();
      float[] firstValues = new float[(1707044811 ^ 1707044555)];
      float[] secondValues = new float[(-1115134472 ^ -1115134728)];
      float[] thirdValues = new float[(754576022 ^ 754576278)];
      float defaultFirst = 1.0F;
      float defaultSecond = 0.0F;
      float defaultThird = 0.0F;

      try {
         // Without the section, the arrays come back still zero-filled, because the 1.0, 0.0 and
         // 0.0 defaults are applied only inside the loop.
         boolean present = root.has(stringSite1(-208209043 ^ -208212732, 0xde76b1237d7094dcL ^ 0xbe26cb6f1ea58194L ^ key));
         if (!present) {
            return new ShapeData(firstValues, thirdValues, secondValues);
         }

         if (checksDisabled) {
            throw null;
         }
         String sectionName = stringSite2(-1224139099 ^ -1224119416, 0xcffc057328ebdf42L ^ 0xd8b2cef6da9e2944L ^ key);
         if (checksDisabled) {
            throw null;
         }
         // A member that is a string, number, array or JSON null fails this check, and the
         // exception message appends its actual value.
         present = root.get(sectionName).isJsonObject();
         if (checksDisabled) {
            throw null;
         }

         if (!present) {
            throw new JsonParseException(stringSite3(-523890646 ^ -523883712, 0x23c6e3fce95e7032L ^ 0x68b7f9c8dfbd487aL ^ key) + root.get(stringSite4(1918208615 ^ 1918238538, 0x510b93a86f9dda63L ^ 0x4645582d9de82c65L ^ key)));
         }

         // Reached only when the member is a JsonObject, so the cast inside getAsJsonObject
         // succeeds.
         JsonObject section = root.getAsJsonObject(stringSite5(264483348 ^ 264488761, 0xc892d717d203f804L ^ 0xdfdc1c9220760e02L ^ key));
         // The defaults object is optional; without it, the fallback triple stays 1.0, 0.0, 0.0.
         boolean hasDefaults = section.has(stringSite6(702502967 ^ 702502408, 0xc592f7cc69c3be53L ^ 0xcbd58d30a2aeb340L ^ key));
         if (hasDefaults) {
            if (checksDisabled) {
               throw null;
            }
            String defaultsName = stringSite7(778331803 ^ 778337175, 0x261ff3a7804063c6L ^ 0x3ac05c6d842b7decL ^ key);
            if (checksDisabled) {
               throw null;
            }

            if (!section.get(defaultsName).isJsonObject()) {
               if (checksDisabled) {
                  throw null;
               }
               throw new JsonParseException(stringSite8(842646019 ^ 842650786, 0xa5c3ce9eb9f41a11L ^ 0xb17381685bda0f9fL ^ key) + section.get(stringSite9(-45236731 ^ -45243639, 0x572e968bca1720baL ^ 0x4bf13941ce7c3e90L ^ key)));
            }

            JsonObject defaults = section.getAsJsonObject(stringSite10(258670966 ^ 258677882, 0x3a5d6518ac966037L ^ 0x2682cad2a8fd7e1dL ^ key));
            // Each default is read with getFloatOr, which falls back to the built-in value when
            // the key is absent, then must lie in zero through Float.MAX_VALUE; a negative or
            // infinite value throws IllegalArgumentException, which the catch below does not
            // intercept.
            defaultFirst = JsonFields.getFloatOr(defaults, stringSite11(-1890089708 ^ -1890058966, 0x52dffd0a406ea633L ^ 0x7bfe9705c1475d24L ^ key), defaultFirst);
            Validate.inclusiveBetween(0.0, 3.4028234663852886E38, defaultFirst, stringSite12(1297204610 ^ 1297200730, 0x629a8e6486415ba0L ^ 0x1bb8deea6ac2b4fL ^ key));
            defaultSecond = JsonFields.getFloatOr(defaults, stringSite13(540749761 ^ 540762005, 0xd40103d80e12f7b7L ^ 0x9cfa2252a7dc84d5L ^ key), defaultSecond);
            Validate.inclusiveBetween(0.0, 3.4028234663852886E38, defaultSecond, stringSite14(-1394739773 ^ -1394743558, 0x21e55a5ad93cf8e5L ^ 0x329fcda3ee7a68f9L ^ key));
            defaultThird = JsonFields.getFloatOr(defaults, stringSite15(-1262751063 ^ -1262768879, 0xb60c664a9d345968L ^ 0x94d64c96cc1a05f3L ^ key), defaultThird);
            Validate.inclusiveBetween(0.0, 3.4028234663852886E38, defaultThird, stringSite16(1162443076 ^ 1162427113, 0xb1130096c0d7a3b0L ^ 0xc8bfb0a35d236339L ^ key));
         }

         // Members are looked up by decimal strings of the index; for example, if only member "3"
         // exists and sets one of the three values, index 3 gets that value plus two defaults, and
         // every other index gets all three defaults.
         int index = 0;
         while (index < (-1275036548 ^ -1275036292)) {
            JsonElement entry = section.get(Integer.toString(index));
            float first = defaultFirst;
            float second = defaultSecond;
            float third = defaultThird;
            if (entry != null) {
               if (checksDisabled) {
                  throw null;
               }
               // The member is converted by JsonFields.toJsonObject with a label made of a decoded
               // prefix and the index, so the label identifies which entry was being read.
               JsonObject entryObject = JsonFields.toJsonObject(entry, stringSite17(1934155923 ^ 1934140821, 0x3286b9a102820a8L ^ 0x4be482011ca26686L ^ key) + index + "");
               // Fallbacks are the section defaults, not the previous index's values, so entries
               // never inherit from one another.
               first = JsonFields.getFloatOr(entryObject, stringSite18(-171893239 ^ -171868189, 0x69c98058c0618fb9L ^ 0x64fb17e8c10c6d73L ^ key), defaultFirst);
               Validate.inclusiveBetween(0.0, 3.4028234663852886E38, first, stringSite19(-1717512878 ^ -1717515286, 0xf2ff40e0418065e7L ^ 0xbf2659fc3fe3f871L ^ key));
               second = JsonFields.getFloatOr(entryObject, stringSite20(-703071855 ^ -703088280, 0xac5515bdc8ec3754L ^ 0xc9a4039c8399f48aL ^ key), defaultSecond);
               Validate.inclusiveBetween(0.0, 3.4028234663852886E38, second, stringSite21(-470215957 ^ -470197298, 0x8a48d199fb7a9f0eL ^ 0xb9795523c83e5501L ^ key));
               third = JsonFields.getFloatOr(entryObject, stringSite22(309451709 ^ 309458909, 0xdbd0a2f43ef8d446L ^ 0xf6b9f89fdd9cfb13L ^ key), defaultThird);
               Validate.inclusiveBetween(0.0, 3.4028234663852886E38, third, stringSite23(-1792861589 ^ -1792840834, 0x32d0e618a92430bdL ^ 0x542e8abd98b2429cL ^ key));
            }

            // All three arrays are written at the same index on every pass, whether or not the
            // member existed.
            firstValues[index] = first;
            secondValues[index] = second;
            thirdValues[index] = third;
            index++;
         }

         // Passes thirdValues before secondValues, the same order as the early return above.
         return new ShapeData(firstValues, thirdValues, secondValues);
      } catch (JsonParseException e) {
         // rethrowParse returns its argument, so the exception leaves without wrapping.
         throw rethrowParse(e);
      }
   }

   @Override
   public String getName() {
      // Fetched through cell zero with a seed-derived key, so it is decoded on the first call and
      // served as a constant afterwards.
      return stringSite0(-553889863 ^ -553887849, 0x8380d24a3a7424d6L ^ 0xcb9efd58b7ef7d8cL ^ (cipherSeed ^ (0x2f63654cf3d4c037L ^ 0x2f6329552d4a2976L)));
   }

   public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
      // All work is delegated to parseModel with the same arguments.
      return this.parseModel(element, type, context);
   }

   // Decrypts one entry of the string table, keeping the cipher objects per thread
   private static String decodeString(int index, long key) {
      try {
         // The slot is the index XORed with low bits of the key and a constant, so the same index
         // under a different key lands in a different slot; each site must pass the pair it was
         // built with.
         int slot = index ^ (int)(key & (0xebe40e92e2b406afL ^ 0xebe40e92e2b47950L)) ^ (-819246369 ^ -819234936);
         // Only the first request for a slot pays for decryption; later ones return the cached
         // string.
         if (decodedCache[slot] == null) {
            Object[] cryptoParts;
            lookup: {
               try {
                  // Lookup and insert use the boxed thread id as the key of a plain HashMap.
                  Long threadId = Thread.currentThread().getId();
                  cryptoParts = (Object[])threadKeyCache.get(threadId);
                  if (cryptoParts != null) {
                     break lookup;
                  }

                  // Slots hold the Cipher, the SecretKeyFactory and the IV in that order, matching
                  // the casts used below.
                  cryptoParts = new Object[(1900620913 ^ 1900620914)];
                  cryptoParts[(1583067425 ^ 1583067425)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cryptoParts[(137041523 ^ 137041522)] = SecretKeyFactory.getInstance("DES");
                  cryptoParts[(264777656 ^ 264777658)] = new IvParameterSpec(new byte[(-1873052782 ^ -1873052774)]);
                  threadKeyCache.put(threadId, cryptoParts);
               } catch (Exception e) {
                  // A missing algorithm is wrapped in an unchecked exception with an empty
                  // message, keeping the original as its cause.
                  throw new RuntimeException("", e);
               }

               if (checksDisabled) {
                  throw null;
               }
            }

            // The key bytes come from the call key the same way the static initializer builds them
            // from the seed.
            byte[] keyBytes = new byte[(1927832515 ^ 1927832523)];
            keyBytes[(174576119 ^ 174576119)] = (byte)((int)(key >>> (878950711 ^ 878950671)));

            int keyIndex = (1448190531 ^ 1448190530);
            while (keyIndex < (-1398954003 ^ -1398954011)) {
               keyBytes[keyIndex] = (byte)((int)(key << keyIndex * (-1173088158 ^ -1173088150) >>> (-487435240 ^ -487435232)));
               keyIndex++;
               if (checksDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cipher is initialized again on every miss, because each slot uses its own key.
            SecretKey secretKey = ((SecretKeyFactory)cryptoParts[(1395799061 ^ 1395799060)]).generateSecret(spec);
            ((Cipher)cryptoParts[(-1340204426 ^ -1340204426)]).init(-1890987335 ^ -1890987333, secretKey, (IvParameterSpec)cryptoParts[(-1702706998 ^ -1702707000)]);
            // ISO-8859-1 maps each char up to 255 to the single byte of the same value, restoring
            // the first-stage bytes for the second decryption.
            byte[] encrypted = stringTable[slot].getBytes("ISO-8859-1");
            decodedCache[slot] = bytesToString(((Cipher)cryptoParts[(-813265526 ^ -813265526)]).doFinal(encrypted));
         }

         return decodedCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes into a string
   private static String bytesToString(byte[] bytes) {
      // charCount counts output chars and can end below the byte count, since a multi-byte
      // sequence yields one char; the array is sized to the byte count, the largest possible
      // result.
      int charCount = (-849974937 ^ -849974937);
      int length;
      char[] chars = new char[length = bytes.length];
      int position = (-1850199754 ^ -1850199754);

      while (position < length) {
         int lead;
         // The lead byte is masked to an unsigned value and compared with two thresholds: below
         // the first it is a char by itself, below the second it joins the next byte, and
         // otherwise, when enough bytes remain, it joins the next two.
         if ((lead = (-574591218 ^ -574590991) & bytes[position]) < (-323484278 ^ -323484342)) {
            chars[charCount++] = (char)lead;
            if (checksDisabled) {
               throw null;
            }
         } else if (lead < (-1762772480 ^ -1762772256)) {
            // Masked lead bits are shifted up and ORed with masked bits of the following byte;
            // position is advanced past that byte so the shared increment below lands on the next
            // sequence.
            char high = (char)((char)(lead & (-1982737781 ^ -1982737772)) << (-1314382709 ^ -1314382707));
            position++;
            char combined = (char)(high | (char)(bytes[position] & (668664301 ^ 668664274)));
            chars[charCount++] = combined;
            if (checksDisabled) {
               throw null;
            }
         } else if (position < length - (-2002134386 ^ -2002134388)) {
            char high = (char)((char)(lead & (34985739 ^ 34985732)) << (857985260 ^ 857985248));
            position++;
            char middle = (char)(high | (char)(bytes[position] & (-1382812909 ^ -1382812884)) << (506190327 ^ 506190321));
            position++;
            char combined = (char)(middle | (char)(bytes[position] & (-742659211 ^ -742659254)));
            chars[charCount++] = combined;
         }

         position++;
         if (checksDisabled) {
            throw null;
         }
      }

      // Only the filled prefix of the char array becomes the string.
      return new String(chars, (-1342759982 ^ -1342759982), charCount);
   }

   // Decodes the string for a call site and pins the site to that constant
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // arguments holds what the call site was invoked with: the int index first, then the long
      // key.
      String value = decodeString(((Integer)arguments[(1566861835 ^ 1566861835)]).intValue(), ((Long)arguments[(-1687203289 ^ -1687203290)]).longValue());
      // After decoding, the site's target becomes a constant handle that ignores the int and long
      // arguments, so later calls through this site return the same string without reaching
      // decodeString.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(-945582105 ^ -945582107)];
      dropped[(1657762255 ^ 1657762255)] = int.class;
      dropped[(-350723409 ^ -350723410)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (-108256882 ^ -108256882), dropped));
      // The first call arrived through the old target, so it still needs the value returned
      // directly.
      return value;
   }

   private static JsonParseException rethrowParse(JsonParseException e) {
      // Returns its argument unchanged, letting callers write throw rethrowParse(e).
      return e;
   }

   /**
    * The first target gathers the call's arguments into an Object[] and puts lookup, site and name
    * in front, so the first invocation reaches the linking method with what it needs to rebind
    * this same site; explicitCastArguments adapts that handle to the requested type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[(363249550 ^ 363249549)];
         bound[(2118872607 ^ 2118872607)] = lookup;
         bound[(-2026957041 ^ -2026957042)] = site;
         bound[(-1667597678 ^ -1667597680)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (-1273659843 ^ -1273659843), bound), type));
      } catch (Exception e) {
         // Any failure while building the target is wrapped unchecked with the name and type in
         // the message.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if (checksDisabled) {
         throw null;
      }
      return site;
   }

   /**
    * The cast to T is erased, so a checked Throwable is thrown without being declared; the
    * RuntimeException return type only lets callers write throw rethrow(x).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 holds this site's linked CallSite; the first caller links it through bootstrapHandle
    * with the (int, long) to String type, and keep lets a single result win if threads race. A
    * LinkageError from linking is stored, so each later call throws it again instead of retrying.
    */
   private static String stringSite0(int index, long key) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the String cast and exact int and long arguments to match the site
         // type, or it throws WrongMethodTypeException.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass throws whatever the target threw, checked or not, without wrapping.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches a handle found by findStatic with bootstrapType; reflective failures are turned
    * by failure into a matching LinkageError and cached like a success.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ModelDeserializer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Same parameter list and return type as bootstrap.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      // Type of every string site, which site also checks against the target of the CallSite it
      // receives.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 2 caches a handle found with linkType, which bootstrap uses as the first target of each
    * site.
    */
   private static MethodHandle linkHandle() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findStatic(ModelDeserializer.class, "", linkType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType linkType() {
      // Matches resolveString's parameters, so the collected call arguments arrive as its Object[]
      // parameter.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same pattern as stringSite0; each stringSiteN from 1 on uses cell N + 2, leaving cells 1 and
    * 2 for the shared handles, so every site is linked and decoded on its own.
    */
   private static String stringSite1(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite2(int index, long key) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite3(int index, long key) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite4(int index, long key) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite5(int index, long key) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite6(int index, long key) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite7(int index, long key) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite8(int index, long key) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite9(int index, long key) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite10(int index, long key) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite11(int index, long key) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   /**
    * Validate messages like this one are evaluated as arguments before each check runs, so this
    * site is linked and decoded on the first parse that reaches the defaults, even when every
    * value passes.
    */
   private static String stringSite12(int index, long key) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

   private static String stringSite13(int index, long key) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite14(int index, long key) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite15(int index, long key) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite16(int index, long key) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite17(int index, long key) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite18(int index, long key) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite19(int index, long key) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite20(int index, long key) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite21(int index, long key) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite22(int index, long key) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 25 is the last of the 26 in Linkage.cells, so a new site needs that array enlarged.
    */
   private static String stringSite23(int index, long key) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily linked call sites and handles, one cell each, remembering a linkage failure too
   private static final class Linkage {
      /**
       * Holds string site 0, the two shared handles, and string sites 1 through 23.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(26);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs only into an empty cell, and the cell is read back, so racing
         // threads all receive whichever entry landed first, even when their own attempt lost.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cached failure is thrown on every access, so linking is never retried.
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * arguments are lookup, name and type in that order, so arguments[2] is the requested
       * MethodType compared with the new site's target type.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable becomes a BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires at least two bootstrap parameters with Lookup first; the result then passes
            // through an identity handle of the class given as arguments[2].
            if (bootstrap.type().parameterCount() < 2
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
         // A LinkageError cause is returned as it is; otherwise later type checks override the
         // IncompatibleClassChangeError default, and the cause, or the exception itself, is
         // attached.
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
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The same erased-cast throw as rethrow, used by the string sites.
         throw (T)thrown;
      }
   }
}
