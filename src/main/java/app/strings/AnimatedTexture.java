/*
 * Animates a rectangle inside an OpenGL texture from one block of raw 4-byte-per-pixel frame data.
 * The constructor splits the data into frames of width*height*4 bytes and builds one IntPair per
 * animation step, holding a frame id and a tick duration read from the properties. Each
 * uploadFrame call resolves the texture id and native buffer on first use, then advances the tick
 * counter through advanceFrame and uploads the current frame when a step's duration runs out.
 * Warning text and property keys come from a DES-encrypted string table, read through mutable call
 * sites whose linkage results are stored in the shared Linkage cells.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

/**
 * Instances carry mutable frame and tick state, and uploadFrame binds and writes GL textures, so
 * calls are expected from one thread that has a current GL context.
 */
public class AnimatedTexture {

   private String name;
   private String label;
   private int xOffset;
   private int height;
   /**
    * Index into frames of the step being shown; both readers wrap it to 0 once it reaches
    * frames.length.
    */
   private int frameIndex;
   /**
    * Per-thread cipher objects for decryptString, keyed by the thread id, because one Cipher
    * instance cannot be shared across threads.
    */
   private static final Map cipherCache;
   /**
    * Stays -1 until uploadFrame gets an id from the loaded texture; any negative value means not
    * yet resolved.
    */
   private int textureId;
   ResourceIdentifier source;
   private int width;
   /**
    * Base value that each method XORs with its own constant to form the seed passed to the string
    * lookups.
    */
   private static final long key = Bootstrap3.forClass(0x981b56fc0eecd286L, 0x15e18f035a70a6a0L,
         MethodHandles.lookup().lookupClass()).derive(0x42dca21e7128L);
   /**
    * Raw frame bytes, kept only until the first upload copies them into buffer and drops this
    * reference.
    */
   byte[] data;
   /**
    * Lazily filled cache of decrypted strings, with the same slots as encryptedStrings.
    */
   private static final String[] stringTable;
   private static final String[] encryptedStrings;
   /**
    * Native copy of every frame; uploads move its position to the selected frame's start.
    */
   private ByteBuffer buffer;
   private int yOffset;
   private IntPair[] frames;

   // Decrypts the two chunked string pools into the encrypted string table.
   static {
      try {
         cipherCache = new HashMap(13);
         // Key for the string pools, taken from the class key with its own XOR constant.
         long poolKey = key ^ 0x4190ca144b67L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The 8 DES key bytes are the long in big-endian order: byte i is (poolKey << 8*i) >>>
         // 56, so i = 1 gives the second-highest byte.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(poolKey >>> 56);

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)(poolKey << index * 8 >>> 56);
         }

         // CBC with an all-zero IV, so every chunk decrypts independently.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] decoded = new String[8];
         int count = 0;
         String pool = "";
         int poolLength = pool.length();
         // The first chunk of the first pool is 16 characters long. After each chunk, the char
         // that follows gives the next chunk's length, and that length char is skipped by the
         // ++position at the top of the loop.
         int chunkLength = 16;
         int position = -1;
         boolean secondPool = false;

         while(true) {
            ++position;
            String chunk = pool.substring(position, position + chunkLength);
            decoded[count++] = readChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            // Once a pool is used up, the loop ends if the second pool is done; otherwise it
            // restarts on the second pool, whose first chunk is 32 characters long.
            if((position += chunkLength) < poolLength) {
               chunkLength = pool.charAt(position);
               continue;
            }

            if(secondPool) {
               break;
            }

            pool = "";
            poolLength = pool.length();
            chunkLength = 32;
            position = -1;
            secondPool = true;
         }

         encryptedStrings = decoded;
         // Plaintext slots start empty and are filled by decryptString the first time each one is
         // asked for.
         stringTable = new String[8];
      } catch (Throwable thrown) {
         // Any failure, checked ones included, leaves the initializer unwrapped.
         throw only(thrown);
      }
   }

   public String getLabel() {
      return this.label;
   }

   public int getFrameCount() {
      return this.frames.length;
   }

   /**
    * Returns the frame id of the current step, or 0 when there are no steps.
    */
   public int currentFrameId() {
      long siteKey = key ^ 0x450481b9adf4L;

      if(this.frames.length <= 0) {
         return 0;
      } else {
         if(this.frameIndex >= this.frames.length) {
            this.frameIndex = 0;
         }

         IntPair frame = this.frames[this.frameIndex];
         return frame.first;
      }
   }

   /**
    * Returns true only when a new frame was written to the texture. A false result from a failed
    * texture load leaves textureId negative, so the next call tries again.
    */
   public boolean uploadFrame() {
      long siteKey = key ^ 0x15260747cb6L;

      if(this.textureId < 0) {
         Texture2 texture = GraphicsUtil.loadEntry(this.source);
         if(texture == null) {
            return false;
         }

         this.textureId = texture.getTextureId();
      }

      if(this.buffer == null) {
         this.buffer = DisplayListUtil.allocateNativeBuffer(this.data.length);
         // put advances the buffer position to the end, so the position is set explicitly before
         // every upload.
         this.buffer.put(this.data);
         this.data = null;
      }

      // The tick is counted before the upload check, so a call that returns false here still moves
      // the animation forward.
      if(!this.advanceFrame()) {
         return false;
      } else {
         // For a 16x16 frame, frameSize is 1024. Frame id 3 starts at offset 3072, and the upload
         // needs 4096 <= capacity. Ids beyond the data are skipped rather than read past the end.
         int frameSize = this.width * this.height * 4;
         int offset = frameSize * this.currentFrameId();
         if(offset + frameSize > this.buffer.capacity()) {
            return false;
         } else {
            this.buffer.position(offset);
            GlStateManager.bindTexture(this.textureId);
            // GL_TEXTURE_2D, level 0, RGBA with unsigned bytes, written at (xOffset, yOffset) from
            // the buffer's current position.
            GL11.glTexSubImage2D(3553, 0, this.xOffset, this.yOffset, this.width, this.height, 6408, 5121, this.buffer);
            return true;
         }
      }
   }

   /**
    * width and height must be positive: a zero frameSize makes the modulo throw
    * ArithmeticException. properties must not be null.
    */
   public AnimatedTexture(String name, byte[] data, String label, ResourceIdentifier source, int xOffset, int yOffset, int width, int height, Properties properties, int defaultDuration) {
      long siteKey = key ^ 0x33fdbb10b62eL;
      this.name = null;
      this.label = null;
      this.source = null;
      this.textureId = -1;
      this.xOffset = 0;
      this.yOffset = 0;
      this.width = 0;
      this.height = 0;
      this.frames = null;
      this.frameIndex = 0;
      this.data = null;
      this.buffer = null;
      this.name = name;
      this.label = label;
      this.source = source;
      this.xOffset = xOffset;
      this.yOffset = yOffset;
      this.width = width;
      this.height = height;
      int frameSize = width * height * 4;
      // This is the leftover byte count, not a frame count. For 16x16 frames and 5000 bytes it is
      // 904, which logs a warning. The later division gives 4 whole frames, and the trailing bytes
      // are never uploaded.
      int frameCount = data.length % frameSize;
      if(frameCount != 0) {
         Config.warn(decryptSite0(1941, 0x21227f114f780c1bL ^ siteKey) + data.length
               + decryptSite1(16195, 0x0e447e3d1a5c34c9L ^ siteKey) + width
               + decryptSite2(22156, 0x4a15477551d0dd03L ^ siteKey) + height);
      }

      this.data = data;
      frameCount = data.length / frameSize;

      int totalFrames = frameCount;
      // When the marker key is present, the step count becomes the number of consecutive indexed
      // keys starting at 0. Keys 0 to 5 give 6 steps. If key 0 is missing, the count stays at the
      // number of whole frames.
      Object propertyValue = properties.get(decryptSite3(10179, 0x7cd4f61baec42c4bL ^ siteKey));
      if(propertyValue != null) {
         int index = 0;

         while(properties.get(decryptSite4(6399, 0x286316f9a2161373L ^ siteKey) + index) != null) {
            totalFrames = index + 1;
            ++index;
         }
      }

      propertyValue = properties.get(decryptSite5(15494, 0x1d83949ea6a1b70dL ^ siteKey));

      // Step duration shared by every step that has no duration of its own. defaultDuration is the
      // value passed when the property is absent.
      int frameDuration = Config.parseInt((String)propertyValue, defaultDuration);
      this.frames = new IntPair[totalFrames];

      for(int index = 0; index < this.frames.length; ++index) {
         // With no mapping, step i shows frame i, so the frames play in data order. Each step may
         // override its frame id and its duration.
         int frameId = Config.parseInt((String)properties.get(decryptSite6(24654, 0x4973e40abfb8ebc7L ^ siteKey) + index), index);
         int duration = Config.parseInt((String)properties.get(decryptSite7(17886, 0x7460dcf204844e53L ^ siteKey) + index), frameDuration);
         IntPair frame = new IntPair(frameId, duration);
         this.frames[index] = frame;
      }

   }

   public ResourceIdentifier getSource() {
      return this.source;
   }

   public String getName() {
      return this.name;
   }

   /**
    * Counts one tick on the current step. It returns true, and moves to the next step with
    * wrap-around, only when the ticks reach that step's duration. With a duration of 3, calls
    * return false, false, true. A duration of 0 or 1 returns true on every call.
    */
   public boolean advanceFrame() {
      long siteKey = key ^ 0x7204fbd4d5f2L;

      if(this.frames.length <= 0) {
         return false;
      } else {
         if(this.frameIndex >= this.frames.length) {
            this.frameIndex = 0;
         }

         IntPair frame = this.frames[this.frameIndex];
         ++frame.ticks;
         if(frame.ticks < frame.second) {
            return false;
         } else {
            frame.ticks = 0;
            ++this.frameIndex;
            if(this.frameIndex >= this.frames.length) {
               this.frameIndex = 0;
            }

            return true;
         }
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String readChars(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while(index < length) {
         int value;
         if((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            char combined = (char)(high | (char)(bytes[index] & 63));
            chars[count++] = combined;
         } else if(index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & 63));
            chars[count++] = combined;
         }

         ++index;
      }

      return new String(chars, 0, count);
   }

   /**
    * Decrypts once using the call's int and long arguments. It then retargets the site to a
    * constant that ignores those two arguments, so later calls through the same site return the
    * stored string without any further work.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return value;
   }

   /**
    * The unchecked cast lets any Throwable, checked ones included, be thrown without a throws
    * clause. The method never returns normally; the RuntimeException return type lets callers
    * write throw only(...).
    */
   private static <T extends Throwable> RuntimeException only(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String decryptString(int index, long seed) {
      try {
         // The slot depends on the index and the low 15 bits of the seed, so one call pairs a
         // table entry with the key that decrypts it.
         int slot = index ^ (int)(seed & 32767L) ^ 11386;
         if(stringTable[slot] == null) {
            Object[] cipherState;
            try {
               // Each thread gets its own Cipher, factory and zero IV, created on that thread's
               // first miss.
               Long threadId = Thread.currentThread().getId();
               cipherState = (Object[])cipherCache.get(threadId);
               if(cipherState == null) {
                  cipherState = new Object[3];
                  cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[1] = SecretKeyFactory.getInstance("DES");
                  cipherState[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cipherState);
               }
            } catch (Exception exception) {
               throw new RuntimeException("", exception);
            }

            // The seed's 8 bytes in big-endian order form the DES key, as in the static
            // initializer.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(seed >>> 56);

            for(int position = 1; position < 8; ++position) {
               keyBytes[position] = (byte)(seed << position * 8 >>> 56);
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(spec);
            ((Cipher)cipherState[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipherState[2]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            // After this, the slot holds plaintext, and later calls return it without decrypting.
            stringTable[slot] = readChars(((Cipher)cipherState[0]).doFinal(bytes));
         }

         return stringTable[slot];
      } catch (Throwable thrown) {
         throw only(thrown);
      }
   }

   private static PayloadException wrapException(PayloadException exception) {
      return exception;
   }

   /**
    * Builds a MutableCallSite of the requested type. Its first target collects every call argument
    * into an Object[] and prepends lookup, site and name. It is then handed to the handle from
    * bootstrapHandle, and explicitCastArguments adapts the result from Object back to the site's
    * return type.
    */
   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception exception) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), exception);
      }

      return site;
   }

   /**
    * Links its call site once, in Linkage cell 1, and then calls it with the exact (int, long)
    * types that invokeExact requires. A linkage failure is stored too, so every later call throws
    * the same error. decryptSite1 to decryptSite7 repeat this with cells 3 to 9.
    */
   private static String decryptSite0(int index, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if(linked == null) {
         try {
            linked = Linkage.keep(1, Linkage.site(decryptSiteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(1, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds, once, a static method of this class shaped like bootstrapCallSite, and stores it in
    * cell 2. A reflective failure is turned into the matching LinkageError.
    */
   private static MethodHandle decryptSiteBootstrap() {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if(linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findStatic(AnimatedTexture.class, "", decryptSiteBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException exception) {
            linked = Linkage.keep(2, (Object)null, Linkage.failure(exception));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType decryptSiteBootstrapType() {
      return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType decryptSiteType() {
      return MethodType.methodType(String.class, new Class[]{int.class, long.class});
   }

   /**
    * Same as decryptSiteBootstrap, but for the handler shaped by bootstrapType, stored in cell 0.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if(linked == null) {
         try {
            linked = Linkage.keep(0, MethodHandles.lookup().findStatic(AnimatedTexture.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException exception) {
            linked = Linkage.keep(0, (Object)null, Linkage.failure(exception));
         } catch (LinkageError error) {
            linked = Linkage.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   private static String decryptSite1(int index, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(decryptSiteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite2(int index, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if(linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(decryptSiteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite3(int index, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if(linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(decryptSiteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite4(int index, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if(linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(decryptSiteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite5(int index, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if(linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(decryptSiteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite6(int index, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(8);
      if(linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(decryptSiteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite7(int index, long seed) {
      Linkage linked = (Linkage)Linkage.cells.get(9);
      if(linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(decryptSiteBootstrap(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Write-once storage for linkage results, holding either a value or the error to rethrow. Cells
    * 0 and 2 hold bootstrap handles, and cells 1 and 3 to 9 hold call sites, giving ten cells in
    * all.
    */
   private static final class Linkage {

      static final AtomicReferenceArray cells = new AtomicReferenceArray(10);
      final Object value;
      final LinkageError error;


      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first result stored. The method returns what the cell
       * actually holds, so threads that race to link all end up using the same object.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap and checks that it produced a CallSite whose target type equals the
       * requested type in arguments[2]. Errors pass through unchanged, and anything else is
       * wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else {
               if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return made;
               }
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap that takes a Lookup first, and casts its result to the class in
       * arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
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

      /**
       * Keeps a LinkageError cause as it is. Otherwise it maps the exception to
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
       * IncompatibleClassChangeError, and chains the original cause.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      /**
       * Rethrows any Throwable unchanged, using the same unchecked cast as only.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
