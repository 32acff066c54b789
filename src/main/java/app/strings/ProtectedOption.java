/*
 * Gives an option choice fixed label sets and a few index-based state queries, decoding every text
 * constant it uses at runtime. The static initializer decrypts two blobs of DES chunks into the
 * encoded table, then fills the two label arrays through the decodeSite methods. Each decodeSite
 * method lazily links a MutableCallSite whose first call runs a bootstrap that decrypts one entry
 * with decodeString and then re-targets the site to return that string directly. Linked handles,
 * call sites and linking errors are kept in the shared CallSiteCell slots, so each slot is linked
 * at most once and a failed link fails the same way on every later call.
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

/**
 * Wraps a PropertyChoice whose two label arrays are the class-wide labelsA and labelsB, so every
 * instance shares the same label sets.
 */
public class ProtectedOption extends PropertyChoice {
   /**
    * Four decoded strings built in the static initializer and passed to the superclass constructor
    * ahead of the value.
    */
   public static final String[] labelsA;
   /**
    * Second set of four decoded strings, passed to the superclass constructor after the value.
    */
   public static final String[] labelsB;
   /**
    * Never assigned in this class, so it keeps the default false; when true, every guarded point
    * throws a NullPointerException through throw null.
    */
   public static boolean assertionsDisabled;
   /**
    * Base long that each method XORs with its own constant to form the key it hands to the
    * decoders; it must be set before the static block, which reads it first.
    */
   private static final long k3 = Bootstrap3.create(0x905ac435501ef4a7L ^ 0x43bacded19e59ddaL,
         0xa10e3eb309bc2c5bL ^ 0xdf10ee261f11acb2L, MethodHandles.lookup().lookupClass())
         .derive(0x742214c46e262551L ^ 0x7422b04cf752f3fdL);
   /**
    * Strings produced by the first decryption pass in the static initializer; decodeString
    * decrypts an entry a second time with a per-call key.
    */
   private static final String[] encoded;
   /**
    * Per-index cache of fully decoded strings, null until decodeString fills a slot; holds ten
    * entries, like encoded.
    */
   private static final String[] decoded2;
   /**
    * Maps a thread id to that thread's cipher, key factory and IV, so decodeString reuses them on
    * later calls from the same thread.
    */
   private static final Map cipherCache;

   /**
    * Only label, value and index come from the caller; both label arrays come from the static
    * fields.
    */
   public ProtectedOption(String label, String value, int index) {
      super(label, labelsA, value, labelsB, index);
   }

   /**
    * Result depends on Flags.readState(): with state 0 it is true only for index 3; with any other
    * state it is true for any odd index, e.g. index 1 or 3 gives true and 2 gives false.
    */
   public boolean isLocked() {
      long key = k3 ^ (0xc8215cb2f0e4654eL ^ 0xc82131081f299545L);
      int state = Flags.readState();
      int index;
      check: {
         FlowException fault;
         try {
            index = this.getIndex();
            // A nonzero state skips the exact-index test and leaves the raw index for the odd test
            // at the end.
            if (state != 0) {
               break check;
            }
            if (index != 3) {
               return false;
            }
         } catch (FlowException e) {
            try {
               throw unwrapFault(e);
            } catch (FlowException rethrown) {
               fault = rethrown;
               throw unwrapFault(fault);
            }
         }
         try {
            if (assertionsDisabled) {
               throw null;
            }
         } catch (FlowException e) {
            fault = e;
            throw unwrapFault(fault);
         }
         // Forcing an odd value makes the final test return true for the matched index 3.
         index = 1;
         if (assertionsDisabled) {
            throw null;
         }
      }
      if (assertionsDisabled) {
         throw null;
      }
      return (index & 1) != 0;
   }

   /**
    * Same shape as isLocked with 2 as the target index: with state 0 only index 2 gives true,
    * whereas with any other state odd indexes give true, so index 2 then gives false.
    */
   public boolean isActive() {
      long key = k3 ^ (0xa639197cc9700172L ^ 0xa6393112da8567aeL);
      int state = Flags.readState();
      int index;
      check: {
         FlowException fault;
         try {
            index = this.getIndex();
            if (state != 0) {
               break check;
            }
            if (index != 2) {
               return false;
            }
         } catch (FlowException e) {
            try {
               throw unwrapFault(e);
            } catch (FlowException rethrown) {
               fault = rethrown;
               throw unwrapFault(fault);
            }
         }
         try {
            if (assertionsDisabled) {
               throw null;
            }
         } catch (FlowException e) {
            fault = e;
            throw unwrapFault(fault);
         }
         index = 1;
         if (assertionsDisabled) {
            throw null;
         }
      }
      if (assertionsDisabled) {
         throw null;
      }
      return (index & 1) != 0;
   }

   /**
    * True only when the superclass index is 0.
    */
   public boolean hasNoValue() {
      long key = k3 ^ (0x588bda65ba19fc30L ^ 0x588b93dbab701505L);
      int result;
      try {
         if (getIndex() == 0) {
            result = 1;
            if (assertionsDisabled) {
               throw null;
            }
            return result != 0;
         }
      } catch (FlowException e) {
         throw unwrapFault(e);
      }
      result = 0;
      return result != 0;
   }

   /**
    * True only when the superclass index is 1.
    */
   public boolean isDefault() {
      long key = k3 ^ (0xfc5f6519cf77bab3L ^ 0xfc5f4d57bccaca40L);
      int result;
      try {
         if (getIndex() == 1) {
            result = 1;
            if (assertionsDisabled) {
               throw null;
            }
            return result != 0;
         }
      } catch (FlowException e) {
         throw unwrapFault(e);
      }
      result = 0;
      return result != 0;
   }

   /**
    * Compares the input with one decoded constant through Config.matches; when state is 0 and they
    * match, a second decoded constant is selected in place of the input, otherwise the input goes
    * to the superclass unchanged.
    */
   @Override
   public boolean select(String x) {
      long key = k3 ^ (0x437b3b9fbccef39bL ^ 0x437b2058910e0649L);
      int state = Flags.readState();
      boolean matched;
      check: {
         try {
            matched = Config.matches((Object) x,
                  (Object) decodeSite8(384828030 ^ 384846779, 0xd7ded216fe876e1bL ^ 0x90cca06e68baf1a9L ^ key));
            // With a nonzero state only the match result is returned, and the superclass select is
            // never called.
            if (state != 0) {
               return matched;
            }
            if (!matched) {
               break check;
            }
         } catch (FlowException e) {
            throw unwrapFault(e);
         }
         if (assertionsDisabled) {
            throw null;
         }
         x = decodeSite9(800956389 ^ 800967536, 0x4ed2486e7a9fd925L ^ 0xe389ef75182dbc1L ^ key);
      }
      matched = super.select(x);
      return matched;
   }

   /**
    * Decodes encoded entry index with a DES key built from k3 and caches the result in decoded2,
    * so later calls for the same index skip the cipher. The XOR-mapped index has to land in 0 to
    * 9, or the array access throws.
    */
   private static String decodeString(int index, long k3) {
      try {
         // The caller's id is mixed with the low 15 bits of k3 and a constant to reach the table
         // slot, so a given id only names the right entry together with its matching key.
         index = index ^ (int) (k3 & 0x7FFFL) ^ (2123098659 ^ 2123097081);
         if (decoded2[index] == null) {
            Object[] cipherData;
            // one cipher, key factory and IV per thread
            prepared: {
               try {
                  // Keying by thread id gives each thread its own Cipher, since one Cipher
                  // instance keeps state between init and doFinal.
                  Long threadKey = Thread.currentThread().getId();
                  cipherData = (Object[]) cipherCache.get(threadKey);
                  if (cipherData != null) {
                     break prepared;
                  }
                  cipherData = new Object[3];
                  cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherData[1] = SecretKeyFactory.getInstance("DES");
                  // The IV is eight zero bytes, the DES block size, and the static initializer
                  // uses the same IV.
                  cipherData[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadKey, cipherData);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }

            // the DES key bytes are taken from the long key, high byte first
            byte[] keyBytes = new byte[8];
            // Big-endian split: k3 = 0x0102030405060708 gives key bytes 01 02 03 04 05 06 07 08,
            // each later byte taken by shifting left i bytes and then keeping the top byte.
            keyBytes[0] = (byte) (int) (k3 >>> 56);
            int i = 1;
            while (i < 8) {
               keyBytes[i] = (byte) (int) (k3 << i * 8 >>> 56);
               i++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory) cipherData[1]).generateSecret(keySpec);
            ((Cipher) cipherData[0]).init(2, key, (IvParameterSpec) cipherData[2]);
            // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, which gives back the
            // raw ciphertext bytes stored in the string.
            byte[] encrypted = encoded[index].getBytes("ISO-8859-1");
            decoded2[index] = fromModifiedUtf8(((Cipher) cipherData[0]).doFinal(encrypted));
         }

         return decoded2[index];
      } catch (Throwable undeclared) {
         throw rethrowUnchecked(undeclared);
      }
   }

   /**
    * Turns modified UTF-8 bytes into a String, with one char per one-, two- or three-byte form;
    * the char buffer is as long as the input, because output never exceeds one char per byte.
    */
   private static String fromModifiedUtf8(byte[] modifiedUtf8) {
      int outputSize = 0;
      int length;
      char[] result = new char[length = modifiedUtf8.length];
      int resultIndex = 0;
      while (resultIndex < length) {
         int b;
         // Bytes below 192 are copied as single chars, which includes stray continuation bytes
         // from 128 to 191.
         if ((b = 255 & modifiedUtf8[resultIndex]) < 192) {
            result[outputSize++] = (char) b;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (b < 224) {
            // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 233, the char é.
            char c = (char) ((char) (b & 31) << 6);
            resultIndex++;
            char ch = (char) (c | (char) (modifiedUtf8[resultIndex] & 63));
            result[outputSize++] = ch;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (resultIndex < length - 2) {
            char c = (char) ((char) (b & 15) << 12);
            resultIndex++;
            char ch = (char) (c | (char) (modifiedUtf8[resultIndex] & 63) << 6);
            resultIndex++;
            char last = (char) (ch | (char) (modifiedUtf8[resultIndex] & 63));
            result[outputSize++] = last;
         }
         resultIndex++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(result, 0, outputSize);
   }

   /**
    * First-call target of a decode site: it decrypts the string named by the int and long
    * arguments, then re-points the site at a constant handle so that later calls skip decryption.
    */
   private static Object bootstrapDecoder(MethodHandles.Lookup caller, MutableCallSite callSite, String methodName, Object[] arguments) {
      String decoded = decodeString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle targetMethod = MethodHandles.constant(String.class, decoded);
      // later calls return the decoded string directly
      callSite.setTarget(MethodHandles.dropArguments(targetMethod, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return decoded;
   }

   /**
    * Returns its argument unchanged, so each throw unwrapFault(e) rethrows the caught exception as
    * it is.
    */
   private static FlowException unwrapFault(FlowException fault) {
      return fault;
   }

   /**
    * Builds a MutableCallSite whose first target gathers the call arguments into an Object array
    * and hands them, together with the lookup, the site itself and the name, to the handle from
    * bootstrapHandle.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup caller, String methodName, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);

      try {
         // asCollector packs the site's trailing arguments, here the int and long, into the Object
         // array parameter.
         MethodHandle targetMethod = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] staticParams = new Object[]{caller, callSite, methodName};
         // explicitCastArguments adapts the collected handle, which returns Object, to the site's
         // exact type, so invokeExact with (int, long) returning String matches.
         callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(targetMethod, 0, staticParams), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(methodName).append("").append(type.toString()).toString(), e);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return callSite;
   }

   static {
      // Builds the decrypt cipher from a key derived from k3, fills encoded from the blobs, then
      // decodes the eight labels; any throwable is rethrown unchecked, which makes class
      // initialization fail.
      try {
         long key = k3 ^ (0xab2cd064c8706036L ^ 0xab2c87c643c1cfd9L);
         cipherCache = new HashMap<>(13);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         int i = 1;
         while (i < 8) {
            keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            i++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         // the blobs hold length-prefixed encrypted chunks; each chunk becomes one entry
         String[] decoded = new String[10];
         int count = 0;
         String blob = "";
         int length = "".length();
         // The first chunk of a blob is 16 chars long from offset 0, and each later chunk length
         // is read from the char just before that chunk.
         int chunkLength = 16;
         int offset = -1;
         chunks:
         while (true) {
            offset++;
            String chunk = blob.substring(offset, offset + chunkLength);
            int stage = -1;
            if (assertionsDisabled) {
               throw null;
            }
            do {
               String value = fromModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // Stage -1 reads the first blob: when it runs out, the default branch switches to
               // the second blob. Stage 0 handles that second blob, and when it runs out the loop
               // ends.
               switch (stage) {
                  case 0:
                     decoded[count++] = value;
                     if ((offset += chunkLength) < length) {
                        chunkLength = blob.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     break chunks;
                  default:
                     decoded[count++] = value;
                     if ((offset += chunkLength) < length) {
                        chunkLength = blob.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue chunks;
                     }
                     // Resetting offset to -1 and length to 16 repeats the first-chunk layout for
                     // the second blob.
                     blob = "";
                     length = "".length();
                     chunkLength = 16;
                     offset = -1;
                     break;
               }
               offset++;
               chunk = blob.substring(offset, offset + chunkLength);
               stage = 0;
            } while (!assertionsDisabled);
            throw null;
         }

         // Each decrypted chunk is stored here still encrypted a second time, and decodeString
         // undoes that layer on demand.
         encoded = decoded;
         decoded2 = new String[10];
         if (assertionsDisabled) {
            throw null;
         }
         // decoded2 must exist before these calls, because each decodeSite call goes through
         // decodeString, which writes into it.
         String[] first = new String[4];
         first[0] = decodeSite0(2069511993 ^ 2069496966, 0xbf389b522361c475L ^ 0xfd66fcd402aa7385L ^ key);
         first[1] = decodeSite1(-1867206357 ^ -1867215024, 0x764298398da979d7L ^ 0x6adfd833f6f14bebL ^ key);
         first[2] = decodeSite2(-1305178567 ^ -1305174787, 0xebe5e0d3cb95b84dL ^ 0x9ef3b53b09fda6c4L ^ key);
         first[3] = decodeSite3(170156809 ^ 170142228, 0x3b697f90dd3c472bL ^ 0x328ee96248630278L ^ key);
         labelsA = first;
         String[] second = new String[4];
         second[0] = decodeSite4(284973561 ^ 284971263, 0xccf429346bb23715L ^ 0xe34342ae3c693255L ^ key);
         second[1] = decodeSite5(1053559720 ^ 1053576297, 0xa3023b2341796323L ^ 0x9cdf1817e24f28abL ^ key);
         second[2] = decodeSite6(-707395730 ^ -707423767, 0xc52ab51d28592520L ^ 0xde0683ab353c47ecL ^ key);
         second[3] = decodeSite7(705971321 ^ 705978412, 0x6e449701adff5c71L ^ 0x4dc30e69a102746cL ^ key);
         labelsB = second;
      } catch (Throwable undeclared) {
         throw rethrowUnchecked(undeclared);
      }
   }

   /**
    * Generic erasure makes the cast unchecked, so a checked throwable escapes without a throws
    * clause; the RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
      throw (T) throwable;
   }

   /**
    * Decode site in slot 0: the first call links the site through decoderHandle and keeps it, and
    * a LinkageError is kept instead, so later calls throw it again.
    */
   private static String decodeSite0(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(0);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(0, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the static type (int, long) returning String, which matches
         // stringSiteType.
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 1 holds a handle to a static method of this class with the bootstrapSite-shaped
    * signature; a reflective failure is turned into a LinkageError and kept.
    */
   private static MethodHandle decoderHandle() {
      CallSiteCell cell = CallSiteCell.cells.get(1);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ProtectedOption.class, "", bootstrapSiteType()), null);
         } catch (ReflectiveOperationException error) {
            cell = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(1, null, error);
         }
      }

      return (MethodHandle) cell.get();
   }

   private static MethodType bootstrapSiteType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   /**
    * Type shared by every decode site: int id and long key in, String out.
    */
   private static MethodType stringSiteType() {
      return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
   }

   /**
    * Same as decodeSite0, using slot 2.
    */
   private static String decodeSite1(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(2);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(2, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using slot 3.
    */
   private static String decodeSite2(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(3);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(3, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using slot 4.
    */
   private static String decodeSite3(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(4);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(4, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using slot 5.
    */
   private static String decodeSite4(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(5);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(5, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using slot 6.
    */
   private static String decodeSite5(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(6);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(6, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using slot 7.
    */
   private static String decodeSite6(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(7);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(7, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using slot 8.
    */
   private static String decodeSite7(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(8);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(8, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using slot 9; select uses it for its match constant.
    */
   private static String decodeSite8(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(9);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(9, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using slot 10; select uses it for its replacement value.
    */
   private static String decodeSite9(int id, long k3) {
      CallSiteCell cell = CallSiteCell.cells.get(10);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(10, CallSiteCell.site(decoderHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(10, null, error);
         }
      }

      try {
         return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, k3);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Slot 11 holds a handle to a static method with the bootstrapDecoder-shaped signature;
    * bootstrapSite collects arguments into this handle.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCell cell = CallSiteCell.cells.get(11);
      if (cell == null) {
         try {
            cell = CallSiteCell.keep(11, MethodHandles.lookup().findStatic(ProtectedOption.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            cell = CallSiteCell.keep(11, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            cell = CallSiteCell.keep(11, null, error);
         }
      }

      return (MethodHandle) cell.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   // lazily linked call sites and handles, or the error met while linking them
   private static final class CallSiteCell {
      /**
       * Twelve slots: 0 and 2 to 10 hold decode sites, 1 holds the site bootstrap handle and 11
       * holds the decoder bootstrap handle.
       */
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(12);
      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first cell stored, and every racing thread reads back that
       * same cell.
       */
      static CallSiteCell keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CallSiteCell(value, error));
         return cells.get(index);
      }

      /**
       * A stored linkage error is thrown on every access, so a failed link is not retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Calls the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
       * target type equals the requested type in args[2]. Errors pass through unchanged, and any
       * other throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle mh, Object... args) {
         try {
            Object site = mh.invokeWithArguments(args);
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) site).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return site;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a handle with at least two parameters and a Lookup first, then runs it and casts
       * the result to the class given in args[2].
       */
      static Object constant(MethodHandle mh, Object... args) {
         try {
            if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective failure to the matching LinkageError, and returns the cause directly
       * when that cause is already one. Later checks override earlier ones, so
       * IncompatibleClassChangeError is left only when no specific type matches.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) {
            error = new IllegalAccessError(e.getMessage());
         }
         if (e instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(e.getMessage());
         }
         if (e instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(e.getMessage());
         }
         // The original cause is kept when present, otherwise the exception itself, so the stack
         // trace still shows what failed.
         error.initCause(e.getCause() == null ? e : e.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as rethrowUnchecked, used by the decode sites for anything their
       * call sites throw.
       */
      static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         throw (T) error;
      }
   }
}
