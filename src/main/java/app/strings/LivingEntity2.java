/*
 * Defines an abstract mob entity whose text hooks (labelText, countText, getAmbientSound) each get
 * their string through a private call site that is linked on first use. The static initializer
 * first decrypts the string table into encodedStrings. On its first call, a call site runs
 * bootstrapString, which DES-decrypts one entry, caches it in decodedStrings and rebinds the site
 * to a constant, so later calls skip the cipher. CallSiteLinker stores each linked handle, call
 * site or linkage error in one of five atomic cells so that each cell is set once. The entity also
 * ignores setSize, uses a fixed talk interval and does not block movement.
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

public abstract class LivingEntity2 extends Mob implements Base {
   public static boolean assertionsDisabled;
   /**
    * Seed computed once at class initialization and mixed into every string lookup seed and into
    * the static table key, so both layers depend on it.
    */
   private static final long key104 = Bootstrap3.create(0x830feb7b098c5e13L ^ 0x935ae769fb4af339L, 0x7ab90f0cdd59fe1dL ^ 0xa40ddd30bca35193L, MethodHandles.lookup().lookupClass()).scale(0xcd409c87b21c0759L ^ 0xcd409538d47761a8L);
   /**
    * Lazily filled plaintext cache indexed like encodedStrings; a null slot means that entry has
    * not been decrypted yet.
    */
   private static final String[] decodedStrings;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so a cipher is not
    * re-initialized by one thread while another is between init and doFinal.
    */
   private static final Map cipherCache16 = new HashMap<>((int)((long)322357085 ^ 322357072));
   /**
    * Per-entry ciphertext built by the static initializer and decrypted entry by entry in
    * decryptString66.
    */
   private static final String[] encodedStrings;

   public LivingEntity2(World level) {
      super(level);
   }

   protected String labelText() {
      // The id literal and the key104-derived seed must both match: the seed's low bits feed the
      // table index and all of its bits form the DES key.
      return stringSite2((int)((long)1478379914 ^ 1478380053), 0x5f791134ab48e05L ^ 0x6a0b915db32033eeL ^ (key104 ^ (0x85d3cbedc6d38d5eL ^ 0x85d3c3ad6844de9fL)));
   }

   protected String countText() {
      return stringSite1((int)((long)1108908108 ^ 1108922211), 0x3fb9bedc2a2710edL ^ 0xbae739441f848ddL ^ (key104 ^ (0xe5260079df529adcL ^ 0xe5266ae226067877L)));
   }

   @Override
   public void setSize(float width, float height) {
   }

   @Override
   public int getTalkInterval() {
      return (int)((long)-1144139215 ^ -1144139191);
   }

   @Override
   protected boolean isMovementBlocked() {
      // A value XORed with itself is zero, so this returns false and this override does not block
      // movement.
      return (529719797 ^ 529719797) != 0;
   }

   @Override
   protected String getAmbientSound() {
      return stringSite0((int)((long)-1272917209 ^ -1272937464), 0xc167f68f1318bb41L ^ 0xf5700923d17c8947L ^ (key104 ^ (0x3caabafdda8d5316L ^ 0x3caae2828a62db8bL)));
   }

   /**
    * Builds a mutable call site whose first target is bootstrapString with lookup, site and name
    * prebound; the site's own arguments (id and seed) are collected into the trailing Object[].
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector gathers as many trailing arguments as the site type declares into one array
         // parameter.
         MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[(int)((long)823283951 ^ 823283948)];
         arguments[2145889661 ^ 2145889661] = lookup;
         arguments[-1685356506 ^ -1685356505] = site;
         arguments[1987075850 ^ 1987075848] = name;
         // explicitCastArguments adapts the handle's boxed parameters and Object return to the
         // site's exact (int, long) to String type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 206252827 ^ 206252827, arguments), type));
      } catch (Exception exception) {
         // Wraps any setup failure with the site's name and type so the failing site can be
         // identified.
         throw new RuntimeException("" + " : " + name + " : " + type.toString(), exception);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return site;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeBytes(byte[] bytes) {
      int count = (int)((long)1309266696 ^ 1309266696);
      int length;
      // Sized to the byte count as an upper bound; multi-byte sequences produce one char each, so
      // count can end below length.
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)-242814632 ^ -242814632);
      while (index < length) {
         int value;
         // The byte is masked to an unsigned value first; values under the first limit are
         // single-byte characters stored directly.
         if ((value = (int)((long)-1939152775 ^ -1939152762) & bytes[index]) < (int)((long)615198837 ^ 615198901)) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (int)((long)-688685030 ^ -688684806)) {
            // Two-byte case: the lead byte's payload bits are shifted up, and the index moves on
            // to take the low bits from the continuation byte.
            char high = (char)((char)(value & (int)((long)-1060667463 ^ -1060667482)) << (int)((long)981117006 ^ 981117000));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (int)((long)-794590872 ^ -794590889)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int)((long)-44975545 ^ -44975547)) {
            char high = (char)((char)(value & (int)((long)-1465863218 ^ -1465863231)) << (int)((long)-503680723 ^ -503680735));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)1630912907 ^ 1630912948)) << (int)((long)1630606588 ^ 1630606586));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (int)((long)-994908945 ^ -994908976)));
            chars[count++] = combined;
         }
         // Moves past the last byte consumed by whichever branch ran.
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      // Only the first count chars are filled, so the string is cut to that length.
      return new String(chars, (int)((long)-2066301905 ^ -2066301905), count);
   }

   // Decrypts a table entry on first use, with one cipher set per thread.
   private static String decryptString66(int id, long seed) {
      try {
         // The slot index combines id, the low bits of seed and a constant, so only the exact id
         // and seed pair used at the call sites selects the intended entry.
         int index = id ^ (int)(seed & (0x70bfc3d54b746cc1L ^ 0x70bfc3d54b74133eL)) ^ (int)((long)-18612362 ^ -18615429);
         // This check is not locked: two threads can both see null and both decrypt, and each then
         // stores the same plaintext.
         if (decodedStrings[index] == null) {
            Object[] cipherParts;
            cached: {
               try {
                  // Cipher objects are created on a thread's first use and reused for later
                  // entries on that thread.
                  Long threadId = Thread.currentThread().getId();
                  cipherParts = (Object[])cipherCache16.get(threadId);
                  if (cipherParts != null) {
                     break cached;
                  }
                  cipherParts = new Object[(int)((long)-1455397885 ^ -1455397888)];
                  cipherParts[(int)((long)-990490231 ^ -990490231)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherParts[(int)((long)207143659 ^ 207143658)] = SecretKeyFactory.getInstance("DES");
                  cipherParts[(int)((long)-1886231284 ^ -1886231282)] = new IvParameterSpec(new byte[(int)((long)1959495717 ^ 1959495725)]);
                  cipherCache16.put(threadId, cipherParts);
               } catch (Exception exception) {
                  throw new RuntimeException("", exception);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            byte[] keyBytes = new byte[(int)((long)1124807172 ^ 1124807180)];
            // The first key byte comes from the seed's top bits; the loop then takes each further
            // byte by shifting the seed left by a multiple of its position and then right,
            // spreading the 64-bit seed across the key.
            keyBytes[(int)((long)659364127 ^ 659364127)] = (byte)(int)(seed >>> (int)((long)-1731131800 ^ -1731131824));
            int position = (int)((long)1407836499 ^ 1407836498);
            while (position < (int)((long)-1881052695 ^ -1881052703)) {
               keyBytes[position] = (byte)(int)(seed << position * (int)((long)-1842692733 ^ -1842692725) >>> (int)((long)478376809 ^ 478376785));
               position++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            // The key is derived from this call's seed each time an entry is decrypted, so entries
            // can use different keys.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory)cipherParts[(int)((long)-1431321276 ^ -1431321275)]).generateSecret(spec);
            ((Cipher)cipherParts[(int)((long)605787043 ^ 605787043)]).init((int)((long)-950226875 ^ -950226873), key, (IvParameterSpec)cipherParts[(int)((long)1866876269 ^ 1866876271)]);
            // Ciphertext is held as chars in the 0 to 255 range; ISO-8859-1 turns each char back
            // into exactly one byte.
            byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
            // The plaintext is cached here, so later lookups of this index return at the null
            // check without any cipher work.
            decodedStrings[index] = decodeBytes(((Cipher)cipherParts[(int)((long)-1840707753 ^ -1840707753)]).doFinal(bytes));
         }
         return decodedStrings[index];
      } catch (Throwable thrown) {
         // Rethrows checked exceptions unchanged instead of wrapping them.
         throw rethrow(thrown);
      }
   }

   /**
    * Runs only on a site's first call: it rebinds the site to a constant that ignores its int and
    * long arguments, and it returns the value itself so that first call also gets the string.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString66(((Integer)arguments[(int)((long)1359369897 ^ 1359369897)]).intValue(), ((Long)arguments[(int)((long)1752550957 ^ 1752550956)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[(int)((long)2009173249 ^ 2009173251)];
      types[(int)((long)-2117402764 ^ -2117402764)] = Integer.TYPE;
      types[(int)((long)-234863053 ^ -234863054)] = Long.TYPE;
      site.setTarget(MethodHandles.dropArguments(handle, 617275642 ^ 617275642, types));
      return value;
   }

   /**
    * The unchecked generic cast lets a checked Throwable escape undeclared; the return type lets
    * callers write throw rethrow(...) so the branch ends for the compiler.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 holds this site's link result; a LinkageError is stored in the cell and rethrown on
    * every later call instead of being retried.
    */
   private static String stringSite0(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact static type (int, long) to String, which the cast and
         // argument types here match.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         // Passes whatever the target threw through unchanged.
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Reflective lookup failures are turned into the matching LinkageError by failure before being
    * stored in cell 1.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(LivingEntity2.class, "", callSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The (Lookup, String, MethodType) to CallSite shape that bootstrapHandle looks up and that
    * CallSiteLinker.site invokes with its three arguments.
    */
   private static MethodType callSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking pattern as stringSite0, using cell 2.
    */
   private static String stringSite1(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 3 caches the handle to the string bootstrap that bootstrapCallSite wraps.
    */
   private static MethodHandle bootstrapStringHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(3, MethodHandles.lookup().findStatic(LivingEntity2.class, "", stringBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(3, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches bootstrapString: lookup, site and name are prebound and the call arguments arrive as
    * Object[].
    */
   private static MethodType stringBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same linking pattern as stringSite0, using cell 4.
    */
   private static String stringSite2(int id, long seed) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   // Decrypts the first layer of the string table.
   static {
      try {
         // The table key uses the same byte layout as decryptString66 but is seeded from key104
         // alone.
         long keySeed = key104 ^ (0x7a810d39b8436c99L ^ 0x7a811243ba3fe3c3L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-944583679 ^ -944583677);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)973133401 ^ 973133393)];
         keyBytes[(int)((long)-1721068874 ^ -1721068874)] = (byte)(int)(keySeed >>> (int)((long)638393086 ^ 638393030));
         int position = (int)((long)823983050 ^ 823983051);
         while (position < (int)((long)-798624144 ^ -798624136)) {
            keyBytes[position] = (byte)(int)(keySeed << position * (int)((long)2007394207 ^ 2007394199) >>> (int)((long)-1266915957 ^ -1266915917));
            position++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)1313248568 ^ 1313248560)]));
         // Each decrypted chunk becomes one ciphertext entry for the second layer.
         String[] table = new String[(int)((long)-198020243 ^ -198020241)];
         int count = (int)((long)-807895159 ^ -807895159);
         String data = "";
         int length = "".length();
         int chunkLength = (int)((long)-682148417 ^ -682148433);
         int offset = (int)((long)-1598623522 ^ 1598623521);
         while (true) {
            // Steps past the length character so the substring starts at the chunk itself.
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int marker = (int)((long)608659611 ^ -608659612);
            if (assertionsDisabled) {
               throw null;
            }
            String text = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
               throw null;
            }
            table[count++] = text;
            // After a chunk, offset points to the next length character; the loop ends once it
            // reaches the end of data.
            if ((offset += chunkLength) >= length) {
               break;
            }
            // Each following chunk's length is stored as one character just before that chunk.
            chunkLength = data.charAt(offset);
            if (assertionsDisabled) {
               throw null;
            }
         }
         encodedStrings = table;
         // Both arrays are filled before any call site can call decryptString66.
         decodedStrings = new String[(int)((long)212804866 ^ 212804864)];
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure escapes unwrapped and makes class initialization fail.
         throw rethrow(thrown);
      }
   }

   /**
    * Holds either a linked value or a LinkageError, one per cell; the five cells match indices 0
    * to 4 used by the methods above.
    */
   private static final class CallSiteLinker {
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinker keep(int cell, Object value, LinkageError error) {
         // compareAndSet stores only into an empty cell, so when threads race the first result
         // wins and every caller reads that stored one.
         cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // Rethrowing the stored error gives each later use the same failure as the first link
            // attempt.
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with lookup, name and type, then requires a CallSite whose target type
       * equals the requested type in arguments[2].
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
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap that takes a Lookup first and has at least two parameters.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // Passing the result through identity of the class in arguments[2] casts it to that
            // type before it is returned.
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // An existing LinkageError cause is returned as it is.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         // Starts from IncompatibleClassChangeError and replaces it with the more specific error
         // for access, method or field failures.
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
         // The cause is the underlying cause if there is one, otherwise the reflective exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as the outer class's rethrow, used for call site targets.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
