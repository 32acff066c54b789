/*
 * Slot5 holds a slot record: an owner position, an index, flags and a handler, with getters,
 * equality and a text form. The literal pieces of that text form are stored encrypted with
 * DES/CBC. The static initializer builds the `decoded` table. decryptString then decrypts single
 * entries into the `encoded` cache, using cipher objects kept per thread in threadCaches.
 * linkDecrypt and linkDecryptAlt reach decryption through call sites that are linked lazily. Each
 * handle or call site, or the LinkageError raised while linking it, is cached in a Linkage cell,
 * so a link failure is rethrown on every later use.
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

public class Slot5 {
   private int flags;
   /**
    * Computed once at class initialization; each decrypting method XORs it with its own mask to
    * form the salt, so the class initializer must finish before any string lookup.
    */
   private static final long seed = Bootstrap3.create(
         0xd7981633fb1d1015L ^ 0x8def7ddf85815139L,
         0x8f1acb8049c7e02cL ^ 0xbb7d4e5ab2ba7a2eL,
         MethodHandles.lookup().lookupClass()
   ).scale(0x80c021c866bfd930L ^ 0x80c0d77b957b5fd8L);
   /**
    * Every `if (assertionsOff) throw null` guard throws only while this flag is true; as a static
    * boolean it starts false.
    */
   private static boolean assertionsOff;
   private BlockPos owner;
   /**
    * Keyed by thread id; each value is an Object[] of a Cipher, a DES SecretKeyFactory and an
    * IvParameterSpec, so each thread reuses its own stateful cipher.
    */
   private static final Map threadCaches = new HashMap((int)((long)-588658480 ^ -588658467));
   private int index;
   /**
    * Table filled by the static initializer; decryptString reads its entries as ciphertext carried
    * in ISO-8859-1 chars.
    */
   private static final String[] decoded;
   /**
    * Lazily filled cache, indexed like the table above; a null slot means that entry has not been
    * decrypted yet.
    */
   private static final String[] encoded;
   private Block handler;

   /**
    * Reads an Integer and a Long from metadata, decrypts that entry, then retargets the call site
    * so later calls skip decryption; the first caller gets the value from the return.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] metadata) {
      String decrypted = decryptString(
         ((Integer)metadata[(int)((long)-238574849 ^ -238574849)]).intValue(),
         ((Long)metadata[(int)((long)-789873971 ^ -789873972)]).longValue()
      );
      MethodHandle mh = MethodHandles.constant(String.class, decrypted);
      // dropArguments makes the constant handle accept and ignore the (int, long) pair, so its
      // type still matches the site's type.
      callSite.setTarget(
         MethodHandles.dropArguments(mh, (int)((long)1821103802 ^ 1821103802), new Class[]{
            int.class, long.class
         })
      );
      return decrypted;
   }

   /**
    * Fields are stored as given without checks; equals calls owner.equals, so a null owner makes
    * equals throw NullPointerException.
    */
   public Slot5(BlockPos owner, Block handler, int index, int flags) {
      this.owner = owner;
      this.index = index;
      this.flags = flags;
      this.handler = handler;
   }

   // Decodes modified UTF-8 bytes (one to three bytes per char)
   private static String decodeChars(byte[] utf8) {
      int charIndex = (int)((long)572999154 ^ 572999154);
      // Each char takes at least one byte, so the byte count is enough room for the chars.
      char[] chars = new char[utf8.length];
      int byteIndex = (int)((long)1176757986 ^ 1176757986);

      // chars.length equals utf8.length, so this walks every input byte.
      while (byteIndex < chars.length) {
         int current = (int)((long)888726590 ^ 888726721) & utf8[byteIndex];
         if (current < (int)((long)1297178071 ^ 1297177879)) {
            chars[charIndex++] = (char)current;
            if (assertionsOff) {
               throw null;
            }
         } else if (current < (int)((long)-553534794 ^ -553534890)) {
            // Two-byte form: the lead byte's low bits become the high part, and the next byte's
            // low bits are ORed in below them.
            char decodedChar = (char)((char)(current & (int)((long)-2061343847 ^ -2061343866)) << (int)((long)-354115622 ^ -354115620));
            byteIndex++;
            decodedChar = (char)(decodedChar | (char)(utf8[byteIndex] & (int)((long)-825842645 ^ -825842668)));
            chars[charIndex++] = decodedChar;
            if (assertionsOff) {
               throw null;
            }
         } else if (byteIndex < utf8.length - (int)((long)252895857 ^ 252895859)) {
            char decodedChar = (char)((char)(current & (int)((long)1545723090 ^ 1545723101)) << (int)((long)-1346609463 ^ -1346609467));
            byteIndex++;
            decodedChar = (char)(decodedChar | (char)(utf8[byteIndex] & (int)((long)840841107 ^ 840841132)) << (int)((long)-1875385939 ^ -1875385941));
            byteIndex++;
            decodedChar = (char)(decodedChar | (char)(utf8[byteIndex] & (int)((long)-2055104889 ^ -2055104840)));
            chars[charIndex++] = decodedChar;
         }

         // Moves past the last byte this iteration consumed, whichever branch ran.
         byteIndex++;
         if (assertionsOff) {
            throw null;
         }
      }

      // Only the first charIndex slots hold decoded chars, so the unused tail of the array is
      // dropped.
      return new String(chars, (int)((long)1647613068 ^ 1647613068), charIndex);
   }

   public int getFlags() {
      return this.flags;
   }

   public Block getHandler() {
      return this.handler;
   }

   @Override
   public String toString() {
      // Per-method mask, so each call site here derives its own salt from the shared seed.
      long ctxSeed = seed ^ (0x8651686d1c4bce8eL ^ 0x865156464e993f9aL);
      // owner, index, flags and handler are appended with string conversion, so a null owner or
      // handler appears as "null".
      return linkDecrypt(
            (int)((long)1433270838 ^ 1433265628),
            0xd1d73c5f80765f13L ^ 0xf1086b8c8de50b1eL ^ ctxSeed
         )
         + this.owner
         + linkDecryptAlt(
            (int)((long)592900450 ^ 592880453),
            0xd7e45576f3a25874L ^ 0xe5c07801ee94c1b5L ^ ctxSeed
         )
         + this.index
         + ""
         + this.flags
         + ""
         + this.handler;
   }

   public BlockPos getOwner() {
      return this.owner;
   }

   @Override
   public boolean equals(Object o) {
      long ctxSeed = seed ^ (0xfc3c96f2dda1dde6L ^ 0xfc3c8a87c3dcee0dL);
      int flowState = Flags.current();
      try {
         // A non-zero flow state skips the type and flags checks and compares the owner match (0 or 1) with the index
         if (flowState == 0 && !(o instanceof Slot5)) {
            if (assertionsOff) {
               throw null;
            }

            return (int)((long)-162002653 ^ -162002653) != 0;
         }

         // When flowState is non-zero the cast runs without the instanceof check, so a non-Slot5
         // argument throws ClassCastException.
         Slot5 slot = (Slot5)o;
         // Owners are compared with equals, while handlers are compared further down by reference.
         int left = this.owner.equals(slot.owner) ? 1 : 0;
         if (flowState == 0) {
            if (left == 0) {
               return (int)((long)1444772066 ^ 1444772066) != 0;
            }

            if (assertionsOff) {
               throw null;
            }

            // On the normal path, left is reused to hold this index for the comparison below.
            left = this.index;
         }

         int right = slot.index;
         if (left != right) {
            return (int)((long)1444772066 ^ 1444772066) != 0;
         }

         if (flowState == 0) {
            if (assertionsOff) {
               throw null;
            }

            left = this.flags;
            right = slot.flags;
            if (left != right) {
               return (int)((long)1444772066 ^ 1444772066) != 0;
            }
         }

         // Identity test: two slots whose handlers are distinct but equal objects are not equal.
         if (this.handler == slot.handler) {
            if (assertionsOff) {
               throw null;
            }

            return (int)((long)-1867015619 ^ -1867015620) != 0;
         }

         return (int)((long)1444772066 ^ 1444772066) != 0;
      } catch (FlowException flowException) {
         // propagate returns the same exception, so it is rethrown unchanged.
         throw propagate(flowException);
      }
   }

   public int getIndex() {
      return this.index;
   }

   // Decrypts one entry of the string table with a per-thread cipher and caches the result
   private static String decryptString(int base, long mixer) {
      try {
         // The caller's base and mixer must be a matching pair; any other pair can give an index
         // outside the arrays, and the resulting exception is rethrown by sneakyThrow.
         int keyIndex = base
            ^ (int)(mixer & (0xb34396fa4a454e3cL ^ 0xb34396fa4a4531c3L))
            ^ (int)((long)1650846531 ^ 1650831032);
         // Once an entry is cached, later calls return it directly without touching the cipher.
         if (encoded[keyIndex] == null) {
            // Cipher objects hold state between init and doFinal, so one set per thread keeps
            // threads from re-initializing each other's cipher.
            Object[] cipherParts = (Object[])threadCaches.get(Thread.currentThread().getId());
            if (cipherParts == null) {
               try {
                  cipherParts = new Object[(int)((long)-1076948546 ^ -1076948547)];
                  cipherParts[(int)((long)-253720780 ^ -253720780)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherParts[(int)((long)110411832 ^ 110411833)] = SecretKeyFactory.getInstance("DES");
                  cipherParts[(int)((long)972313497 ^ 972313499)] = new IvParameterSpec(new byte[(int)((long)-659181891 ^ -659181899)]);
                  threadCaches.put(Thread.currentThread().getId(), cipherParts);
               } catch (Exception exception) {
                  // Setup failures, such as an unavailable algorithm, are wrapped with an empty
                  // message.
                  throw new RuntimeException("", exception);
               }

               if (assertionsOff) {
                  throw null;
               }
            }

            // The key bytes come from mixer: the first byte from its high bits, and each later
            // byte from mixer shifted left by a multiple of its position, keeping only the top
            // bits.
            byte[] keyBytes = new byte[(int)((long)1454895014 ^ 1454895022)];
            keyBytes[(int)((long)72194241 ^ 72194241)] = (byte)((int)(mixer >>> (int)((long)-763907027 ^ -763907051)));
            int keyPosition = (int)((long)-176198611 ^ -176198612);

            while (keyPosition < (int)((long)862295832 ^ 862295824)) {
               keyBytes[keyPosition] = (byte)((int)(
                  mixer << keyPosition * (int)((long)1801389457 ^ 1801389465) >>> (int)((long)-1454870305 ^ -1454870297)
               ));
               keyPosition++;
               if (assertionsOff) {
                  throw null;
               }
            }

            // DESKeySpec reads the first eight bytes of the array and rejects a shorter one with
            // InvalidKeyException.
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory)cipherParts[(int)((long)474564078 ^ 474564079)]).generateSecret(desKeySpec);
            ((Cipher)cipherParts[(int)((long)569053784 ^ 569053784)])
               .init((int)((long)98796041 ^ 98796043), key, (IvParameterSpec)cipherParts[(int)((long)-1010118402 ^ -1010118404)]);
            // ISO-8859-1 maps each char in the range 0 to 255 to one byte, so the stored chars
            // turn back into the exact ciphertext bytes.
            byte[] encrypted = decoded[keyIndex].getBytes("ISO-8859-1");
            encoded[keyIndex] = decodeChars(((Cipher)cipherParts[(int)((long)503122120 ^ 503122120)]).doFinal(encrypted));
         }

         return encoded[keyIndex];
      } catch (Throwable thrown) {
         // Checked exceptions such as BadPaddingException escape undeclared through sneakyThrow.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The returned site's first target packs the call's arguments into an Object[] and passes them,
    * after the lookup, the site and the name, to the handle from stringBootstrapHandle.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String methodName, MethodType type) {
      MutableCallSite callSite = new MutableCallSite(type);
      try {
         // asCollector gathers all of the site type's parameters into one trailing Object[].
         MethodHandle bootstrapMH = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] bootstrapArgs = new Object[(int)((long)1334714166 ^ 1334714165)];
         bootstrapArgs[(int)((long)-1002644280 ^ -1002644280)] = lookup;
         bootstrapArgs[(int)((long)-711701893 ^ -711701894)] = callSite;
         bootstrapArgs[(int)((long)270865819 ^ 270865817)] = methodName;
         // Binds the three leading arguments so that only the packed call arguments remain.
         bootstrapMH = MethodHandles.insertArguments(bootstrapMH, (int)((long)-983562070 ^ -983562070), bootstrapArgs);
         // Adapts the handle's Object result and parameter types to the exact site type, so
         // invokeExact on the site can match.
         bootstrapMH = MethodHandles.explicitCastArguments(bootstrapMH, type);
         callSite.setTarget(bootstrapMH);
      } catch (Exception exception) {
         // The message carries the name and type, to identify which site failed to link.
         throw new RuntimeException(
            "" + "" + methodName + "" + type.toString(), exception
         );
      }

      if (assertionsOff) {
         throw null;
      }

      return callSite;
   }

   // Decrypts the packed string table
   static {
      try {
         // The key is derived from the seed the same way decryptString derives it from mixer, but
         // with a fixed mask.
         long keySeed = seed ^ (0xe84abf67bf01a6aL ^ 0xe8485281d07e77cL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-983832979 ^ -983832977);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)625768938 ^ 625768930)];
         keyBytes[(int)((long)-1368326687 ^ -1368326687)] = (byte)((int)(keySeed >>> (int)((long)1488825799 ^ 1488825855)));

         for (int keyPosition = (int)((long)-677996888 ^ -677996887); keyPosition < (int)((long)713935507 ^ 713935515); keyPosition++) {
            keyBytes[keyPosition] = (byte)((int)(
               keySeed << keyPosition * (int)((long)-1862611737 ^ -1862611729) >>> (int)((long)287788729 ^ 287788673)
            ));
            if (assertionsOff) {
               throw null;
            }
         }

         DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
         SecretKey key = keyFactory.generateSecret(desKeySpec);
         IvParameterSpec ivSpec = new IvParameterSpec(new byte[(int)((long)677430450 ^ 677430458)]);
         cipher.init(mode, key, ivSpec);
         String[] strings = new String[(int)((long)809851141 ^ 809851143)];
         int count = (int)((long)-1015961277 ^ -1015961277);
         int totalLength = "".length();
         int chunkLength = (int)((long)1055683643 ^ 1055683627);
         int position = (int)((long)1183221808 ^ -1183221809);

         while (true) {
            position++;
            String temp = "".substring(position, position + chunkLength);
            if (assertionsOff) {
               throw null;
            }

            // doFinal resets the cipher to its initialized state, so each chunk is decrypted on
            // its own with the same key and IV.
            temp = decodeChars(cipher.doFinal(temp.getBytes("ISO-8859-1")));
            // Interning makes equal decrypted strings share one instance.
            temp = temp.intern();
            if (assertionsOff) {
               throw null;
            }

            strings[count++] = temp;
            position += chunkLength;
            if (position >= totalLength) {
               break;
            }

            chunkLength = "".charAt(position);
            if (assertionsOff) {
               throw null;
            }
         }

         decoded = strings;
         // The cache starts with every slot null; decryptString fills the slots on demand.
         encoded = new String[(int)((long)-1954835065 ^ -1954835067)];
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static MethodHandle stringBootstrapHandle() {
      // The handle is cached in cell 3. If two threads race, make keeps only the first Linkage
      // stored and both return it.
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.make(3, MethodHandles.lookup().findStatic(Slot5.class, "", bootstrapStringType()), null);
         } catch (ReflectiveOperationException error) {
            // A failed lookup is turned into a LinkageError and stored, so every later call
            // rethrows that same error from get().
            linked = Linkage.make(3, null, Linkage.referenceError(error));
         } catch (LinkageError error) {
            linked = Linkage.make(3, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the parameter and return types of bootstrapString.
    */
   private static MethodType bootstrapStringType() {
      return MethodType.methodType(
         Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class}
      );
   }

   private static MethodHandle bootstrapHandle() {
      // Same lazy caching as stringBootstrapHandle, using cell 1 and the call-site bootstrap
      // signature.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.make(1, MethodHandles.lookup().findStatic(Slot5.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.make(1, null, Linkage.referenceError(error));
         } catch (LinkageError error) {
            linked = Linkage.make(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static FlowException propagate(FlowException exception) {
      return exception;
   }

   /**
    * The cast to T is erased at runtime, so any Throwable is thrown as is. The declared return
    * type lets callers write `throw sneakyThrow(...)` to end a path.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String linkDecrypt(int first, long salt) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // Linkage.site checks that the bootstrap returns a CallSite whose target type equals
            // decryptType(), before it is cached in cell 0.
            linked = Linkage.make(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.make(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String type, which the site's type
         // guarantees.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(first, salt);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType decryptType() {
      return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
   }

   /**
    * Same as linkDecrypt but uses cell 2, so this caller has its own call site and its own cached
    * constant.
    */
   private static String linkDecryptAlt(int first, long salt) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.make(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.make(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(first, salt);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Each instance holds either a linked value or the error from linking it; cells 0 and 2 hold
    * call sites, and cells 1 and 3 hold method handles.
    */
   private static final class Linkage {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs the new Linkage only into an empty cell; returning the cell's
       * content makes a thread that lost a race use the winner's result.
       */
      static Linkage make(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Calls the bootstrap only if it takes at least two parameters and the first is a Lookup.
       * The result passes through identity for the class in args[2]. Errors are rethrown as is,
       * and other throwables are wrapped in BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2
               && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Reuses a LinkageError that is already the cause. Otherwise it picks the matching subclass,
       * with later checks overriding earlier ones, and chains the deepest known cause.
       */
      static LinkageError referenceError(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(cause.getMessage());
            }

            error.initCause(cause.getCause() == null ? (Throwable)cause : cause.getCause());
            return error;
         }
      }

      /**
       * Rejects a result that is not a CallSite with ClassCastException, and a target type
       * different from args[2] with WrongMethodTypeException.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
