/*
 * Turns stored ciphertext into strings in two DES passes and offers two string helpers that use
 * the results. The static initializer derives a key from siteKey, decrypts packed chunks into
 * encrypted, and then builds stripPattern from a decrypted string; decrypt runs the second pass on
 * one entry with a caller-supplied key and caches it in decoded. decryptCallA and decryptCallB
 * call through a call site that is linked once. CallSiteLinkage keeps each linked handle, site or
 * linkage error in a shared atomic array, so each cell is linked only once.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;

public class StringDecoder2 {

   /**
    * Results of the first decryption pass; decrypt treats each entry as ciphertext for the second
    * pass.
    */
   static final private String[] encrypted;
   /**
    * Cache of second-pass results, filled on demand and the same length as encrypted; a null slot
    * means not yet decrypted.
    */
   private static final String[] decoded;
   private static final Pattern stripPattern;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, because a
    * Cipher carries state from init to doFinal and cannot serve two threads at once.
    */
   private static final Map threadKeys;

   private static final long siteKey = Bootstrap3.create(0x4ed40830a4014faL^0xd6d7606c96ebedeL,0xdab861a1ee570628L^0x52fd7bd30af81d2aL,MethodHandles.lookup().lookupClass()).scale(0x865f1a5a806edf61L^0x865fe33ab8f054efL);

   private static String decrypt(int index, long key) {
      try {
         // The slot mixes index with the low bits of key and a constant; since encrypted and
         // decoded both have length 2, any other result throws ArrayIndexOutOfBoundsException,
         // which the outer catch passes on unchanged.
         int slot = index ^ (int)(key & (0x3d4363ee5b0b2d8fL^0x3d4363ee5b0b5270L)) ^ (-202516664^-202526921);
         if(decoded[slot] != null) {
            return decoded[slot];
         } else {
            Object[] cipherParts;
            try {
               Long threadId = Long.valueOf(Thread.currentThread().getId());
               cipherParts = (Object[])threadKeys.get(threadId);
               if(cipherParts == null) {
                  // per-thread cipher, key factory and IV
                  cipherParts = new Object[3];
                  cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherParts[1] = SecretKeyFactory.getInstance("DES");
                  cipherParts[2] = new IvParameterSpec(new byte[8]);
                  threadKeys.put(threadId, cipherParts);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            // Splits key into eight bytes, most significant first: shifting left by i * 8 and then
            // right by 56 isolates byte i, so key 0x0102030405060708 gives bytes 01, 02 and so on
            // up to 08.
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(spec);
            ((Cipher)cipherParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipherParts[2]);
            // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so the stored
            // string's chars come back as the ciphertext bytes.
            byte[] data = encrypted[slot].getBytes("ISO-8859-1");
            // Two threads reaching an empty slot together each decrypt it and store equal results.
            decoded[slot] = decodeUtf8(((Cipher)cipherParts[0]).doFinal(data));
            return decoded[slot];
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   public static boolean isEmpty(String text) {
      return StringUtils.isEmpty(text);
   }

   public static String formatLocation(int ticks) {
      long key = siteKey^(0x252dd7385a3123c7L^0x252dbe20c60d3486L);
      // Dividing by 20 turns ticks into seconds: 1300 ticks give 65 seconds, so minutes 1 and
      // remainder 5. Division truncates toward zero, so negative ticks give negative parts, and
      // since the remainder is then below 10, they take the first branch.
      int seconds = ticks / 20;
      int minutes = seconds / 60;
      int remainder = seconds % 60;

      try {
         // Only a remainder below 10 takes its separator from decryptCallB; larger remainders use
         // a plain colon.
         return remainder < 10 ? minutes + decryptCallB(1912950366^1912946784,0xc44206dc963c2046L^0xa9f4763937099800L ^ key ) + remainder : minutes + ":" + remainder;
      } catch (PayloadException failure) {
         throw checked(failure);
      }
   }

   /**
    * Its parameters match what bootstrap binds in front of the collected call arguments: args
    * holds the call's int and long, and decrypt turns them into the string. The site is then
    * retargeted so later calls return that string without decrypting again.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decrypt(((Integer)args[-315725511^-315725511]).intValue(), ((Long)args[-41570239^-41570240]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments adds the ignored int and long parameters so the constant handle has the
      // site's (int, long)String type, which setTarget requires.
      handle = MethodHandles.dropArguments(handle, -487062014^-487062014, new Class[]{Integer.TYPE, Long.TYPE});
      site.setTarget(handle);
      return value;
   }

   /**
    * Decodes one-, two- and three-byte UTF-8 sequences by hand; chars gets bytes.length slots
    * since each char takes at least one byte. Bytes below 192 map straight to a char, and a lead
    * of 224 or more with fewer than two bytes after it is skipped. Example: C3 A9 gives (3 << 6) |
    * 41 = 233.
    */
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int pos = 0;

      while(true) {
         while(true) {
            if(pos < bytes.length) {
               int lead = bytes[pos] & 255;
               if(lead < 192) {
                  chars[count++] = (char)lead;
               } else if(lead < 224) {
                  chars[count++] = (char)((char)(lead & 31) << 6 | (char)(bytes[++pos] & 63));
               } else if(pos < bytes.length - 2) {
                  chars[count++] = (char)((char)((char)(lead & 15) << 12) | (char)(bytes[++pos] & 63) << 6 | (char)(bytes[++pos] & 63));
               }

               ++pos;
               continue;
            }

            return new String(chars, 0, count);
         }
      }
   }

   /**
    * Removes every match of stripPattern from text; a null text throws NullPointerException from
    * matcher.
    */
   public static String stripMatches(String text) {
      Matcher matcher = stripPattern.matcher(text);
      return matcher.replaceAll("");
   }

   static {
      try {
         long key = siteKey^(0x83b3d9b88446884aL^0x83b3969887c9641cL);
         threadKeys = new HashMap(13);

         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         DESKeySpec spec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(spec);
         cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
         String[] strings = new String[2];
         int count = 0;
         String packed = "";
         int packedLength = packed.length();
         // The first chunk is 16 chars long; after that, each chunk's length is read from the char
         // at pos.
         int chunk = 16;
         int pos = -1;

         // each chunk is followed by the length of the next one
         while(true) {
            // Steps over the length char read at the end of the previous pass; pos starts at -1 so
            // the first chunk begins at 0.
            ++pos;
            String part = packed.substring(pos, pos + chunk);
            // strings has two slots, so a third chunk throws; intern makes equal decrypted strings
            // share one instance.
            strings[count++] = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if((pos += chunk) >= packedLength) {
               break;
            }
            chunk = packed.charAt(pos);
         }

         // Both arrays are assigned before stripPattern is built, because its text comes from
         // decryptCallA and decrypt reads both arrays.
         encrypted = strings;
         decoded = new String[2];
         stripPattern = Pattern.compile(decryptCallA(-715296030^-715301963,0xe8f6d8e2e4dd3867L^0xd74ebfad78855c5eL ^ key ));
      } catch (Throwable thrown) {
         // An Error passes on as it is; any other throwable surfaces as
         // ExceptionInInitializerError, and the class cannot be used afterwards.
         throw rethrowUnchecked(thrown);
      }
   }

   private static PayloadException checked(PayloadException failure) {
      return failure;
   }

   /**
    * Builds a MutableCallSite of the requested type whose first target is the (Lookup,
    * MutableCallSite, String, Object[])Object handle, with lookup, site and name bound in front.
    * asCollector gathers the call's type.parameterCount() arguments into the Object[], and
    * explicitCastArguments adapts the Object return to the site's type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[3];
         args[0] = lookup;
         args[1] = site;
         args[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
         return site;
      } catch (Exception e) {
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), e);
      }
   }

   /**
    * T is inferred as RuntimeException where it is called, so a checked throwable escapes without
    * a throws clause. It never returns; the return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Links its call site on the first call and keeps it, or the LinkageError, in a cell, so a
    * failed link throws the same error on every later call. invokeExact needs the exact (int,
    * long)String type, which the String cast and the int and long arguments supply.
    */
   private static String decryptCallA(int index, long key) {
      CallSiteLinkage linked;
      if(StringDecoder2.CallSiteLinkage.cells.get(-1427915456^-1427915456) == null) {
         try {
            linked = StringDecoder2.CallSiteLinkage.keep(-1427915456^-1427915456, StringDecoder2.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = StringDecoder2.CallSiteLinkage.keep(-1427915456^-1427915456, (Object)null, error);
         }
      } else {
         linked = (StringDecoder2.CallSiteLinkage)StringDecoder2.CallSiteLinkage.cells.get(-1427915456^-1427915456);
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecoder2.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Looks up a static method of this class with bootstrapType; failure turns a
    * ReflectiveOperationException into a LinkageError, which is kept so the lookup is tried only
    * once.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked;
      if(StringDecoder2.CallSiteLinkage.cells.get(693854993^693854992) == null) {
         try {
            linked = StringDecoder2.CallSiteLinkage.keep(693854993^693854992, MethodHandles.lookup().findStatic(StringDecoder2.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = StringDecoder2.CallSiteLinkage.keep(693854993^693854992, (Object)null, StringDecoder2.CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = StringDecoder2.CallSiteLinkage.keep(693854993^693854992, (Object)null, error);
         }
      } else {
         linked = (StringDecoder2.CallSiteLinkage)StringDecoder2.CallSiteLinkage.cells.get(693854993^693854992);
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType decryptType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Links and calls its site the same way as decryptCallA.
    */
   private static String decryptCallB(int index, long key) {
      CallSiteLinkage linked;
      if(StringDecoder2.CallSiteLinkage.cells.get(-1932943477^-1932943479) == null) {
         try {
            linked = StringDecoder2.CallSiteLinkage.keep(-1932943477^-1932943479, StringDecoder2.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = StringDecoder2.CallSiteLinkage.keep(-1932943477^-1932943479, (Object)null, error);
         }
      } else {
         linked = (StringDecoder2.CallSiteLinkage)StringDecoder2.CallSiteLinkage.cells.get(-1932943477^-1932943479);
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecoder2.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Caches a lookup the same way as bootstrapHandle, for a method of constantBootstrapType.
    */
   private static MethodHandle constantBootstrapHandle() {
      CallSiteLinkage linked;
      if(StringDecoder2.CallSiteLinkage.cells.get(687030604^687030607) == null) {
         try {
            linked = StringDecoder2.CallSiteLinkage.keep(687030604^687030607, MethodHandles.lookup().findStatic(StringDecoder2.class, "", constantBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = StringDecoder2.CallSiteLinkage.keep(687030604^687030607, (Object)null, StringDecoder2.CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = StringDecoder2.CallSiteLinkage.keep(687030604^687030607, (Object)null, error);
         }
      } else {
         linked = (StringDecoder2.CallSiteLinkage)StringDecoder2.CallSiteLinkage.cells.get(687030604^687030607);
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static final class CallSiteLinkage {

      /**
       * Holds one memoized linkage per cell; once keep sets a cell, it is never replaced.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
      final Object value;
      final LinkageError error;


      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet only fills an empty cell, so when threads race on the first link every
       * caller gets back whichever result was stored first.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap and checks that it returned a CallSite whose target type equals
       * arguments[2], the expected MethodType in the calls above. An Error passes on unchanged,
       * and anything else is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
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
       * Requires a bootstrap that takes at least two parameters, the first a Lookup. Its result
       * goes through an identity handle for a class taken from arguments, so a result of another
       * class fails and is wrapped in BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(376999028^376999028) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[-631587795^-631587793]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * Maps a reflective failure to the matching LinkageError. For example, NoSuchMethodException
       * becomes NoSuchMethodError with the same message and the exception itself as cause when it
       * has none; a LinkageError cause is returned as it is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Rethrows any throwable unchecked in the same way as rethrowUnchecked, for failures from
       * invoking a linked target.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
