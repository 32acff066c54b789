/*
 * Draws an empty-list placeholder entry: two centred text lines, a heading and a status line that
 * changes with the frame counter, while tick and layout do nothing and contains never reports a
 * hit. All displayed text comes from an encrypted string table. The static initializer
 * DES-decrypts packed chunks into encodedStrings, and decryptString decrypts one entry again with
 * a per-call key and caches it in decodedStrings. Each decryptSiteN call links a MutableCallSite
 * once through BootstrapLinkage, and the site's first call decrypts and then swaps its own target
 * for a constant.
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

public class EmptyEntry implements TreeEntry {
   /**
    * Lazily filled cache of fully decrypted strings, indexed by the slot computed in
    * decryptString; it has the same length as encodedStrings.
    */
   private static final String[] decodedStrings;
   private final GameClient game = GameClient.getInstance();
   // Class key from which the string table keys are derived.
   private static final long key = Bootstrap3.create(0x5dcc52ae41dbcf46L, 0xe73b86a80505ee87L, MethodHandles.lookup().lookupClass())
      .derive(0xdb4ab9c81f61L);
   /**
    * Strings after the first decryption layer in the static initializer, each still ciphertext for
    * decryptString, read back to bytes as ISO-8859-1.
    */
   private static final String[] encodedStrings;
   /**
    * Per-thread cipher objects keyed by thread id, so each thread reuses its own Cipher, key
    * factory and IV rather than sharing one Cipher instance.
    */
   private static final Map threadStates = new HashMap<>(13);

   @Override
   public void tick(int slotIndex, int x, int y) {
   }

   @Override
   public void layout(int slotIndex, int x, int y, int mouseEvent, int relativeX, int relativeY) {
   }

   @Override
   public void draw(int slotIndex, int x, int y, int listWidth, int slotHeight, int mouseX, int mouseY, boolean isSelected) {
      // Each call site's second argument is its constant XORed with this mask, so the key material
      // passed on depends on the class key.
      long mask = key ^ 0x4c6b70191d48L;
      int bits = Flags.getBits();
      // Centres the two-line block vertically: with y 100, slotHeight 36 and lineHeight 9, top is
      // 100 + 18 - 4 = 114 and the status line is drawn at 123.
      int top = y + slotHeight / 2 - this.game.hud.lineHeight / 2;
      this.game
         .hud
         .drawString(
            Strings2.of(decryptSite0(25829, 0x6d4d2aad91b08e87L ^ mask), new Object[0]),
            this.game.screen.width / 2 - this.game.hud.stringWidth(Strings2.of(decryptSite1(28572, 0x6882e48aebd985fcL ^ mask), new Object[0])) / 2,
            top,
            16777215
         );
      String status;
      // The second line is picked from the frame counter.
      switch ((int)(GameClient.getFrame() / 300L % 4L)) {
         // The phase advances every 300 frames and cycles through 4 values: frame 650 gives 650 /
         // 300 = 2, then 2 % 4 = 2, so case 2. The breaks only happen when bits is zero; otherwise
         // control falls into the later cases.
         default:
            status = decryptSite2(19883, 0x7fb896290c1e27c8L ^ mask);
            if (bits == 0) {
               break;
            }
         case 1:
         case 3:
            status = decryptSite3(29262, 0x1892e27f0c91182fL ^ mask);
            if (bits == 0) {
               break;
            }
         case 2:
            status = decryptSite4(27646, 0x1cf8a725ca660199L ^ mask);
      }

      this.game
         .hud
         .drawString(status, this.game.screen.width / 2 - this.game.hud.stringWidth(status) / 2, top + this.game.hud.lineHeight, 8421504);
   }

   @Override
   public boolean contains(int slotIndex, int mouseX, int mouseY, int mouseEvent, int relativeX, int relativeY) {
      return false;
   }

   /**
    * Links a call site of the requested type. Trailing call arguments are gathered into an
    * Object[], and lookup, site and name are prepended, so a call with (int, long) reaches the
    * handle as (lookup, site, name, [Integer, Long]). Any failure is wrapped with the name and
    * type in its message.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception exception) {
         throw new RuntimeException("" + name + "" + type.toString(), exception);
      }

      return site;
   }

   /**
    * Runs on a site's first call: decrypts the string, then retargets the site to a constant
    * handle that ignores its (int, long) arguments, so later calls skip decryption entirely. The
    * value is returned directly for this first call.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return value;
   }

   private static String decryptString(int id, long keyMaterial) {
      try {
         // The slot mixes the id with the low 15 bits of the key material, so both arguments must
         // match for the lookup to land on the intended entry.
         int slot = id ^ (int)(keyMaterial & 32767L) ^ 28377;
         if (decodedStrings[slot] == null) {
            Object[] state;
            try {
               Long threadId = Thread.currentThread().getId();
               state = (Object[])threadStates.get(threadId);
               // First use on a thread builds its cipher state; later calls on that thread reuse
               // it.
               if (state == null) {
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  threadStates.put(threadId, state);
               }
            } catch (Exception exception) {
               throw new RuntimeException("", exception);
            }

            // Splits the key material into 8 big-endian bytes: for 0x0102030405060708 the bytes
            // are 01, 02, … 08, since each shift left by index*8 then right by 56 isolates one
            // byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(keyMaterial >>> 56));

            for (int index = 1; index < 8; index++) {
               keyBytes[index] = (byte)((int)(keyMaterial << index * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret(spec);
            Cipher cipher = (Cipher)state[0];
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, (IvParameterSpec)state[2]);
            byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
            // Only a slot still null is decrypted; the result is stored so repeat calls return the
            // cached string.
            decodedStrings[slot] = decodeModifiedUtf8(cipher.doFinal(bytes));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Throws any Throwable without declaring it: T is inferred as an unchecked type at each call,
    * and callers write throw rethrow(x) so the compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Decodes modified-UTF-8 style bytes without a length prefix. The char array is sized to the
    * byte count because each char uses at least one byte. Bytes below 0xC0 map directly; 0xC0 to
    * 0xDF start a two-byte char, so C3 A9 gives (3 << 6) | 0x29 = 0xE9. Higher lead bytes take two
    * more bytes only if two remain, and are otherwise dropped.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for (int index = 0; index < length; index++) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            int decoded = (char)(value & 31);
            decoded <<= 6;
            decoded = (char)(decoded | (char)(bytes[++index] & 63));
            chars[count++] = (char)decoded;
         } else if (index < length - 2) {
            int decoded = (char)(value & 15);
            decoded <<= 12;
            decoded = (char)(decoded | (char)((bytes[++index] & 63) << 6));
            decoded = (char)(decoded | (char)(bytes[++index] & 63));
            chars[count++] = (char)decoded;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Uses cell 0 to hold the linked call site, or the LinkageError from linking, so a failure is
    * rethrown on every later call. invokeExact needs the exact (int, long) String type that
    * stringSiteType supplies.
    */
   private static String decryptSite0(int id, long keyMaterial) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(0, BootstrapLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Looks up a static method of this class with the (Lookup, String, MethodType) CallSite
    * signature and caches the handle or its failure in cell 1, shared by all five string sites.
    */
   private static MethodHandle bootstrapHandle0() {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(1, MethodHandles.lookup().findStatic(EmptyEntry.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = BootstrapLinkage.keep(1, null, BootstrapLinkage.failure(error));
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   /**
    * Same scheme as decryptSite0, using cell 2.
    */
   private static String decryptSite1(int id, long keyMaterial) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(2, BootstrapLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   private static MethodType stringSiteType() {
      return MethodType.methodType(String.class, new Class[]{int.class, long.class});
   }

   /**
    * Same scheme, using cell 3.
    */
   private static String decryptSite2(int id, long keyMaterial) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(3, BootstrapLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme, using cell 4.
    */
   private static String decryptSite3(int id, long keyMaterial) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(4, BootstrapLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Same scheme, using cell 5.
    */
   private static String decryptSite4(int id, long keyMaterial) {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(5, BootstrapLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, keyMaterial);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   /**
    * Looks up a static method with the bootstrapConstant signature and caches it in cell 6;
    * bootstrap collects arguments into it.
    */
   private static MethodHandle bootstrapHandle1() {
      BootstrapLinkage linked = BootstrapLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = BootstrapLinkage.keep(6, MethodHandles.lookup().findStatic(EmptyEntry.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = BootstrapLinkage.keep(6, null, BootstrapLinkage.failure(error));
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(6, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   static {
      try {
         // The blob key is derived from the class key with its own constant, separate from the
         // per-site masks used in draw.
         long keyMaterial = key ^ 0x193d4bceb7f3L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keyMaterial >>> 56));

         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)((int)(keyMaterial << index * 8 >>> 56));
         }

         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[5];
         int count = 0;
         String blob = "";
         int blobLength = blob.length();
         int chunkLength = 16;
         int offset = -1;
         boolean lastBlob = false;

         // Two packed blobs; after a blob's first chunk, each chunk is preceded by a char holding its length.
         while (true) {
            offset++;
            String chunk = blob.substring(offset, offset + chunkLength);
            // Interned results take up the 5 slots in order across both blobs.
            strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) < blobLength) {
               chunkLength = blob.charAt(offset);
               continue;
            }

            if (lastBlob) {
               break;
            }

            blob = "";
            blobLength = blob.length();
            chunkLength = 48;
            offset = -1;
            lastBlob = true;
         }

         encodedStrings = strings;
         decodedStrings = new String[5];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Write-once holder for linking results: seven cells, one per call site or bootstrap handle,
    * each storing either a value or the LinkageError raised while producing it.
    */
   private static final class BootstrapLinkage {
      static final AtomicReferenceArray<BootstrapLinkage> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      BootstrapLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static BootstrapLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored result when threads race, and the re-read returns
         // whichever result won.
         cells.compareAndSet(cell, null, new BootstrapLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Invokes a bootstrap handle and checks the result is a CallSite whose target type equals
       * arguments[2], the requested MethodType. Errors pass through unchanged; other throwables
       * become BootstrapMethodError.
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

      /**
       * Checks that the bootstrap takes a Lookup first and at least two parameters, invokes it,
       * and passes the result through an identity handle for the class in arguments[2], which
       * casts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective lookup failure into the matching linkage error: an existing
       * LinkageError cause is returned as is, otherwise the error type follows the exception type,
       * defaulting to IncompatibleClassChangeError, with the original cause attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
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
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as the outer class's rethrow, used on the call-site invoke path.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
