/*
 * Implements a command that checks an entity's data. It takes one argument naming an entity,
 * optionally followed by a tag pattern, compares the entity's written data with that pattern and
 * reports the entity's name on success. Every message text comes from a keyed lookup: each text
 * method links a call site once, whose first call DES-decrypts an entry of encodedStrings, caches
 * it in decodedStrings and rebinds the site to a constant. The static initializer must run before
 * any of this, because it sets seedKey and fills both string arrays. CallLinkage stores each
 * linked handle or site in a fixed cell so that concurrent first calls agree on one result.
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

public class StringDecoder11 extends BaseCommand {
   /**
    * Cache of looked-up texts, indexed like encodedStrings; a null entry means that index has not
    * been decrypted yet.
    */
   private static final String[] decodedStrings;
   /**
    * Six entries filled by the static initializer; lookupString decrypts an entry again before
    * caching it in decodedStrings.
    */
   private static final String[] encodedStrings;
   public static boolean assertionsDisabled;
   /**
    * Folded by XOR into every key passed to the text lookups, so each lookup depends on the value
    * set in the static initializer.
    */
   private static final long seedKey;
   /**
    * Maps a thread id to an Object[3] holding a Cipher, a DES SecretKeyFactory and an
    * IvParameterSpec, so each thread reuses its own stateful Cipher.
    */
   private static final Map threadCiphers;

   @Override
   public String getName() {
      // The XOR chain mixes seedKey into the long key; nameText turns the id and key into the
      // command name.
      return nameText(5794, 0x56f879a88fa5ac6fL ^ 0x11dd5a4134a4d1bfL ^ seedKey ^ 0x42ea711a125fbb08L ^ 0x42ea4181dee4d803L);
   }

   @Override
   public int getPermissionLevel() {
      return 2;
   }

   @Override
   public String describe(CommandSender sender) {
      return describeText(29657, 0x27d38252800ed8f4L ^ 0x23088d211218506L ^ seedKey ^ 0x50f68f7bf34922e9L ^ 0x50f6964c377c84beL);
   }

   @Override
   public boolean matches(String[] args, int index) {
      try {
         long key = seedKey ^ 0x7fb5e12d9ca2d817L ^ 0x7fb5ec8abe933bd7L;
         int result;
         try {
            // Only the first argument position (index 0) gives true; every other index falls
            // through to false.
            if (index == 0) {
               result = 1;
               if (assertionsDisabled) {
                  throw null;
               }
               return result != 0;
            }
         } catch (GuardException e) {
            throw asException(e);
         }
         result = 0;
         return result != 0;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public List collect(CommandSender sender, String[] args, BlockPos pos) {
      try {
         long key = seedKey ^ 0x74e4e3fc9d63f784L ^ 0x74e4b30ea3b80aeeL;
         List result;
         try {
            // Suggestions are given only while the first word is typed, by filtering the server's
            // player names against args; any other length returns null.
            if (args.length == 1) {
               result = filterSuggestions(args, Server.getInstance().getPlayerNames());
               if (assertionsDisabled) {
                  throw null;
               }
               return result;
            }
         } catch (GuardException e) {
            throw asException(e);
         }
         result = null;
         return result;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void execute(CommandSender sender, String[] args) throws CommandException {
      try {
         long key = seedKey ^ 0x5fc14ad9963a4679L ^ 0x5fc14438cd12ecd9L;
         // When mode is nonzero, the pattern is always parsed and the method returns right after
         // writing the entity data, without comparing or reporting.
         int mode = Flags.current();
         // At least one word is needed, since args[0] names the entity.
         if (args.length < 1) {
            throw new CommandFailure(usageErrorText(15316, 0x17395f6dc3c654dL ^ 0x388eb4b1b371fc41L ^ key), new Object[0]);
         }

         Entity2 entity = parseEntity(sender, args[0]);
         CompoundTag expected = null;

         // The tag pattern is optional; it is parsed from the remaining words
         if (mode != 0 || args.length >= 2) {
            if (mode == 0 && assertionsDisabled) {
               throw null;
            }
            try {
               // Words from index 1 onward are joined and compiled as the pattern, so a pattern
               // containing spaces arrives as several words.
               expected = PatternParser.compile(joinWords(args, 1));
            } catch (TagException e) {
               // The parse failure's message becomes the only format argument of the error text.
               throw new CommandException(parseErrorText(27015, 0x3ff9e30378e24fc2L ^ 0x198e5f51d3c4049bL ^ key), new Object[]{e.getMessage()});
            }
            if (assertionsDisabled) {
               throw null;
            }
         }

         // With mode zero and only one word, expected stays null, this block is skipped and the
         // command reports a match for any entity that parses.
         if (mode != 0 || expected != null) {
            CompoundTag actual = expected;
            if (mode == 0) {
               if (assertionsDisabled) {
                  throw null;
               }
               // A fresh tag is used in mode zero so the comparison sees the entity's own data
               // rather than the data merged into the pattern.
               actual = new CompoundTag();
               if (assertionsDisabled) {
                  throw null;
               }
            }

            entity.writeToNBT(actual);
            if (mode != 0) {
               return;
            }

            // DataCommand.deepEquals compares the pattern with the entity's written data; a false
            // result ends the command with the mismatch error carrying the entity's name.
            if (!DataCommand.deepEquals(expected, actual, true)) {
               if (assertionsDisabled) {
                  throw null;
               }
               throw new CommandException(mismatchText(122, 0xd5520916bd0a51f1L ^ 0x978a3f2369c37354L ^ key), new Object[]{entity.getName()});
            }
         }

         // Reached when no pattern was given or the comparison succeeded.
         logFeedback(sender, this, matchText(31036, 0x6a3c67f9b0ebd2b8L ^ 0x7a0db3c451f78959L ^ key), new Object[]{entity.getName()});
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns a MutableCallSite whose first target collects all call arguments into an Object[],
    * prefixes lookup, the site and name, and calls the four-argument bootstrap;
    * explicitCastArguments adapts that handle to the site type, (int, long) to String.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         // Any linking failure is wrapped with the name and type text.
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   // Resolves the string once, then binds the call site to the constant result
   private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // asCollector boxed the call's int id and long key into arguments[0] and arguments[1].
      String value = lookupString((Integer) arguments[0], (Long) arguments[1]);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      // dropArguments makes the constant accept and ignore (int, long), matching the site type, so
      // later calls return the cached text without decrypting.
      site.setTarget(MethodHandles.dropArguments(constant, 0, int.class, long.class));
      return value;
   }

   private static String lookupString(int id, long key) {
      try {
         // Only the low 15 bits of the key take part; the result must fall in 0..5 because both
         // string arrays have six entries, otherwise the array access throws and the error is
         // rethrown.
         int index = id ^ (int) (key & 0x7FFFL) ^ 3179;
         // Decryption runs only on the first lookup of an index; later lookups return the cached
         // string.
         if (decodedStrings[index] == null) {
            Object[] ciphers;
            cached: {
               try {
                  // Cipher objects hold state between init and doFinal, so each thread gets its
                  // own set, created once and stored under its thread id.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[]) threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // The long key is split big-endian into eight bytes: byte i is (key << 8*i) >>> 56, so
            // key 0x0102030405060708 gives bytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKeyFactory keyFactory = (SecretKeyFactory) ciphers[1];
            SecretKey secretKey = keyFactory.generateSecret(spec);
            Cipher cipher = (Cipher) ciphers[0];
            // Mode 2 is Cipher.DECRYPT_MODE; the key bytes change per call, so the cipher is
            // re-initialized every time.
            cipher.init(2, secretKey, (IvParameterSpec) ciphers[2]);
            // ISO-8859-1 maps each char 0–255 to exactly one byte, turning the stored chars back
            // into the raw ciphertext.
            byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = decodeModifiedUtf(cipher.doFinal(bytes));
         }

         return decodedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Decodes modified-UTF-8 style bytes into chars; the char array is sized to the byte count
    * because every char consumes at least one byte.
    */
   private static String decodeModifiedUtf(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int position = 0;

      for (int length = bytes.length; position < length; position++) {
         int lead = bytes[position] & 255;
         // Bytes below 192, including stray continuation bytes, become one char each with the same
         // value.
         if (lead < 192) {
            chars[count++] = (char) lead;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (lead < 224) {
            // Two-byte form: five bits from the lead and six from the next byte, so C3 A9 gives (3
            // << 6) | 0x29 = 0xE9.
            char twoByte = (char) (((char) (lead & 31) << 6) | (char) (bytes[++position] & 63));
            chars[count++] = twoByte;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (position < bytes.length - 2) {
            char threeByte = (char) (((char) (lead & 15) << 12)
               | ((char) (bytes[++position] & 63) << 6)
               | (char) (bytes[++position] & 63));
            chars[count++] = threeByte;
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   static {
      // The seed comes from Bootstrap3 for this class and is stored in seedKey before any text
      // lookup can read it.
      long seed = Bootstrap3.create(0x64bffce22effc932L ^ 0x4319128d3a174d40L, 0x6f0d81c0326a6bd9L ^ 0x424743323101f0fcL, MethodHandles.lookup().lookupClass())
         .scale(0x2bc4d740b23e1aa0L ^ 0x2bc40bdc556b16bcL);
      seedKey = seed;
      threadCiphers = new HashMap(13);

      try {
         // The table key is derived from the seed in the same way each method derives its lookup
         // key.
         long key = seed ^ 0x3321f7806080d435L ^ 0x3321aff16dfdc043L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
            if (assertionsDisabled) {
               throw null;
            }
         }

         // The table is decrypted with the same DES/CBC setup that lookupString uses.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] entries = new String[6];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         // Each chunk is preceded by one char giving its length; the first chunk's length is fixed
         // here at 56.
         int chunkLength = 56;
         // Starting at -1 lets the increment before each substring step over the length char, or
         // the start position for the first chunk.
         int position = -1;

         // Each chunk is prefixed by its length; a second data segment follows the first
         outer:
         while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            // Segment -1 takes the default case, which reads the first data segment; segment 0
            // reads the second one.
            int segment = -1;
            if (assertionsDisabled) {
               throw null;
            }

            do {
               // Each chunk is decrypted, decoded and interned before it is stored in the next
               // free slot.
               String entry = decodeModifiedUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (segment) {
                  case 0:
                     entries[count++] = entry;
                     if ((position += chunkLength) < dataLength) {
                        // After a chunk, the char at the new position holds the next chunk's
                        // length; the following increment skips it.
                        chunkLength = data.charAt(position);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     // The arrays are published only once the second segment is used up, so
                     // lookups never see a partly filled table.
                     encodedStrings = entries;
                     decodedStrings = new String[6];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     entries[count++] = entry;
                     if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }
                     // When the first segment ends, reading switches to the second segment with a
                     // first chunk length of 16 and segment set to 0.
                     data = "";
                     dataLength = data.length();
                     chunkLength = 16;
                     position = -1;
                     break;
               }

               position++;
               chunk = data.substring(position, position + chunkLength);
               segment = 0;
            } while (!assertionsDisabled);

            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns its argument unchanged, so the catch blocks rethrow the same exception.
    */
   private static Exception asException(Exception e) {
      return e;
   }

   /**
    * Generic erasure lets any Throwable, checked or not, leave without a throws clause; callers
    * write throw rethrow(x) so the compiler still sees the statement end in a throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static MethodHandle bootstrapConstantHandle() {
      // Cell 0 caches the handle of the four-argument bootstrap, or the linkage error from finding
      // it.
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, MethodHandles.lookup().findStatic(StringDecoder11.class, "", bootstrapConstantType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures become matching LinkageErrors and are cached, so every later
            // call throws that same error.
            linked = CallLinkage.keep(0, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapConstantType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   /**
    * All six text methods share this pattern, each with its own cell (1 and 3 to 7): link a call
    * site once, then invoke its current target.
    */
   private static String describeText(int id, long key) {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, CallLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", lookupType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      try {
         // invokeExact requires the target type to be exactly (int, long) String, which
         // CallLinkage.site has already checked.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Cell 2 caches the handle of the three-argument bootstrap that creates the call sites.
    */
   private static MethodHandle bootstrapSiteHandle() {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(StringDecoder11.class, "", bootstrapSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(2, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapSiteType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType lookupType() {
      return MethodType.methodType(String.class, new Class[]{int.class, long.class});
   }

   private static String usageErrorText(int id, long key) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", lookupType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String parseErrorText(int id, long key) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", lookupType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String mismatchText(int id, long key) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", lookupType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String matchText(int id, long key) {
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6, CallLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", lookupType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String nameText(int id, long key) {
      CallLinkage linked = CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(7, CallLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", lookupType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static final class CallLinkage {
      /**
       * Eight cells: 0 and 2 hold bootstrap method handles, the other six hold one call site per
       * text method.
       */
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets only the first result into an empty cell; a losing thread gets the
         // winner's entry back, so all callers share one site or error.
         cells.compareAndSet(cell, null, new CallLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cached linkage error is thrown again on every access instead of retrying the link.
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Invokes the bootstrap with lookup, name and type, then rejects a result that is not a
       * CallSite or whose target type differs from the requested type in arguments[2].
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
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
            // The bootstrap must take at least two parameters with a Lookup first; its result is
            // then passed through an identity handle of the class given in arguments[2], which
            // casts it to that class.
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
         // A LinkageError cause is returned as is; otherwise the reflective exception is mapped to
         // the matching error type, defaulting to IncompatibleClassChangeError.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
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
         // The new error's cause is the original cause when there is one, else the reflective
         // exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Throws its argument without declaring it, in the same way as the outer rethrow.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
