package app.strings;

import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds the animation frames of a texture sprite together with their mipmap levels
 * and the sprite's coordinates in the texture atlas.
 * A layer may keep a child layer that mirrors its size, bounds and frames.
 */
public class ConfigSource2 implements TileLayer {

   // =====================
   // Fields
   // =====================

   /** The animation frames; each element is a mipmap chain (int[mipLevel][texel]). */
   protected List frames;
   /** The animation control: per-frame durations, frame order, interpolation flag. */
   private TextureAnimation frameSet;
   /** Free integer property; -1 until set. */
   private int depth;
   /** Smaller of the left/right and top/bottom UV edges. */
   public float minX, minY;
   /** UV coordinates of the sprite's edges within the atlas. */
   private float left, right, top, bottom;
   /** Texture handle for this layer; -1 while none is allocated. */
   public int textureId;
   /** Target dimensions used when mapping coordinates. */
   public int sourceWidth, sourceHeight;
   /** Current width/height of one animation frame. */
   protected int width, height;
   /** Offset within the atlas. */
   protected int offsetX, offsetY;
   /** Whether this sprite is transposed in the atlas. */
   protected boolean rotated;
   /** Current frame position and the ticks spent on it. */
   protected int frameIndex, frameTicks;
   /** Passed on as the last flag when a frame is uploaded; true for child layers. */
   public boolean smoothing;
   /** Passed on when the texture is allocated. */
   public int filterMode;
   /** Child layer that mirrors this layer. */
   public ConfigSource2 childLayer;
   /** Buffer for the blended frame during interpolation. */
   protected int[][] blendBuffer;
   /** The sprite name. */
   private final String name;

   // =====================
   // Constructors
   // =====================

   /**
    * Creates a new layer for the given sprite name.
    * If {@link Config#isEnabled()} holds, also creates a child layer.
    */
   protected ConfigSource2(String name) {
      this.frames = Lists.newArrayList();
      this.depth = -1;
      this.textureId = -1;
      this.childLayer = null;
      this.smoothing = false;
      this.filterMode = 0;
      this.name = name;
      if (Config.isEnabled()) {
         this.childLayer = new ConfigSource2(this);
      }
   }

   /** Private constructor for creating a child layer that shares the parent's name. */
   private ConfigSource2(ConfigSource2 parent) {
      this.frames = Lists.newArrayList();
      this.depth = -1;
      this.textureId = -1;
      this.childLayer = null;
      this.smoothing = false;
      this.filterMode = 0;
      this.name = parent.name;
      this.smoothing = true;
   }

   /**
    * Creates the layer for the given sprite name; the two special names
    * get their own layer types.
    */
   protected static ConfigSource2 createLayer(ResourceIdentifier name) {
      String spriteName = name.toString();
      if (primaryTypeName.equals(spriteName)) {
         return new SpinDamped(spriteName);
      }
      return secondaryTypeName.equals(spriteName) ? new SpinAimed(spriteName) : new ConfigSource2(spriteName);
   }

   // =====================
   // Texture Resource Management
   // =====================

   /**
    * Releases this layer's texture (does not affect the child layer).
    */
   public void releaseTexture() {
      if (this.textureId >= 0) {
         ImageLoader.selectTexture(this.textureId);
         this.textureId = -1;
      }
   }

   /**
    * Ensures this layer has an allocated texture (does not affect the child layer)
    * and reports the texture handle.
    */
   public void uploadTexture() {
      if (this.textureId < 0) {
         this.textureId = ImageLoader.currentTexture();
         ImageLoader.createMipmapTexture(textureId, this.filterMode, this.width, this.height);
         GraphicsUtil.applyAnisotropicFiltering();
      }
      GraphicsUtil.reportCode(this.textureId);
   }

   // =====================
   // Frame Control
   // =====================

   /**
    * Resets all animation state for reload — clears frames, resets timing,
    * and removes the frameset descriptor.
    */
   private void resetAnimation() {
      this.frameSet = null;
      this.setFrames(Lists.newArrayList());
      this.frameIndex = 0;
      this.frameTicks = 0;
      if (this.childLayer != null) {
         this.childLayer.resetAnimation();
      }
   }

   /**
    * Replaces all frame pixel data.
    */
   public void setFrames(List frames) {
      this.frames = frames;
      if (this.childLayer != null) {
         this.childLayer.setFrames(frames);
      }
   }

   /** Clears all frame pixel data. */
   public void clearFrames() {
      this.frames.clear();
      if (this.childLayer != null) {
         this.childLayer.clearFrames();
      }
   }

   // =====================
   // Frame Loading (Animation Decoding)
   // =====================

   /**
    * Reads the given mipmap images into pixel arrays and stores them as frames.
    * Without an animation descriptor the image must be square and becomes a single frame;
    * with one, the image is a vertical strip of square frames.
    *
    * @param imageFrames The images of each mipmap level
    * @param frameSet    The TextureAnimation descriptor (may be null for static textures)
    * @throws IOException if any frame image fails to read
    */
   public void loadFrames(BufferedImage[] imageFrames, TextureAnimation frameSet) throws IOException {
      long key = cipherKey ^ (0x52fa541c6fff330aL ^ 0x52fa3e3132f3a3dfL);
      this.resetAnimation();
      int imageWidth = imageFrames[0].getWidth();
      int imageHeight = imageFrames[0].getHeight();
      this.width = imageWidth;
      this.height = imageHeight;
      int[][] levels = new int[imageFrames.length][];

      // Convert BufferedImage to flat RGB arrays per mipmap level; level i must be (imageWidth >> i) x (imageHeight >> i)
      for (int i = 0; i < imageFrames.length; i++) {
         BufferedImage bufferedimage = imageFrames[i];
         if (bufferedimage != null) {
            if (i > 0) {
               int expectedWidth = imageWidth >> i;
               int expectedHeight = imageHeight >> i;
               if (bufferedimage.getWidth() != expectedWidth || bufferedimage.getHeight() != expectedHeight)
                  throw new RuntimeException(String.format(decryptSite13(-669444526 ^ -669433160, 0xba1fbea024cfa043L ^ 0xbbafdfc0a1dcb711L ^ key), i, bufferedimage.getWidth(), bufferedimage.getHeight(), imageWidth >> i, imageHeight >> i));
            }
            levels[i] = new int[bufferedimage.getWidth() * bufferedimage.getHeight()];
            bufferedimage.getRGB(0, 0, bufferedimage.getWidth(), bufferedimage.getHeight(), levels[i], 0, bufferedimage.getWidth());
         }
      }

      // Store the pixel data as frame(s)
      if (frameSet != null) {
         int frameCount = imageHeight / imageWidth;
         this.height = this.width;

         if (frameSet.getLayerCount() > 0) {
            for (Integer index : (Set<Integer>) frameSet.getLayerIndices()) {
               int frame = index;
               if (frame >= frameCount) {
                  throw new RuntimeException(decryptSite15(6563374 ^ 6559590, 0xf5dd3410c5f6fc9L ^ 0x7d7405b7c16b9d2cL ^ key) + frame);
               }

               this.ensureFrameSize(frame);
               this.frames.set(frame, splitTiles(levels, imageWidth, imageWidth, frame));
            }

            this.frameSet = frameSet;
         } else {
            List layers = Lists.newArrayList();

            for (int frame = 0; frame < frameCount; frame++) {
               this.frames.add(splitTiles(levels, imageWidth, imageWidth, frame));
               layers.add(new TextureLayer(frame, -1));
            }

            this.frameSet = new TextureAnimation(layers, this.width, this.height, frameSet.getDepth(), frameSet.isLooping());
         }
      } else { // Single-frame texture (not animated)
         if (imageHeight != imageWidth) {
            throw new RuntimeException(decryptSite14(229347657 ^ 229349838, 0x3fff2696999f7d62L ^ 0xff940998e07365cL ^ key));
         }
         this.frames.add(levels);
      }

      // Fix the colour of transparent pixels, except for sprites whose name starts with the given prefix
      for (int frame = 0; frame < this.frames.size(); frame++) {
         int[][] frameLevels = (int[][]) this.frames.get(frame);
         if (frameLevels != null && !this.name.startsWith(decryptSite16(-1995078268 ^ -1995060009, 0xe574eca34eb812c2L ^ 0x96183b15573b983bL ^ key))) {
            for (int[] pixels : frameLevels) {
               this.flattenColors(pixels);
            }
         }
      }

      if (this.childLayer != null) {
         this.childLayer.loadFrames(imageFrames, frameSet);
      }
   }

   /**
    * Replaces the colour of (nearly) transparent pixels with the average colour
    * of the pixels whose alpha is at least 16.
    */
   private void flattenColors(int[] pixels) {
      if (pixels != null) {
         long r = 0L, g = 0L, b = 0L, count = 0L;
         for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int alpha = (pixel >> 24) & 0xFF;
            if (alpha >= 16) { // Only consider pixels with alpha >= 16
               int red = (pixel >> 16) & 0xFF; // Red channel
               int green = (pixel >> 8) & 0xFF; // Green channel
               int blue = pixel & 0xFF; // Blue channel
               r += red;
               g += green;
               b += blue;
               count++;
            }
         }
         if (count > 0) {
            // Compute the average color and give it to all pixels with alpha <= 16
            int avgColor = (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
            for (int i = 0; i < pixels.length; i++) {
               int pixel = pixels[i];
               int alpha = (pixel >> 24) & 0xFF;
               if (alpha <= 16) {
                  pixels[i] = avgColor;
               }
            }
         }
      }
   }

   // =====================
   // Per-Frame Tick
   // =====================

   /**
    * Advances the animation by one game tick. When the display time for the
    * current frame elapses, moves to the next frame in the frameset.
    * Otherwise, if the animation interpolates, blends the current and next frame.
    */
   public void tick() {
      this.frameTicks++;
      if (this.frameTicks >= this.frameSet.getLayerDuration(this.frameIndex)) {
         int previousFrame = this.frameSet.getLayerIndex(this.frameIndex);
         int stepCount = this.frameSet.getLayerCount() == 0 ? this.frames.size() : this.frameSet.getLayerCount();
         this.frameIndex = (this.frameIndex + 1) % stepCount;
         this.frameTicks = 0;
         int nextFrame = this.frameSet.getLayerIndex(this.frameIndex);
         boolean linear = false;
         boolean clamp = this.smoothing;
         if (previousFrame != nextFrame && nextFrame >= 0) {
            if (nextFrame >= this.frames.size()) {
               return;
            }
            if (Config.isLoaded()) {
               Camera.renderLayer((int[][]) this.frames.get(nextFrame), this.width, this.height, this.offsetX, this.offsetY, linear, clamp);
            } else {
               ImageLoader.downsampleLevels((int[][]) this.frames.get(nextFrame), this.width, this.height, this.offsetX, this.offsetY, linear, clamp);
            }
         }
      } else if (this.frameSet.isLooping()) {
         this.blendFrames();
      }
   }

   /**
    * Blends the current and next animation frames by applying weighted RGB interpolation.
    * The blend factor is determined by {@code 1.0 - (frameTicks / frameDuration)}.
    * Reuses a pooled buffer to avoid per-tick memory allocation.
    */
   private void blendFrames() {
      double weight = 1.0D - (double) this.frameTicks / (double) this.frameSet.getLayerDuration(this.frameIndex);
      int currentFrame = this.frameSet.getLayerIndex(this.frameIndex);
      int stepCount = this.frameSet.getLayerCount() == 0 ? this.frames.size() : this.frameSet.getLayerCount();
      int nextFrame = this.frameSet.getLayerIndex((this.frameIndex + 1) % stepCount);
      if (currentFrame != nextFrame && nextFrame >= 0) {
         if (nextFrame >= this.frames.size()) {
            return;
         }
         int[][] current = (int[][]) this.frames.get(currentFrame);
         int[][] next = (int[][]) this.frames.get(nextFrame);
         if (this.blendBuffer == null || this.blendBuffer.length != current.length) {
            this.blendBuffer = new int[current.length][];
         }
         for (int level = 0; level < current.length; level++) {
            if (this.blendBuffer[level] == null) {
               this.blendBuffer[level] = new int[current[level].length];
            }
            if (level < next.length && next[level].length == current[level].length) {
               for (int pixel = 0; pixel < current[level].length; pixel++) {
                  int currentColor = current[level][pixel];
                  int nextColor = next[level][pixel];
                  int red = (int) (((currentColor & 16711680) >> 16) * weight + ((nextColor & 16711680) >> 16) * (1.0D - weight));
                  int green = (int) (((currentColor & '\uff00') >> 8) * weight + ((nextColor & '\uff00') >> 8) * (1.0D - weight));
                  int blue = (int) ((currentColor & 255) * weight + (nextColor & 255) * (1.0D - weight));
                  this.blendBuffer[level][pixel] = currentColor & -16777216 | red << 16 | green << 8 | blue;
               }
            }
         }
         ImageLoader.downsampleLevels(this.blendBuffer, this.width, this.height, this.offsetX, this.offsetY, false, false);
      }
   }

   /**
    * Returns true if this layer has a TextureAnimation descriptor.
    */
   public boolean hasFrameSet() {
      return this.frameSet != null;
   }

   // =====================
   // Mipmap Generation
   // =====================

   /**
    * Generates mipmap levels for all animation frames.
    *
    * @param mipmapLevels The number of mipmap levels
    */
   public void renderFrames(int mipmapLevels) {
      long key = cipherKey ^ (0x70efddf02ff2ff70L ^ 0x70efa0b2bc88c283L);
      List mipmapped = Lists.newArrayList();
      for (int i = 0; i < this.frames.size(); i++) {
         int[][] frame = (int[][]) this.frames.get(i);
         if (frame != null) {
            try {
               mipmapped.add(ImageLoader.generateMipLevels(mipmapLevels, this.width, frame));
            } catch (Throwable throwable) {
               CrashReport report = CrashReport.fromThrowable(throwable, decryptSite17(-2043183773 ^ -2043198195, 0xadc4916f306ef05eL ^ 0xa9fdc982220626a7L ^ key));
               CrashReportCategory category = report.addCategory(decryptSite18(-602919459 ^ -602900080, 0x6c014563a9739326L ^ 0x7605c66f345029ffL ^ key));
               category.addEntry(decryptSite19(-640338419 ^ -640327726, 0x326895b5756015a1L ^ 0x3453c536a5c912f6L ^ key), Integer.valueOf(i));
               category.recordCall(decryptSite20(1041925440 ^ 1041947664, 0xdf687efb8e07e780L ^ 0xe7840c73bc025046L ^ key), new StringDecoder5(this, frame));
               throw new PayloadException(report);
            }
         }
      }
      this.setFrames(mipmapped);
      if (this.childLayer != null) this.childLayer.renderFrames(mipmapLevels);
   }

   /**
    * Returns a representation of this layer for debugging.
    * Includes the layer name, frame count, offsets, size and UV edges.
    */
   @Override
   public String toString() {
      long key = cipherKey ^ (0xedd83c31f1172d79L ^ 0xedd82b7b348049c7L);
      return decryptSite2(-811780046 ^ -811779144, 0xf9e1f4e33edb80adL ^ 0xc33c2a555d3834f0L ^ key) + this.name + '\''
            + decryptSite3(916945448 ^ 916928197, 0xe1329769f6a17dddL ^ 0x894c8e1d68f006eeL ^ key) + this.frames.size()
            + decryptSite4(-1108728806 ^ -1108727985, 0xd3b13e5e9f40ca81L ^ 0xecf36da06777fe10L ^ key) + this.rotated
            + decryptSite5(1290120075 ^ 1290133623, 0xff9e509e7099d3dfL ^ 0x8308733ff2882ff7L ^ key) + this.offsetX
            + decryptSite6(-1399531890 ^ -1399525103, 0xd14232b26c32a364L ^ 0xc38e0016754eb32eL ^ key) + this.offsetY
            + decryptSite7(-1568811349 ^ -1568804039, 0x5fbfad0a66e9b066L ^ 0x7c404f016ec0222cL ^ key) + this.height
            + decryptSite8(-880085384 ^ -880101147, 0x7f7ed9505f7b98ffL ^ 0x69f6bb38b48b61b4L ^ key) + this.width
            + decryptSite9(1379903006 ^ 1379920999, 0xd41dfc7d9e1470e5L ^ 0xffead372f7c10d4cL ^ key) + this.left
            + decryptSite10(569856521 ^ 569839711, 0xf32e7e70bad643afL ^ 0xe7d6b052031c3626L ^ key) + this.right
            + decryptSite11(1985403554 ^ 1985404006, 0xe9057c0ca19b7dd3L ^ 0xc0140610b0e54cc6L ^ key) + this.top
            + decryptSite12(-337613374 ^ -337626802, 0x6315f9eab8e49605L ^ 0x30f1f49876b27555L ^ key) + this.bottom
            + '}';
   }

   /** Returns the current number of decoded animation frames. */
   public int frameCount() {
      return this.frames.size();
   }

   /** Always returns true. */
   public boolean supports(ContentProvider provider, ResourceIdentifier path) {
      return true;
   }

   /** Always returns false. */
   public boolean hasOwnLoader(ContentProvider provider, ResourceIdentifier path) {
      return false;
   }

   // =====================
   // Accessors
   // =====================

   public int getWidth3() {
      return this.width;
   }

   public int getHeight2() {
      return this.height;
   }

   public int getOffsetX() {
      return this.offsetX;
   }

   public int getOffsetY() {
      return this.offsetY;
   }

   // =====================
   // Static Helpers
   // =====================

   /**
    * Copies one frame out of a vertical strip of frames, for every mipmap level.
    * Each level holds ((baseWidth >> level) × (baseHeight >> level)) pixels per frame.
    *
    * @param baseMap       The pixel data of the whole strip, per mipmap level
    * @param baseWidth     The width of one frame at level 0
    * @param baseHeight    The height of one frame at level 0
    * @param tileIndex     The index of the frame to copy
    * @return A new int[][] with the frame's pixels for each mipmap level
    */
   private static int[][] splitTiles(int[][] baseMap, int baseWidth, int baseHeight, int tileIndex) {
      int[][] frame = new int[baseMap.length][];
      for (int level = 0; level < baseMap.length; level++) {
         int[] base = baseMap[level];
         if (base == null) continue;
         frame[level] = new int[(baseWidth >> level) * (baseHeight >> level)];
         System.arraycopy(base, tileIndex * frame[level].length, frame[level], 0, frame[level].length);
      }
      return frame;
   }

   /** Ensures the frames list has at least {@code frameIndex + 1} elements, padding with nulls as needed. */
   private void ensureFrameSize(int frameIndex) {
      if (this.frames.size() <= frameIndex) {
         for (int i = this.frames.size(); i <= frameIndex; i++) {
            this.frames.add(null);
         }
      }
      if (this.childLayer != null) {
         this.childLayer.ensureFrameSize(frameIndex);
      }
   }

   // =====================
   // Coordinate Conversions
   // =====================

   /** Maps an X coordinate relative to minX onto the source width. */
   public float mapX(float worldX) {
      return (worldX - this.minX) * (this.sourceWidth / (float) this.width);
   }

   /** Maps a Y coordinate relative to minY onto the source height. */
   public float mapY(float worldY) {
      return (worldY - this.minY) * (this.sourceHeight / (float) this.height);
   }

   /** Converts a U coordinate to a position between the left and right edge on a 0–16 scale. */
   public double toTileX(float u) {
      float span = this.right - this.left;
      return (double) ((u - this.left) / span * 16.0F);
   }

   /** Converts a V coordinate to a position between the top and bottom edge on a 0–16 scale. */
   public double toTileY(float v) {
      float span = this.bottom - this.top;
      return (double) ((v - this.top) / span * 16.0F);
   }

   /** Converts a 0–16 position between the left and right edge to a U coordinate. */
   public float fromTileX(double tileX) {
      float span = this.right - this.left;
      return this.left + span * (float) tileX / 16.0F;
   }

   /** Converts a 0–16 position between the top and bottom edge to a V coordinate. */
   public float fromTileY(double tileY) {
      float span = this.bottom - this.top;
      return this.top + span * ((float) tileY / 16.0F);
   }

   /** Returns the name of this layer. */
   public String getName() {
      return this.name;
   }

   public int getDepth() {
      return this.depth;
   }

   public void setDepth(int depthIn) {
      this.depth = depthIn;
   }

   /** U coordinate of the left edge in UV atlas space. */
   public float getLeft() {
      return this.left;
   }

   /** U coordinate of the right edge in UV atlas space. */
   public float getRight() {
      return this.right;
   }

   /** V coordinate of the top edge in UV atlas space. */
   public float getTop() {
      return this.top;
   }

   /** V coordinate of the bottom edge in UV atlas space. */
   public float getBottom() {
      return this.bottom;
   }

   /** Sets the width of the animation frame. */
   public void setWidth(int width) {
      this.width = width;
      if (this.childLayer != null) {
         this.childLayer.setWidth(this.width);
      }
   }

   /** Sets the height of the animation frame. */
   public void setHeight(int height) {
      this.height = height;
      if (this.childLayer != null) {
         this.childLayer.setHeight(this.height);
      }
   }

   /** Sets the position in the atlas and computes the UV edges from the atlas size. */
   public void setBounds(int atlasWidth, int atlasHeight, int x, int y, boolean transposed) {
      this.offsetX = x;
      this.offsetY = y;
      this.rotated = transposed;
      float insetU = (float) (0.009999999776482582D / atlasWidth);
      float insetV = (float) (0.009999999776482582D / atlasHeight);
      this.left = (float) x / (float) atlasWidth + insetU;
      this.right = (float) (x + this.width) / (float) atlasWidth - insetU;
      this.top = (float) y / (float) atlasHeight + insetV;
      this.bottom = (float) (y + this.height) / (float) atlasHeight - insetV;
      this.minX = Math.min(this.left, this.right);
      this.minY = Math.min(this.top, this.bottom);
      if (this.childLayer != null) {
         this.childLayer.setBounds(this.width, this.height, 0, 0, false);
      }
   }

   /** Copies all positional properties from another layer. */
   public void copyFrom(ConfigSource2 other) {
      this.offsetX = other.offsetX;
      this.offsetY = other.offsetY;
      this.width = other.width;
      this.height = other.height;
      this.rotated = other.rotated;
      this.left = other.left;
      this.right = other.right;
      this.top = other.top;
      this.bottom = other.bottom;
      if (this.childLayer != null) {
         this.childLayer.setBounds(this.width, this.height, 0, 0, false);
      }
   }

   /** Returns the decoded pixel data for the given frame index. */
   public int[][] getFrame(int frameIndex) {
      return (int[][]) this.frames.get(frameIndex);
   }

   // =====================
   // Special Sprite Names
   // =====================

   public static void setPrimaryTypeName(String name) {
      primaryTypeName = name;
   }

   public static void setSecondaryTypeName(String name) {
      secondaryTypeName = name;
   }

   // =====================
   // String Decryption
   // =====================

   private static final String[] encryptedStrings;
   private static final String[] decodedStrings;
   private static final long cipherKey = Bootstrap3.create(0xe77cf4166cb65dbcL ^ 0xdd9ce875e00e85d0L, 0x972e63243aeee5e2L ^ 0xcfe3a1e2cff2bc0eL, MethodHandles.lookup().lookupClass()).scale(0x63fd594f0366e7baL ^ 0x63fd0c0681757329L);
   private static final Map threadCipherCache;
   private static String primaryTypeName;
   private static String secondaryTypeName;

   /**
    * Decrypts an obfuscated string from the encrypted string table.
    *
    * @param index  The index into the encrypted strings table
    * @param keyVal A key derived from the call-site's obfuscation hash
    * @return The decrypted string (cached after first access)
    */
   private static String decryptString(int index, long keyVal) {
      try {
         index ^= (int) (keyVal & (0xb01860658cd4f1f3L ^ 0xb01860658cd48e0cL)) ^ (37346008 ^ 37347943);
         if (decodedStrings[index] == null) {
            Object[] cipher;
            try {
               Long threadId = Thread.currentThread().getId();
               cipher = (Object[]) threadCipherCache.get(threadId);
               if (cipher == null) {
                  cipher = new Object[3];
                  cipher[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipher[1] = SecretKeyFactory.getInstance("DES");
                  cipher[2] = new IvParameterSpec(new byte[8]);
                  threadCipherCache.put(threadId, cipher);
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyVal >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (keyVal << i * 8 >>> 56);
            }
            DESKeySpec desKey = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cipher[1]).generateSecret(desKey);
            ((Cipher) cipher[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipher[2]);
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = decodeBytes(((Cipher) cipher[0]).doFinal(encrypted));
         }
         return decodedStrings[index];
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   private static String decodeBytes(byte[] data) {
      int pos = 0;
      char[] buf = new char[data.length];
      for (int i = 0; i < data.length; i++) {
         int ch;
         if ((ch = data[i] & 255) < 192) {
            buf[pos++] = (char) ch;
         } else if (ch < 224) {
            buf[pos++] = (char) ((char) ((ch & 31) << 6) | (char) (data[++i] & 63));
         } else if (i < data.length - 2) {
            buf[pos++] = (char) ((char) ((ch & 15) << 12) | (char) ((data[++i] & 63) << 6) | (char) (data[++i] & 63));
         }
      }
      return new String(buf, 0, pos);
   }

   // =====================
   // Static Initializer
   // =====================

   static {
      try {
         long _ck = cipherKey ^ (0x311caf686470ef3dL ^ 0x311cebc56d686c3cL);
         threadCipherCache = new HashMap(13);
         Cipher _dc = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int _cm = 2;
         SecretKeyFactory _df = SecretKeyFactory.getInstance("DES");
         byte[] _kb = new byte[8];
         _kb[0] = (byte) (int) (_ck >>> 56);
         for (int _ki = 1; _ki < 8; _ki++) {
            _kb[_ki] = (byte) (int) (_ck << _ki * 8 >>> 56);
         }
         DESKeySpec _ks = new DESKeySpec(_kb);
         SecretKey _sk = _df.generateSecret(_ks);
         _dc.init(_cm, _sk, new IvParameterSpec(new byte[8]));
         String[] _ed = new String[21];
         int _ei = 0;
         String _eb = "";
         int _el = _eb.length();
         int _ch = 16;
         int _off = -1;
         outer:
         while (true) {
            _off++;
            String _ct = _eb.substring(_off, _off + _ch);
            int _ed3 = -1;
            while (true) {
               byte[] _cb = _ct.getBytes("ISO-8859-1");
               String _dt = decodeBytes(_dc.doFinal(_cb)).intern();
               switch (_ed3) {
                  case 0:
                     _ed[_ei++] = _dt;
                     _off += _ch;
                     if (_off < _el) {
                        _ch = _eb.charAt(_off);
                        break;
                     }
                     encryptedStrings = _ed;
                     decodedStrings = new String[21];
                     primaryTypeName = decryptSite0(1960138052 ^ 1960131367, 0xd1d975c3917a28aL ^ 0x2881c8d6529d1c8bL ^ _ck);
                     secondaryTypeName = decryptSite1(-892712114 ^ -892731247, 0xd18bb45f5a326134L ^ 0xaa16117f3a687a93L ^ _ck);
                     break outer;
                  default:
                     _ed[_ei++] = _dt;
                     _off += _ch;
                     if (_off < _el) {
                        _ch = _eb.charAt(_off);
                        continue outer;
                     }
                     _eb = "";
                     _el = _eb.length();
                     _ch = 40;
                     _off = -1;
                     break;
               }
               _off++;
               _ct = _eb.substring(_off, _off + _ch);
               _ed3 = 0;
            }
         }
      } catch (Throwable _t) {
         throw rethrow(_t);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }
   private static Throwable passThrough(Throwable t) {
      return t;
   }

   /** Links a decryption call site; its target decrypts the string on first use and then returns it as a constant. */
   private static CallSite linkDecryptSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = targetBootstrap().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("")
               .append(type.toString()).toString(), e);
      }
      return site;
   }

   /** Decrypts the string for a call site and rebinds the site to return it directly. */
   private static Object resolveDecryptSite(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[2];
      types[0] = int.class;
      types[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, types));
      return value;
   }

   private static final MethodType bootstrapType() { return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class); }
   private static final MethodType decryptType() { return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE); }
   private static final MethodType targetBootstrapType() { return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class); }

   private static String decryptSite0(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static MethodHandle decryptBootstrap() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ConfigSource2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static String decryptSite1(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static MethodHandle targetBootstrap() {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(3, MethodHandles.lookup().findStatic(ConfigSource2.class, "", targetBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(3, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static String decryptSite2(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite3(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite4(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(6, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite5(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(7, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite6(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(8, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite7(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(9, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite8(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(10, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite9(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(11, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite10(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(12, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite11(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(13, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite12(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(14, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite13(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(15, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite14(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(16, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite15(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(17, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite16(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(18, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite17(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(19, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite18(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(20, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite19(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(21, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(21, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decryptSite20(int i, long l) {
      CallSiteLinker linked = CallSiteLinker.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(22, CallSiteLinker.site(decryptBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static final class CallSiteLinker {
      private static final AtomicReferenceArray<CallSiteLinker> cells
              = new AtomicReferenceArray<CallSiteLinker>(23);
      private final Object value;
      private final LinkageError error;

      private CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      private static CallSiteLinker keep(int slot, Object value, LinkageError error) {
         cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
         return (CallSiteLinker) cells.get(slot);
      }

      private Object get() {
         if (error != null) throw error;
         return value;
      }

      static Object site(MethodHandle boot, Object... args) {
         try {
            Object callSite = boot.invokeWithArguments(args);
            if (!(callSite instanceof CallSite)) throw new ClassCastException();
            CallSite vSite = (CallSite) callSite;
            if (!vSite.getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
            return callSite;
         } catch (Error e) { throw e; }
         catch (Throwable t) { throw new BootstrapMethodError(t); }
      }

      static Object constant(MethodHandle boot, Object... args) {
         try {
            if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            Object object = boot.invokeWithArguments(args);
            return MethodHandles.identity((Class) args[2]).invoke(object);
         } catch (Error e) { throw e; }
         catch (Throwable t) { throw new BootstrapMethodError(t); }
      }

      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
         LinkageError result = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) result = new IllegalAccessError(e.getMessage());
         if (e instanceof NoSuchMethodException) result = new NoSuchMethodError(e.getMessage());
         if (e instanceof NoSuchFieldException) result = new NoSuchFieldError(e.getMessage());
         result.initCause(e.getCause() == null ? e : e.getCause());
         return result;
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
   }
}
