/*
 * Describes the container screen for a ConnectedBlock position: it supplies name, title and
 * settings text and creates an AnvilMenu for the stored world and position. Each text getter calls
 * a callSite helper, which links a MutableCallSite through bootstrapCallSite the first time it
 * runs. The first invocation runs bootstrapString, which decrypts the string through
 * decodeStringAt and rebinds the site to a constant handle. decodeStringAt reads encryptedStrings,
 * which the static initializer fills by a first DES pass. Linked sites, handles and linkage errors
 * are stored in CallSiteLinkage cells, and later calls reuse what was stored first.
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

public class ConnectedBlockContainerProvider implements Describable {
   private final World world;
   private final BlockPos position;

   private static final long seedKey = Bootstrap3.create(
         (0xd29d2650a539ac4eL ^ 0xe2393c3ada5ed0e8L),
         (0x3ce530688ae5f783L ^ 0x99b02332e05be129L),
         MethodHandles.lookup().lookupClass()
   ).scale(0x838170e4c50cfb28L ^ 0x83818c734f2c3ef7L);

   public static boolean debugFlag;
   /**
    * Maps a thread id to that thread's cipher, key factory and zero IV; decodeStringAt fills it on
    * that thread's first decryption.
    */
   private static final Map threadKeyCache = new HashMap(13);
   /**
    * Holds strings after the first DES pass, indexed by slot; each is decrypted again with its own
    * key on demand.
    */
   private static final String[] encryptedStrings;
   /**
    * Holds the result of the second pass for each slot; an entry stays null until decodeStringAt
    * fills it.
    */
   private static final String[] decodedCache;

   static {
      try {
         // This key's eight bytes, most significant first, form the first-pass DES key with an
         // all-zero IV.
         long key = seedKey
               ^ 0xed83f13197db005eL ^ 0xed83bfea39e67575L;

         // DES key derived from the class seed, used for the first decryption layer
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
            if (debugFlag) {
               throw null;
            }
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         String[] strings = new String[3];
         int count = 0;
         String blob = "";
         int length = blob.length();
         int size = 24;
         int offset = -1;
         // each chunk after the first is prefixed by its length
         while (true) {
            ++offset;
            String chunk = blob.substring(offset, offset + size);
            if (debugFlag) {
               throw null;
            }
            // The first chunk is 24 chars and each later length comes from the char just before
            // the chunk; values are interned and stored in order.
            String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (debugFlag) {
               throw null;
            }
            strings[count++] = value;
            if ((offset += size) >= length) {
               break;
            }
            size = blob.charAt(offset);
            if (debugFlag) {
               throw null;
            }
         }

         encryptedStrings = strings;
         // Sized to match the three slots of encryptedStrings.
         decodedCache = new String[3];
         if (debugFlag) {
            throw null;
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public ConnectedBlockContainerProvider(World world, BlockPos position) {
      this.world = world;
      this.position = position;

   }

   @Override
   public boolean isEnabled() {
      // Always false.
      return false;
   }

   @Override
   public String getName() {
      long key = seedKey
            ^ 0xfa56acd68d4e2ca7L ^ 0xbe869183a4f527b4L;

      // The index and key go to the call site; decodeStringAt maps them to a slot, and the key's
      // eight bytes form the second-pass DES key.
      return callSite2(20459, 0xc722723d4269db1eL ^ 0xc72214ee6791a20bL ^ key);
   }

   @Override
   public String getTitle() {
      long key = seedKey
            ^ 0xfcef6c5dfde78221L ^ 0xfcef251c27b1a6a8L;

      return callSite0(4094, 0x5295fca3abc8ff1eL ^ 0x4cdb735ecd0f6986L ^ key);
   }

   @Override
   public Node getSettings() {
      long key = seedKey
            ^ 0xe0b064e90782f0c7L ^ 0xe0b03c567158dc66L;

      // The text key is the stone block's translation key followed by a decoded suffix, with an
      // empty argument array.
      return new ChatMessage(Blocks.STONE.getTranslationKey() + callSite1(1503, 0x5a0cf2277f19678L ^ 0x1e3c90277d0702eaL ^ key), new Object[(int) ((long) 1924200227 ^ 1924200227)]);
   }

   @Override
   public Container createRenderer(PlayerInventory context, Player player) {
      return new AnvilMenu(context, world, position, player);
   }

   private static String callSite0(int index, long key) {
      // Cell 0 holds this helper's linked site; callSite1 and callSite2 use cells 3 and 4, while
      // cells 1 and 2 hold the two bootstrap handles.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            // Linking invokes the bootstrap handle with this class's lookup and the (int, long) ->
            // String type, and site() checks that the result's target has that type.
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(callSiteLinkage(), MethodHandles.lookup(), "", siteType1()), null);
         } catch (LinkageError error) {
            // The error is stored so that every later call through this cell rethrows it from
            // get().
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires exactly the (int, long) -> String type; the first call decrypts,
         // and later calls hit the constant target.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
         // Rethrows the failure unchanged, including checked throwables.
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String callSite1(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(callSiteLinkage(), MethodHandles.lookup(), "", siteType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String callSite2(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(callSiteLinkage(), MethodHandles.lookup(), "", siteType1()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static MethodHandle callSiteLinkage() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            // Resolves a static method of this class with bootstrapType0's signature, (Lookup,
            // String, MethodType) -> CallSite, the shape of bootstrapCallSite.
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ConnectedBlockContainerProvider.class, "", bootstrapType0()), null);
         } catch (ReflectiveOperationException e) {
            // Reflective failures are turned into the matching LinkageError before they are
            // stored.
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(1, null, e);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSiteToBind, String name, Object[] callSiteParams) {
      // callSiteParams holds the collected call arguments: element 0 is the int index and element
      // 1 the long key.
      String result = decodeStringAt(((Integer)callSiteParams[(int) ((long) 1403499907 ^ 1403499907)]).intValue(), ((Long)callSiteParams[(int) ((long) -1768393914 ^ -1768393913)]).longValue());
      // dropArguments at position 0 with int and long makes this constant handle fit the site's
      // (int, long) signature.
      MethodHandle handle = MethodHandles.constant(String.class, result);
      Class<?>[] classArray = new Class<?>[2];
      classArray[(int) ((long) 1968103793 ^ 1968103793)] = int.class;
      classArray[(int) ((long) 510856322 ^ 510856323)] = long.class;
      // later calls get the decoded string directly
      callSiteToBind.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 290638756 ^ 290638756), classArray));
      // The first call returns the string directly, because the new target applies only to later
      // invocations.
      return result;
   }

   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType callSiteType) {
      MutableCallSite callSiteToBind = new MutableCallSite(callSiteType);

      try {
         // The dispatch handle takes Lookup, MutableCallSite, String and Object[]; asCollector
         // gathers the site's two arguments into that last array.
         MethodHandle dispatcher = bootstrapHandle1().asCollector(Object[].class, callSiteType.parameterCount());
         // Three leading values (lookup, the site itself and the name) are bound at position 0 by
         // insertArguments.
         Object[] parameters = new Object[(int) ((long) -124806922 ^ -124806923)];
         parameters[(int) ((long) -1038554463 ^ -1038554463)] = lookup;
         parameters[(int) ((long) -56886177 ^ -56886178)] = callSiteToBind;
         parameters[2] = name;
         // explicitCastArguments turns the Object return into String, so the first target has
         // exactly the site's type.
         callSiteToBind.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(dispatcher, (int) ((long) 2044484823 ^ 2044484823), parameters), callSiteType));
      } catch (Exception e) {
         // The site name and type are put into the message of the wrapped exception.
         throw new RuntimeException("" + name + callSiteType.toString(), e);
      }

      if (debugFlag) {
         throw null;
      }

      return callSiteToBind;
   }

   private static MethodHandle bootstrapHandle1() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ConnectedBlockContainerProvider.class, "", bootstrapType2()), null);
         } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(2, null, e);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType2() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType bootstrapType0() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType siteType1() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decodeStringAt(int index, long key) {
      try {
         // Maps the index and the key's low 15 bits to one of three slots; a result outside 0 to 2
         // fails on the array access, and sneakyThrow rethrows that failure.
         int slot = index ^ (int) (key & 0x7FFFL) ^ 23952;
         if (decodedCache[slot] == null) {
            Object[] threadState;
            cached: {
               try {
                  // A Cipher keeps state between init and doFinal, so each thread gets its own
                  // instance.
                  Long threadId = Thread.currentThread().getId();
                  threadState = (Object[]) threadKeyCache.get(threadId);
                  if (threadState != null) {
                     break cached;
                  }
                  // cipher, key factory and IV are kept per thread
                  threadState = new Object[3];
                  threadState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  threadState[1] = SecretKeyFactory.getInstance("DES");
                  threadState[2] = new IvParameterSpec(new byte[8]);
                  threadKeyCache.put(threadId, threadState);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if (debugFlag) {
                  throw null;
               }
            }

            // The key's bytes, most significant first, become this string's own DES key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
               if (debugFlag) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) threadState[1]).generateSecret(keySpec);
            ((Cipher) threadState[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) threadState[2]);
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            // The decrypted text is cached in its slot, so later calls for the same slot skip
            // decryption.
            decodedCache[slot] = decodeBytes(((Cipher) threadState[0]).doFinal(encrypted));
         }
         return decodedCache[slot];
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   // Decodes one-, two- and three-byte character sequences
   private static String decodeBytes(byte[] bytes) {
      // Bytes below 192 map directly to chars, 192 to 223 start a two-byte sequence, and 224 and
      // above start a three-byte one when two bytes remain.
      char[] chars = new char[bytes.length];
      int count = 0;
      for (int i = 0; i < chars.length; ++i) {
         int val = bytes[i] & 255;
         if (val < 192) {
            chars[(count++)] = ((char) val);
            if (debugFlag) {
               throw null;
            }
         } else if (val < 224) {
            char c = ((char) ((val & 31) << 6));
            c |= (char)(bytes[(++i)] & 63);
            chars[(count++)] = ((c));
            if (debugFlag) {
               throw null;
            }
         } else if (i < chars.length - 2) {
            char c = ((char) ((val & 15) << 12));
            c |= (char)(bytes[(++i)] & 63) << 6;
            c |= (char)(bytes[(++i)] & 63);
            chars[(count++)] = (c);
         }
         if (debugFlag) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable T) throws T {
      throw (T) T;
   }

   // Lazily linked call sites and method handles, one cell each; a linkage error is kept and rethrown
   private static final class CallSiteLinkage {
      /**
       * Five cells: 0, 3 and 4 for call sites, 1 and 2 for bootstrap handles.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first entry stored; a thread that loses a race gets the
         // winner's entry from the following get.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A stored linkage error is rethrown on every access.
         if (this.error != null)
            throw this.error;
         return this.value;
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         Object result;
         try {
            result = bootstrap.invokeWithArguments(args);
            // Rejects a result that is not a CallSite or whose target type differs from args[2],
            // the requested site type.
            if (!(result instanceof java.lang.invoke.CallSite))
               throw new ClassCastException();
            if (!((CallSite)result).getTarget().type().equals(args[2]))
               throw new WrongMethodTypeException();
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
         return result;
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         Object result;
         try {
            // Requires at least two parameters with a Lookup first; the result is cast to the
            // class in args[2] through an identity handle.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType((int) ((long) 416176622 ^ 416176622)) != MethodHandles.Lookup.class)
               throw new BootstrapMethodError();
            result = bootstrap.invokeWithArguments(args);
            return MethodHandles.identity((Class<?>)args[2]).invoke(result);
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }

      }

      static LinkageError failure(ReflectiveOperationException error) {
         // A LinkageError cause is returned as it is; otherwise the exception type picks
         // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         // IncompatibleClassChangeError as the default.
         if (error.getCause() instanceof LinkageError) {
            return (LinkageError) error.getCause();
         } else {
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException)
               result = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException)
               result = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException)
               result = new NoSuchFieldError(error.getMessage());
            // The new error's cause is the original cause if there is one, else the exception
            // itself.
            result.initCause((error.getCause() == null ? error : error.getCause()));
            return result;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable T) throws T {
         throw (T) T;
      }
   }
}
