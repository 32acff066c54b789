/*
 * Converts IndexedHolder objects to and from Gson JSON objects that hold an integer index and a
 * serialized Node. The JSON property names, the parse error message and the value getName returns
 * are not literals: each comes from an encrypted string table through a stringSiteN helper. Each
 * helper links a MutableCallSite once through bootstrap. On the first call, that site's target
 * runs bootstrapConstant, which gets the plain text from decryptString and then rebinds the site
 * to return it as a constant. The static initializer must fill the table before any of this runs,
 * and every key descends from unique_key.
 */
package app.strings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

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

public class EntrySerializer
extends AbstractTextureParser
implements JsonSerializer {
   /**
    * Each guarded throw null in this class runs only when this flag is true, and the initializer's
    * inner do-while loop keeps going only while it is false.
    */
   public static boolean bool;
   /**
    * Computed once during class initialization. Each method XORs it with its own constant to get
    * the key it passes to the string sites, so changing this expression changes every derived key
    * and index.
    */
   private static final long unique_key = Bootstrap3.create(0x44d664d3c450ce36L ^ 0x522085ec5c122e9fL, 0xfd70d2e156f11b1bL ^ 0xc860e5e2ab0877dL, MethodHandles.lookup().lookupClass()).scale(0x3258198e7e4f1f35L ^ 0x3258999db415fb3dL);
   /**
    * Entries left by the static initializer; each is still ciphertext, stored one byte per char,
    * and decryptString decrypts it again on demand.
    */
   private static final String[] strings;
   /**
    * Parallel to strings by index; a null slot means that entry has not been decrypted yet.
    */
   private static final String[] decStrings;
   /**
    * Keyed by thread id, so each thread reuses its own Cipher, SecretKeyFactory and IV instead of
    * sharing one Cipher's init and doFinal state across threads.
    */
   private static final Map ciphers = new HashMap<>(-1657562365 ^ -1657562354);

   /**
    * The id and key passed here are built so that decryptString, after XORing them together, lands
    * on this entry's table slot and DES key.
    */
   @Override
   public String getName() {
      long key = unique_key ^ (0x25d60bf5ca2baf0L ^ 0x25d5d7aaa6df18bL);
      return stringSite0(1667396492 ^ 1667388642, 0x6aad1918cdb5380fL ^ 0x5faefd947b4663fcL ^ key);
   }

   /**
    * Delegates to fromJson with the same arguments; it has the parameter list Gson uses for
    * JsonDeserializer.deserialize.
    */
   public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
      return this.fromJson(jsonElement, type, jsonDeserializationContext);
   }

   /**
    * The cast means any object other than an IndexedHolder fails here with ClassCastException.
    */
   @Override
   public JsonElement serialize(Object object, Type type, JsonSerializationContext jsonSerializationContext) {
      return this.toJson((IndexedHolder)object, type, jsonSerializationContext);
   }

   /**
    * Writes the index as a number property and passes the target through the context, so whatever
    * adapter Gson has for the target's type produces that property's value.
    */
   public JsonElement toJson(IndexedHolder indexedHolder, Type type, JsonSerializationContext jsonSerializationContext) {
      long key = unique_key ^ (0x7e3c105b0ac44f0L ^ 0x7e39cc4c0cadacdL);
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty(stringSite1(1071304387 ^ 1071301855, 0x5d960ac3a8a9934aL ^ 0x45c0b1f1d26ab08eL ^ key), Integer.valueOf(indexedHolder.getIndex()));
      jsonObject.add(stringSite2(263669944 ^ 263660090, 0x3d956498df7134eaL ^ 0xbdebdbda316f7b6L ^ key), jsonSerializationContext.serialize(indexedHolder.getTarget()));
      return jsonObject;
   }

   /**
    * Reads the node before the index, so input missing both properties reports the node error.
    * getAsJsonObject throws IllegalStateException for input that is not a JSON object.
    */
   public IndexedHolder fromJson(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
      long key = unique_key ^ (0x5c3afaf1b8b18facL ^ 0x5c3aa2395c101f52L);
      JsonObject jsonObject = jsonElement.getAsJsonObject();
      // A missing or JSON-null node property deserializes to null, which the check below turns
      // into a JsonParseException.
      Node node = (Node)jsonDeserializationContext.deserialize(jsonObject.get(stringSite3(659073128 ^ 659068158, 0xb3a26630d59de979L ^ 0x9095aa38f775f2f6L ^ key)), Node.class);
      try {
         if (node == null) {
            throw new JsonParseException(EntrySerializer.stringSite4(527891878 ^ 527882041, 0xb0615a5a017da969L ^ 0xc6849d05ca5ba4eaL ^ key));
         }
      }
      catch (JsonParseException jsonParseException) {
         // unwrap returns its argument, so the exception thrown just above propagates unchanged.
         throw EntrySerializer.unwrap(jsonParseException);
      }
      // JsonFields.requireInt enforces the presence and type of the index property.
      int index = JsonFields.requireInt(jsonObject, stringSite5(-1233264166 ^ -1233279292, 0x2d8298700114eb75L ^ 0x77e6dd0f742b8b71L ^ key));
      return new IndexedHolder(node, index);
   }

   // Target of each string call site: decrypts once, then rebinds the site to a constant.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
      // asCollector in bootstrap packs the site's (int id, long key) call arguments into this
      // array, id first and key second.
      int id = ((Integer)arguments[-2031265767 ^ -2031265767]).intValue();
      long key = ((Long)arguments[0 ^ 1]).longValue();
      String value = EntrySerializer.decryptString(id, key);
      // dropArguments keeps the site's (int, long) signature, so later calls through this site
      // ignore their arguments and return the stored string without calling decryptString; this
      // first call returns the value directly.
      MethodHandle methodHandle = MethodHandles.constant(String.class, value);
      mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, int.class, long.class));
      return value;
   }

   /**
    * Throwing through a type variable lets a checked Throwable leave a method that declares none.
    * Callers write throw hack(...) only so the compiler sees the statement end; the method itself
    * never returns.
    */
   private static <T extends Throwable> RuntimeException hack(Throwable throwable) throws T {
      throw (T)throwable;
   }

   /**
    * Returns its argument unchanged.
    */
   private static JsonParseException unwrap(JsonParseException jsonParseException) {
      return jsonParseException;
   }

   // Unpacks the encrypted string table.
   static {
      try {
         // Key for the table layer, derived from unique_key like every per-method key.
         long key = unique_key ^ (0xe0878fcea096dee8L ^ 0xe087ef9674532e58L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 1677026140 ^ 1677026142;
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         // Each byte of the DES key is cut from key by shifting left in proportion to position and
         // then right by a fixed amount, so each position picks a different part of the long.
         // decryptString repeats exactly this derivation.
         byte[] keyBytes = new byte[-619868882 ^ -619868890];
         keyBytes[632604047 ^ 632604047] = (byte)(key >>> (1780531765 ^ 1780531725));
         int position = 916166135 ^ 916166134;
         while (position < (-1797136105 ^ -1797136097)) {
            keyBytes[position] = (byte)(key << position * (-794123462 ^ -794123470) >>> (-1721667113 ^ -1721667089));
            ++position;
            if (bool) {
               throw null;
            }
         }
         // The IV is a newly allocated byte array that is never filled, the same as the one cached
         // in decryptString, and the key spec reads the bytes built above.
         cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1781607484 ^ -1781607476]));
         // count is the next free slot; each decrypted part is stored in order of appearance.
         String[] stringArray = new String[1600211095 ^ 1600211089];
         int count = -1252727068 ^ -1252727068;
         // data is read as runs: the first run's length is chunk, and each later run is preceded
         // by one char giving its length, which is read into chunk before offset steps past it.
         String data = "";
         int length = "".length();
         int chunk = 423089191 ^ 423089159;
         // offset is pre-incremented before every substring, so each run starts one char after the
         // previous position.
         int offset = 2077752882 ^ -2077752883;
         outer:
         while (true) {
            ++offset;
            String part = data.substring(offset, offset + chunk);
            int stage = -1698797719 ^ 1698797718;
            if (bool) {
               throw null;
            }
            do {
               // ISO-8859-1 turns each char back into exactly one byte for the cipher. The
               // decrypted text is itself ciphertext, so it is stored as-is and decrypted again
               // per entry later.
               String value = EntrySerializer.bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     stringArray[count++] = value;
                     // While runs remain, the next length char is read; when the first segment is
                     // used up, the default branch switches data to the second segment, and when
                     // that one is used up, case 0 publishes the tables.
                     if ((offset += chunk) < length) {
                        chunk = data.charAt(offset);
                        if (bool) {
                           throw null;
                        }
                        break;
                     }
                     strings = stringArray;
                     // Allocated empty here; decryptString fills it one slot at a time.
                     decStrings = new String[-625823242 ^ -625823248];
                     if (bool) {
                        throw null;
                     }
                     break outer;
                  default:
                     stringArray[count++] = value;
                     if ((offset += chunk) < length) {
                        chunk = data.charAt(offset);
                        if (bool) {
                           throw null;
                        }
                        continue outer;
                     }
                     data = "";
                     length = "".length();
                     chunk = 115356096 ^ 115356128;
                     offset = -155112946 ^ 155112945;
                     break;
               }
               // Reached only from case 0 when more runs remain: it reads the next run and stays
               // in case 0 for the rest of this segment.
               ++offset;
               part = data.substring(offset, offset + chunk);
               stage = -1500625267 ^ -1500625267;
            } while (!bool);
            throw null;
         }
      }
      catch (Throwable throwable) {
         // A failure here, such as a missing DES provider or bad padding, escapes class
         // initialization, where the JVM wraps any non-Error in ExceptionInInitializerError.
         throw EntrySerializer.hack(throwable);
      }
   }

   // Lazily decrypts a table entry, using a DES cipher cached per thread.
   private static String decryptString(int id, long key) {
      try {
         // The slot comes from id mixed with the low bits of key and a fixed constant. The
         // constants at each call site are chosen so this lands on that site's entry.
         int index = id ^ (int)(key & (0xbc288e2b4f2488e0L ^ 0xbc288e2b4f24f71fL)) ^ (-1049623358 ^ -1049623434);
         // Decrypts at most once per entry in normal use; later calls return the stored text.
         if (EntrySerializer.decStrings[index] == null) {
            Object[] cached;
            lookup:
            {
               try {
                  // The thread id is boxed to a Long for use as the map key.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[])ciphers.get(threadId);
                  if (cached != null) {
                     break lookup;
                  }
                  // Slot contents are fixed by the casts below: a Cipher, a SecretKeyFactory and
                  // an IvParameterSpec.
                  cached = new Object[763848626 ^ 763848625];
                  cached[1560172918 ^ 1560172918] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[-1701671133 ^ -1701671134] = SecretKeyFactory.getInstance("DES");
                  cached[374302838 ^ 374302836] = new IvParameterSpec(new byte[1675958448 ^ 1675958456]);
                  ciphers.put(threadId, cached);
               }
               catch (Exception exception) {
                  // Wraps provider lookup failures, so a missing algorithm surfaces as an
                  // unchecked exception.
                  throw new RuntimeException("", exception);
               }
               if (bool) {
                  throw null;
               }
            }
            // Same byte derivation as in the static initializer, but from this call's key, so each
            // entry is decrypted with its own DES key.
            byte[] keyBytes = new byte[-1538769100 ^ -1538769092];
            keyBytes[1369647235 ^ 1369647235] = (byte)(key >>> (-1613873965 ^ -1613873941));
            int position = -973685675 ^ -973685676;
            while (position < (217425969 ^ 217425977)) {
               keyBytes[position] = (byte)(key << position * (-523039901 ^ -523039893) >>> (1834240873 ^ 1834240849));
               ++position;
               if (bool) {
                  throw null;
               }
            }
            DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
            // The cached cipher is reinitialised on every miss because the key differs per entry;
            // only the cipher objects are reused.
            SecretKey secretKey = ((SecretKeyFactory)cached[1430459610 ^ 1430459611]).generateSecret(dESKeySpec);
            ((Cipher)cached[102344126 ^ 102344126]).init(1512465426 ^ 1512465424, secretKey, (IvParameterSpec)cached[1116798792 ^ 1116798794]);
            byte[] encrypted = EntrySerializer.strings[index].getBytes("ISO-8859-1");
            EntrySerializer.decStrings[index] = EntrySerializer.bytesToString(((Cipher)cached[-174445277 ^ -174445277]).doFinal(encrypted));
         }
         return EntrySerializer.decStrings[index];
      }
      catch (Throwable throwable) {
         throw EntrySerializer.hack(throwable);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      int count = 1001697606 ^ 1001697606;
      int length = bytes.length;
      char[] chars = new char[length];
      int position = 745922086 ^ 745922086;
      while (position < length) {
         int lead;
         // lead is the current byte after a mask. Comparing it against two thresholds selects the
         // one-byte, two-byte or three-byte form.
         if ((lead = (-1135871593 ^ -1135871640) & bytes[position]) < (-819255994 ^ -819255930)) {
            chars[count++] = (char)lead;
            if (bool) {
               throw null;
            }
         } else if (lead < (1711617568 ^ 1711617728)) {
            char high = (char)((char)(lead & (1513462423 ^ 1513462408)) << (872205798 ^ 872205792));
            ++position;
            // A two-byte form reads its continuation byte without a bounds check, so a truncated
            // sequence at the end throws ArrayIndexOutOfBoundsException.
            char combined = (char)(high | (char)(bytes[position] & (381834672 ^ 381834639)));
            chars[count++] = combined;
            if (bool) {
               throw null;
            }
         } else if (position < length - (829969990 ^ 829969988)) {
            char high = (char)((char)(lead & (-598073005 ^ -598072996)) << (-70625072 ^ -70625060));
            ++position;
            char middle = (char)(high | (char)(bytes[position] & (-2030711476 ^ -2030711437)) << (110688718 ^ 110688712));
            ++position;
            char combined = (char)(middle | (char)(bytes[position] & (1431929897 ^ 1431929878)));
            chars[count++] = combined;
         }
         ++position;
         if (bool) {
            throw null;
         }
      }
      // Only the first count chars are used, dropping the unused tail of the buffer.
      return new String(chars, 22622916 ^ 22622916, count);
   }

   /**
    * Links the call site for cell 0 at most once; keep's compareAndSet makes the first result win,
    * so racing threads share one site. A LinkageError is stored too, and get rethrows it on every
    * later call.
    */
   private static String stringSite0(int id, long key) {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(EntrySerializer.bootstrapHandle0(), MethodHandles.lookup(), "", EntrySerializer.bootstrapType1()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
         }
      }
      try {
         // invokeExact needs the exact (int, long)String type, which bootstrapType1 fixes and
         // site() checks.
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
      }
      catch (Throwable throwable) {
         // Rethrows whatever the target threw, unchanged and undeclared.
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * The type every string site has; site() rejects a bootstrapped target of any other type.
    */
   private static MethodType bootstrapType1() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Looks up the handle for the bootstrap method of type bootstrapType0 once and caches it in
    * cell 1. Reflective failures are converted by failure() and cached, so later calls rethrow the
    * same error.
    */
   private static MethodHandle bootstrapHandle0() {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EntrySerializer.class, "", EntrySerializer.bootstrapType0()), null);
         }
         catch (ReflectiveOperationException reflectiveOperationException) {
            callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
         }
      }
      return (MethodHandle)callSiteLinkage.get();
   }

   /**
    * The standard bootstrap shape (Lookup, String, MethodType)CallSite, matching bootstrap.
    */
   private static MethodType bootstrapType0() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The site's target is bootstrapConstant with lookup, site and name bound first and the
    * remaining call arguments collected into an Object[]. For example, a call with id and key
    * becomes bootstrapConstant(lookup, site, name, {id, key}). explicitCastArguments adapts the
    * Object result to the site's String type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
      MutableCallSite mutableCallSite = new MutableCallSite(methodType);
      try {
         MethodHandle methodHandle = EntrySerializer.bootstrapHandle1().asCollector(Object[].class, methodType.parameterCount());
         mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0 ^ 0, new Object[]{lookup, mutableCallSite, name}), methodType));
      }
      catch (Exception exception) {
         // The message includes the name and the requested type, to identify which site failed.
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(methodType.toString()).toString(), exception);
      }
      if (bool) {
         throw null;
      }
      return mutableCallSite;
   }

   /**
    * Same once-only lookup as bootstrapHandle0, cached in cell 7, for the method of type
    * bootstrapType2.
    */
   private static MethodHandle bootstrapHandle1() {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(7);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(7, MethodHandles.lookup().findStatic(EntrySerializer.class, "", EntrySerializer.bootstrapType2()), null);
         }
         catch (ReflectiveOperationException reflectiveOperationException) {
            callSiteLinkage = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(reflectiveOperationException));
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(7, null, linkageError);
         }
      }
      return (MethodHandle)callSiteLinkage.get();
   }

   /**
    * Matches bootstrapConstant's parameters, which bootstrap relies on when binding the first
    * three.
    */
   private static MethodType bootstrapType2() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same linkage as stringSite0, using cell 2.
    */
   private static String stringSite1(int id, long key) {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(EntrySerializer.bootstrapHandle0(), MethodHandles.lookup(), "", EntrySerializer.bootstrapType1()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Same linkage as stringSite0, using cell 3.
    */
   private static String stringSite2(int id, long key) {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(EntrySerializer.bootstrapHandle0(), MethodHandles.lookup(), "", EntrySerializer.bootstrapType1()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Same linkage as stringSite0, using cell 4.
    */
   private static String stringSite3(int id, long key) {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(EntrySerializer.bootstrapHandle0(), MethodHandles.lookup(), "", EntrySerializer.bootstrapType1()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Same linkage as stringSite0, using cell 5.
    */
   private static String stringSite4(int id, long key) {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(5);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(EntrySerializer.bootstrapHandle0(), MethodHandles.lookup(), "", EntrySerializer.bootstrapType1()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(5, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * Same linkage as stringSite0, using cell 6.
    */
   private static String stringSite5(int id, long key) {
      CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(6);
      if (callSiteLinkage == null) {
         try {
            callSiteLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(EntrySerializer.bootstrapHandle0(), MethodHandles.lookup(), "", EntrySerializer.bootstrapType1()), null);
         }
         catch (LinkageError linkageError) {
            callSiteLinkage = CallSiteLinkage.keep(6, null, linkageError);
         }
      }
      try {
         return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(id, key);
      }
      catch (Throwable throwable) {
         throw CallSiteLinkage.pass(throwable);
      }
   }

   /**
    * One-shot cache cell holding either a resolved value or the LinkageError from resolving it.
    * The string sites use cells 0 and 2 to 6, and cells 1 and 7 hold the two method handles.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError linkageError) {
         this.value = value;
         this.error = linkageError;
      }

      /**
       * Only the first keep for a cell is stored; the returned entry is whichever one won, not
       * necessarily the one built here.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError linkageError) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, linkageError));
         return cells.get(cell);
      }

      /**
       * Rethrows a stored error on every call, so a failed link never retries.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }
      /**
       * Invokes a handle after checking its parameter count and the Lookup type of one parameter.
       * The result is then passed through an identity handle for a class taken from the arguments,
       * so a value of the wrong type fails the invoke.
       */
      static Object constant(MethodHandle methodHandle, Object ... arguments){ try{
              if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(125 ^ 0x7D) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
              return MethodHandles.identity((Class<?>)arguments[3 ^ 1]).invoke(methodHandle.invokeWithArguments(arguments));
          }
          catch (Error error) {
              throw error;
          }catch (Throwable throwable) {
              throw new BootstrapMethodError(throwable);
          }
      }

      /**
       * Requires the handle to return a CallSite whose target type equals the MethodType among the
       * arguments. Errors pass through as they are; any other throwable becomes a
       * BootstrapMethodError.
       */
      static Object site(MethodHandle methodHandle, Object ... arguments) {
          try {
              Object object = methodHandle.invokeWithArguments(arguments);
              if (!(object instanceof CallSite)) {
                  throw new ClassCastException();
              }
              if (!((CallSite)object).getTarget().type().equals(arguments[70 ^ 68])) {
                  throw new WrongMethodTypeException();
              }
              return object;
          }
          catch (Error error) {
              throw error;
          }
          catch (Throwable throwable) {
              throw new BootstrapMethodError(throwable);
          }
      }

      /**
       * Keeps a LinkageError cause as it is. Otherwise it picks the LinkageError subclass matching
       * the reflective exception, with IncompatibleClassChangeError as the fallback, and chains
       * the original cause.
       */
      static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
          if (reflectiveOperationException.getCause() instanceof LinkageError) {
              return (LinkageError)reflectiveOperationException.getCause();
          }
          LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
          if (reflectiveOperationException instanceof IllegalAccessException) {
              linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
          }
          if (reflectiveOperationException instanceof NoSuchMethodException) {
              linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
          }
          if (reflectiveOperationException instanceof NoSuchFieldException) {
              linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
          }
          Throwable throwable = reflectiveOperationException.getCause();
          linkageError.initCause(throwable == null ? reflectiveOperationException : throwable);
          return linkageError;
      }

      /**
       * Rethrows any throwable unchanged without declaring it; callers write throw pass(...) only
       * to satisfy the compiler.
       */
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
          throw (T)throwable;
      }
   }
}
