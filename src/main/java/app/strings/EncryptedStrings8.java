/*
 * Resolves an ItemStack to a Response built from two strings out of a DES-encrypted table; the
 * item itself is not read. The static initialiser decrypts the packed table with a key derived
 * from seed. decryptString then decrypts and caches single entries with a per-call key.
 * decryptSiteA and decryptSiteB each reach it through their own MutableCallSite, which is rebound
 * to a constant after the first call. LinkCell caches handles and sites in four atomic cells.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

class EncryptedStrings8 implements Resolver {
   final LayerPipeline owner;
   /**
    * Plaintext cache parallel to encrypted; a null slot is decrypted on first use.
    */
   private static final String[] decoded;
   /**
    * Public and never set by the code shown. When true, every throw null check raises a
    * NullPointerException and aborts the step it sits in.
    */
   public static boolean assertionsDisabled;
   /**
    * Ciphertext entries as ISO-8859-1 strings, filled once by the static initialiser.
    */
   private static final String[] encrypted;
   /**
    * Class key from Bootstrap3. The static block and resolve both XOR it with fixed constants to
    * get their keys, so it is declared above the static block.
    */
   private static final long seed = Bootstrap3.create(0xebb3554d268b2f20L ^ 0xc81537a725acbf62L, 0x9f70344849fdf4a6L ^ 0xc2317cd093042188L, MethodHandles.lookup().lookupClass()).scale(0x83c17c0e3dfc01b4L ^ 0x83c1226c050e6cc5L);
   /**
    * Per-thread Cipher, SecretKeyFactory and IV for decryptString, keyed by thread id.
    */
   private static final Map<Long, Object[]> threadState = new HashMap<>((int)((long)1006544460 ^ 1006544449));

   // Unpacks the string table; the first chunk has a fixed length, each later one is prefixed by a length char.
   static {
      try {
         long key = seed ^ (0x34a1512c5d0a03dfL ^ 0x34a12e0903571d2dL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)225955594 ^ 225955592);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)-757767649 ^ -757767657)];
         keyBytes[(int)((long)-2080366254 ^ -2080366254)] = (byte)((int)(key >>> (int)((long)-1701250545 ^ -1701250505)));

         // Fills the remaining key bytes from shifted copies of key, one byte per slot.
         for(int i = (int)((long)-1528633668 ^ -1528633667); i < (int)((long)1741848864 ^ 1741848872); ++i) {
            keyBytes[i] = (byte)((int)(key << i * (int)((long)1851166887 ^ 1851166895) >>> (int)((long)2010760566 ^ 2010760526)));
            if (assertionsDisabled) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         cipher.init(mode, secretKey, new IvParameterSpec(new byte[(int)((long)934215970 ^ 934215978)]));
         String[] tmpArray = new String[(int)((long)1445746685 ^ 1445746687)];
         int x = (int)((long)1887605632 ^ 1887605632);
         String tmp = "";
         int total = tmp.length();
         int chunkLength = (int)((long)-2100082941 ^ -2100082909);
         // i is advanced at the top of each pass, so on later passes that ++ steps over the length
         // char read at the end of the previous pass.
         int i = (int)((long)-360793695 ^ 360793694);

         while(true) {
            ++i;
            String tmp2 = tmp.substring(i, i + chunkLength);
            if (assertionsDisabled) {
               throw null;
            }
            byte[] bytes = tmp2.getBytes("ISO-8859-1");
            // Each chunk is decrypted with its own doFinal, so entries do not depend on one
            // another.
            bytes = cipher.doFinal(bytes);
            // intern makes equal entries share one String instance.
            tmp2 = decodeBytes(bytes).intern();
            if (assertionsDisabled) {
               throw null;
            }
            tmpArray[x++] = tmp2;
            // Moves past the chunk. Reaching total ends the table; otherwise the char there gives
            // the next chunk's length.
            i += chunkLength;
            if (i >= total) {
               break;
            }

            chunkLength = tmp.charAt(i);
            if (assertionsDisabled) {
               throw null;
            }
         }

         encrypted = tmpArray;
         // Sized to match the entry count, so an unmasked index addresses both arrays.
         decoded = new String[(int)((long)162951706 ^ 162951704)];
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Builds chars from one-, two- or three-byte sequences, chosen by the lead byte.
   private static String decodeBytes(byte[] bytes) {
      int y = (int)((long)-1758152386 ^ -1758152386);
      char[] c = new char[bytes.length];

      for(int x = (int)((long)-1895236640 ^ -1895236640); x < c.length; ++x) {
         int nTemp;
         // The lead byte is masked and compared with two thresholds. Below the first it becomes
         // one char; below the second it joins with the next byte; otherwise it needs two more
         // bytes.
         if ((nTemp = (int)((long)1935159399 ^ 1935159448) & bytes[x]) < (int)((long)-615721343 ^ -615721407)) {
            c[y++] = (char)nTemp;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (nTemp < (int)((long)-1658905674 ^ -1658905770)) {
            // The ++x consumes the following byte, so the loop does not read it again as a lead.
            c[y++] = (char)((char)((nTemp & (int)((long)918576518 ^ 918576537)) << (int)((long)-1291591284 ^ -1291591286)) | (char)(bytes[++x] & (int)((long)2055045604 ^ 2055045595)));
            if (assertionsDisabled) {
               throw null;
            }
         } else if (x < c.length - (int)((long)-1413116178 ^ -1413116180)) {
            // Taken only when enough bytes remain; otherwise the lead byte is dropped and y does
            // not advance.
            c[y++] = (char)((char)((char)((nTemp & (int)((long)-394780152 ^ -394780153)) << (int)((long)875306409 ^ 875306405)) | (char)(bytes[++x] & (int)((long)472004744 ^ 472004791)) << (int)((long)294341808 ^ 294341814)) | (char)(bytes[++x] & (int)((long)470575748 ^ 470575803)));
         }

         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only the filled prefix of c is used, since y can trail the input length.
      return new String(c, (int)((long)-184791908 ^ -184791908), y);
   }

   /**
    * Builds one decrypting call site. The target collects the call's arguments into an Object[],
    * prepends caller, callSite and invokedName from bsmArgs, and is cast to invokedType, so the
    * first call reaches the constant bootstrap.
    */
   private static CallSite bootstrap(Lookup caller, String invokedName, MethodType invokedType) {
      MutableCallSite callSite = new MutableCallSite(invokedType);

      try {
         MethodHandle target = constantBootstrapHandle().asCollector(Object[].class, invokedType.parameterCount());
         Object[] bsmArgs = new Object[(int)((long)-1167501419 ^ -1167501418)];
         bsmArgs[(int)((long)-1823241260 ^ -1823241260)] = caller;
         bsmArgs[(int)((long)-602506147 ^ -602506148)] = callSite;
         bsmArgs[(int)((long)-1780539825 ^ -1780539827)] = invokedName;
         callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, (int)((long)-514123511 ^ -514123511), bsmArgs), invokedType));
      } catch (Exception e) {
         throw new RuntimeException("" + " : " + invokedName + " : " + invokedType.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }
      return callSite;
   }

   @Override
   public Response resolve(ItemStack item) {
      long key = seed ^ (0x83b2e97be4a3eb06L ^ 0x83b2a33257c1a88cL);
      // The two strings come through separate call sites, so each is decrypted once and later
      // calls get cached constants. Each XOR with key must yield the masked index and key that
      // decryptString unmasks.
      return new Response(decryptSiteA((int)((long)428406678 ^ 428404449), 0x435175fcbeac757cL ^ 0x5edc65c41403204dL ^ key), decryptSiteB((int)((long)204774141 ^ 204774833), 0x9a07020d40c178c6L ^ 0x8a1e7191a56cb3cdL ^ key));
   }

   // Resolves the string once and rebinds the call site to a constant.
   private static Object bootstrapConstant(Lookup caller, MutableCallSite callSite, String constantName, Object[] bootstrapArgs) {
      String decryptedString = decryptString((Integer)bootstrapArgs[(int)((long)-1112602177 ^ -1112602177)], (Long)bootstrapArgs[(int)((long)-1977664238 ^ -1977664237)]);
      MethodHandle target = MethodHandles.constant(String.class, decryptedString);
      Class[] dropArgs = new Class[(int)((long)1718740114 ^ 1718740112)];
      dropArgs[(int)((long)1412041467 ^ 1412041467)] = Integer.TYPE;
      dropArgs[(int)((long)2048990285 ^ 2048990284)] = Long.TYPE;
      CallSite callSite2 = callSite;
      // dropArguments gives the constant the site's (int, long) String type.
      target = MethodHandles.dropArguments(target, (int)((long)1918264597 ^ 1918264597), dropArgs);
      // Rebinding before returning means only this first call pays for decryption.
      callSite2.setTarget(target);
      return decryptedString;
   }

   // Decrypts and caches one table entry, keeping one cipher set per thread.
   private static String decryptString(int arrayIndex, long key) {
      try {
         // Unmasks the index with the low bits of key and a fixed constant, so a caller's index
         // only works with its matching key.
         int realIndex = arrayIndex ^ (int)(key & (0x68394749a356df67L ^ 0x68394749a356a098L)) ^ (int)((long)-2086194629 ^ -2086190283);
         if (decoded[realIndex] == null) {
            Object[] threadValues;
            // The labelled block lets a thread that already has its cipher set break out and skip
            // creating one.
            prepared: {
               try {
                  long threadId = Thread.currentThread().getId();
                  threadValues = threadState.get(threadId);
                  if (threadValues != null) {
                     break prepared;
                  }

                  threadValues = new Object[(int)((long)-1375928226 ^ -1375928227)];
                  threadValues[(int)((long)-1562686119 ^ -1562686119)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  threadValues[(int)((long)832520170 ^ 832520171)] = SecretKeyFactory.getInstance("DES");
                  threadValues[(int)((long)1050479736 ^ 1050479738)] = new IvParameterSpec(new byte[(int)((long)1335195661 ^ 1335195653)]);
                  threadState.put(threadId, threadValues);
               } catch (Exception e) {
                  throw new RuntimeException("", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Builds the DES key bytes from this call's key, not from seed.
            byte[] salt = new byte[(int)((long)-951675461 ^ -951675469)];
            salt[(int)((long)1194258264 ^ 1194258264)] = (byte)((int)(key >>> (int)((long)-21388095 ^ -21388039)));

            for(int i = (int)((long)1165509696 ^ 1165509697); i < (int)((long)-1031683154 ^ -1031683162); ++i) {
               salt[i] = (byte)((int)(key << i * (int)((long)-161367797 ^ -161367805) >>> (int)((long)-995112137 ^ -995112177)));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(salt);
            SecretKey key2 = ((SecretKeyFactory)threadValues[(int)((long)505208167 ^ 505208166)]).generateSecret(spec);
            ((Cipher)threadValues[(int)((long)811196418 ^ 811196418)]).init((int)((long)1423476640 ^ 1423476642), key2, (IvParameterSpec)threadValues[(int)((long)-2142457431 ^ -2142457429)]);
            // Entries are ISO-8859-1 strings, so each char maps back to exactly one ciphertext
            // byte.
            byte[] result = encrypted[realIndex].getBytes("ISO-8859-1");
            result = ((Cipher)threadValues[(int)((long)-1164563554 ^ -1164563554)]).doFinal(result);
            // Fills only this slot; later calls that unmask to the same index skip the cipher.
            decoded[realIndex] = decodeBytes(result);
         }

         return decoded[realIndex];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   EncryptedStrings8(LayerPipeline owner) {
      this.owner = owner;
   }

   /**
    * The erased cast lets checked throwables escape unwrapped; the return type only allows throw
    * rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }

   private static MethodHandle constantBootstrapHandle() {
      // Cell 0 holds the handle to the static method typed as constantBootstrapType, looked up
      // once and reused by every decrypting site.
      LinkCell cell = LinkCell.cells.get(0);
      if (cell == null) {
         try {
            cell = LinkCell.keep(0, MethodHandles.lookup().findStatic(EncryptedStrings8.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            cell = LinkCell.keep(0, null, LinkCell.failure(error));
         } catch (LinkageError error) {
            cell = LinkCell.keep(0, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType constantBootstrapType() {
      Class<?>[] types = {Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, types);
   }

   private static String decryptSiteA(int arrayIndex, long key) {
      // Cell 1 holds site A's own call site. A LinkageError from building it is kept, so later
      // calls rethrow it instead of retrying.
      LinkCell cell = LinkCell.cells.get(1);
      if (cell == null) {
         try {
            cell = LinkCell.keep(1, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(1, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) String type that LinkCell.site checked when the
         // site was made.
         return (String)((CallSite)cell.get()).getTarget().invokeExact(arrayIndex, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      LinkCell cell = LinkCell.cells.get(2);
      if (cell == null) {
         try {
            // Looks up a static method of this class typed as bootstrapType. A reflective failure
            // is stored in cell 2 as the matching LinkageError.
            cell = LinkCell.keep(2, MethodHandles.lookup().findStatic(EncryptedStrings8.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            cell = LinkCell.keep(2, null, LinkCell.failure(error));
         } catch (LinkageError error) {
            cell = LinkCell.keep(2, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] types = {Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, types);
   }

   private static MethodType decryptType() {
      Class<?>[] types = {Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, types);
   }

   private static String decryptSiteB(int arrayIndex, long key) {
      // Works like decryptSiteA but uses cell 3, so the two strings in resolve are cached apart.
      LinkCell cell = LinkCell.cells.get(3);
      if (cell == null) {
         try {
            cell = LinkCell.keep(3, LinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            cell = LinkCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(arrayIndex, key);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Holds one link result per cell, either a value or the LinkageError raised while making it.
    * Cells 1 and 3 hold call sites, and cells 0 and 2 hold bootstrap handles.
    */
   private static final class LinkCell {
      static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray(4);
      final Object value;
      final LinkageError error;

      LinkCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkCell keep(int ordinal, Object value, LinkageError error) {
         // compareAndSet keeps the first stored result, and a thread that loses the race returns
         // the winner's entry.
         cells.compareAndSet(ordinal, null, new LinkCell(value, error));
         return cells.get(ordinal);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Checks that the factory returned a CallSite whose target type equals args[2]. Errors pass
       * through unchanged; other throwables are wrapped in a BootstrapMethodError.
       */
      static Object site(MethodHandle factory, Object... args) {
         try {
            Object resolved = factory.invokeWithArguments(args);
            if (!(resolved instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)resolved).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return resolved;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle factory, Object... args) {
         try {
            if (factory.type().parameterCount() >= 2 && factory.type().parameterType(0) == Lookup.class) {
               return MethodHandles.identity((Class<?>)args[2]).invoke(factory.invokeWithArguments(args));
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
       * A LinkageError cause is returned as it is. Otherwise the checks run in order and the last
       * match wins, with IncompatibleClassChangeError as the default and the original cause, or
       * the exception itself, attached.
       */
      static LinkageError failure(ReflectiveOperationException failure) {
         if (failure.getCause() instanceof LinkageError) {
            return (LinkageError)failure.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
               error = new IllegalAccessError(failure.getMessage());
            }

            if (failure instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(failure.getMessage());
            }

            if (failure instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(failure.getMessage());
            }

            error.initCause(failure.getCause() != null ? failure.getCause() : failure);
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
