/*
 * Gson deserializer that turns a JSON object into a FallbackSource, reading up to four members
 * through the context and keeping FieldValue.DEFAULT for each absent one. Member names are not
 * literals: each comes from a decryptSiteN method that calls through a MutableCallSite built by
 * bootstrap, whose target is a handle shaped like bootstrapConstant. decryptString turns one
 * decodedStrings entry into text with DES/CBC, using a key built from the per-call mask, and
 * caches it in resolvedStrings. The static initializer must fill decodedStrings first.
 * CallSiteCache keeps each linked handle or linkage failure in a fixed slot for reuse.
 */
package app.strings;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

class QuadDeserializer implements JsonDeserializer {
   /**
    * Filled once by the static initializer, one entry per chunk. Each entry has already passed
    * through the class-keyed cipher there, but decryptString still runs a second, mask-keyed DES
    * pass over it.
    */
   private static final String[] decodedStrings;
   /**
    * Lazy cache of finished strings, indexed like decodedStrings; a null slot means that index has
    * not been decrypted yet.
    */
   private static final String[] resolvedStrings;
   /**
    * Never assigned in the code shown, so it keeps its default; wherever it is true, the guarded
    * step ends in throw null.
    */
   private static boolean assertionsOff;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV triple, so each thread
    * inits and runs its own Cipher between init and doFinal.
    */
   private static final Map threadCiphers;
   /**
    * Static initializers run in textual order, so this is set before the static block reads it.
    * Both the block's DES key and every mask in parseQuad are XORed with it, so changing it
    * changes every decrypted string.
    */
   private static final long key = Bootstrap3.create(0xcbc43aa70bb61dc2L ^ 0xcba8d628f02eb0a8L, 0x7ada2b6cb96f3cb5L ^ 0x43b25c4d5ad15f76L, MethodHandles.lookup().lookupClass()).scale(0x13610d204aad0ce5L ^ 0x136199d8b9f3941cL);

   /**
    * Raw JsonDeserializer entry point; the declared type and context go unchanged to parseQuad.
    */
   public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
      return this.parseQuad(json, type, context);
   }

   /**
    * Each member is tested with has before get, so a missing member keeps its default. Presence
    * tests and reads use separate sites, in order site0 to site7, each with its own index and
    * mask.
    */
   public FallbackSource parseQuad(JsonElement data, Type type, JsonDeserializationContext context) {
      // Every mask below is a constant XORed with this value, so all eight lookups depend on the
      // class key.
      long siteKey = key ^ (0xd0f1d11f61119269L ^ 0xd0f1d7ba52a88d78L);
      // Gson's getAsJsonObject throws IllegalStateException when the element is not a JSON object,
      // so arrays and primitives fail here.
      JsonObject dataObject = data.getAsJsonObject();
      FieldValue first = FieldValue.DEFAULT;
      FieldValue second = FieldValue.DEFAULT;
      FieldValue third = FieldValue.DEFAULT;
      FieldValue fourth = FieldValue.DEFAULT;
      // Each block ends by computing the next member's presence, and the next block then tests the
      // flag it received.
      boolean has;

      // First value
      firstDone: {
         firstAbsent: {
            try {
               has = dataObject.has(decryptSite0((int) ((long) -2049398851 ^ -2049401818), 0x839eacca0fbaa6c7L ^ 0xaedf13185ae5a4f4L ^ siteKey));
               if (!has) {
                  break firstAbsent;
               }
            } catch (PayloadException failure) {
               // passThrough returns the same exception, so the original is rethrown unwrapped.
               throw passThrough(failure);
            }
            if (assertionsOff) {
               throw null;
            }
            // context.deserialize hands the member to whatever adapter Gson has registered for
            // FieldValue.
            first = (FieldValue) context.deserialize(dataObject.get(decryptSite1((int) ((long) 1076574498 ^ 1076575457), 0x2e47f893d8ae7473L ^ 0x467f51b192bac81aL ^ siteKey)), FieldValue.class);
         }
         // Runs whether or not the first member existed; the second block then reads this flag.
         has = dataObject.has(decryptSite2((int) ((long) 692811044 ^ 692799753), 0x45fb04398565cfa5L ^ 0x26f9a0fe4ec3ca25L ^ siteKey));
      }

      // Second value
      secondDone: {
         secondAbsent: {
            try {
               if (!has) {
                  break secondAbsent;
               }
            } catch (PayloadException failure) {
               throw passThrough(failure);
            }
            if (assertionsOff) {
               throw null;
            }
            // Read only when the flag computed at the end of the first block is true.
            second = (FieldValue) context.deserialize(dataObject.get(decryptSite3((int) ((long) -2090518077 ^ -2090510787), 0xfb9a87d633125070L ^ 0x9c6fb55fbe120622L ^ siteKey)), FieldValue.class);
         }
         // Presence of the third member, tested at the start of the next block.
         has = dataObject.has(decryptSite4((int) ((long) 1685292763 ^ 1685316871), 0x307c5f91b409ee4fL ^ 0x16cc70c46a2db43cL ^ siteKey));
      }

      // Third and fourth values
      fourthDone: {
         Object fourthValue;
         fourthAssigned: {
            fourthLookup: {
               thirdAbsent: {
                  try {
                     if (!has) {
                        break thirdAbsent;
                     }
                  } catch (PayloadException failure) {
                     throw passThrough(failure);
                  }
                  if (assertionsOff) {
                     throw null;
                  }
                  // Reached only when the flag from the end of the second block is true; otherwise
                  // third stays DEFAULT.
                  third = (FieldValue) context.deserialize(dataObject.get(decryptSite5((int) ((long) 439402722 ^ 439393132), 0xf73ddf2074ce8cc0L ^ 0x80cea6c43979eee7L ^ siteKey)), FieldValue.class);
               }
               try {
                  // Presence of the fourth member, computed after the third block whether or not
                  // the third member was present.
                  has = dataObject.has(decryptSite6((int) ((long) -1931452336 ^ -1931455849), 0x9ca6b8a8a3e1b131L ^ 0xf693caa544173a58L ^ siteKey));
               } catch (PayloadException failure) {
                  throw passThrough(failure);
               }
               if (assertionsOff) {
                  throw null;
               }
            }
            try {
               if (!has) {
                  // Leaving fourthDone skips the cast and assignment below, so fourth stays
                  // FieldValue.DEFAULT.
                  break fourthDone;
               }
               // Held as Object and cast only once the block completes normally.
               fourthValue = context.deserialize(dataObject.get(decryptSite7((int) ((long) -764202225 ^ -764210830), 0x344a5b597be49e66L ^ 0x29807b87fa0385b0L ^ siteKey)), FieldValue.class);
            } catch (PayloadException failure) {
               throw passThrough(failure);
            }
            if (assertionsOff) {
               throw null;
            }
         }
         fourth = (FieldValue) fourthValue;
      }

      // Members that were absent are passed as FieldValue.DEFAULT, so a JSON object without any of
      // the four members yields values matching EMPTY.
      return new FallbackSource(first, second, third, fourth);
   }

   static {
      try {
         // Created here so that decryptString, which reads and writes this map, finds it ready.
         threadCiphers = new HashMap<>((int) ((long) 1779407072 ^ 1779407085));
         // Same derivation pattern as parseQuad's siteKey, but with its own constant, giving the
         // class-level DES key material.
         long keyBits = key ^ (0x1bca9d494fc6dfe2L ^ 0x1bcac3843967e05fL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) -1753192068 ^ -1753192066);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) -1083439255 ^ -1083439263)];
         // Key bytes are taken most significant first: byte i is (keyBits << 8i) >>> 56, so
         // keyBits 0x0102030405060708 gives bytes 1 through 8.
         keyBytes[(int) ((long) -728061511 ^ -728061511)] = (byte) (keyBits >>> (int) ((long) -1645536744 ^ -1645536736));
         int i = (int) ((long) -543707516 ^ -543707515);
         while (i < (int) ((long) 1490802295 ^ 1490802303)) {
            keyBytes[i] = (byte) (keyBits << i * (int) ((long) -1659348251 ^ -1659348243) >>> (int) ((long) 191856539 ^ 191856547));
            i++;
            if (assertionsOff) {
               throw null;
            }
         }
         // One cipher serves every chunk; after doFinal a Cipher returns to its initialized state,
         // so no re-init is needed between chunks.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -455626235 ^ -455626227)]));
         String[] strings = new String[(int) ((long) -1748703519 ^ -1748703511)];
         int count = (int) ((long) 610458234 ^ 610458234);
         // Cursor state over the current blob: the text, its length, the current chunk length and
         // the position of the length character.
         String encoded = "";
         int length = "".length();
         int chunkLength = (int) ((long) -439775288 ^ -439775272);
         int offset = (int) ((long) -177465419 ^ 177465418);

         // Each encoded blob holds length-prefixed encrypted chunks; the second blob ends decoding
         outer:
         while (true) {
            // offset points at a chunk's length character; stepping past it makes the substring
            // start at the chunk itself.
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int pass = (int) ((long) -877615615 ^ 877615614);
            if (assertionsOff) {
               throw null;
            }
            do {
               // ISO-8859-1 maps each char below 256 to one byte, recovering the ciphertext bytes;
               // the decoded text is interned before storage.
               String decoded = fromModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (pass) {
                  case 0:
                     strings[count++] = decoded;
                     // offset moves past the chunk; if text remains, the char there holds the next
                     // chunk's length as its code unit.
                     if ((offset += chunkLength) < length) {
                        chunkLength = encoded.charAt(offset);
                        if (assertionsOff) {
                           throw null;
                        }
                        break;
                     }
                     // End of the final blob: the collected strings are published and the resolved
                     // cache is created empty.
                     decodedStrings = strings;
                     resolvedStrings = new String[(int) ((long) 878188701 ^ 878188693)];
                     if (assertionsOff) {
                        throw null;
                     }
                     break outer;
                  default:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < length) {
                        chunkLength = encoded.charAt(offset);
                        if (assertionsOff) {
                           throw null;
                        }
                        continue outer;
                     }
                     // The first blob is exhausted, so the cursor is reloaded with the second blob
                     // and its first chunk length before continuing.
                     encoded = "";
                     length = "".length();
                     chunkLength = (int) ((long) -1239104102 ^ -1239104118);
                     offset = (int) ((long) -1823941186 ^ 1823941185);
                     break;
               }
               offset++;
               chunk = encoded.substring(offset, offset + chunkLength);
               // A number XORed with itself is zero, so every chunk of the second blob takes case
               // 0 and ends the loop when it runs out.
               pass = (int) ((long) 1394157629 ^ 1394157629);
            } while (!assertionsOff);
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow throws the original Throwable unwrapped; leaving a static initializer this way
         // surfaces as ExceptionInInitializerError unless it is an Error.
         throw rethrow(thrown);
      }
   }

   private static PayloadException passThrough(PayloadException failure) {
      return failure;
   }

   /**
    * Only decrypts an index the first time; later calls with the same index return the cached
    * string regardless of mask.
    */
   private static String decryptString(int index, long mask) {
      try {
         // The real slot is recovered by XORing with the mask's low bits and a constant, so the
         // same slot can be reached from different index and mask pairs.
         index = index ^ (int) (mask & (0x48cf839a6b8d894L ^ 0x48cf839a6b8a76bL)) ^ (int) ((long) 1290115348 ^ 1290130305);
         if (QuadDeserializer.resolvedStrings[index] == null) {
            Object[] ciphers;
            lookup: {
               try {
                  // One triple is created per thread and reused for every later call on that
                  // thread.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[]) QuadDeserializer.threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break lookup;
                  }
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  QuadDeserializer.threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  // Any failure to obtain the DES objects is wrapped in a RuntimeException with
                  // the original as cause.
                  throw new RuntimeException("", e);
               }
               if (assertionsOff) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian split as the static initializer, but of the mask, so each call site
            // supplies its own DES key.
            keyBytes[0] = (byte) ((int) (mask >>> 56));

            int i = 1;
            while (i < 8) {
               keyBytes[i] = (byte) ((int) (mask << i * 8 >>> 56));
               i++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory secretKeyFactory = (SecretKeyFactory) ciphers[1];
            SecretKey key = secretKeyFactory.generateSecret(keySpec);
            Cipher cipher = (Cipher) ciphers[0];
            IvParameterSpec parameterSpec = (IvParameterSpec) ciphers[2];
            // Mode 2 is Cipher.DECRYPT_MODE; re-init is needed on every miss because the key
            // changes with the mask.
            cipher.init(2, key, parameterSpec);
            byte[] encrypted = decodedStrings[index].getBytes("ISO-8859-1");
            cipher = (Cipher) ciphers[0];
            byte[] plain = cipher.doFinal(encrypted);
            // The result is stored before returning, so a second thread racing here decrypts the
            // same text and writes an equal value.
            QuadDeserializer.resolvedStrings[index] = fromModifiedUtf8(plain);
         }

         return QuadDeserializer.resolvedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Cell 0 holds the handle that bootstrap wraps for each site; a failed lookup is cached too, so
    * every later call rethrows the same error.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, MethodHandles.lookup().findStatic(QuadDeserializer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions are converted to the matching LinkageError before caching,
            // since the cell only holds LinkageErrors.
            linked = CallSiteCache.keep(0, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * This shape matches bootstrapConstant: caller lookup, the site to rebind, a name and the
    * collected call arguments, returning Object.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 2 caches the handle used to create every decryptSite call site; its shape is given by
    * callSiteBootstrapType.
    */
   private static MethodHandle callSiteBootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, MethodHandles.lookup().findStatic(QuadDeserializer.class, "", callSiteBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(2, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType callSiteBootstrapType() {
      // Same parameter shape as bootstrap, returning a CallSite.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Every decryptSite call site has this exact (int, long) to String type, which invokeExact
    * below requires.
    */
   private static MethodType decryptSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 1 caches the call site for the first presence test. The site is created once and its
    * current target is invoked each time, so after the target is rebound later calls skip the
    * bootstrap path.
    */
   private static String decryptSite0(int index, long mask) {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(1, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }
      try {
         // invokeExact needs the static types to match the target exactly, hence the (String) cast
         // and the int and long arguments.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         // pass rethrows the Throwable unchanged, including checked ones, without declaring them.
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 3: the first member's read in parseQuad.
    */
   private static String decryptSite1(int index, long mask) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 4: the second member's presence test.
    */
   private static String decryptSite2(int index, long mask) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 5: the second member's read.
    */
   private static String decryptSite3(int index, long mask) {
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 6: the third member's presence test.
    */
   private static String decryptSite4(int index, long mask) {
      CallSiteCache linked = CallSiteCache.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(6, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 7: the third member's read.
    */
   private static String decryptSite5(int index, long mask) {
      CallSiteCache linked = CallSiteCache.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(7, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 8: the fourth member's presence test.
    */
   private static String decryptSite6(int index, long mask) {
      CallSiteCache linked = CallSiteCache.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(8, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 9: the fourth member's read.
    */
   private static String decryptSite7(int index, long mask) {
      CallSiteCache linked = CallSiteCache.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(9, CallSiteCache.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * The cast to T is erased, so any Throwable, even a checked one, is thrown as is; the
    * RuntimeException return type lets callers write throw rethrow(x).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Decodes modified UTF-8 by the lead byte's range: one-byte chars, two-byte pairs that combine
    * the lead's low bits with the next byte, and three-byte groups.
    */
   private static String fromModifiedUtf8(byte[] byteStream) {
      int j = (int) ((long) -501341181 ^ -501341181);
      int length;
      // One char per input byte is an upper bound, since every char consumes at least one byte;
      // only the first j are used.
      char[] chars = new char[length = byteStream.length];
      int i = (int) ((long) -1960675558 ^ -1960675558);
      while (i < length) {
         int firstByte;
         if ((firstByte = (int) ((long) -1412825891 ^ -1412826078) & byteStream[i]) < (int) ((long) 79455648 ^ 79455584)) {
            chars[j++] = (char) firstByte;
            if (assertionsOff) {
               throw null;
            }
         } else if (firstByte < (int) ((long) -540821108 ^ -540821140)) {
            char high = (char) ((char) (firstByte & (int) ((long) -1683668702 ^ -1683668675)) << (int) ((long) 728350719 ^ 728350713));
            i++;
            char combined = (char) (high | (char) (byteStream[i] & (int) ((long) 239874750 ^ 239874689)));
            chars[j++] = combined;
            if (assertionsOff) {
               throw null;
            }
         } else if (i < length - (int) ((long) -1705038774 ^ -1705038776)) {
            char high = (char) ((char) (firstByte & (int) ((long) 712505204 ^ 712505211)) << (int) ((long) 1596872417 ^ 1596872429));
            i++;
            char middle = (char) (high | (char) (byteStream[i] & (int) ((long) -410949425 ^ -410949392)) << (int) ((long) -587200758 ^ -587200756));
            i++;
            char combined = (char) (middle | (char) (byteStream[i] & (int) ((long) 700933970 ^ 700933997)));
            chars[j++] = combined;
         }
         i++;
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, (int) ((long) 818644732 ^ 818644732), j);
   }

   /**
    * The first call through a site lands here: it decrypts with the site's index and mask, rebinds
    * the site to a constant handle, and returns the text for this call.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite tp, String name, Object[] arguments) {
      String result = decryptString(((Integer) arguments[(int) ((long) 495294526 ^ 495294526)]).intValue(), ((Long) arguments[(int) ((long) -1326088967 ^ -1326088968)]).longValue());
      MethodHandle target = MethodHandles.constant(String.class, result);
      // The constant ignores its int and long parameters, keeping the site's (int, long) to String
      // type.
      target = MethodHandles.dropArguments(target, (int) ((long) -1994205997 ^ -1994205997), new Class[]{Integer.TYPE, Long.TYPE});
      tp.setTarget(target);
      return result;
   }

   /**
    * Builds a rebindable site whose initial target is the handle from bootstrapHandle, adapted to
    * this site's type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
      MutableCallSite tp = new MutableCallSite(type);

      try {
         MethodHandle target = bootstrapHandle();
         // Gathers all of the call's arguments into one Object[], matching the last parameter of
         // bootstrapType.
         target = target.asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{caller, tp, name};
         // Prepends caller, the site itself and the name, so the target can rebind the very site
         // that invoked it.
         target = MethodHandles.insertArguments(target, (int) ((long) -1691176646 ^ -1691176646), leading);
         // Casts the adapted handle to exactly the site's type, as MutableCallSite.setTarget
         // requires.
         target = MethodHandles.explicitCastArguments(target, type);
         tp.setTarget(target);
      } catch (Exception ex) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), ex);
      }

      if (assertionsOff) {
         throw null;
      }
      return tp;
   }

   /**
    * Write-once slot holding either a linked value or the LinkageError from linking it; slot
    * numbers are fixed by the callers above.
    */
   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells;
      final Object value;
      final LinkageError error;

      static {
         // Ten slots: 0 and 2 for the two bootstrap handles, 1 and 3 to 9 for the eight
         // decryptSite call sites.
         cells = new AtomicReferenceArray<>(10);
      }

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Only the first value stored in a slot is kept; a caller that loses the race gets the
       * winner's entry.
       */
      static CallSiteCache keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CallSiteCache(value, error));
         return (CallSiteCache) cells.get(index);
      }

      /**
       * A cached failure is rethrown on every access, so a slot that failed to link never retries.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The bootstrap must return a CallSite whose target type equals the argument at the computed
       * position; otherwise ClassCastException or WrongMethodTypeException is raised and wrapped.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object site = bootstrap.invokeWithArguments(arguments);
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) site).getTarget().type().equals(arguments[(int) (7440580803570574867L ^ 7440580803570574865L)])) {
               throw new WrongMethodTypeException();
            } else {
               return site;
            }
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Accepts only bootstraps with enough parameters and a Lookup first; the result is
            // passed through an identity handle for the class given among the arguments.
            if (bootstrap.type().parameterCount() >= (int) (2341238475062150282L ^ 2341238475062150280L) && bootstrap.type().parameterType((int) (7419052615982423104L ^ 7419052615982423104L)) == MethodHandles.Lookup.class) {
               MethodHandle handle = MethodHandles.identity((Class<?>) arguments[(int) (7697121421748238486L ^ 7697121421748238484L)]);
               Object constant = bootstrap.invokeWithArguments(arguments);
               return handle.invoke(constant);
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Reuses a LinkageError cause when present; otherwise IncompatibleClassChangeError is the
       * default, replaced by the error matching the exception type.
       */
      static LinkageError failure(ReflectiveOperationException ex) {
         LinkageError error;
         if (ex.getCause() instanceof LinkageError) {
            error = (LinkageError) ex.getCause();
         } else {
            error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
               error = new IllegalAccessError(ex.getMessage());
            }

            if (ex instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(ex.getMessage());
            }

            if (ex instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(ex.getMessage());
            }

            // The new error's cause is the exception's own cause when it has one, otherwise the
            // exception itself.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
         }

         return error;
      }

      /**
       * Same unchecked rethrow as rethrow, used by the decryptSite methods.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
