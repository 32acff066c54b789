/*
 * Reads typed values out of Gson JsonObject and JsonElement trees. The getXOr methods return the
 * caller's fallback when a property is absent, and the requireX methods throw JsonSyntaxException
 * when it is absent. Both kinds pass present values to the element checks (asString, asArray,
 * asObject, requireFloat, requireBoolean, requireIntValue), which throw when the element has the
 * wrong kind. Error text comes from the stringSiteN methods, each calling a site from the
 * bootstrap method that bootstrapHandle finds; bootstrapCallSite builds sites whose first call
 * runs bootstrapConstant, which resolves the text through decryptString and pins it as a constant.
 */
package app.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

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

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static, so the class holds no instance state and is used only through its static
 * methods.
 */
public class JsonUtil {
   /**
    * Lazily filled results of decryptString, one slot per table index. A null slot means that
    * entry has not been resolved yet, so each index is deciphered only on its first request.
    */
   private static final String[] decryptedCache;
   private static boolean assertionsDisabled;
   /**
    * Entries produced by the static initializer. decryptString deciphers an entry again with a key
    * derived from its caller's long, reading each String back as ISO-8859-1 bytes so every char
    * maps to one byte.
    */
   private static final String[] encryptedStrings;
   /**
    * Shared base for every per-method key in this class, computed once at class initialization
    * from the Bootstrap3 result. The static initializer's DES key and every index and key that
    * decryptString receives derive from it, so changing these constants changes every string
    * lookup.
    */
   private static final long seed = Bootstrap3.create(0x5b1c599a4a717950L ^ 0x59accef3f66eccfeL, 0x7ebfdc783760f4d1L ^ 0xac38b75c1bf34299L, MethodHandles.lookup().lookupClass()).scale(0x5a3bfa5280763668L ^ 0x5a3b941da4c23293L);
   /**
    * Maps a thread id, boxed as a Long, to an Object array holding that thread's Cipher,
    * SecretKeyFactory and IvParameterSpec. A thread therefore reuses its cipher objects across
    * decryptString calls instead of building them each time.
    */
   private static final Map threadCipherCache = new HashMap((int)((long)-1793401229 ^ (long)-1793401218));


   // Unpacks the string table; each entry is decrypted again on demand by decryptString.
   static {
      try {
         // The DES key material for the table comes from seed mixed with a fixed constant;
         // decryptString builds its keys from its long argument in the same way.
         long key = seed ^ (0xd8a90c9d5bb461c0L ^ 0xd8a917e7a00d0081L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-1264766858 ^ (long)-1264766860);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // DESKeySpec reads the first eight bytes of this array, so it must hold at least eight.
         // The first byte takes a right shift of key, and the loop below fills the rest.
         byte[] keyBytes = new byte[(int)((long)-711644632 ^ (long)-711644640)];
         int index = (int)((long)-937013464 ^ (long)-937013464);
         keyBytes[index] = (byte)((int)(key >>> (int)((long)-383543951 ^ (long)-383543991)));
         index = (int)((long)-1537373893 ^ (long)-1537373894);

         while(index < (int)((long)2099181031 ^ (long)2099181039)) {
            // Each later byte shifts key left by a step that grows with the position, then keeps
            // the high bits through an unsigned right shift, so each byte draws on a different
            // part of the 64-bit key. The cast keeps the low eight bits.
            keyBytes[index] = (byte)((int)(key << (int)((long)-788655023 ^ (long)-788655015) * index >>> (int)((long)-1351442391 ^ (long)-1351442415)));
            ++index;
            if(assertionsDisabled) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         cipher.init(mode, secretKey, new IvParameterSpec(new byte[(int)((long)-51040169 ^ (long)-51040161)]));
         // Holds the entries as they are decoded. count is the next free slot, so the array length
         // bounds how many chunks the packed strings may contain.
         String[] strings = new String[(int)((long)-1128230494 ^ (long)-1128230475)];
         int count = (int)((long)635832902 ^ (long)635832902);
         String packed = "";
         int packedLength = packed.length();
         // packed is read as a run of chunks, each preceded by one char giving its length.
         // chunkLength and offset start from constants for the first chunk, and the ++offset at
         // the top of the loop steps over each length char.
         int chunkLength = (int)((long)-995874334 ^ (long)-995874310);
         int offset = (int)((long)303518828 ^ (long)-303518829);

         table:
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // pass selects the switch branch. The default branch handles the first packed string;
            // once that string is used up, it loads the second one and sets pass to zero so the
            // remaining chunks go through case 0.
            int pass = (int)((long)539568545 ^ (long)-539568546);
            if(assertionsDisabled) {
               throw null;
            }

            do {
               // The chunk's chars are turned back into bytes through ISO-8859-1, which maps chars
               // below 256 one to one. The bytes are then deciphered, decoded by
               // decodeModifiedUtf8 and interned.
               String decoded = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(pass) {
                  case 0:
                     strings[count++] = decoded;
                     // After a chunk, offset points at the next length char; reaching the end of
                     // packed means the current string is finished.
                     if((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if(assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }

                     // The table is published only here, after the second packed string is
                     // exhausted. decryptedCache gets its own fixed length, so any index
                     // decryptString computes must fall below both array lengths.
                     encryptedStrings = strings;
                     decryptedCache = new String[(int)((long)-855677397 ^ (long)-855677380)];
                     if(assertionsDisabled) {
                        throw null;
                     }
                     break table;
                  default:
                     strings[count++] = decoded;
                     if((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if(assertionsDisabled) {
                           throw null;
                        }
                        continue table;
                     }

                     // The second packed string replaces the first, with its own starting chunk
                     // length and offset. The break falls to the code after the switch, which
                     // reads the first chunk of the new string.
                     packed = "";
                     packedLength = packed.length();
                     chunkLength = (int)((long)1070732414 ^ (long)1070732366);
                     offset = (int)((long)-1397341604 ^ (long)1397341603);
                     break;
               }

               ++offset;
               chunk = packed.substring(offset, offset + chunkLength);
               // x ^ x is zero, so every later chunk of the second string takes case 0.
               pass = (int)((long)-187417086 ^ (long)-187417086);
            } while(!assertionsDisabled);

            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure here, checked cipher exceptions included, passes through rethrow unwrapped.
         // Class initialization then fails, and later uses of the class fail as well.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns fallback only when the name is absent. A present value goes through asString, so a
    * JSON null, object or array throws rather than falling back, and a number such as 5 comes back
    * as "5".
    */
   public static String getStringOr(JsonObject object, String name, String fallback) {
      long key = seed ^ (0x28e35a4b6ef3a9fL ^ 0x28e691fed94b126L);

      String result;
      try {
         if(object.has(name)) {
            result = asString(object.get(name), name);
            if(assertionsDisabled) {
               throw null;
            }
         } else {
            result = fallback;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      return result;
   }

   /**
    * Uses the same absent-versus-present rule as getStringOr, with requireFloat deciding the
    * value. Only numeric primitives pass, so the string "1.5" throws even though it holds a
    * number.
    */
   public static float getFloatOr(JsonObject object, String name, float fallback) {
      long key = seed ^ (0x6ff898147da97469L ^ 0x6ff8b8cebe2a0b3fL);

      float result;
      try {
         if(object.has(name)) {
            result = requireFloat(object.get(name), name);
            if(assertionsDisabled) {
               throw null;
            }
         } else {
            result = fallback;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      return result;
   }

   /**
    * Returns the same exception object, so every catch that calls it rethrows exactly what it
    * caught, stack trace included.
    */
   private static JsonSyntaxException wrapSyntaxError(JsonSyntaxException e) {
      return e;
   }

   /**
    * Throws when the name is absent. When the name is present, asString accepts any primitive and
    * rejects null, arrays and objects with its own message.
    */
   public static String requireString(JsonObject object, String name) {
      // Every public method starts by deriving key from seed. Where a message is thrown, key is
      // mixed with more constants into the long passed to a stringSite method, and decryptString
      // uses that long for both the table index and the DES key.
      long key = seed ^ (0x9d1e563c38a22daaL ^ 0x9d1e5fd94d54e6e9L);

      try {
         if(object.has(name)) {
            return asString(object.get(name), name);
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      // The message is stringSite19's text, the property name, then stringSite20's text. The int
      // and long built from constants and key select the table entry and its key inside
      // decryptString.
      throw new JsonSyntaxException(stringSite19((int)((long)1280349065 ^ (long)1280370088), 0x3543235c2746a9d4L ^ 0x5a23d55c33a26f6L ^ key) + name + stringSite20((int)((long)1615076404 ^ (long)1615095764), 0x8646b16ccdc5dae0L ^ 0x9451e314b357d813L ^ key));
   }

   /**
    * Falls back only when the name is absent. A present primitive goes through requireBoolean, so
    * a string or number value yields a boolean instead of an error.
    */
   public static boolean getBooleanOr(JsonObject object, String name, boolean fallback) {
      long key = seed ^ (0xc484068905fdd890L ^ 0xc48416d2ec8e2662L);

      boolean result;
      try {
         if(object.has(name)) {
            result = requireBoolean(object.get(name), name);
            if(assertionsDisabled) {
               throw null;
            }
         } else {
            result = fallback;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      return result;
   }

   /**
    * Accepts only a JsonPrimitive holding a number, converted with getAsFloat at float precision;
    * a value such as 1e40 becomes Infinity rather than failing. element must be non-null, because
    * its methods are called directly.
    */
   public static float requireFloat(JsonElement element, String name) {
      long key = seed ^ (0x9fb2ddd92effbf37L ^ 0x9fb2a64f436cd7eaL);

      try {
         if(element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            if(assertionsDisabled) {
               throw null;
            }
            return element.getAsFloat();
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      // The message is a table string, the name, a second table string and describeElement's view
      // of the rejected element.
      throw new JsonSyntaxException(stringSite4((int)((long)1681865218 ^ (long)1681875635), 0xcbefd1c3714241baL ^ 0xec5a8ae6321d439dL ^ key) + name + stringSite5((int)((long)-1163407554 ^ (long)-1163404482), 0x590a951f07abb6c1L ^ 0x224eb17a31e97852L ^ key) + describeElement(element));
   }

   // Builds a short description of the element for error messages.
   public static String describeElement(JsonElement element) {
      long key = seed ^ (0x2c1afed4af9c7210L ^ 0x2c1ae4b8409b89b2L);
      // The text is computed before any kind test. String.valueOf renders a Java null as "null",
      // and abbreviateMiddle replaces the middle of a long rendering with the stringSite6 marker
      // to fit the length limit; shorter text passes through unchanged.
      String description = StringUtils.abbreviateMiddle(String.valueOf(element), stringSite6((int)((long)2102684962 ^ (long)2102686976), 0x3f806f0ff071a194L ^ 0x6f314ea85744f05dL ^ key), (int)((long)-1629647376 ^ (long)-1629647366));
      JsonElement current;
      resolved: {
         notMissing: {
            try {
               current = element;
               // A Java null element returns the stringSite7 text alone, before any method is
               // called on it.
               if(current != null) {
                  break notMissing;
               }
            } catch (JsonSyntaxException e) {
               throw wrapSyntaxError(e);
            }

            try {
               if(assertionsDisabled) {
                  throw null;
               }

               return stringSite7((int)((long)-1635021802 ^ (long)-1635011138), 0x489d9b78cb7bd3ddL ^ 0x38317dacfecda381L ^ key);
            } catch (JsonSyntaxException e) {
               throw wrapSyntaxError(e);
            }
         }

         current = element;
      }

      boolean matched;
      nullTested: {
         notJsonNull: {
            try {
               // JsonNull gets the stringSite8 text with no description. matched is reused for
               // each kind test in turn.
               matched = current.isJsonNull();
               if(!matched) {
                  break notJsonNull;
               }
            } catch (JsonSyntaxException e) {
               throw wrapSyntaxError(e);
            }

            try {
               if(assertionsDisabled) {
                  throw null;
               }

               return stringSite8((int)((long)451896177 ^ (long)451903128), 0x1f465437e267afa5L ^ 0x218a5e94eab1fba4L ^ key);
            } catch (JsonSyntaxException e) {
               throw wrapSyntaxError(e);
            }
         }

         // Arrays, objects, numbers and booleans each return their own table prefix followed by
         // description.
         matched = element.isJsonArray();
      }

      arrayTested: {
         notArray: {
            try {
               if(!matched) {
                  break notArray;
               }
            } catch (JsonSyntaxException e) {
               throw wrapSyntaxError(e);
            }

            try {
               if(assertionsDisabled) {
                  throw null;
               }

               return stringSite9((int)((long)1246930093 ^ (long)1246939721), 0xaf5e6111bc923a01L ^ 0x9adb9f8e0bde9d15L ^ key) + description + "";
            } catch (JsonSyntaxException e) {
               throw wrapSyntaxError(e);
            }
         }

         matched = element.isJsonObject();
      }

      JsonElement primitiveSource;
      primitiveResolved: {
         typeTested: {
            notObject: {
               try {
                  if(!matched) {
                     break notObject;
                  }
               } catch (JsonSyntaxException e) {
                  throw wrapSyntaxError(e);
               }

               try {
                  if(assertionsDisabled) {
                     throw null;
                  }

                  return stringSite10((int)((long)379107344 ^ (long)379104025), 0x2012da07ee8eac6bL ^ 0x5dd012b469697691L ^ key) + description + "";
               } catch (JsonSyntaxException e) {
                  throw wrapSyntaxError(e);
               }
            }

            try {
               primitiveSource = element;
               // A value that is not a primitive by this point returns description unchanged.
               matched = primitiveSource.isJsonPrimitive();
            } catch (JsonSyntaxException e) {
               throw wrapSyntaxError(e);
            }

            if(assertionsDisabled) {
               throw null;
            }
         }

         if(!matched) {
            return description;
         }

         primitiveSource = element;
      }

      JsonPrimitive primitive = primitiveSource.getAsJsonPrimitive();
      boolean number;
      numberTested: {
         notNumber: {
            try {
               number = primitive.isNumber();
               if(!number) {
                  break notNumber;
               }
            } catch (JsonSyntaxException e) {
               throw wrapSyntaxError(e);
            }

            try {
               if(assertionsDisabled) {
                  throw null;
               }

               return stringSite11((int)((long)-1796993537 ^ (long)-1796971168), 0x9dd60c8dfbac9415L ^ 0xa755a465a3d3b56dL ^ key) + description + "";
            } catch (JsonSyntaxException e) {
               throw wrapSyntaxError(e);
            }
         }

         // number is reused here to hold the boolean test. A string primitive fails that test and
         // returns description with no prefix.
         number = primitive.isBoolean();
      }

      try {
         if(number) {
            return stringSite12((int)((long)-69876435 ^ (long)-69870932), 0xeb6045a80aad921L ^ 0x229e811e37c58f4eL ^ key) + description + "";
         }

         return description;
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }
   }

   /**
    * Accepts any JsonPrimitive. A boolean is returned as is, and other primitives go through
    * Gson's text parse in getAsBoolean, so "TRUE" gives true while 1 or "yes" gives false. Arrays,
    * objects and JSON null throw.
    */
   public static boolean requireBoolean(JsonElement element, String name) {
      long key = seed ^ (0x9a9abff9a15252bfL ^ 0x9a9adbb6671ae4c5L);

      try {
         if(element.isJsonPrimitive()) {
            return element.getAsBoolean();
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite0((int)((long)1432459879 ^ (long)1432470230), 0xff4df914208c1cbbL ^ 0xd8f8bde8c808c03bL ^ key) + name + stringSite1((int)((long)-422050804 ^ (long)-422045718), 0xd5bfe4ca5c0d6b6cL ^ 0xb3eee9f80d57fca3L ^ key) + describeElement(element));
   }

   /**
    * True only for a present primitive that holds a string. Numbers, booleans, absent names and
    * JSON null give false, and hasPrimitive also makes a null object give false.
    */
   public static boolean isStringProperty(JsonObject object, String name) {
      long key = seed ^ (0xc28daecef825175bL ^ 0xc28df6585b507ac5L);

      int result;
      try {
         if(!hasPrimitive(object, name)) {
            // x ^ x is zero, so this path returns false.
            result = (int)((long)-2050863698 ^ (long)-2050863698);
            if(assertionsDisabled) {
               throw null;
            }
            return result != 0;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      result = object.getAsJsonPrimitive(name).isString() ? 1 : 0;
      return result != 0;
   }

   /**
    * Tests a single element rather than a property. element must be non-null, and only a string
    * primitive gives true.
    */
   public static boolean isJsonString(JsonElement element) {
      long key = seed ^ (0x925a12dbf432bb48L ^ 0x925a3a87415ddafeL);

      int result;
      try {
         if(!element.isJsonPrimitive()) {
            result = (int)((long)1444382005 ^ (long)1444382005);
            if(assertionsDisabled) {
               throw null;
            }
            return result != 0;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      result = element.getAsJsonPrimitive().isString() ? 1 : 0;
      return result != 0;
   }

   /**
    * Falls back only when the name is absent. Present values go through requireIntValue, so only
    * numeric primitives are accepted.
    */
   public static int getIntOr(JsonObject object, String name, int fallback) {
      long key = seed ^ (0x281f0d546feb7fd1L ^ 0x281f3c77ab85faa2L);

      int result;
      try {
         if(object.has(name)) {
            result = requireIntValue(object.get(name), name);
            if(assertionsDisabled) {
               throw null;
            }
         } else {
            result = fallback;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      return result;
   }

   /**
    * Throws any Throwable, checked ones included, without wrapping, because the cast to T is
    * erased at run time. The RuntimeException return type lets callers write throw rethrow(x) so
    * the compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Throws when the name is absent. A present value must be a JSON array, which asArray checks; a
    * JSON null is rejected there.
    */
   public static JsonArray requireArray(JsonObject object, String name) {
      long key = seed ^ (0xbe97a966ff73f7acL ^ 0xbe97aa976790a07cL);

      try {
         if(object.has(name)) {
            return asArray(object.get(name), name);
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite13((int)((long)-1976105407 ^ (long)-1976078240), 0xa9cffa5bc3c2ca68L ^ 0x992eee46caabd9d9L ^ key) + name + stringSite14((int)((long)-1100099352 ^ (long)-1100092770), 0xd046056dece5e33L ^ 0x30d2693fb17401d1L ^ key));
   }

   /**
    * Throws when the name is absent; otherwise the value goes through requireIntValue, so only
    * numeric primitives are returned.
    */
   public static int requireIntProperty(JsonObject object, String name) {
      long key = seed ^ (0xa0be1a1af7b30aadL ^ 0xa0be418bece395fbL);

      try {
         if(object.has(name)) {
            return requireIntValue(object.get(name), name);
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite15((int)((long)-216897681 ^ (long)-216919730), 0xebd957a777c10f31L ^ 0xdb381bdafd1bd406L ^ key) + name + stringSite16((int)((long)-1611111635 ^ (long)-1611106981), 0xddb15b27cdc2d242L ^ 0xc21aad2ded32692fL ^ key));
   }

   /**
    * Throws when the name is absent; otherwise the value goes through requireBoolean, which
    * accepts any primitive and so turns a string value into a boolean.
    */
   public static boolean requireBooleanProperty(JsonObject object, String name) {
      long key = seed ^ (0x6903af9257aee44L ^ 0x690167bfb87611eL);

      try {
         if(object.has(name)) {
            return requireBoolean(object.get(name), name);
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite17((int)((long)-2096118152 ^ (long)-2096123815), 0x2abdb954e618a202L ^ 0x1a5c823aa96f6939L ^ key) + name + stringSite18((int)((long)2059709272 ^ (long)2059720546), 0x68e5a438157ca0bdL ^ 0x59b070c087236195L ^ key));
   }

   /**
    * True only for a present boolean primitive. The string "true" gives false here, even though
    * requireBooleanProperty would accept it.
    */
   public static boolean isBooleanProperty(JsonObject object, String name) {
      long key = seed ^ (0xaffa68ed2e66790cL ^ 0xaffa2997977ea18aL);

      int result;
      try {
         if(!hasPrimitive(object, name)) {
            result = (int)((long)67235838 ^ (long)67235838);
            if(assertionsDisabled) {
               throw null;
            }
            return result != 0;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      result = object.getAsJsonPrimitive(name).isBoolean() ? 1 : 0;
      return result != 0;
   }

   /**
    * True when the property exists and is a JSON array. hasNonNull screens out a null object and a
    * missing name, while a JSON null value passes that screen and then fails isJsonArray.
    */
   public static boolean isArrayProperty(JsonObject object, String name) {
      long key = seed ^ (0xd05888ee58d80969L ^ 0xd058dc34163cfd8bL);

      int result;
      try {
         if(!hasNonNull(object, name)) {
            result = (int)((long)456996051 ^ (long)456996051);
            if(assertionsDisabled) {
               throw null;
            }
            return result != 0;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      result = object.get(name).isJsonArray() ? 1 : 0;
      return result != 0;
   }

   /**
    * Returns fallback, which may be null, only for an absent name. A present JSON null is not an
    * object, so asObject throws for it.
    */
   public static JsonObject getObjectOr(JsonObject object, String name, JsonObject fallback) {
      long key = seed ^ (0x6ab9cefbc930d9f0L ^ 0x6ab9aa413b4e9105L);

      JsonObject result;
      try {
         if(object.has(name)) {
            result = asObject(object.get(name), name);
            if(assertionsDisabled) {
               throw null;
            }
         } else {
            result = fallback;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      return result;
   }

   /**
    * Checks only that get returns a reference. Gson stores JSON null as a JsonNull instance, so a
    * property set to null counts as present here, and callers' kind tests reject it afterwards.
    */
   public static boolean hasNonNull(JsonObject object, String name) {
      long key = seed ^ (0x9d011985589cd60dL ^ 0x9d013d99fa5387d8L);

      int result;
      try {
         if(object == null) {
            result = (int)((long)-1927168760 ^ (long)-1927168760);
            if(assertionsDisabled) {
               throw null;
            }
            return result != 0;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      try {
         if(object.get(name) != null) {
            // The two constants differ only in the lowest bit, so result is one and the method
            // returns true.
            result = (int)((long)1239709364 ^ (long)1239709365);
            if(assertionsDisabled) {
               throw null;
            }
            return result != 0;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      result = (int)((long)-1596415987 ^ (long)-1596415987);
      return result != 0;
   }

   // Cipher objects are cached per thread id.
   private static String decryptString(int id, long key) {
      try {
         // The table slot comes from mixing id, the low bits of key and a constant. Callers must
         // pass an id and key pair whose mix falls inside both arrays, or the indexing throws.
         int index = id ^ (int)(key & (0x69ba3f6ff746fc7L ^ 0x69ba3f6ff741038L)) ^ (int)((long)-181357666 ^ (long)-181339611);
         // A filled slot is returned directly; only the first request for an index builds a key
         // and runs the cipher.
         if(decryptedCache[index] == null) {
            Object[] cipherState;
            try {
               // A thread's set is created on its first call and reused afterwards. A Cipher
               // carries state from init to doFinal, so each thread needs its own.
               Long threadId = Thread.currentThread().getId();
               cipherState = (Object[])threadCipherCache.get(threadId);
               if(cipherState == null) {
                  cipherState = new Object[(int)((long)-517438265 ^ (long)-517438268)];
                  cipherState[(int)((long)343395215 ^ (long)343395215)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[(int)((long)-1733926453 ^ (long)-1733926454)] = SecretKeyFactory.getInstance("DES");
                  cipherState[(int)((long)-1113277419 ^ (long)-1113277417)] = new IvParameterSpec(new byte[(int)((long)-118726931 ^ (long)-118726939)]);
                  threadCipherCache.put(threadId, cipherState);
               } else {
                  threadId = null;
               }
               if(threadId != null && assertionsDisabled) {
                  throw new IllegalStateException();
               }
            } catch (Exception e) {
               // Failures while creating the cipher objects are wrapped in a RuntimeException,
               // with the original failure as its cause.
               throw new RuntimeException("", e);
            }

            // Uses the same byte derivation as the static initializer, here from the caller's key,
            // so each table entry is deciphered with its own DES key.
            byte[] keyBytes = new byte[(int)((long)-1647954195 ^ (long)-1647954203)];
            int position = (int)((long)56923169 ^ (long)56923169);
            keyBytes[position] = (byte)((int)(key >>> (int)((long)244884513 ^ (long)244884505)));
            position = (int)((long)1710348603 ^ (long)1710348602);

            while(position < (int)((long)-233599040 ^ (long)-233599032)) {
               keyBytes[position] = (byte)((int)(key << (int)((long)-64126112 ^ (long)-64126104) * position >>> (int)((long)-1999221211 ^ (long)-1999221219)));
               ++position;
               if(assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[(int)((long)2660112 ^ (long)2660113)]).generateSecret(keySpec);
            ((Cipher)cipherState[(int)((long)-282148469 ^ (long)-282148469)]).init((int)((long)888111458 ^ (long)888111456), secretKey, (IvParameterSpec)cipherState[(int)((long)618262182 ^ (long)618262180)]);
            // The entry goes back to bytes through the same one-byte-per-char ISO-8859-1 mapping,
            // then is deciphered and decoded. The result is stored, so later calls for this index
            // skip the work.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedCache[index] = decodeModifiedUtf8(((Cipher)cipherState[(int)((long)-359764821 ^ (long)-359764821)]).doFinal(encrypted));
         }

         return decryptedCache[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Runs on a call site's first invocation. arguments holds the boxed int id and long key from
    * the stringSite caller, packed by bootstrapCallSite's collector. After resolving the string,
    * it retargets the site to a constant handle, so every later call returns the same String
    * without reaching decryptString.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[(int)((long)-829934821 ^ (long)-829934821)]).intValue(), ((Long)arguments[(int)((long)-285098029 ^ (long)-285098030)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int)((long)-22739073 ^ (long)-22739075)];
      dropped[(int)((long)-1457946959 ^ (long)-1457946959)] = Integer.TYPE;
      dropped[(int)((long)-356245801 ^ (long)-356245802)] = Long.TYPE;
      // dropArguments at position zero gives the constant handle the site's (int, long) String
      // type, which setTarget requires to match exactly.
      site.setTarget(MethodHandles.dropArguments(handle, (int)((long)1543138713 ^ (long)1543138713), dropped));
      return value;
   }

   /**
    * Any primitive is accepted and rendered with getAsString, so true becomes "true" and 5 becomes
    * "5". Arrays, objects and JSON null throw with describeElement's text.
    */
   public static String asString(JsonElement element, String name) {
      long key = seed ^ (0x9ca47c5b31fef42aL ^ 0x9ca45576e9a5e587L);

      try {
         if(element.isJsonPrimitive()) {
            return element.getAsString();
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite21((int)((long)-195105933 ^ (long)-195120190), 0x1565650e1df7d394L ^ 0x32d06c90eb60a8c3L ^ key) + name + stringSite22((int)((long)-1259492119 ^ (long)-1259481471), 0x4d25d5b89a585c54L ^ 0x29e9d7321abd05d7L ^ key) + describeElement(element));
   }

   /**
    * Only numeric primitives pass. getAsInt narrows through the number's intValue, so 2.7 gives 2,
    * and out-of-range values are not rejected here.
    */
   public static int requireIntValue(JsonElement element, String name) {
      long key = seed ^ (0x44ee17c968834acfL ^ 0x44ee4271b7068568L);

      try {
         if(element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            if(assertionsDisabled) {
               throw null;
            }
            return element.getAsInt();
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite29((int)((long)-1020452864 ^ (long)-1020457441), 0xcd374a5bd8e6ef4L ^ 0x40dc1f6fd1b3d0fL ^ key) + name + stringSite30((int)((long)1182444481 ^ (long)1182454240), 0xf6b9f19ab9a64b5aL ^ 0xcac80689e51b4c9eL ^ key) + describeElement(element));
   }

   /**
    * Throws when the name is absent; otherwise asObject requires the value to be a JSON object.
    */
   public static JsonObject requireObject(JsonObject object, String name) {
      long key = seed ^ (0x3f43651989e45676L ^ 0x3f433bc96a37f58aL);

      try {
         if(object.has(name)) {
            return asObject(object.get(name), name);
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite2((int)((long)-1674359475 ^ (long)-1674364052), 0xaea56a3f578d7a81L ^ 0x9e44230325d49d1cL ^ key) + name + stringSite3((int)((long)1577294254 ^ (long)1577302907), 0xb158f816e316a991L ^ 0x83fba39ec15f1aecL ^ key));
   }

   /**
    * Throws when the name is absent; otherwise the value goes through requireFloat, so strings
    * holding numbers are rejected.
    */
   public static float requireFloatProperty(JsonObject object, String name) {
      long key = seed ^ (0x101da8ad22b80f6fL ^ 0x101de9f3245463b8L);

      try {
         if(object.has(name)) {
            return requireFloat(object.get(name), name);
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite25((int)((long)829017953 ^ (long)829001975), 0xefb842b285d2f77eL ^ 0xac3b3bac5c467670L ^ key) + name + stringSite26((int)((long)1942118407 ^ (long)1942112098), 0x5d36813846c08f8aL ^ 0x4bfd34bed96ff679L ^ key));
   }

   /**
    * Accepts only a JSON array. element must be non-null, and a JSON null throws with
    * describeElement's text.
    */
   public static JsonArray asArray(JsonElement element, String name) {
      long key = seed ^ (0x31c9086371a291d3L ^ 0x31c96bab19183fe8L);

      try {
         if(element.isJsonArray()) {
            return element.getAsJsonArray();
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite27((int)((long)-2058862752 ^ (long)-2058852399), 0x4b788e79ae8b333L ^ 0x2302cb9cdc9e77f2L ^ key) + name + stringSite28((int)((long)337491652 ^ (long)337483453), 0xd0fc3ef86e53468dL ^ 0xae2bc8c32fce7a9aL ^ key) + describeElement(element));
   }

   /**
    * Returns fallback, which may be null, only for an absent name; a present value must be an
    * array.
    */
   public static JsonArray getArrayOr(JsonObject object, String name, JsonArray fallback) {
      long key = seed ^ (0x79e70f89e7db9440L ^ 0x79e769a175062f4aL);

      JsonArray result;
      try {
         if(object.has(name)) {
            result = asArray(object.get(name), name);
            if(assertionsDisabled) {
               throw null;
            }
         } else {
            result = fallback;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      return result;
   }

   /**
    * Accepts only a JSON object; JSON null and every other kind throw.
    */
   public static JsonObject asObject(JsonElement element, String name) {
      long key = seed ^ (0x46c44e521aa822c2L ^ 0x46c40656c9f1b52eL);

      try {
         if(element.isJsonObject()) {
            return element.getAsJsonObject();
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      throw new JsonSyntaxException(stringSite23((int)((long)-1689065507 ^ (long)-1689075860), 0x225307d76d49a19dL ^ 0x5e66f6090dc5c8bL ^ key) + name + stringSite24((int)((long)-1323717763 ^ (long)-1323707298), 0x72228772ce4fb48bL ^ 0x69bea055584cee03L ^ key) + describeElement(element));
   }

   /**
    * True for a present value that is a string, number or boolean. JSON null fails, because
    * JsonNull is not a primitive.
    */
   public static boolean hasPrimitive(JsonObject object, String name) {
      long key = seed ^ (0xc753d1bdd8fba99bL ^ 0xc753e2ebe6760effL);

      int result;
      try {
         if(!hasNonNull(object, name)) {
            result = (int)((long)-618433175 ^ (long)-618433175);
            if(assertionsDisabled) {
               throw null;
            }
            return result != 0;
         }
      } catch (JsonSyntaxException e) {
         throw wrapSyntaxError(e);
      }

      result = object.get(name).isJsonPrimitive() ? 1 : 0;
      return result != 0;
   }

   /**
    * Builds the site that a stringSite method invokes. Its first target is the handle from
    * constantBootstrapHandle, which has bootstrapConstant's signature, with lookup, site and name
    * bound in front and the site's own parameters collected into an Object array.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantBootstrapHandle();
         int parameterCount = type.parameterCount();
         // asCollector turns the trailing Object[] into parameterCount separate Object parameters,
         // so for an (int, long) site the handle takes the id and key as two values.
         handle = handle.asCollector(Object[].class, parameterCount);
         Object[] leading = new Object[(int)((long)-927187220 ^ (long)-927187217)];
         leading[(int)((long)327639801 ^ (long)327639801)] = lookup;
         leading[(int)((long)1991934913 ^ (long)1991934912)] = site;
         leading[(int)((long)1253618241 ^ (long)1253618243)] = name;
         // Binding lookup, site and name at position zero leaves only the collected values as
         // parameters. Passing site lets bootstrapConstant retarget this same site.
         handle = MethodHandles.insertArguments(handle, (int)((long)820950208 ^ (long)820950208), leading);
         // explicitCastArguments boxes the int and long to Object and casts the Object result to
         // String, giving the exact type the site was created with; setTarget rejects any other
         // type.
         handle = MethodHandles.explicitCastArguments(handle, type);
         site.setTarget(handle);
      } catch (Exception e) {
         // Any failure while building the handle becomes a RuntimeException whose message includes
         // the site name and type.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
      }

      if(assertionsDisabled) {
         throw null;
      } else {
         return site;
      }
   }

   /**
    * Decodes one-, two- and three-byte sequences into chars. Each lead byte is masked to a
    * non-negative int and compared against two bounds to pick its form, and continuation bytes
    * contribute their low bits below the lead's shifted bits. chars is sized to the byte count
    * because every char uses at least one byte.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = (int)((long)438572124 ^ (long)438572124);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)-852945752 ^ (long)-852945752);

      while(index < length) {
         int value;
         if((value = (int)((long)-1285104729 ^ (long)-1285104808) & bytes[index]) < (int)((long)378458143 ^ (long)378458335)) {
            chars[count++] = (char)value;
            if(assertionsDisabled) {
               throw null;
            }
         } else if(value < (int)((long)717727619 ^ (long)717727587)) {
            char high = (char)((char)(value & (int)((long)1024926528 ^ (long)1024926559)) << (int)((long)800713507 ^ (long)800713509));
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & (int)((long)-1624780781 ^ (long)-1624780756)));
            if(assertionsDisabled) {
               throw null;
            }
         } else if(index < length - (int)((long)-1106060573 ^ (long)-1106060575)) {
            char high = (char)((char)(value & (int)((long)1434427554 ^ (long)1434427565)) << (int)((long)-1154562543 ^ (long)-1154562531));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)2089524665 ^ (long)2089524614)) << (int)((long)-367255465 ^ (long)-367255471));
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & (int)((long)245664834 ^ (long)245664893)));
         }

         ++index;
         if(assertionsDisabled) {
            throw null;
         }
      }

      // Only the first count chars are used, which drops the spare capacity left by multi-byte
      // sequences.
      return new String(chars, (int)((long)953522698 ^ (long)953522698), count);
   }

   /**
    * Slot 0 of CallSiteCell.cells caches the linked site, or the LinkageError from linking, so
    * linking runs once and a failure repeats on every call. The site must have stringSiteType's
    * (int, long) String type, which invokeExact requires: id and key must stay int and long and
    * the String cast must stay. Supplies the first part of requireBoolean's message.
    */
   private static String stringSite0(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(0);
      if(cell == null) {
         try {
            // keep stores a cell only while the slot is empty, so if two threads link at once,
            // both end up using the first site stored.
            cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(0, null, error);
         }
      }

      try {
         // cell.get throws the stored LinkageError when linking failed. Any Throwable from the
         // call leaves unwrapped through pass.
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 2, since slot 1 holds bootstrapHandle's handle. Supplies the text between the name and
    * the description in requireBoolean's message.
    */
   private static String stringSite1(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(2);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 3; supplies the first part of requireObject's message for an absent name.
    */
   private static String stringSite2(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(3);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 4; supplies the text after the name in requireObject's message.
    */
   private static String stringSite3(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(4);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 5; supplies the first part of requireFloat's message.
    */
   private static String stringSite4(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(5);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 6; supplies the text between the name and the element description in requireFloat's
    * message.
    */
   private static String stringSite5(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(6);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 7; supplies the middle marker that describeElement passes to abbreviateMiddle.
    */
   private static String stringSite6(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(7);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 8; supplies the whole result describeElement returns for a Java null.
    */
   private static String stringSite7(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(8);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 9; supplies describeElement's result for JsonNull.
    */
   private static String stringSite8(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(9);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 10; supplies the prefix describeElement puts before arrays.
    */
   private static String stringSite9(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(10);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 11; supplies the prefix describeElement puts before objects.
    */
   private static String stringSite10(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(11);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 12; supplies the prefix describeElement puts before numeric primitives.
    */
   private static String stringSite11(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(12);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 13; supplies the prefix describeElement puts before boolean primitives.
    */
   private static String stringSite12(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(13);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 14; supplies the first part of requireArray's message for an absent name.
    */
   private static String stringSite13(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(14);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 15; supplies the text after the name in requireArray's message.
    */
   private static String stringSite14(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(15);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 16; supplies the first part of requireIntProperty's message.
    */
   private static String stringSite15(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(16);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 17; supplies the text after the name in requireIntProperty's message.
    */
   private static String stringSite16(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(17);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 18; supplies the first part of requireBooleanProperty's message.
    */
   private static String stringSite17(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(18);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 19; supplies the text after the name in requireBooleanProperty's message.
    */
   private static String stringSite18(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(19);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 20; supplies the first part of requireString's message.
    */
   private static String stringSite19(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(20);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 21; supplies the text after the name in requireString's message.
    */
   private static String stringSite20(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(21);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 22; supplies the first part of asString's message.
    */
   private static String stringSite21(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(22);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 23; supplies the text between the name and the description in asString's message.
    */
   private static String stringSite22(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(23);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 25, since slot 24 holds constantBootstrapHandle's handle. Supplies the first part of
    * asObject's message.
    */
   private static String stringSite23(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(25);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(25, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 26; supplies the text between the name and the description in asObject's message.
    */
   private static String stringSite24(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(26);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(26, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 27; supplies the first part of requireFloatProperty's message.
    */
   private static String stringSite25(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(27);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(27, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 28; supplies the text after the name in requireFloatProperty's message.
    */
   private static String stringSite26(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(28);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(28, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 29; supplies the first part of asArray's message.
    */
   private static String stringSite27(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(29);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(29, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 30; supplies the text between the name and the description in asArray's message.
    */
   private static String stringSite28(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(30);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(30, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 31; supplies the first part of requireIntValue's message.
    */
   private static String stringSite29(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(31);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(31, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(31, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 32, the last index of the 33-entry cells array. Supplies the text between the name and
    * the description in requireIntValue's message.
    */
   private static String stringSite30(int id, long key) {
      CallSiteCell cell = CallSiteCell.cells.get(32);
      if(cell == null) {
         try {
            cell = CallSiteCell.keep(32, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(32, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Looks up, once, a static method of this class with bootstrapType's signature, which
    * bootstrapCallSite has, and caches the handle in slot 1. A lookup failure is converted to a
    * LinkageError by failure and cached as well, so every string site that needs the handle then
    * fails the same way.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCell cell = CallSiteCell.cells.get(1);
      if(cell == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Class<?> owner = JsonUtil.class;
            String name = "";
            MethodType type = bootstrapType();
            cell = CallSiteCell.keep(1, lookup.findStatic(owner, name, type), null);
         } catch (ReflectiveOperationException error) {
            cell = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(1, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * The (int, long) String type every string site must have. CallSiteCell.site compares the built
    * target against it, and bootstrapConstant's dropped parameter list repeats the same two types.
    */
   private static MethodType stringSiteType() {
      Class[] parameters = new Class[(int)((long)-22739073 ^ (long)-22739075)];
      parameters[(int)((long)-1457946959 ^ (long)-1457946959)] = Integer.TYPE;
      parameters[(int)((long)-356245801 ^ (long)-356245802)] = Long.TYPE;
      MethodType type = MethodType.methodType(String.class, parameters);
      return type;
   }

   /**
    * Takes a Lookup, a name and the site's MethodType and returns a CallSite. The three arguments
    * each stringSite method passes to CallSiteCell.site follow this order.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      MethodType type = MethodType.methodType(CallSite.class, parameters);
      return type;
   }

   /**
    * Uses the same caching as bootstrapHandle, in slot 24, for a method with
    * constantBootstrapType's signature, which bootstrapConstant has. bootstrapCallSite builds
    * every site's first target from this handle.
    */
   private static MethodHandle constantBootstrapHandle() {
      CallSiteCell cell = CallSiteCell.cells.get(24);
      if(cell == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Class<?> owner = JsonUtil.class;
            String name = "";
            MethodType type = constantBootstrapType();
            cell = CallSiteCell.keep(24, lookup.findStatic(owner, name, type), null);
         } catch (ReflectiveOperationException error) {
            cell = CallSiteCell.keep(24, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(24, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   /**
    * Lookup, MutableCallSite, name and an Object array of collected arguments, returning Object.
    * bootstrapCallSite binds the first three parameters and its collector fills the array.
    */
   private static MethodType constantBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      MethodType type = MethodType.methodType(Object.class, parameters);
      return type;
   }

   /**
    * The immutable result of one lazy link step: either a value, a MethodHandle or a CallSite, or
    * the LinkageError that step produced. Cells are kept by slot in cells, so the stored outcome
    * is reused by every later caller.
    */
   private static final class CallSiteCell {
      /**
       * 33 slots: 0, 2 to 23 and 25 to 32 serve string sites, and 1 and 24 hold the two bootstrap
       * handles. A new site needs a free index and a larger array.
       */
      static final AtomicReferenceArray<JsonUtil.CallSiteCell> cells = new AtomicReferenceArray<>(33);
      final Object value;
      final LinkageError error;


      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null makes the first stored cell win. The return reads the slot back,
       * so a caller whose store lost gets the winner's cell instead of its own.
       */
      static JsonUtil.CallSiteCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new JsonUtil.CallSiteCell(value, error));
         return cells.get(cell);
      }

      /**
       * After a failed link, every call throws the same stored error object, so the failure
       * repeats without linking again.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with lookup, name and type, then requires a CallSite whose target
       * type equals arguments[2], the requested type. Errors pass through unchanged, and any other
       * Throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Calls a bootstrap that takes at least two parameters with a Lookup first, then passes the
       * result through identity on the class in arguments[2]. A result of another type fails that
       * cast and surfaces as BootstrapMethodError; other bootstraps raise BootstrapMethodError
       * directly.
       */
      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * Converts a reflective lookup exception into a LinkageError. A LinkageError cause is
       * returned as is. Otherwise IllegalAccessException, NoSuchMethodException and
       * NoSuchFieldException become their Error counterparts and anything else becomes
       * IncompatibleClassChangeError, with the cause, or the exception itself when it has none,
       * attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      /**
       * The same unwrapped rethrow as the outer class's rethrow, used by the stringSite methods.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
