/*
 * Draws a boolean setting as a labelled 13-by-13 checkbox, toggles it on click, and gets its two
 * texture names at run time by DES-decrypting a two-entry string table. The static initializer
 * decrypts the table under a key derived from the class-wide key. linkString0 and linkString1 each
 * link a call site through bootstrap. That site's first call goes to a resolver shaped like
 * resolveConstant, which decrypts one entry by slot and rebinds the site to a constant. render
 * stores the box position in labelX and labelY, and tick hit-tests clicks against those stored
 * values.
 */
package app.strings;

import java.awt.Color;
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

public class CheckBox extends Slot3 {
   protected ResourceIdentifier uncheckedTexture;
   /**
    * Holds the box's top edge in screen space; render writes it only when the flag is zero, and
    * tick reads it for the hit test.
    */
   private float labelY;
   /**
    * Ciphertext per slot, filled once by the static initializer and read by decryptString.
    */
   private static final String[] encryptedStrings;
   /**
    * Holds the box's left edge, written on every render call and read by tick.
    */
   private float labelX;
   /**
    * Computed once at class initialization through Bootstrap3; every seed in this class is derived
    * by XOR with it.
    */
   private static final long key = Bootstrap3.forClass(0x1c2cf30c117a5c74L ^ 0x8fbdee2bec8de652L,
         0x45c9767ec8a36a4bL ^ 0xdeec693f76ba1587L, MethodHandles.lookup().lookupClass())
         .keyFor(0xf6721737f8c876cdL ^ 0xf672b1fa4af6f74fL);
   protected ResourceIdentifier checkedTexture;
   private int boxHeight;
   /**
    * Plaintext per slot, null until decryptString first fills that slot.
    */
   private static final String[] decryptedStrings;
   /**
    * Cipher objects keyed by thread id, so a thread reuses its own instances across calls.
    */
   private static final Map threadCiphers = new HashMap<>(13);
   private int boxWidth;
   /**
    * When set true, each guarded `throw null` step raises a NullPointerException.
    */
   public static boolean assertionsDisabled;

   static {
      try {
         long keyBits = key ^ (0xda02f88f0c775945L ^ 0xda02b1b3cba93b05L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The DES key is made of the bytes of the seed, most significant first.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (keyBits >>> 56);
         int index = 1;
         while (index < 8) {
            // Example: for keyBits 0x0102030405060708 and index 1, the left shift by 8 gives
            // 0x0203040506070800 and >>>56 leaves 0x02, so the bytes come out in order.
            keyBytes[index] = (byte) (int) (keyBits << index * 8 >>> 56);
            index++;
            if (CheckBox.assertionsDisabled) {
               throw null;
            }
         }
         // Uses the same eight-byte IV that decryptString builds, so both decrypt with identical
         // CBC settings.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The table has room for two entries only, and count indexes it directly.
         String[] strings = new String[2];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         // The first chunk has a fixed length; only later chunks carry a length prefix.
         int chunkLength = 56;
         int offset = -1;
         // Each chunk after the first is prefixed by its length.
         while (true) {
            // Starting at -1 makes the first pass begin at 0; on later passes the increment steps
            // over the length character.
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            if (CheckBox.assertionsDisabled) {
               throw null;
            }
            // ISO-8859-1 maps each char 0..255 to exactly one byte, so the ciphertext survives
            // storage in a String unchanged.
            String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (CheckBox.assertionsDisabled) {
               throw null;
            }
            strings[count++] = decoded;
            // For example, if the char at the new offset has value 24, the next chunk is the
            // following 24 characters.
            if ((offset += chunkLength) >= dataLength) {
               break;
            }
            chunkLength = data.charAt(offset);
            if (CheckBox.assertionsDisabled) {
               throw null;
            }
         }
         encryptedStrings = strings;
         decryptedStrings = new String[2];
         if (CheckBox.assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrows any failure unchanged, checked ones included; the JVM then reports it as the
         // class failing to initialize.
         throw sneakyThrow(thrown);
      }
   }

   private static String decryptString(int index, long seed) {
      try {
         // Combines the index with the low 15 bits of the seed; the result must be 0 or 1, or the
         // array access throws.
         int slot = index ^ (int) (seed & 0x7FFFL) ^ 0x7F34;
         // A filled slot is returned at once, with no cipher work and no use of the seed.
         if (CheckBox.decryptedStrings[slot] == null) {
            // Cipher, key factory and IV are cached per thread.
            Object[] ciphers;
            cached: {
               try {
                  // The boxed thread id is the map key.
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
            // This key comes from the seed argument itself, not from the class-wide key.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            int position = 1;
            while (position < 8) {
               keyBytes[position] = (byte) (int) (seed << position * 8 >>> 56);
               position++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            // After this store, any later call mapping to the same slot returns this text.
            CheckBox.decryptedStrings[slot] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
         }
         return CheckBox.decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector turns the resolver's trailing Object[] into one Object parameter per
         // call-site argument, here the int index and the long seed.
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         // insertArguments fixes lookup, site and name, and explicitCastArguments boxes the
         // (int,long) arguments and casts the Object result to String to match the site type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         // Wraps any linking failure with the requested name and type in its message.
         throw new RuntimeException(new StringBuilder().append("").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   // Decrypts the string once, then binds the call site to the result.
   private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The index and seed arrive boxed as Integer and Long through the cast adapter built in
      // bootstrap.
      String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // Dropping the int and long leading parameters gives the constant the site's
      // (int,long)String shape, so later calls ignore their arguments.
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   public CheckBox(ChartContext contents, int width) {
      super();
      // Shared seed for both textures; each call XORs in its own mask before decryption.
      long seed = key ^ (0x1c7a97aae4631fe9L ^ 0x1c7abcacc4872696L);
      this.checkedTexture = new ResourceIdentifier(linkString0(18820, 0x44bd6378e8b2c5e5L ^ 0x5018361e7ffca9c0L ^ seed));
      this.uncheckedTexture = new ResourceIdentifier(linkString1(8951, 0x18c256f80444f09dL ^ 0x63ebffd690bdf7caL ^ seed));
      // A 13-pixel box inside the 16-pixel row leaves 3 pixels, so render offsets it by 1 pixel
      // after integer division.
      this.boxWidth = 13;
      this.boxHeight = 13;
      this.width = width;
      this.contents = contents;
      this.contentHeight = 16;
   }

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      // getValue must return a Boolean here, or the cast throws.
      int checked = ((Boolean) this.contents.getValue()).booleanValue() ? 1 : 0;
      int flag = Flags.current();
      // Centres the label vertically; the division by 2.0F keeps a fractional offset.
      float labelOffsetY = (this.contentHeight - FontRenderer2.font13.getHeight(this.contents.getLabel())) / 2.0F;
      // Right-aligns the box; with width 100 and spacing 5, the offset is 100 - 5 - 13 = 82.
      float boxOffsetX = this.width - CheckBox.defaultSpacing - this.boxWidth;
      // Integer division: (16 - 13) / 2 = 1.
      float boxOffsetY = (this.contentHeight - this.boxHeight) / 2;
      FontRenderer2.font13.drawString(this.contents.getLabel(), this.posX + CheckBox.defaultSpacing, this.posY + labelOffsetY, -1);
      ResourceIdentifier texture;
      this.labelX = this.posX + boxOffsetX;
      // With a nonzero flag the unchecked texture is chosen, GL state is not reset, and labelY
      // keeps its previous value.
      if (flag != 0) {
         texture = this.uncheckedTexture;
      } else {
         this.labelY = this.posY + boxOffsetY;
         RenderUtil.resetGl();
         if (checked != 0) {
            if (assertionsDisabled) {
               throw null;
            }
            texture = this.checkedTexture;
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            texture = this.uncheckedTexture;
         }
      }
      int color;
      // A nonzero flag uses the checked state (0 or 1) as the colour, checked uses -1 (opaque
      // white), and unchecked draws in grey and returns early.
      if (flag != 0) {
         color = checked;
      } else if (checked != 0) {
         if (assertionsDisabled) {
            throw null;
         }
         color = -1;
      } else {
         // getRGB adds full alpha, giving 0xFF787878.
         color = new Color(120, 120, 120).getRGB();
         RenderUtil.drawTexture(texture, this.labelX, this.labelY, (float) this.boxWidth, (float) this.boxHeight, color);
         return;
      }
      if (assertionsDisabled) {
         throw null;
      }
      RenderUtil.drawTexture(texture, this.labelX, this.labelY, (float) this.boxWidth, (float) this.boxHeight, color);
   }

   @Override
   public void tick(int mouseX, int mouseY, int button) {
      int flag = Flags.current();
      // Coordinates come from the last render, truncated to int, and stay 0 until render has run.
      int state = RenderUtil.isInsideRect(mouseX, mouseY, (int) this.labelX, (int) this.labelY, this.boxWidth, this.boxHeight) ? 1 : 0;
      // With a zero flag, a click outside the box changes nothing; inside, state is reused to hold
      // the current value.
      if (flag == 0) {
         if (state == 0) {
            return;
         }
         if (assertionsDisabled) {
            throw null;
         }
         state = ((Boolean) this.contents.getValue()).booleanValue() ? 1 : 0;
         if (assertionsDisabled) {
            throw null;
         }
      }
      ChartContext contents = this.contents;
      boolean newValue;
      // A nonzero flag sets the value to whether the pointer is inside the box; a zero flag
      // inverts the value, so true becomes false. The button argument is not consulted.
      if (flag != 0) {
         if (assertionsDisabled) {
            throw null;
         }
         newValue = state != 0;
      } else if (state != 0) {
         newValue = false;
      } else {
         if (assertionsDisabled) {
            throw null;
         }
         newValue = true;
      }
      contents.setValue(Boolean.valueOf(newValue));
   }

   /**
    * Decodes one-, two- and three-byte UTF-8-style sequences into chars. For example, bytes 0xC3
    * 0xA9 give (3 << 6) | 41 = 233. Lead values below 192 are copied unchanged, and a three-byte
    * lead with fewer than two bytes after it is skipped.
    */
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length;
      // Each char takes at least one byte, so the byte count bounds the output; count records how
      // many chars were actually written.
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 63));
            chars[count++] = combined;
         }
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   /**
    * The caller writes `throw sneakyThrow(...)` so the compiler sees the path end. T is inferred
    * as an unchecked type, which lets checked exceptions pass undeclared.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static MethodHandle resolverHandle() {
      // Cell 0 holds the resolver handle; once it is stored, the lookup is not repeated.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, MethodHandles.lookup().findStatic(CheckBox.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            // A lookup failure is stored as a LinkageError, so every later call rethrows it
            // instead of retrying the lookup.
            linked = Linkage.keep(0, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType resolverType() {
      // Matches resolveConstant's parameter list and Object return, which resolverHandle looks up
      // against.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String linkString0(int index, long seed) {
      // Cell 1 belongs to this method and cell 3 to linkString1, so each has its own call site and
      // constant.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            // Runs the bootstrap handle with a lookup, a name and the (int,long)String type.
            linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      try {
         // invokeExact needs the call shape to match (int,long)String exactly, which the String
         // cast and the argument types provide.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 2 holds the bootstrap handle shared by both link methods.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findStatic(CheckBox.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      // Matches bootstrap's signature.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkString1(int index, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily linked method handles and call sites, each kept in its own cell.
   private static final class Linkage {
      /**
       * Cells: 0 resolver handle, 1 and 3 call sites, 2 bootstrap handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // Only the first writer wins; a thread that loses the race returns the stored winner, so
         // all callers see one result.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            // The stored error instance is rethrown on each access.
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType, and the returned site's target must match
            // it exactly.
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
            // The bootstrap must take a Lookup first and have at least two parameters.
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // identity on the class in arguments[2] converts the bootstrap result to that type,
            // and a mismatch is wrapped below.
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is returned as is.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         // Defaults to IncompatibleClassChangeError; each exception type below replaces it, and at
         // most one matches.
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
         // Uses the original cause when present, otherwise the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Works like sneakyThrow, letting callers rethrow link failures unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
