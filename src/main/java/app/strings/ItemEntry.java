/*
 * Implements one horizontal volume slider for a single SoundCategory, showing a translated label
 * plus a percentage and writing its level to the client settings when pressed or dragged. The
 * constructor reads the starting level from the owning ItemListPanel2's provider. hitTest,
 * onRender and onRelease form the press, drag and release cycle, linked through the selected flag.
 * Each displayed string comes from a helper that links a call site once through the Linkage cell
 * table. That site's first call passes through bootstrapCallSite's collector to bootstrapString,
 * which decrypts a table entry with decode and then rebinds the site to return that string
 * directly; the static initializer must have filled strings5 and decoded before any decode.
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

class ItemEntry extends Element {
   /**
    * Set true by a press in hitTest and cleared by onRelease; when the secondary flag is nonzero,
    * onRender drags only while it is true.
    */
   public boolean selected;
   /**
    * Slider position as a fraction kept in 0..1 by clamping; also the level written to settings.
    */
   public float progress;

   /**
    * Translated label prefix; text is always rebuilt as this, a separator string, then
    * owner.percentText(kind).
    */
   private final String text2;
   private final SoundCategory kind;
   /**
    * Panel that supplies percentText, the client and, through getProvider, the stored levels.
    */
   final ItemListPanel2 owner;

   /**
    * Class-wide seed computed once at class init; every method XORs it with its own constant to
    * get a local k, from which the per-call decode seeds are derived.
    */
   private static final long key = Bootstrap3.create(
      0x9ade460bc753082cL ^ 0x67b4c37ad8de0609L, 
      0xf3cb0a8bc86b4539L ^ 0x7556d6712e398837L, 
      java.lang.invoke.MethodHandles.lookup().lookupClass())
      .scale(0x542222353970ac9dL ^ 0x542251de538cee07L);

   /**
    * Ciphertexts held as ISO-8859-1 strings, one per slot that decode can select.
    */
   private static final String[] strings5;
   /**
    * Lazily filled plaintexts; a slot stays null until decode first handles that index.
    */
   private static final String[] decoded;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so no Cipher instance is
    * shared between threads.
    */
   private static final Map decodeCache = new HashMap<>(13);

   // Decrypts the two length-prefixed blobs into the encrypted string table
   static {
      try {
         final long k = key ^ (0x1fb50ddd2ee2c09bL ^ 0x1fb53717f0997027L);
         final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         final byte[] keyBytes = new byte[8];

         // Key bytes are the eight bytes of k, most significant first: byte 0 is the top 8 bits,
         // and byte i is k shifted left by 8*i then right by 56; for k = 0x0102030405060708 that
         // gives 01 02 ... 08.
         keyBytes[0] = (byte) (k >>> 0x38);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (k << i * 0x8 >>> 0x38);
         }

         // DES in CBC mode with a zero IV, so every chunk decrypts on its own under the same key.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         // Each blob is a run of chunks: the first chunk's length is fixed (16 here, 32 for the
         // second blob), and the char just after each chunk holds the next chunk's length.
         final String[] table = new String[4];
         int count = 0;
         String blob = "";
         int blobLength = blob.length();
         int chunkLength = 16;
         int offset = -1;
         boolean lastBlob = false;

         while (true) {
            // Starting offset at -1 and incrementing first makes the first chunk begin at 0 and
            // each later chunk begin one past its length char; for example the first chunk spans
            // 0..15, the length is read at 16 and the next chunk starts at 17.
            offset++;
            final String chunk = blob.substring(offset, offset + chunkLength);
            table[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

            // Moves past the chunk; while still inside the blob, the char there becomes the next
            // chunk length.
            if ((offset += chunkLength) < blobLength) {
               chunkLength = blob.charAt(offset);
            } else if (!lastBlob) {
               blob = "";
               blobLength = blob.length();
               chunkLength = 32;
               offset = -1;
               lastBlob = true;
            } else {
               break;
            }
         }

         strings5 = table;
         decoded = new String[4];
      } catch (final Throwable t) {
         // Rethrows the original throwable unchanged, so class initialization fails with that
         // cause rather than a wrapper built here.
         throw rethrow(t);
      }
   }

   private static String decode(final int stringIndex, final long keys) {
      try {
         // The table slot is stringIndex XORed with masked bits of keys and a fixed constant; the
         // caller's index and seed must combine to a valid slot or the array access throws.
         final int totalStringIndex = stringIndex ^ (int) (keys & (0xd7bf8e32182b0fdaL ^ 0xd7bf8e32182b7025L)) ^ 0x1310;

         if (decoded[totalStringIndex] == null) {
            Object[] cipherData;

            // Builds the cipher objects once per thread id and reuses them on that thread's later
            // decodes.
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
               // Same big-endian byte layout as the static initializer, but taken from the
               // caller's keys value rather than the class seed.
               keyBytes[0] = (byte) (keys >>> 0x38);

               for (int i = 1; i < 8; i++) {
                  keyBytes[i] = (byte) (keys << i * 0x8 >>> 0x38);
               }
            }

            final DESKeySpec dks = new DESKeySpec(keyBytes);
            final SecretKey desKey = ((SecretKeyFactory) cipherData[1]).generateSecret(dks);

            ((Cipher) cipherData[0]).init(Cipher.DECRYPT_MODE, desKey, (IvParameterSpec) cipherData[2]);

            final byte[] ciphertext = strings5[totalStringIndex].getBytes("ISO-8859-1");

            // Caches the plaintext so each slot is decrypted at most once per thread that finds it
            // still null.
            decoded[totalStringIndex] = decodeModifiedUtf8(((Cipher) cipherData[0]).doFinal(ciphertext));
         }

         return decoded[totalStringIndex];
      } catch (final Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * info holds the site's two collected arguments, the int index and the long seed; once decoded,
    * the site is rebound to a constant that drops both arguments, so later calls return the same
    * string without decoding.
    */
   private static Object bootstrapString(final MethodHandles.Lookup l, final MutableCallSite mcs, final String name, final Object[] info) {
      final String stringResult = decode(((Integer) info[0]), (((Long) info[1])));
      final MethodHandle methodHandle = MethodHandles.constant(String.class, stringResult);

      mcs.setTarget(MethodHandles.dropArguments(methodHandle, 0, int.class, long.class));

      return stringResult;
   }

   /**
    * Decodes Java modified UTF-8. A lead byte below 0xC0 is copied as one char, 0xC0 to 0xDF
    * combines with one following byte, and 0xE0 or above combines with two following bytes when at
    * least two remain, otherwise it is skipped. For example C3 A9 gives (3 << 6) | 0x29 = 0xE9.
    * The output array is sized to the byte count because no char uses fewer than one byte.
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
    * Links a MutableCallSite of the requested type. Its first target is the collector with lookup,
    * site and name bound in front and the call's own arguments gathered into an Object[], cast
    * back to the site type so invokeExact matches. Failures are wrapped with the name and type.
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

   public ItemEntry(ItemListPanel2 owner, int id, int x, int y, SoundCategory kind, boolean wide) {
      // Width is 310 for the wide slider and 150 otherwise, with a height of 20; text starts empty
      // and is filled below.
      super(id, x, y, wide ? 310 : 150, 20, "");
      long k = key ^ (0xf99961bbb4bb226fL ^ 0xf9991cba5eef36a3L);
      this.progress = 1.0F;
      this.owner = owner;
      this.kind = kind;
      this.text2 = Translator.format(labelKeyString(14300, (k ^ 0x91fa6783a57d4b9dL ^ 0xd076d0f8f72e8f84L)) + kind.getName(), new Object[0]);
      this.text = this.text2 + labelSeparatorString(32482, (k ^ 0x16de8e22721ecbf3L ^ 0x3d43fff0cdae46d6L)) + owner.percentText(kind);
      // The provider's stored level replaces the 1.0 default set above.
      this.progress = ItemListPanel2.getProvider(owner).getLevel(kind);
   }

   @Override
   protected void onRender(GameClient client, int mouseX, int mouseY) {
      // Each method derives its own k from key; the seeds passed to the string helpers are built
      // from it.
      long k = key ^ (0x76e6ad753b46a03bL ^ 0x76e6c1cec24490d2L);
      int runtimeFlag = Flags.secondary();
      boolean active;

      // With the secondary flag zero, the slider follows the mouse whenever it is enabled;
      // otherwise a disabled slider draws nothing and an enabled one moves only while selected.
      if (runtimeFlag == 0) {
         active = this.enabled;
      } else {
         if (!this.enabled) {
            return;
         }

         active = this.selected;
      }

      if (active) {
         // The knob's centre track excludes 4 pixels at each end: with x 10, width 150 and mouseX
         // 80, progress = (80 - 14) / 142 ≈ 0.465, then clamped to 0..1.
         this.progress = ((float)mouseX - (this.x + 4.0F)) / (float)(this.width - 8);
         this.progress = MathHelper.clampFloat(this.progress, 0.0F, 1.0F);
         // Writes and saves the level on every rendered frame while dragging, and refreshes the
         // label's percentage.
         client.settings.setLevel(this.kind, this.progress);
         client.settings.save();
         this.text = this.text2 + dragSeparatorString(32482, (k ^ 0x715ab42d17a67725L ^ 0x5ac7d445bb40de25L)) + this.owner.percentText(this.kind);
      }

      RenderState.color(1.0F, 1.0F, 1.0F, 1.0F);
      // Draws the 8-pixel knob as two 4-pixel halves taken from texture columns 0 and 196 at row
      // 66, placed at x + (width - 8) * progress truncated; progress 0.5 with width 150 puts it 71
      // pixels in.
      this.drawTexturedModalRect(this.x + (float)((int)((this.width - 8) * this.progress)), this.y, 0, 66, 4, 20);
      this.drawTexturedModalRect(this.x + (float)((int)((this.width - 8) * this.progress)) + 4.0F, this.y, 196, 66, 4, 20);
   }

   @Override
   public boolean hitTest(GameClient client, int mouseX, int mouseY) {
      long k = key ^ (0xfe8007d94d27a9bcL ^ 0xfe8053178e5ecb16L);
      int runtimeFlag = Flags.primary();
      // When the primary flag is nonzero, only the element's own hit result is returned and the
      // slider is not moved.
      boolean pressed = super.hitTest(client, mouseX, mouseY);
      if (runtimeFlag != 0) {
         return pressed;
      } else {
         // A press jumps the knob to the mouse with the same mapping as onRender, saves the level
         // and selects the slider so dragging can follow.
         if (pressed) {
            this.progress = ((float)mouseX - (this.x + 4.0F)) / (float)(this.width - 8);
            this.progress = MathHelper.clampFloat(this.progress, 0.0F, 1.0F);
            client.settings.setLevel(this.kind, this.progress);
            client.settings.save();
            this.text = this.text2 + pressSeparatorString(27329, (k ^ 0x8995bba70f24cb16L ^ 0xedaf3134df34a475L)) + this.owner.percentText(this.kind);
            this.selected = true;
         }

         return pressed;
      }
   }

   @Override
   public void attach(SceneDelegate manager) {
   }

   @Override
   public void onRelease(int mouseX, int mouseY) {
      long k = key ^ (0xdf61633adaf02794L ^ 0xdf61695241003f75L);
      // Only a release that ends a press on this slider plays the sound at pitch 1.0 through the
      // owner's client; selected is cleared on every release.
      if (this.selected) {
         if (this.kind == SoundCategory.MASTER) {
            float level = 1.0F;
         } else {
            ItemListPanel2.getProvider(this.owner).getLevel(this.kind);
         }

         this.owner.client.getSoundHandler().play(SoundRecord.create(new ResourceIdentifier(soundNameString(29736, (k ^ 0x876b55bf7ee1b0abL ^ 0x9e9a2f76ca31bb68L))), 1.0F));
      }

      this.selected = false;
   }

   @Override
   protected int computeState(boolean hovered) {
      return 0;
   }

   /**
    * Returns its argument unchanged.
    */
   private static GuiException passThrough(GuiException exception) {
      return exception;
   }

   /**
    * The cast to the type variable is erased, so a checked throwable escapes without being
    * declared; it never returns, and callers write throw rethrow(t) only to satisfy the compiler.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 caches this helper's call site; once linked, or once linking fails, every later call
    * reuses that cell and a stored error is rethrown on each call.
    */
   private static String soundNameString(int index, long seed) {
      Linkage.Cell cell = Linkage.cells.get(0);
      if (cell == null) {
         try {
            cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            cell = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) String signature, which the cast and the two
         // argument types supply.
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle to the static bootstrap method; reflective lookup failures are
    * stored as the matching LinkageError.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage.Cell cell = Linkage.cells.get(1);
      if (cell == null) {
         try {
            cell = Linkage.keep(1, MethodHandles.lookup().findStatic(ItemEntry.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            cell = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            cell = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType bootstrapType() {
      // Signature a bootstrap method takes: lookup, name and site type, returning a CallSite.
      return MethodType.methodType(java.lang.invoke.CallSite.class, new Class[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class});
   }

   private static MethodType siteType() {
      // Type of every string call site: int index and long seed in, String out.
      return MethodType.methodType(String.class, int.class, long.class);
   }

   private static MethodHandle collectorHandle() {
      // Cell 2 caches the handle whose type, given by collectorType, matches bootstrapString.
      Linkage.Cell cell = Linkage.cells.get(2);
      if (cell == null) {
         try {
            cell = Linkage.keep(2, MethodHandles.lookup().findStatic(ItemEntry.class, "", collectorType()), null);
         } catch (ReflectiveOperationException error) {
            cell = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            cell = Linkage.keep(2, null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType collectorType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   /**
    * Same linking scheme as soundNameString, on cell 3.
    */
   private static String pressSeparatorString(int index, long seed) {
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
    * Same linking scheme, on cell 4; its result is the translation key prefix used in the
    * constructor.
    */
   private static String labelKeyString(int index, long seed) {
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
    * Same linking scheme, on cell 5.
    */
   private static String labelSeparatorString(int index, long seed) {
      Linkage.Cell cell = Linkage.cells.get(5);
      if (cell == null) {
         try {
            cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            cell = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme, on cell 6.
    */
   private static String dragSeparatorString(int index, long seed) {
      Linkage.Cell cell = Linkage.cells.get(6);
      if (cell == null) {
         try {
            cell = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            cell = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static final class Linkage {
      /**
       * One slot per helper above, indices 0 to 6, each written at most once.
       */
      static final AtomicReferenceArray<Linkage.Cell> cells = new AtomicReferenceArray(7);

      static Linkage.Cell keep(int index, Object value, LinkageError error) {
         // Compare-and-set keeps the first stored cell, and the read-back returns whichever cell
         // won, so threads racing to link agree on one result.
         cells.compareAndSet(index, null, new Linkage.Cell(value, error));
         return (Linkage.Cell)cells.get(index);
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // arguments are the lookup, name and site type; the made site is accepted only if its
            // target has exactly that type.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through as they are; any other throwable becomes a BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Accepts only a bootstrap handle with at least two parameters whose first is a
            // Lookup, and passes its result through an identity handle of the class in
            // arguments[2].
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
         // A LinkageError cause is returned directly; otherwise the exception maps to its matching
         // error type, falling back to IncompatibleClassChangeError, with the original cause or
         // the exception itself attached.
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

      /**
       * Same unchecked rethrow as rethrow, for use inside the cell helpers.
       */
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

         /**
          * Holds either a linked value or the error from linking; get rethrows the stored error
          * each time.
          */
         Object get() {
            if (this.error != null) {
               throw this.error;
            } else {
               return this.value;
            }
         }
      }
   }
}
