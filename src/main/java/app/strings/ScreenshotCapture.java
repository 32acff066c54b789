/*
 * Captures the current OpenGL image, either the target's whole texture or a rectangle read from
 * the framebuffer, turns it into a BufferedImage, writes it with ImageIO into a subdirectory and
 * returns a chat node naming the file or the failure. Every text literal comes from a helper such
 * as directoryNameString, which links a MutableCallSite on its first call. Linking decrypts one
 * DES-encrypted table entry and swaps the site's target for a constant, so later calls return it
 * directly. The static initializer must finish first, since it derives the keys and fills the
 * table. The pixel buffers and all caches are static and shared by every call.
 */
package app.strings;

import app.strings.ScopedKey.Scope;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class ScreenshotCapture {
  /**
   * Assigned in the static block, after the string table exists; used only on the failure path.
   */
  private static final Logger logger;
  private static final DateFormat timestampFormat;
  /**
   * Grown together with pixelBuffer and kept between captures, so each holds at least the largest
   * pixel count seen so far.
   */
  private static int[] pixels;
  private static IntBuffer pixelBuffer;

  /**
   * Saves a screenshot to a file with a generated name.
   */
  public static Node saveScreenshot(File file, int width, int height, Page target) {
    // A null filename makes saveScreenshotAs pick a fresh name through uniqueFile.
    return saveScreenshotAs(file, null, width, height, target);
  }

  /**
   * Returns a file that does not yet exist, based from the provided parent directory, using the
   * current timestamp and a unique counter.
   */
  private static File uniqueFile(File dir) {
    // Each method XORs the class key with its own constant; the string helpers then mix this
    // result with further constants.
    long stringKey = key ^ (0x93198e8d4de47aa7L ^ 0x9319a2856d86c960L);
    // Formatted once, so every candidate name shares the same timestamp even if the loop runs
    // across a clock tick.
    String timestamp = timestampFormat.format(new Date()).toString();

    // The first candidate has no counter and later ones append it directly: if the bare name and
    // counter 2 both exist, counter 3 is tried next, each followed by the suffix from
    // fileSuffixString.
    int i = 1;
    while (true) {
      File result =
          new File(
              dir,
              timestamp
                  + ((i == 1) ? "" : i + "")
                  + fileSuffixString(
                      1524828527 ^ 1524828749,
                      0xe66127b9334c27d0L ^ 0xb3b5b91d3aa42548L ^ stringKey));
      // The loop ends only when a name is found that does not exist yet.
      if (!result.exists()) {
        return result;
      }
      i++;
    }
  }

  /**
   * Saves a screenshot to a file of the provided name, or of a generated name when none is given,
   * in a subdirectory of the provided directory.
   */
  public static Node saveScreenshotAs(
      File file, String filename, int width, int height, Page target) {
    // Key for this method's string helpers, derived from the class key like the one in uniqueFile.
    long stringKey = key ^ (0xde2665e9545bbf7cL ^ 0xde261d5fbb6c6adeL);
    try {
      File dir =
          new File(
              file,
              directoryNameString(
                  -1254211364 ^ -1254212184,
                  0x788d358af4f9b468L ^ 0x3b4a467f96d02ec5L ^ stringKey));
      // The boolean result is ignored, so an already existing directory is accepted without
      // complaint.
      dir.mkdir();

      boolean framebufferEnabled = TextureBinder.isEnabled();
      if (framebufferEnabled) {
        // the framebuffer texture is read whole, so its full size is used
        width = target.textureWidth;
        height = target.textureHeight;
      }
      // Number of ints needed, one per pixel; for example 1920 by 1080 gives 2,073,600.
      int totalPixels = width * height;
      // The buffers only grow: a smaller capture reuses the larger ones, and both are reallocated
      // together so their lengths stay equal.
      if (pixelBuffer == null || pixelBuffer.capacity() < totalPixels) {
        pixelBuffer = BufferUtils.createIntBuffer(totalPixels);
        pixels = new int[totalPixels];
      }

      // Alignment 1 keeps rows tightly packed, so pixel (x, y) sits at index y * width + x with no
      // row padding.
      GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
      GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
      // Resets position to zero and limit to capacity, so OpenGL writes from the start and the get
      // below reads the whole array.
      pixelBuffer.clear();
      // In texture mode, level 0 of target.texture is bound and read whole, which is why width and
      // height were replaced by the texture size.
      if (TextureBinder.isEnabled()) {
        GlStateManager.bindTexture(target.texture);
        // BGRA with UNSIGNED_INT_8_8_8_8_REV packs each pixel into one int as alpha, red, green,
        // blue from high to low byte, which is the layout BufferedImage.setRGB expects.
        GL11.glGetTexImage(
            GL11.GL_TEXTURE_2D,
            0,
            GL12.GL_BGRA,
            GL12.GL_UNSIGNED_INT_8_8_8_8_REV,
            pixelBuffer);
      } else {
        // Reads from the lower-left corner of the current read buffer, width by height pixels.
        GL11.glReadPixels(
            0,
            0,
            width,
            height,
            GL12.GL_BGRA,
            GL12.GL_UNSIGNED_INT_8_8_8_8_REV,
            pixelBuffer);
      }
      // Copies pixels.length ints starting at position zero; this length always equals the buffer
      // capacity.
      pixelBuffer.get(pixels);
      // OpenGL returns the bottom row first, and this call reorders the rows using width as the
      // row length before the image is built.
      TextureUploader.rotateRows(pixels, width, height);

      BufferedImage image = null;
      // In texture mode only the view rectangle is kept. Its columns 0 to viewWidth-1 are taken
      // from the last viewHeight rows of the texture.
      if (TextureBinder.isEnabled()) {
        image =
            new BufferedImage(target.viewWidth, target.viewHeight, (int) (long) 0x1);
        // Example: a texture height of 1024 and a view height of 1000 give 24, so texture rows 24
        // to 1023 become image rows 0 to 999.
        int yOffset = target.textureHeight - target.viewHeight;
        for (int y = yOffset; y < target.textureHeight; y++) {
          for (int x = 0; x < target.viewWidth; x++) {
            // The row stride is textureWidth, not viewWidth, because the array holds the full
            // texture.
            image.setRGB(x, y - yOffset, pixels[y * target.textureWidth + x]);
          }
        }
      } else {
        image = new BufferedImage(width, height, (int) (long) 0x1);
        // Bulk copy with a scan size of width, matching the packed rows read above.
        image.setRGB(0, 0, width, height, pixels, 0, width);
      }
      // An explicit filename is used as given and may replace an existing file; without one,
      // uniqueFile chooses a name not yet taken.
      File output = filename == null ? uniqueFile(dir) : new File(dir, filename);
      ImageIO.write(
          image,
          imageFormatString(
              233366192 ^ 233350671, 0x1f2df59579dbc900L ^ 0x2829c8b67a7f6a64L ^ stringKey),
          output);
      TextMessage filenameComponent = new TextMessage(output.getName());
      // Attaches the absolute path under Scope.FILE, so the message component carries the saved
      // file's location.
      filenameComponent.getMetadata().add(new ScopedKey(Scope.FILE, output.getAbsolutePath()));
      filenameComponent.getMetadata().setFlag(true);

      // The success text from savedMessageString is combined with the file name component as its
      // argument.
      return new ChatMessage(
          savedMessageString(
              1197310098 ^ 1197312936, 0x658fd23f0a9e971bL ^ 0x6e9903e4c631fbf9L ^ stringKey),
          filenameComponent);
    } catch (Exception ex) {
      // Any exception from GL, the directory or the write ends here and is logged with its stack
      // trace.
      logger.warn(
          warningString(
              -769419145 ^ -769418729, 0x5425519ae9326a00L ^ 0xab8436b57930fbaL ^ stringKey),
          ex);
      // The failure message gets ex.getMessage() as its argument, which may be null.
      return new ChatMessage(
          failedMessageString(
              -507276893 ^ -507253324, 0x996cddb271ad794cL ^ 0xbf0d2a0837ce6287L ^ stringKey),
          ex.getMessage());
    }
  }

  /**
   * Computed once at class load by Bootstrap3 for this class. It is declared before the static
   * block, so it is set before that block derives stringKey from it.
   */
  private static final long key =
      Bootstrap3.forClass(
              0x19f2b1076d06496cL ^ 0xa62d5116beba7f66L,
              0xdfecd4d5911b9f01L ^ 0xf4bc8a1724fbf4c7L,
              MethodHandles.lookup().lookupClass())
          .derive(0x9e3284357fa13bcL ^ 0x9e3f81f2fcbe287L);
  /**
   * Holds the seven entries produced by the static block; each is still ciphertext that decrypt
   * opens with a per-site key.
   */
  private static final String[] encryptedStrings;
  /**
   * Second-level cache, indexed like encryptedStrings; an entry stays null until its first
   * request.
   */
  private static final String[] decryptedStrings = new String[7];
  /**
   * Maps thread id to a {Cipher, SecretKeyFactory, IvParameterSpec} triple, so each thread reuses
   * its own stateful Cipher.
   */
  private static final Map threadCipherCache = new HashMap(13);

  private static String decrypt(int stringIndex, long key) {
    try {
      // The low 15 bits of the key unmask the index. For example, with key & 0x7fff equal to
      // 0x72b0 and stringIndex 3, realIndex is 3 ^ 0x72b0 ^ 0x72b3 = 0.
      int realIndex = stringIndex ^ (int) (key & 0x7fff) ^ 0x72b3;
      // A cached hit returns at once without touching any cipher.
      if (decryptedStrings[realIndex] != null) return decryptedStrings[realIndex];
      Cipher cipher;
      SecretKeyFactory factory;
      IvParameterSpec params;
      try {
        var currentThread = Thread.currentThread().getId();

        Object[] tuple = (Object[]) threadCipherCache.get(currentThread);
        if (tuple != null) {
          cipher = (Cipher) tuple[0];
          factory = (SecretKeyFactory) tuple[1];
          params = (IvParameterSpec) tuple[2];
        } else {
          cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
          factory = SecretKeyFactory.getInstance("DES");
          params = new IvParameterSpec(new byte[8]);
          tuple = new Object[3];
          tuple[0] = cipher;
          tuple[1] = factory;
          tuple[2] = params;
          threadCipherCache.put(currentThread, tuple);
        }
      } catch (Exception e) {
        // Failure to obtain the DES algorithms is wrapped unchecked and then rethrown by the outer
        // catch.
        throw new RuntimeException("", e);
      }
      // Splits the key into bytes from most significant to least: a key of 0x0102030405060708
      // gives bytes 01 to 08, which form the eight-byte DES key.
      DESKeySpec keySpec = new DESKeySpec(java.util.Arrays.copyOf(new byte[] {
        (byte) (key >> 56 & 0xFF),
        (byte) (key << 8 >> 56 & 0xFF),
        (byte) (key << 8 * 2 >> 56 & 0xFF),
        (byte) (key << 8 * 3 >> 56 & 0xFF),
        (byte) (key << 8 * 4 >> 56 & 0xFF),
        (byte) (key << 8 * 5 >> 56 & 0xFF),
        (byte) (key << 8 * 6 >> 56 & 0xFF),
        (byte) (key << 8 * 7 >> 56 & 0xFF),
    },/* key length */ 8));
    var secretKey = factory.generateSecret(keySpec);

    // Re-initialized on every miss, because the key differs from one call site to another.
    cipher.init(Cipher.DECRYPT_MODE, secretKey, params);
    // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored string gives back
    // the raw ciphertext bytes.
    byte[] data = encryptedStrings[realIndex].getBytes("ISO-8859-1");
    var decryptedData = cipher.doFinal(data);
    decryptedStrings[realIndex] = decodeUtf8(decryptedData);
    return decryptedStrings[realIndex];
    } catch (Throwable t) {
      // Checked exceptions such as GeneralSecurityException leave unwrapped through sneakyThrow.
      throw sneakyThrow(t);
    }
  }

  /**
   * Decodes sequences of up to three bytes into UTF-16 chars. For example, C3 A9 gives (0x03 << 6)
   * | 0x29 = 0xE9, and E2 82 AC gives 0x20AC.
   */
  private static String decodeUtf8(byte[] bytes) {
    int i = 0;
    int length = bytes.length;
    char[] chars = new char[length];

    for (int arrayIndex = 0; arrayIndex < length; arrayIndex++) {
      int b = bytes[arrayIndex] & 0xff ^ (int) (long) 0x0;
      // Any byte below 192 becomes one char directly, including lone continuation bytes from 128
      // to 191.
      if (b < 192) {
        // 1-byte, 7-bit
        chars[i++] = (char) b;
      } else if (b < 224) {
        // 2-byte, 11-bit
        char c = (char) (b & 31);
        // Shift left to take last `6-bits`, and
        // then append next byte fragment.
        c = (char) (c << 6 ^ (int) (long) 0x0);
        c |= (char) (bytes[++arrayIndex] & 63 ^ (int) (long) 0x0);
        chars[i++] = c;
      } else if (arrayIndex < length - 2) {
        // 3-byte, 16-bit
        char c = (char) (b & 15 ^ (int) (long) 0x0);
        // Shift left to take last `4-bits` of 1st byte, and
        // then append 2nd byte fragment.
        c = (char) (c << 6 ^ (int) (long) 0x0);
        c |= (char) (bytes[++arrayIndex] & 63 ^ (int) (long) 0x0);
        // Shift left again to make room for last 6-bit fragment,
        // then append 3rd byte fragment.
        c = (char) (c << 6 ^ (int) (long) 0x0);
        c |= (char) (bytes[++arrayIndex] & 63 ^ (int) (long) 0x0);
        chars[i++] = c;
      }
    }

    // i counts the chars produced and can be smaller than the byte count. A lead byte of 224 or
    // more without two following bytes produces no char.
    return new String(chars, 0, i);
  }

  /**
   * The cast to T is erased, so a checked throwable escapes undeclared; the RuntimeException
   * return type lets callers write throw sneakyThrow(t).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

  static {
    try {
      // Outer-layer key for the packed table, separate from the per-site keys used by decrypt.
      long stringKey = key ^ (0x1adb65e6f03190adL ^ 0x1adb5d3805b300f5L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      DESKeySpec keySpec = new DESKeySpec(java.util.Arrays.copyOf(new byte[] {
        (byte) (stringKey >> 56 & 0xFF),
        (byte) (stringKey << 8 >> 56 & 0xFF),
        (byte) (stringKey << 8 * 2 >> 56 & 0xFF),
        (byte) (stringKey << 8 * 3 >> 56 & 0xFF),
        (byte) (stringKey << 8 * 4 >> 56 & 0xFF),
        (byte) (stringKey << 8 * 5 >> 56 & 0xFF),
        (byte) (stringKey << 8 * 6 >> 56 & 0xFF),
        (byte) (stringKey << 8 * 7 >> 56 & 0xFF),
      }, /* key length */ 8));
      var secretKey = factory.generateSecret(keySpec);
      cipher.init(Cipher.DECRYPT_MODE, secretKey,
              new IvParameterSpec(new byte[8]));
      // Seven slots, the same size as decryptedStrings, so the realIndex values of decrypt address
      // both arrays alike.
      String[] allStrings = new String[7];
      int index = 0;
      String input = "";

      // The table comes in two chunks of encrypted entries. The first entry of a chunk has a
      // fixed length, every following entry is preceded by a char holding its length.
      int len = input.length(),
          cIndex = 32,
          oldIndex = -1;
      boolean secondChunk = false;
      while (true) {
        // oldIndex starts at -1 and steps past the length char before each slice. Example: the
        // first slice is 0 to 32, then charAt(32) gives the next length n, and the next slice is
        // 33 to 33+n.
        oldIndex++;
        String substring = input.substring(oldIndex, oldIndex + cIndex);

        // The decoded result is still ciphertext for decrypt; it is interned and stored in table
        // order.
        String encrypted =
            decodeUtf8((cipher.doFinal(substring.getBytes("ISO-8859-1")))).intern();

        allStrings[index++] = encrypted;
        oldIndex += cIndex;
        if (oldIndex < len) {
          cIndex = input.charAt(oldIndex);
          continue;
        }
        // The second time the input runs out, the loop stops. The first time, it switches once to
        // the second chunk, whose first entry has length 40.
        if (secondChunk) break;
        secondChunk = true;
        input = "";
        len = input.length();
        cIndex = 40;
        oldIndex = -1;
      }
      // Must be assigned before timestampFormat is built, because timestampPatternString reaches
      // decrypt, which reads this array.
      encryptedStrings = allStrings;
      logger = LogManager.getLogger();
      timestampFormat =
          new SimpleDateFormat(
              timestampPatternString(
                  -1580926095 ^ -1580941161,
                  0x47e48c4aa621993fL ^ 0x4916fe67f19080feL ^ stringKey));
    } catch (Throwable t) {
      // Any failure aborts class initialization; the JVM wraps non-Error throwables in
      // ExceptionInInitializerError.
      throw sneakyThrow(t);
    }
  }

  /**
   * Builds a site of the requested type whose first call runs bootstrapString, which then replaces
   * the site's own target.
   */
  private static CallSite bootstrapInvoke(
      MethodHandles.Lookup lookup, String name, MethodType type) {
    var invokedType = type;

    MutableCallSite BootstrapCallSite = new MutableCallSite(invokedType);
    try {
      // asCollector packs the site's call arguments, an int and a long for every string site here,
      // into the trailing Object[].
      MethodHandle targetHandle =
          bootstrapStringHandle()
              .asCollector(Object[].class, invokedType.parameterCount());

      // Binds the lookup, the site itself and the name in front. explicitCastArguments then boxes
      // the int and long and casts the Object result to String to match invokedType.
      BootstrapCallSite.setTarget(
          MethodHandles.explicitCastArguments(
              MethodHandles.insertArguments(targetHandle, 0, lookup, BootstrapCallSite, name),
              invokedType));
    } catch (Exception e) {
      throw new RuntimeException(
          ""
              + ""
              + name
              + ""
              + invokedType.toString(),
          e);
    }
    return BootstrapCallSite;
  }

  /**
   * Cell 0 remembers the linked site or the LinkageError. The static block calls this once to get
   * the date pattern, and a failure stays stored, so every later call rethrows the same error.
   */
  private static String timestampPatternString(int index, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked =
            CallSiteLinkage.keep(
                0,
                CallSiteLinkage.site(
                    bootstrapInvokeHandle(), MethodHandles.lookup(), "", stringSiteType()),
                null);
      } catch (LinkageError problem) {
        linked = CallSiteLinkage.keep(0, null, problem);
      }
    }
    try {
      // invokeExact needs exactly (int, long) returning String, which is stringSiteType; after the
      // first call the arguments are ignored.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 1 caches the handle to this class's static bootstrap of type bootstrapInvokeType. All
   * seven string helpers share it.
   */
  private static MethodHandle bootstrapInvokeHandle() {
    CallSiteLinkage meta = CallSiteLinkage.cells.get(1);
    if (meta == null) {
      try {
        meta =
            CallSiteLinkage.keep( 1,
                MethodHandles.lookup()
                    .findStatic(
                        ScreenshotCapture.class,
                        "",
                        bootstrapInvokeType()),
           null);
      } catch (ReflectiveOperationException problem) {
        // failure() maps the reflective exception to the matching LinkageError so it can be stored
        // and rethrown like one.
        meta = CallSiteLinkage.keep( 1, null, CallSiteLinkage.failure(problem));
      } catch (LinkageError problem) {
        // Preserve linkage errors as-is
        meta = CallSiteLinkage.keep( 1, null, problem);
      }
    }
    return (MethodHandle) meta.get();
  }

  /**
   * The standard invokedynamic bootstrap shape: (Lookup, String, MethodType) returning CallSite.
   */
  private static MethodType bootstrapInvokeType() {
    return MethodType.methodType(
        CallSite.class,
        new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  /**
   * Type of every string site; CallSiteLinkage.site compares the linked target against it.
   */
  private static MethodType stringSiteType() {
    return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
  }

  /**
   * Cell 2, reached only from uniqueFile: the first generated name decrypts the suffix, and later
   * candidates reuse the constant.
   */
  private static String fileSuffixString(int index, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked =
            CallSiteLinkage.keep(
                2,
                CallSiteLinkage.site(
                    bootstrapInvokeHandle(), MethodHandles.lookup(), "", stringSiteType()),
                null);
      } catch (LinkageError problem) {
        linked = CallSiteLinkage.keep(2, null, problem);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 3, reached on every capture; after the first, the site answers without consulting index
   * or key.
   */
  private static String directoryNameString(int index, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked =
            CallSiteLinkage.keep(
                3,
                CallSiteLinkage.site(
                    bootstrapInvokeHandle(), MethodHandles.lookup(), "", stringSiteType()),
                null);
      } catch (LinkageError problem) {
        linked = CallSiteLinkage.keep(3, null, problem);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 4 supplies the format name passed to ImageIO.write.
   */
  private static String imageFormatString(int index, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked =
            CallSiteLinkage.keep(
                4,
                CallSiteLinkage.site(
                    bootstrapInvokeHandle(), MethodHandles.lookup(), "", stringSiteType()),
                null);
      } catch (LinkageError problem) {
        linked = CallSiteLinkage.keep(4, null, problem);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 5 supplies the success text; it is linked on the first capture that writes its file.
   */
  private static String savedMessageString(int index, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked =
            CallSiteLinkage.keep(
                5,
                CallSiteLinkage.site(
                    bootstrapInvokeHandle(), MethodHandles.lookup(), "", stringSiteType()),
                null);
      } catch (LinkageError problem) {
        linked = CallSiteLinkage.keep(5, null, problem);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 6 is reached only from the catch in saveScreenshotAs, so it is linked the first time a
   * capture fails.
   */
  private static String warningString(int index, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
    if (linked == null) {
      try {
        linked =
            CallSiteLinkage.keep(
                6,
                CallSiteLinkage.site(
                    bootstrapInvokeHandle(), MethodHandles.lookup(), "", stringSiteType()),
                null);
      } catch (LinkageError problem) {
        linked = CallSiteLinkage.keep(6, null, problem);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 7, also used only on the failure path, for the message returned to the caller.
   */
  private static String failedMessageString(int index, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
    if (linked == null) {
      try {
        linked =
            CallSiteLinkage.keep(
                7,
                CallSiteLinkage.site(
                    bootstrapInvokeHandle(), MethodHandles.lookup(), "", stringSiteType()),
                null);
      } catch (LinkageError problem) {
        linked = CallSiteLinkage.keep(7, null, problem);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 8 caches the handle used by bootstrapInvoke, stored and failing the same way as cell 1.
   */
  private static MethodHandle bootstrapStringHandle() {
    CallSiteLinkage meta = CallSiteLinkage.cells.get(8);
    if (meta == null) {
      try {
        meta =
            CallSiteLinkage.keep( 8,
                MethodHandles.lookup()
                    .findStatic(
                        ScreenshotCapture.class,
                        "",
                        bootstrapStringType()),
           null);
      } catch (ReflectiveOperationException problem) {
        meta = CallSiteLinkage.keep( 8, null, CallSiteLinkage.failure(problem));
      } catch (LinkageError problem) {
        // Preserve linkage errors as-is
        meta = CallSiteLinkage.keep( 8, null, problem);
      }
    }
    return (MethodHandle) meta.get();
  }

  /**
   * Lookup, the site to relink, the name, and the collected call arguments; it returns Object so
   * asCollector and the casts can adapt it.
   */
  private static MethodType bootstrapStringType() {
    return MethodType.methodType(
        Object.class,
        new Class<?>[] {
          MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class
        });
  }

  private static Object bootstrapString(
      MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] params) {
    // The collected array holds the boxed int index and long key, in call order.
    int index = (int) params[0];
    long key = (long) params[1];
    String decrypted = decrypt(index, key);

    MethodHandle target = MethodHandles.constant(String.class, decrypted);
    MethodType args = MethodType.methodType(String.class, new Class[] {int.class, long.class});
    // The constant ignores both arguments, so its type stays (int, long)String and still matches
    // the site.
    target = MethodHandles.dropArguments(target, 0, args.parameterArray());
    // After relinking, later calls through this site return the same String without decrypting
    // again.
    site.setTarget(target);
    return decrypted;
  }

  /**
   * Write-once memo cells, each holding one value or one LinkageError. Cells 0 and 2 to 7 hold the
   * string sites, and cells 1 and 8 hold the bootstrap handles.
   */
  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);

    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /** Stores whatever has been returned or thrown, unless something else beat us at it. */
    static CallSiteLinkage keep(int i, Object value, LinkageError error) {
      CallSiteLinkage storeValue = new CallSiteLinkage(value, error);
      // If another thread stored first, the new object is dropped and the winner is returned, so
      // all threads see one result.
      cells.compareAndSet(i, null, storeValue);
      return cells.get(i);
    }

    /** Returns the remembered object or throws the remembered {@link LinkageError}. */
    Object get() {
      // A stored error is the same instance every time it is thrown.
      if (error != null) throw error;
      return value;
    }

    /** Invokes the bootstrap handle, checks the linked call site's type and returns it. */
    static Object site(MethodHandle bootstrapHandle, Object... params) {
      try {
        // params are the handle arguments (lookup, name, type), so params[2] is the requested
        // MethodType.
        if (!(bootstrapHandle.invokeWithArguments(params) instanceof CallSite site))
          throw new ClassCastException();
        if (!(site.getTarget().type().equals(params[2])))
          throw new WrongMethodTypeException();
        return site;
      } catch (Error problem) {
        throw problem; // errors are passed on unchanged
      } catch (Throwable problem) {
        throw new BootstrapMethodError(problem); // all remaining throwables
      }
    }

    /** Invokes bootstrap handle, checks values and returns a proper constant value. */
    static Object constant(MethodHandle bootstrapHandle, Object... params) {
      // The bootstrap must take at least two parameters with a Lookup first. Its result then
      // passes through identity(params[2]), so an Integer is unboxed when params[2] is int.class.
      try {
        if (bootstrapHandle.type().parameterCount() < 2
            || bootstrapHandle.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        // check type safety and unwrap primitives
        return MethodHandles.identity((Class<?>) params[2]).invoke(
            bootstrapHandle.invokeWithArguments(params));
      } catch (Error problem) {
        throw problem; // errors are passed on unchanged
      } catch (Throwable problem) {
        throw new BootstrapMethodError(problem); // all remaining throwables
      }
    }

    /** Failing to create the bootstrap handle resembles a LinkageError. */
    static LinkageError failure(ReflectiveOperationException problem) {
      // A LinkageError cause is returned as is. Otherwise the exception is mapped:
      // IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
      // NoSuchMethodError, and anything else becomes IncompatibleClassChangeError.
      if (problem.getCause() instanceof LinkageError error) return error;
      LinkageError failure = new IncompatibleClassChangeError(problem.getMessage());
      if (problem instanceof IllegalAccessException)
        failure = new IllegalAccessError(problem.getMessage());
      if (problem instanceof NoSuchMethodException)
        failure = new NoSuchMethodError(problem.getMessage());
      if (problem instanceof NoSuchFieldException)
        failure = new NoSuchFieldError(problem.getMessage());
      failure.initCause(problem.getCause() != null ? problem.getCause() : problem);
      return failure;
    }

    /** Rethrows any Throwable without forcing exception declarations. */
    static <T extends Throwable> RuntimeException pass(Throwable problem) throws T {
      // Works like sneakyThrow; callers write throw pass(t) so the compiler sees the method end
      // there.
      throw (T) problem;
    }
  }
}
