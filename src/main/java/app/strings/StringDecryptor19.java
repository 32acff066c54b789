/*
 * Implements a command that sets a player's spawn point, either for the sender or for a named
 * player, at their current position or at three given coordinates, and reports the change back to
 * the sender. Its name, description, usage and feedback texts come from a two-layer table: the
 * static initializer DES-decrypts an embedded table into strings that decode later DES-decrypts
 * again under per-call keys derived from the class seed. Each text accessor links its own mutable
 * call site on first use. The site's first invocation decodes the string and then rebinds itself
 * to return that string as a constant. Decoded strings are also cached by index, and each thread
 * keeps its own cipher objects.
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

public class StringDecryptor19 extends BaseCommand {
   public StringDecryptor19() {
   }

   @Override
   public String getName() {
      // The key is a constant XORed with the class seed, so the table index that decode picks
      // depends on the seed computed at class load.
      return decryptName(7453, 0x767273db3f8249a7L ^ 0x58096827bc2caabaL ^ (seed ^ (0x35d26cdfe3741d38L ^ 0x35d233f20ff6a1efL)));
   }

   @Override
   public int getPermissionLevel() {
      return 2;
   }

   @Override
   public String describe(CommandSender context) {
      return decryptDescribe(17731, 0x45e16e8b36443e1cL ^ 0x54476c9a7e654000L ^ (seed ^ (0xdfa94b75e6180be9L ^ 0xdfa93df402147262L)));
   }

   @Override
   public boolean matches(String[] args, int index) {
      // Only the first argument position matches, so index 0 gives true and every other index
      // gives false.
      if (index == 0) {
         if (assertionsDisabled) {
            throw null;
         }
         return true;
      }
      return false;
   }

   @Override
   public void execute(CommandSender context, String[] args) throws CommandException {
      // Computed once here and shared by the usage and feedback lookups below.
      long key = seed ^ (0x73fcd4b96bae53feL ^ 0x73fcb5ee10bf2682L);
      int length = args.length;
      // a target given without all three coordinates is rejected
      if (length > 0 && length < 4) {
         if (assertionsDisabled) {
            throw null;
         }
         throw new CommandFailure(decryptUsage(26135, 0xd08921100c073368L ^ 0xf05192194e7f62d5L ^ key), new Object[0]);
      }

      ServerPlayer player;
      if (length > 0) {
         player = resolvePlayer(context, args[0]);
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         // With no arguments the sender itself must be a player.
         player = requirePlayer(context);
      }

      BlockPos position;
      // Lengths 1 to 3 already failed above, so this is equivalent to a length of at least four,
      // with coordinates parsed starting at index 1.
      if (args.length > 3) {
         position = parsePosition(context, args, 1, true);
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         // Without coordinates, the position is whatever the player's getOwner() returns.
         position = player.getOwner();
      }

      // A player with no world returns silently, leaving the spawn unchanged and sending no
      // feedback.
      if (player.world == null) {
         return;
      }
      if (assertionsDisabled) {
         throw null;
      }
      player.setSpawnPoint(position, true);
      CommandSender feedbackTarget = context;
      if (assertionsDisabled) {
         throw null;
      }

      // The feedback format receives four values in order: the player name and the X, Y and Z of
      // the position.
      logFeedback(feedbackTarget, this, decryptFeedback(31430, 0xa401f2b895c9357dL ^ 0xd4b7543d656bf812L ^ key),
            new Object[]{player.getName(), position.getX(), position.getY(), position.getZ()});
   }

   @Override
   public List collect(CommandSender context, String[] args, BlockPos pos) {
      // Suggestions depend on the argument count: one gives filtered player names, two to four
      // give coordinate suggestions from index 1 using pos, and zero or more than four give null.
      if (args.length == 1) {
         List names = filterSuggestions(args, Server.getInstance().getPlayerNames());
         if (assertionsDisabled) {
            throw null;
         }
         return names;
      }
      if (args.length <= 1) {
         return null;
      }
      if (args.length > 4) {
         return null;
      }
      if (assertionsDisabled) {
         throw null;
      }
      List positions = suggestCoordinates(args, 1, pos);
      if (assertionsDisabled) {
         throw null;
      }
      return positions;
   }

   // class key, derived once when the class is loaded
   private static final long seed = Bootstrap3.create(0x284753a7c2dc06e6L ^ 0xa07e3851b3c80d90L, 0xc5ebb59b2e475b86L ^ 0xc84feb613b9c06L, MethodHandles.lookup().lookupClass()).scale(0xa415d3e144c8fd76L ^ 0xa4158ac5ef298172L);
   /**
    * Filled once by the static initializer with strings that decode later treats as raw ciphertext
    * bytes.
    */
   private static final String[] encryptedStrings;
   public static boolean assertionsDisabled;
   // per-thread cipher, key factory and IV, keyed by thread id
   private static final Map threadCache7 = new HashMap(13);
   /**
    * Lazily filled cache parallel to encryptedStrings, where a slot stays null until its first
    * decode.
    */
   private static final String[] decodedStrings;

   /**
    * Creates a call site whose first target is bootstrapConstant, with lookup, site and name
    * pre-bound so that the call's own arguments arrive packed in the Object[] parameter.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the call type's parameters, which are the int id and the long key for
         // the decrypt type, into the trailing Object[] of bootstrapConstant.
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[]{lookup, site, name};
         // explicitCastArguments adapts bootstrapConstant's Object return to the site's String
         // return type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   // decodes the string on first use and relinks the call site to return it as a constant
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // args[0] and args[1] are the boxed id and key collected from the first call on the site.
      String value = decode(((Integer)args[0]).intValue(), (Long)args[1]);
      MethodHandle constant = MethodHandles.constant(String.class, value);
      // dropArguments makes the new target ignore (int, long), so every later call on this site
      // returns this same string whatever id and key it passes.
      site.setTarget(MethodHandles.dropArguments(constant, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   private static String decode(int id, long key) {
      try {
         // Only the low 15 bits of the key count, e.g. id 7453 gives 7453 ^ 6428 = 1025, so index
         // = 1025 ^ (key & 0x7fff), and index 0 needs those bits to equal 1025.
         int index = id ^ (int)(key & 0x7fff) ^ 6428;
         if (decodedStrings[index] == null) {
            // Cipher objects hold state between init and doFinal, so each thread keeps its own
            // set, keyed by its thread id.
            Long threadId = Thread.currentThread().getId();
            Object[] tools = (Object[])threadCache7.get(threadId);
            if (tools == null) {
               try {
                  tools = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                  threadCache7.put(threadId, tools);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // The key's eight bytes are taken high byte first, e.g. 0x0102030405060708L gives
            // bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int n = 1; n < 8; ++n) {
               // Shifting left by 8*n and then right by 56 isolates byte n counted from the top.
               keyBytes[n] = (byte)((int)(key << 8 * n >>> 56));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secret = ((SecretKeyFactory)tools[1]).generateSecret(spec);
            ((Cipher)tools[0]).init(2, secret, (IvParameterSpec)tools[2]);
            // ISO-8859-1 maps each char 0–255 to exactly one byte, turning the stored string back
            // into the original ciphertext bytes.
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = decodeBytes(((Cipher)tools[0]).doFinal(bytes));
         }

         return decodedStrings[index];
      } catch (Throwable thrown) {
         // The unchecked cast lets any throwable, including checked exceptions, propagate
         // unwrapped.
         throw rethrow(thrown);
      }
   }

   // reads one-, two- and three-byte sequences into chars
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // Sized to the byte count because each char consumes at least one byte, and count records
      // how many slots are used.
      char[] chars = new char[length];
      int n = 0;

      while(n < length) {
         int first = 255 & bytes[n];
         if (first < 192) {
            chars[count++] = (char)first;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (first < 224) {
            char high = (char)((char)(first & 31) << 6);
            ++n;
            chars[count++] = (char)(high | (char)(bytes[n] & 63));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (n < length - 2) {
            char high = (char)((char)(first & 15) << 12);
            ++n;
            char middle = (char)(high | (char)(bytes[n] & 63) << 6);
            ++n;
            chars[count++] = (char)(middle | (char)(bytes[n] & 63));
         }

         ++n;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static Exception passThrough(Exception e) {
      return e;
   }

   /**
    * Cell 0 caches the linked site or the linkage error, so only the first successful store is
    * kept and every later call reuses it.
    */
   private static String decryptDescribe(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the static call type (int, long)String, which the String cast and the
         // primitive arguments supply.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle for bootstrap, looked up with bootstrapType, and a reflective
    * failure is converted into a matching LinkageError.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(StringDecryptor19.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Cell 5 caches the handle used as the first target of every call site that bootstrap builds.
    */
   private static MethodHandle bootstrapConstantHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(StringDecryptor19.class, "", bootstrapConstantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the (Lookup, String, MethodType) → CallSite signature of bootstrap.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The (int, long) → String type that each decrypt accessor invokes and that each call site must
    * have.
    */
   private static MethodType decryptType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Matches the signature of bootstrapConstant, whose Object[] parameter receives the collected
    * call arguments.
    */
   private static MethodType bootstrapConstantType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same linking pattern as decryptDescribe, but with its own cell 2 and therefore its own call
    * site and cached string.
    */
   private static String decryptUsage(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 3, so the feedback text is bound on its first call independently of the other
    * texts.
    */
   private static String decryptFeedback(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 4, the site that getName's first call binds.
    */
   private static String decryptName(int id, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   // unpacks the encrypted string table: two segments, each chunk after the first prefixed by its length
   static {
      try {
         // This table key differs from the per-string keys, which makes the table itself the outer
         // of two DES layers.
         long key = seed ^ (0x667a836671825ef5L ^ 0x667aabc02e424a12L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int n = 1; n < 8; ++n) {
            keyBytes[n] = (byte)((int)(key << 8 * n >>> 56));
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[4];
         int count = 0;
         String data = "";
         int length = data.length();
         // The first chunk of each segment is 48 chars, and each later chunk's length is read from
         // the char just before it.
         int chunk = 48;
         int pos = -1;
         boolean lastSegment = false;

         while(true) {
            ++pos;
            // pos starts at -1 so that this increment reaches 0, and later it steps past the
            // length char, e.g. after chunk 0..47 the length sits at 48 and the next piece starts
            // at 49.
            String piece = data.substring(pos, pos + chunk);
            if (assertionsDisabled) {
               throw null;
            }

            strings[count++] = decodeBytes(cipher.doFinal(piece.getBytes("ISO-8859-1"))).intern();
            pos += chunk;
            if (pos < length) {
               chunk = data.charAt(pos);
            } else if (!lastSegment) {
               lastSegment = true;
               data = "";
               length = data.length();
               chunk = 48;
               pos = -1;
            } else {
               break;
            }
         }

         encryptedStrings = strings;
         // The cache gets the same four slots as the table it shadows.
         decodedStrings = new String[4];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * An immutable pair holding either a linked value or the LinkageError to rethrow, stored in six
    * cells indexed as the accessors above use them.
    */
   private static final class CallSiteLinkage {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(6);

      Object get() {
         if (this.error != null) {
            // A failed link keeps failing with the same error on every call.
            throw this.error;
         } else {
            return this.value;
         }
      }

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first stored result, so threads racing to link all read
         // back the same winner.
         cells.compareAndSet(cell, (CallSiteLinkage)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      /**
       * arguments[2] is the requested MethodType, and the built site's target must have exactly
       * that type.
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
            // Errors pass through unchanged, while any other throwable is wrapped in a
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must take at least two parameters, with a Lookup first.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            // The identity handle for arguments[2] casts the bootstrap's result to that class.
            return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is; otherwise each reflective exception type maps
         // to its matching Error, and the fallback is IncompatibleClassChangeError.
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

         // The cause is the original's cause when one exists, and otherwise the original exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
