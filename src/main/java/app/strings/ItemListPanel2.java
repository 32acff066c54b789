/*
 * Builds and runs the sound settings screen: a full-width slider for the master category, then one
 * slider for every other SoundCategory in a two-column grid, then a button with id 200 that saves
 * settings and returns to the screen passed in as mode. Sliders call back into percentText for
 * their labels and reach the level provider through getProvider. Displayed strings come from
 * helpers that link a call site once through the Linkage table; the first call decrypts a table
 * entry with decode, and the site is then rebound to return that string. The static initializer
 * must fill strings and decodedStrings before any decode.
 */
package app.strings;

import java.io.IOException;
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

public class ItemListPanel2 extends Screen {
   /**
    * Starts as a decoded string in the constructor and is replaced by a translated title in
    * populate.
    */
   protected String title;
   /**
    * Translated text shown instead of a number when a category's level is exactly zero.
    */
   private String subtitle;
   /**
    * Screen displayed again when the button with id 200 is pressed.
    */
   private final Screen MODE;
   /**
    * Source of the stored level for each category, read by percentText and by the sliders.
    */
   private final Context2 CONNECTION;

   /**
    * Class-wide seed computed once at class init; each method XORs it with its own constant to
    * derive local k values.
    */
   private static final long key = Bootstrap3.create(
      0x8e3827c75602b0a8L ^ 0xf9fb72724cf984b3L, 
      0xe9bc095fcfc2f388L ^ 0x205c33c8e6eb910aL, 
      java.lang.invoke.MethodHandles.lookup().lookupClass())
      .scale(0x16b34e81efd5a6bcL ^ 0x16b35bfd76c48a94L);

   /**
    * Ciphertexts held as ISO-8859-1 strings; decodedStrings caches their plaintexts per slot.
    */
   private static final String[] strings;
   private static final String[] decodedStrings;
   /**
    * Per-thread cipher objects keyed by thread id, built on that thread's first decode.
    */
   private static final Map decodeCache = new HashMap<>(13);

   // Decrypts the two length-prefixed blobs into the encrypted string table
   static {
      try {
         final long k = key ^ (0xebb2d3400765bab7L ^ 0xebb2a12ffd55b15dL);
         final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         final byte[] keyBytes = new byte[8];

         // Key bytes are k's eight bytes, most significant first.
         keyBytes[0] = (byte) (k >>> 0x38);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (k << i * 0x8 >>> 0x38);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         final String[] table = new String[4];
         int count = 0;
         String blob = "";
         int blobLength = blob.length();
         // The first chunk of the first blob is 16 chars and the first chunk of the second blob is
         // 24; after each chunk the char at the new offset gives the next length, and the
         // increment at the top of the loop steps past it.
         int chunkLength = 16;
         int offset = -1;
         boolean lastBlob = false;

         while (true) {
            offset++;
            final String chunk = blob.substring(offset, offset + chunkLength);
            table[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

            if ((offset += chunkLength) < blobLength) {
               chunkLength = blob.charAt(offset);
            } else if (!lastBlob) {
               blob = "";
               blobLength = blob.length();
               chunkLength = 24;
               offset = -1;
               lastBlob = true;
            } else {
               break;
            }
         }

         strings = table;
         decodedStrings = new String[4];
      } catch (final Throwable t) {
         // Rethrows the original throwable unchanged from class initialization.
         throw rethrow(t);
      }
   }

   private static String decode(final int stringIndex, final long keys) {
      try {
         // The slot is stringIndex XORed with masked bits of keys and a fixed constant; index and
         // seed must combine to a valid slot.
         final int totalStringIndex = stringIndex ^ (int) (keys & (0x9518a9e2702a0363L ^ 0x9518a9e2702a7c9cL)) ^ 0x542;

         if (decodedStrings[totalStringIndex] == null) {
            Object[] cipherData;

            if ((cipherData = (Object[]) decodeCache.get(Thread.currentThread().getId())) == null) {
               try {
                  final Long t = Thread.currentThread().getId();
                  cipherData = new Object[3];
                  cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherData[1] = SecretKeyFactory.getInstance("DES");
                  cipherData[2] = new IvParameterSpec(new byte[8]);

                  decodeCache.put(t, cipherData);
               } catch (final Exception e) {
                  throw new RuntimeException("", e);
               }
            }

            final byte[] keyBytes = new byte[8];

            {
               // Key bytes come from the caller's keys value, most significant byte first.
               keyBytes[0] = (byte) (keys >>> 0x38);

               for (int i = 1; i < 8; i++) {
                  keyBytes[i] = (byte) (keys << i * 0x8 >>> 0x38);
               }
            }

            final DESKeySpec dks = new DESKeySpec(keyBytes);
            final SecretKey desKey = ((SecretKeyFactory) cipherData[1]).generateSecret(dks);

            ((Cipher) cipherData[0]).init(Cipher.DECRYPT_MODE, desKey, (IvParameterSpec) cipherData[2]);

            final byte[] ciphertext = strings[totalStringIndex].getBytes("ISO-8859-1");

            // Decrypted once per slot and reused on later calls.
            decodedStrings[totalStringIndex] = decodeModifiedUtf8(((Cipher) cipherData[0]).doFinal(ciphertext));
         }

         return decodedStrings[totalStringIndex];
      } catch (final Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * Decodes with the two collected call arguments, then rebinds the site to a constant that
    * ignores them.
    */
   private static Object bootstrapString(final MethodHandles.Lookup l, final MutableCallSite mcs, final String name, final Object[] info) {
      final String stringResult = decode(((Integer) info[0]), (((Long) info[1])));
      final MethodHandle methodHandle = MethodHandles.constant(String.class, stringResult);

      mcs.setTarget(MethodHandles.dropArguments(methodHandle, 0, int.class, long.class));

      return stringResult;
   }

   public ItemListPanel2(final Screen mode, final Context2 connection) {
      super();
      // Each method derives its own k from key, and the string helpers' seeds are built from it.
      final long k = key ^ (0xc9fd1553de73cdb8L ^ 0xc9fd0bb8dc9b80e8L);
      this.title = initialTitleString(6012, (k ^ 0x311f01da0312b8d6L ^ 0x1bab1be7823c6e0L));
      this.MODE = mode;
      this.CONNECTION = connection;
   }

   @Override
   public void populate() {
      try {
         final long k = key ^ (0xde88ecbf335679cdL ^ 0xde88af48701e9662L);
         final int runtimeFlagWidth = Flags.primary();
         // p counts grid cells: x = width/2 - 155 + (p % 2) * 160 and y = height/6 - 12 + (p / 2)
         // * 24; with width 320 the columns sit at x 5 and 165.
         int p = 0;
         // A nonzero primary flag makes the loop return on its first pass, so only the master
         // slider is added and no return button.
         int index = runtimeFlagWidth;

         this.title = Translator.format(titleKeyString(12916, (k ^ 0x1003bf8eb957e1bdL ^ 0x569128884f32187fL)), new Object[0]);
         this.subtitle = Translator.format(zeroValueKeyString(11432, (k ^ 0xcd930a2c211cbf8L ^ 0x1f2981517bace4L)), new Object[0]);

         // The master slider is 310 wide and covers both columns of the first row.
         this.buttons.add(new ItemEntry(this, SoundCategory.MASTER.getId(), this.width / 2 - 155 + (p % 2) * 160, this.height / 6 - 12 + ((p >> 1)) * 24, SoundCategory.MASTER, true));
         p++;

         // Two increments move p from 0 to 2, so the next slider starts the second row in the left
         // column.
         ++p;
         for (final SoundCategory type : SoundCategory.values()) {
            if (index != 0) {
               return;
            }

            // Master is skipped here because it was already placed above.
            if (type != SoundCategory.MASTER) {
               this.buttons.add(new ItemEntry(this, type.getId(), this.width / 2 - 155 + (p % 2) * 160, this.height / 6 - 12 + ((p >> 1)) * 24, type, false));

               ++p;
            }
         }

         // The return button uses id 200, which actionPerformed matches on, and sits at height/6 +
         // 168 below the grid.
         this.buttons.add(new Element(200, this.width / 2 - 100, this.height / 6 + 168, Translator.format(returnButtonKeyString(15567, (k ^ 0x585de1640f79debfL ^ 0x72654376f626a9c7L)), new Object[0])));
      } catch (final Exception ex) {
         // Rethrows the caught exception unchanged.
         throw rethrow(passThrough(ex));
      }
   }

   @Override
   protected void actionPerformed(final Element button) throws IOException {
      final long k = key ^ (0x488dbec42e8e9a65L ^ 0x488d8c9d0c254ac2L);

      try {
         // Invisible buttons are ignored; only layer 200 acts, saving settings before switching to
         // MODE.
         if (!button.visible) {
            return;
         } else if (button.layer == 200) {
            client.settings.save();
            client.displayScreen(this.MODE);
         }
      } catch (final Exception ex) {
         throw rethrow(passThrough(ex));
      }
   }

   protected String percentText(final SoundCategory e) {
      try {
         final long k = key ^ (0xaf1036e3354899cfL ^ 0xaf102ee1a784f6e2L);
         final float completion = CONNECTION.getLevel(e);
         String percent = null;

         // Only a level of exactly 0.0 shows the subtitle; any other level is multiplied by 100
         // and truncated, so 0.456 gives 45 and 0.004 gives 0.
         if (completion == 0.0F) {
            percent = this.subtitle;
         } else {
            percent = ((int) (completion * 100.0F)) + "";
         }

         return percent;
      } catch (final Exception ex) {
         throw rethrow(passThrough(ex));
      }
   }

   @Override
   public void render(final int mouseXPosition, final int mouseYPosition, final float deltaTime) {
      // Background first, then the title centred at y 15 in white, then the superclass draws the
      // buttons on top.
      drawBackground();
      this.drawCenteredString(this.fontRenderer, this.title, this.width / 2, 15.0F, 0xFFFFFF);
      super.render(mouseXPosition, mouseYPosition, deltaTime);
   }

   /**
    * Decodes modified UTF-8: one byte below 0xC0, two bytes for lead 0xC0 to 0xDF, three for 0xE0
    * or above when two bytes remain, otherwise the lead is skipped; for example C3 A9 gives 0xE9.
    */
   private static String decodeModifiedUtf8(final byte[] buf) {
      int len = 0;
      final int bufLen = buf.length;
      final char[] out = new char[bufLen];

      for (int i = 0; i < bufLen; i++) {
         final int c = buf[i] & 255;
         if (c < 192) {
            out[len++] = (char)c;
         } else if (c < 224) {
            char c2 = (char)(buf[i] & 31);
            c2 = (char)(c2 << 6);
            c2 = (char)(c2 | (char)(buf[++i] & 63));
            out[len++] = c2;
         } else if (i < bufLen - 2) {
            final char v2 = (char)(c & 15);
            final char v3 = (char)(v2 << 12);
            char v4 = (char)(buf[++i] & 63);
            char v5 = (char)(v3 | (char)(v4 << 6));
            v4 = (char)(buf[++i] & 63);
            v5 = (char)(v5 | (char)v4);
            out[len++] = v5;
         } else {
            continue;
         }
      }

      return new String(out, 0, len);
   }

   /**
    * Creates the mutable site with a collector target that binds lookup, site and name and gathers
    * the call's arguments into an Object[].
    */
   private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
      final MutableCallSite mcs = new MutableCallSite(type);

      try {
         final MethodHandle collector = collectorHandle().asCollector(Object[].class, type.parameterCount());
         mcs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, new Object[]{lookup, mcs, name}), type));
      } catch (final Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      return mcs;
   }

   /**
    * Static accessor that lets ItemEntry read the private CONNECTION field.
    */
   static Context2 getProvider(ItemListPanel2 panel) {
      return panel.CONNECTION;
   }

   /**
    * Returns its argument unchanged.
    */
   private static Exception passThrough(Exception exception) {
      return exception;
   }

   /**
    * The erased cast lets a checked throwable escape undeclared; it never returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 caches this site once linked; a linking error is stored and rethrown on every later
    * call.
    */
   private static String initialTitleString(int index, long seed) {
      Linkage.Cell cell = Linkage.cells.get(0);
      if (cell == null) {
         try {
            cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            cell = Linkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the bootstrap handle, with reflective failures turned into LinkageErrors.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage.Cell cell = Linkage.cells.get(1);
      if (cell == null) {
         try {
            cell = Linkage.keep(1, MethodHandles.lookup().findStatic(ItemListPanel2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            cell = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            cell = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(java.lang.invoke.CallSite.class, new Class[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class});
   }

   private static MethodType siteType() {
      // Every string site takes an int index and a long seed and returns a String.
      return MethodType.methodType(String.class, int.class, long.class);
   }

   /**
    * Same linking scheme, on cell 2.
    */
   private static String titleKeyString(int index, long seed) {
      Linkage.Cell cell = Linkage.cells.get(2);
      if (cell == null) {
         try {
            cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            cell = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme, on cell 3.
    */
   private static String zeroValueKeyString(int index, long seed) {
      Linkage.Cell cell = Linkage.cells.get(3);
      if (cell == null) {
         try {
            cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            cell = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme, on cell 4.
    */
   private static String returnButtonKeyString(int index, long seed) {
      Linkage.Cell cell = Linkage.cells.get(4);
      if (cell == null) {
         try {
            cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            cell = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5 caches the handle of collectorType, whose signature matches bootstrapString.
    */
   private static MethodHandle collectorHandle() {
      Linkage.Cell cell = Linkage.cells.get(5);
      if (cell == null) {
         try {
            cell = Linkage.keep(5, MethodHandles.lookup().findStatic(ItemListPanel2.class, "", collectorType()), null);
         } catch (ReflectiveOperationException error) {
            cell = Linkage.keep(5, null, Linkage.failure(error));
         } catch (LinkageError error) {
            cell = Linkage.keep(5, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType collectorType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   private static final class Linkage {
      /**
       * Six slots, indices 0 to 5, one per cached helper above.
       */
      static final AtomicReferenceArray<Linkage.Cell> cells = new AtomicReferenceArray(6);

      static Linkage.Cell keep(int index, Object value, LinkageError error) {
         // First writer wins, and every caller gets back the stored cell.
         cells.compareAndSet(index, null, new Linkage.Cell(value, error));
         return (Linkage.Cell)cells.get(index);
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // Accepts only a CallSite whose target type equals the requested site type in
            // arguments[2].
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a Lookup first parameter and at least two parameters, and passes the result
            // through an identity handle of the class in arguments[2].
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // Maps reflective exceptions to their matching LinkageError, keeping the original cause.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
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
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }

      private static final class Cell {
         final Object value;
         final LinkageError error;

         Cell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
         }

         Object get() {
            // Throws the stored error if linking failed, otherwise returns the linked value.
            if (this.error != null) {
               throw this.error;
            } else {
               return this.value;
            }
         }
      }
   }
}
