/*
 * Turns a JSON object into a CollectionHolder of ResourceName entries for Gson. Each member key is
 * an entry name, and its value object supplies two required non-empty strings and an optional
 * boolean. Every string the parser uses, whether a field key or a piece of an error message, comes
 * from one of the siteN methods. Each of those lazily links a MutableCallSite through bootstrap,
 * and the first call through a site runs resolve, which DES-decrypts the text and rebinds the site
 * to a constant. LinkageCell keeps each linked handle, or the linkage error, in a shared atomic
 * array so later calls reuse the first stored result.
 */
package app.strings;

import com.google.common.collect.Sets;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * deserialize is the entry point and hands its work to parseEntries; the static members support
 * the string lookups that parseEntries and getName make.
 */
public class SettingsDeserializer extends AbstractTextureParser {
   // Never set here; when true, the guarded paths fail with a NullPointerException.
   public static boolean guard;
   /**
    * Plaintext cache for decrypt, one entry per index; a null entry means that index has not been
    * decrypted yet.
    */
   private static final String[] decrypted;
   /**
    * Strings produced by the static initializer's own decryption, which decrypt later decrypts a
    * second time with a caller-supplied key; they are read back as ISO-8859-1, so each char maps
    * to one byte.
    */
   private static final String[] encrypted;
   /**
    * Maps a thread id to a three-element array of Cipher, SecretKeyFactory and IvParameterSpec, so
    * each thread reinitialises its own Cipher rather than sharing one whose state changes between
    * init and doFinal.
    */
   private static final Map cipherCache;
   /**
    * Base value mixed into every key. It is computed once at class initialisation through
    * Bootstrap3 and then XORed with per-use constants in the static block, getName and
    * parseEntries.
    */
   private static final long seed = Bootstrap3.create(0xc58c8822b7845fbaL ^ 0x753225385d47f794L,
         0x1dfc84768ad27e2dL ^ 0x7c5ba5dea982b9cfL, MethodHandles.lookup().lookupClass())
         .scale(0xf459bc7008973f0eL ^ 0xf459d6857ea70499L);

   static {
      try {
         cipherCache = new HashMap<>(13);
         // The initializer's own DES key is seed XORed with a constant, so it changes whenever
         // seed does.
         long keySeed = seed ^ (0xbe788e37c9db3f33L ^ 0xbe78d1ef2af62137L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Key bytes are taken big-endian from the long: for 0x0102030405060708 the array becomes
         // {1,2,3,4,5,6,7,8}.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (keySeed >>> 56);
         int keyIndex = 1;

         while (keyIndex < 8) {
            // Shifting left by keyIndex*8 moves byte keyIndex to the top, and the unsigned shift
            // by 56 brings it down alone.
            keyBytes[keyIndex] = (byte) (keySeed << keyIndex * 8 >>> 56);
            ++keyIndex;
            if (guard) {
               throw null;
            }
         }

         // The same cipher, already in decrypt mode, is reused for every chunk, because doFinal
         // resets it for the next message.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Collects the decrypted chunks of both blobs in order; count keeps rising across the
         // switch to the second blob.
         String[] values = new String[11];
         int count = 0;
         String blob = "";
         int blobLength = "".length();
         // The first chunk's length is fixed here; every later length is read from the blob itself
         // as one char.
         int chunkLength = 40;
         int position = -1;

         // The blob holds length-prefixed encrypted chunks; a second blob follows the first.
         chunks:
         while (true) {
            // position stands on a length char, so the chunk starts one char further on.
            ++position;
            String chunk = blob.substring(position, position + chunkLength);
            // stage -1 selects the default branch, which handles the first blob; 0 marks the
            // second blob.
            int stage = -1;
            if (guard) {
               throw null;
            }

            do {
               // Each chunk is decrypted, decoded by decodeModifiedUtf8, and interned.
               String value = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     values[count++] = value;
                     // Steps past the chunk; if characters remain, the char there is the next
                     // chunk's length.
                     if ((position += chunkLength) < blobLength) {
                        chunkLength = blob.charAt(position);
                        if (guard) {
                           throw null;
                        }
                        break;
                     }

                     // When the second blob is used up, the collected values are published and the
                     // plaintext cache is allocated to the same size.
                     encrypted = values;
                     decrypted = new String[11];
                     if (guard) {
                        throw null;
                     }
                     break chunks;
                  default:
                     values[count++] = value;
                     if ((position += chunkLength) < blobLength) {
                        chunkLength = blob.charAt(position);
                        if (guard) {
                           throw null;
                        }
                        continue chunks;
                     }

                     // When the first blob is used up, parsing moves to the second blob; a
                     // position of -1 makes the increment below land on index 0.
                     blob = "";
                     blobLength = "".length();
                     chunkLength = 16;
                     position = -1;
                     break;
               }

               // Reached only after the switch to the second blob; it reads that blob's first
               // chunk, using the fixed length of 16.
               ++position;
               chunk = blob.substring(position, position + chunkLength);
               stage = 0;
            } while (!guard);

            // Reached only when guard is set.
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow passes checked exceptions such as NoSuchAlgorithmException out unchanged;
         // leaving a static initializer this way surfaces as ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   /**
    * Returns its argument unchanged, so each throw site throws the exception it just built.
    */
   private static JsonParseException unwrapParseException(JsonParseException exception) {
      return exception;
   }

   /**
    * Decodes one-, two- and three-byte sequences into chars. Bytes below 0xC0 map straight to one
    * char. C3 A9 gives (3<<6)|0x29 = 0xE9. E2 82 AC gives (2<<12)|(2<<6)|0x2C = 0x20AC.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = 0;
      int length;
      // Each byte yields at most one char, so the input length bounds the output.
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         if ((value = 0xFF & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if (guard) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            ++index;
            char combined = (char) (high | (char) (bytes[index] & 63));
            chars[count++] = combined;
            if (guard) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            ++index;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            ++index;
            char combined = (char) (middle | (char) (bytes[index] & 63));
            chars[count++] = combined;
         }

         ++index;
         if (guard) {
            throw null;
         }
      }

      // Only the filled prefix is kept.
      return new String(chars, 0, count);
   }

   @Override
   public String getName() {
      // The name is the string stored for this slot and key, fetched through site0.
      return site0(-728156984 ^ -728144282,
            0x5c113359f4182fd3L ^ 0x5767bae1481c0e85L ^ (seed ^ (0x76b81408133d5cbeL ^ 0x76b83d64dc3df19dL)));
   }

   // Decrypts the string constant for the given slot once per slot and caches it.
   private static String decrypt(int slot, long key) {
      try {
         // Folds the slot, a masked part of the key and a constant into an index that must fall
         // within 0..10, the bounds of encrypted and decrypted.
         int index = slot ^ (int) (key & (0xd6abd36a9f09067cL ^ 0xd6abd36a9f097983L)) ^ (836808422 ^ 836804926);
         if (decrypted[index] == null) {
            Object[] ciphers;
            cached:
            {
               try {
                  // Per-thread lookup keyed by the boxed thread id; a thread's first call builds
                  // and stores its own cipher objects.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[]) cipherCache.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }

                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, ciphers);
               } catch (Exception exception) {
                  throw new RuntimeException("", exception);
               }

               if (guard) {
                  throw null;
               }
            }

            // Same big-endian byte extraction as the static block, this time from the caller's
            // key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int keyIndex = 1;

            while (keyIndex < 8) {
               keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
               ++keyIndex;
               if (guard) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The cached Cipher is reinitialised with this key on every miss, so one instance
            // serves every slot; the mode value 2 is Cipher.DECRYPT_MODE.
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
            // ISO-8859-1 turns chars 0 to 255 back into the same byte values.
            byte[] bytes = encrypted[index].getBytes("ISO-8859-1");
            decrypted[index] = decodeModifiedUtf8(((Cipher) ciphers[0]).doFinal(bytes));
         }

         return decrypted[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Walks every member of the root object and builds one ResourceName per member. The two strings
    * must be non-empty, the boolean falls back to false, and a member equal to an earlier one is
    * rejected. Each error message is a prefix, the member name and a suffix, all fetched from
    * sites.
    */
   public CollectionHolder parseEntries(JsonElement element, Type type, JsonDeserializationContext context) {
      // A single derived key is shared by every site call in this method.
      long siteKey = seed ^ (0x159b6d7616e86ec4L ^ 0x159b44e7c6073e95L);
      JsonObject root = element.getAsJsonObject();
      HashSet set = Sets.newHashSet();
      Iterator iterator = root.entrySet().iterator();

      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();
         String name = (String) entry.getKey();
         // The member's value must convert to an object through JsonFields.asObject; the field
         // keys come from site1 through site4.
         JsonObject entryObject = JsonFields.asObject((JsonElement) entry.getValue(),
               site1(-706010392 ^ -705999868, 0x59d19cbfe92ddc3aL ^ 0x681654f571f23c5eL ^ siteKey));
         String firstField = JsonFields.requireString(entryObject,
               site2(1309140711 ^ 1309139773, 0x30ddd01edbe34ddaL ^ 0x446dea98de55c686L ^ siteKey));
         String secondField = JsonFields.requireString(entryObject,
               site3(-490428193 ^ -490421022, 0xbac5fd64a4192274L ^ 0xe64ad4e5016cc0c2L ^ siteKey));
         boolean booleanField = JsonFields.getBooleanOr(entryObject,
               site4(465995245 ^ 466016419, 0x62af1abec2bfa15dL ^ 0x2c8d7407adb0f290L ^ siteKey), false);
         // An empty first string aborts the whole parse with a JsonParseException naming the
         // member.
         boolean empty = firstField.isEmpty();
         if (empty) {
            if (guard) {
               throw null;
            }
            throw unwrapParseException(new JsonParseException(
                  site5(-543063303 ^ -543033544, 0x9a9e4c1acb33814fL ^ 0xf3d72da504137a0aL ^ siteKey) + name
                        + site6(-91244108 ^ -91237573, 0x4ece6961b9bcef6dL ^ 0x22a9a28053c70b62L ^ siteKey)));
         }

         if (secondField.isEmpty()) {
            if (guard) {
               throw null;
            }
            throw unwrapParseException(new JsonParseException(
                  site7(-733529290 ^ -733518183, 0x804f68eede3f32a1L ^ 0xdcfad4d9ec41e18bL ^ siteKey) + name
                        + site8(-1606281112 ^ -1606261653, 0x8f1f705b4c866f94L ^ 0xe567dd4554411d16L ^ siteKey)));
         }

         // HashSet.add returns false when an equal element is already present, so whether an entry
         // counts as a duplicate depends on ResourceName's equality.
         if (!set.add(new ResourceName(name, firstField, secondField, booleanField))) {
            throw new JsonParseException(
                  site9(1577573364 ^ 1577567977, 0xcfc3cadc0fd200dcL ^ 0xdbfc6f4a9b529343L ^ siteKey) + name
                        + site10(-1222514112 ^ -1222515286, 0xb2fc8f42b675469bL ^ 0x86f035ea8fd547f6L ^ siteKey));
         }
      }

      // Wraps the accumulated set in the result.
      return new CollectionHolder(set);
   }

   // Bootstrap for the string call sites: links each site to the resolver below.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Builds a call site of the requested (int,long)String type whose target calls resolve.
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs the int and the long into the Object[] that resolve takes as its last
         // parameter.
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         // insertArguments fixes lookup, site and name in front, and explicitCastArguments boxes
         // the arguments and casts the Object result, so the target type equals the requested one,
         // as LinkageCell.site checks.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception exception) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), exception);
      }

      if (guard) {
         throw null;
      }
      return site;
   }

   // Decrypts on first call, then rebinds the call site to the constant result.
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // arguments[0] holds the boxed slot and arguments[1] the boxed key, in the order the site
      // methods pass them.
      String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // dropArguments makes the constant accept and ignore (int,long), so later calls through this
      // site skip decrypt entirely.
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
      // Gson's entry point; the result is a CollectionHolder.
      return this.parseEntries(element, type, context);
   }

   /**
    * The erased cast lets a checked exception leave without a throws clause; it never returns, and
    * the return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links cell 0 on first use and keeps it. A LinkageError during linking is stored and thrown
    * again on every later call. invokeExact needs the exact (int,long)String shape, which the cast
    * and argument types supply.
    */
   private static String site0(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(0);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         // Exceptions from the target pass through unchanged.
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Cell 1 keeps the handle for bootstrap; a reflective failure is first converted by
    * LinkageCell.failure.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCell linked = LinkageCell.cells.get(1);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(SettingsDeserializer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches bootstrap's parameters and CallSite result.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shape shared by every site and by the target that bootstrap installs.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as site0, using cell 2.
    */
   private static String site1(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 3.
    */
   private static String site2(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(3);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 4.
    */
   private static String site3(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(4);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 5.
    */
   private static String site4(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(5);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 6.
    */
   private static String site5(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(6);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 7.
    */
   private static String site6(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(7);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 8.
    */
   private static String site7(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(8);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 9.
    */
   private static String site8(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(9);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 10.
    */
   private static String site9(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(10);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 11.
    */
   private static String site10(int slot, long seedKey) {
      LinkageCell linked = LinkageCell.cells.get(11);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seedKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Cell 12 keeps the handle for resolve, which bootstrap fetches for every site.
    */
   private static MethodHandle resolverHandle() {
      LinkageCell linked = LinkageCell.cells.get(12);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(12, MethodHandles.lookup().findStatic(SettingsDeserializer.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(12, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(12, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches resolve's parameters: lookup, site, name and the collected arguments.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError from the failed attempt.
    */
   private static final class LinkageCell {
      /**
       * Cells 0 and 2 to 11 hold call sites, cell 1 the bootstrap handle and cell 12 the resolver
       * handle.
       */
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(13);
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCell keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets only the first writer store a result; a losing thread gets the
         // winner's cell back, so every thread sees the same outcome.
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every call, never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
       * CallSite whose target type equals that type, which arguments[2] holds.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
       * Requires a bootstrap with at least two parameters, the first a Lookup, and casts its
       * result through an identity handle for the Class in arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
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

      /**
       * Maps a reflective exception to the matching LinkageError, keeping its message. A cause
       * that is already a LinkageError is returned directly. A NoSuchMethodException without a
       * cause becomes a NoSuchMethodError caused by that exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer class's rethrow, used when a site call fails.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
