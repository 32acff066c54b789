/*
 * Wraps an off-screen render target: when framebuffers are enabled it creates a framebuffer with a
 * color texture, and also a depth renderbuffer when alphaBlend is set, clears it, binds it for
 * drawing and draws its texture back as a quad. resize drives the lifecycle: it releases any old
 * objects, allocates new ones, checks completeness, then rebinds framebuffer 0. Most GL methods
 * first call OpenGlHelper.isFramebufferEnabled() and return early when it is false. Error messages
 * come from a DES-encrypted string table, reached through lazily linked MutableCallSites that
 * cache each decrypted text as a constant after the first call.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class Page {
   /**
    * Shared base value: each method XORs it with its own constant to get methodKey, and the static
    * initializer derives the table key from it, so changing it changes every derived key and
    * string seed.
    */
   private static final long key = Bootstrap3.create(0x42accd88d286be89L ^ 0x2d62d0a19aec1d87L, 0xb078615a47fdca63L ^ 0x1800ded622ac6caeL, MethodHandles.lookup().lookupClass()).scale(0x569a554752db49a7L ^ 0x569ab82135593ec3L);
   // Never assigned, so the guarded throws cannot run.
   private static boolean assertionsOff;
   /**
    * Cache of decrypted strings indexed like encodedStrings; an entry stays null until
    * decryptString first fills it.
    */
   private static final String[] decodedStrings;
   /**
    * Maps a thread id to {Cipher, SecretKeyFactory, IvParameterSpec}, so decryptString builds
    * these once per thread and reuses them.
    */
   private static final Map threadCache = new HashMap(13);
   /**
    * Per-entry encrypted strings produced by the static initializer; decryptString decrypts one
    * entry on demand.
    */
   private static final String[] encodedStrings;
   /**
    * Logical size last requested. Without framebuffers it is the only size kept; with them,
    * bindAndViewport uses it for the viewport.
    */
   public int viewWidth;
   public int viewHeight;
   /**
    * Size of the allocated texture storage. allocate sets it equal to the view size, so
    * drawFrame's UV extent normally comes out as 1.0.
    */
   public int textureWidth;
   public int textureHeight;
   /**
    * Holds the renderbuffer id from genRenderbuffers, used as the depth attachment; -1 means none
    * is allocated.
    */
   public int textureId;
   /**
    * When true, allocate adds a depth renderbuffer and applyState also clears depth.
    */
   public boolean alphaBlend;
   /**
    * Clear color as {r, g, b, a}; the constructor sets opaque-less white {1, 1, 1, 0}.
    */
   public float[] color;
   /**
    * Framebuffer object id; -1 means none. resize releases only when it is 0 or more.
    */
   public int bufferId;
   /**
    * Color texture attached to the framebuffer; -1 means none.
    */
   public int texture;
   /**
    * Last value passed to setFilter.
    */
   public int filter;

   // Decrypts the table of encrypted strings used by decryptString.
   static {
      String[] decrypted;
      try {
         // The table key differs from key by a fixed XOR, so both derive from the same base.
         long staticKey = key ^ (0x2a763c50d99bcf65L ^ 0x2a762045bd73bd9bL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // Unpacks the long big-endian into 8 DES key bytes: byte i is bits 63-8i down to 56-8i,
         // so 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7, 8}.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (staticKey >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte) (staticKey << index * 8 >>> 56);
            index++;
            if (assertionsOff) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Five slots, one per siteString call site in checkError.
         decrypted = new String[5];
         int count = 0;
         String data = "";
         int length = "".length();
         // Entries are stored back to back. The first chunk's length is fixed here, and after each
         // entry the char at the next position gives the following chunk's length. The position++
         // before each substring skips that length char.
         int chunkLength = 64;
         int position = -1;
         outer:
         while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int pass = -1;
            if (assertionsOff) {
               throw null;
            }
            do {
               // Each chunk is decrypted as a whole, turned into text by bytesToString and
               // interned before it is stored.
               String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (pass) {
                  case 0:
                     decrypted[count++] = value;
                     if ((position += chunkLength) < length) {
                        chunkLength = data.charAt(position);
                        if (assertionsOff) {
                           throw null;
                        }
                        break;
                     }
                     if (assertionsOff) {
                        throw null;
                     }
                     // Case 0 ends the whole walk once the second string has no more chunks.
                     break outer;
                  default:
                     // The default branch handles the first data string. While it has more chunks,
                     // control goes back to the outer loop and stays on this pass.
                     decrypted[count++] = value;
                     if ((position += chunkLength) < length) {
                        chunkLength = data.charAt(position);
                        if (assertionsOff) {
                           throw null;
                        }
                        continue outer;
                     }
                     // The first string is exhausted, so the loop switches to the second data
                     // string, whose first chunk length is 80. The pass becomes 0 for the rest of
                     // the walk.
                     data = "";
                     length = "".length();
                     chunkLength = 80;
                     position = -1;
                     break;
               }
               position++;
               chunk = data.substring(position, position + chunkLength);
               pass = 0;
            } while (!assertionsOff);
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }

      // Entries are still individually encrypted; decryptString decrypts each one again with a
      // seed supplied by its call site.
      encodedStrings = decrypted;
      decodedStrings = new String[5];
   }

   /**
    * Every id starts at -1, so release and resize treat a new instance as holding no GL objects.
    * resize then allocates them if framebuffers are enabled.
    */
   public Page(int width, int height, boolean alphaBlend) {
      this.alphaBlend = alphaBlend;
      this.bufferId = -1;
      this.texture = -1;
      this.textureId = -1;
      this.color = new float[4];
      this.color[0] = 1.0F;
      this.color[1] = 1.0F;
      this.color[2] = 1.0F;
      this.color[3] = 0.0F;
      this.resize(width, height);
   }

   /**
    * Decodes modified-UTF-8-style bytes. A lead byte below 0xC0 is copied as one char, which
    * includes stray continuation bytes 0x80-0xBF. A lead below 0xE0 combines with one following
    * byte: 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. Higher leads combine with two following bytes:
    * 0xE2 0x82 0xAC gives 0x2000|0x80|0x2C = 0x20AC. A three-byte lead within the last two bytes
    * is dropped. The char array is sized to the byte count, and only count chars are kept.
    */
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char) value;
            if (assertionsOff) {
               throw null;
            }
         } else if (value < 0xE0) {
            char high = (char) ((char) (value & 0x1F) << 6);
            // Reads the continuation byte without a bounds check, so a two-byte lead as the last
            // byte throws ArrayIndexOutOfBoundsException.
            index++;
            char combined = (char) (high | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
            if (assertionsOff) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0x0F) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         }

         index++;
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   public void resize(int width, int height) {
      long methodKey = key ^ (0x400e398a8fcb0541L ^ 0x400e7eee1c667235L);
      try {
         // Without framebuffer support only the requested size is recorded; no GL objects are
         // created.
         if (!OpenGlHelper.isFramebufferEnabled()) {
            this.viewWidth = width;
            this.viewHeight = height;
            if (assertionsOff) {
               throw null;
            }
            return;
         }
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      try {
         // The old objects must be released before allocate overwrites the ids; otherwise they
         // would be lost while still allocated.
         GlStateManager.enableDepth();
         if (this.bufferId >= 0) {
            this.release();
            if (assertionsOff) {
               throw null;
            }
         }
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      this.allocate(width, height);
      // checkError runs while the new framebuffer is still bound by allocate/applyState, then
      // framebuffer 0 is restored.
      this.checkError();
      OpenGlHelper.bindFramebuffer(OpenGlHelper.GL_FRAMEBUFFER, 0);
   }

   /**
    * Applies the filter as both texture filter parameters (10241 and 10240) and sets both wrap
    * parameters (10242 and 10243) to 10496. The texture binding is restored to 0 afterwards.
    */
   public void setFilter(int filter) {
      long methodKey = key ^ (0x9350f975fe1c55eeL ^ 0x9350b1d43e1c2cdcL);
      try {
         if (!OpenGlHelper.isFramebufferEnabled()) {
            return;
         }

         this.filter = filter;
         GlStateManager.bindTexture(this.texture);
         GL11.glTexParameterf(3553, 10241, (float) filter);
         GL11.glTexParameterf(3553, 10240, (float) filter);
         GL11.glTexParameterf(3553, 10242, 10496.0F);
         GL11.glTexParameterf(3553, 10243, 10496.0F);
         GlStateManager.bindTexture(0);
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      if (assertionsOff) {
         throw null;
      }
   }

   // Throws when the framebuffer status is not complete.
   public void checkError() {
      long methodKey = key ^ (0x5c431e2d2c6e8033L ^ 0x5c4321a0fe0cd07aL);
      // Reads the status of whatever framebuffer is currently bound, so callers must bind this one
      // first, as resize does through allocate.
      int status = OpenGlHelper.checkFramebufferStatus(OpenGlHelper.GL_FRAMEBUFFER);
      try {
         if (status == OpenGlHelper.FRAMEBUFFER_COMPLETE) {
            return;
         }

         if (status == OpenGlHelper.INCOMPLETE_ATTACHMENT) {
            if (assertionsOff) {
               throw null;
            }
            // Each known status has its own call site and seed, so each message is decrypted once
            // and then served as a constant.
            throw new RuntimeException(siteString0(-1104230969 ^ -1104234719, 0x98aeee1bb27a7a85L ^ 0x8bbae3ea48518382L ^ methodKey));
         }

         if (status == OpenGlHelper.MISSING_ATTACHMENT) {
            throw new RuntimeException(siteString1(447966605 ^ 447949925, 0x1406289171ca299fL ^ 0x7590ac940ef96397L ^ methodKey));
         }

         if (status == OpenGlHelper.INCOMPLETE_DRAW_BUFFER) {
            throw new RuntimeException(siteString2(-1978766453 ^ -1978771678, 0xded1b88df26b0053L ^ 0xbfc2c07b88dbb719L ^ methodKey));
         }

         if (status == OpenGlHelper.INCOMPLETE_READ_BUFFER) {
            throw new RuntimeException(siteString3(-1238805389 ^ -1238801805, 0x1cca949fdd6f30acL ^ 0x64e37d4a8a738d4eL ^ methodKey));
         }
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      // An unrecognised status gets a generic message with the numeric status appended.
      throw new RuntimeException(siteString4(-1883970829 ^ -1883964410, 0x51f55af161217030L ^ 0x648111d23ff2e522L ^ methodKey) + status);
   }

   public void unbind() {
      long methodKey = key ^ (0x395eb770184735c9L ^ 0x395eeb4dc46e1b8fL);
      try {
         if (!OpenGlHelper.isFramebufferEnabled()) {
            return;
         }

         OpenGlHelper.bindFramebuffer(OpenGlHelper.GL_FRAMEBUFFER, 0);
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      if (assertionsOff) {
         throw null;
      }
   }

   public void unbindTexture() {
      long methodKey = key ^ (0xb976f151000cc1c8L ^ 0xb976f56b911135bcL);
      try {
         if (!OpenGlHelper.isFramebufferEnabled()) {
            return;
         }

         GlStateManager.bindTexture(0);
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      if (assertionsOff) {
         throw null;
      }
   }

   /**
    * Draws the texture as a quad covering 0..width by 0..height. With Flags.value() == 0 it first
    * sets up an orthographic projection whose y axis runs downward (top = 0, bottom = height) with
    * depth range 1000..3000. Modelview is moved -2000 in z, so vertices at z = 0 fall inside that
    * range. Color alpha writes and depth are turned off during the draw.
    */
   public void drawFrame(int width, int height, boolean disableBlend) {
      long methodKey = key ^ (0x5d1d4e2081a4b361L ^ 0x5d1d5d1a9c5b3ac7L);
      int flag = Flags.value();
      int state;
      try {
         state = OpenGlHelper.isFramebufferEnabled() ? 1 : 0;
         // Setup runs only when Flags.value() is 0; for any other value, right is left as the 0 or
         // 1 from the framebuffer check.
         if (flag == 0) {
            if (state == 0) {
               return;
            }

            if (assertionsOff) {
               throw null;
            }
            GlStateManager.colorMask(true, true, true, false);
            GlStateManager.disableDepth();
            GlStateManager.depthMask(false);
            GlStateManager.matrixMode(5889);
            GlStateManager.loadIdentity();
            GlStateManager.ortho(0.0, width, height, 0.0, 1000.0, 3000.0);
            GlStateManager.matrixMode(5888);
            GlStateManager.loadIdentity();
            GlStateManager.translate(0.0F, 0.0F, -2000.0F);
            GlStateManager.viewport(0, 0, width, height);
            GlStateManager.enableTexture2D();
            GlStateManager.disableLighting();
            GlStateManager.disableAlpha();
            // state is reused as the disableBlend flag, then as the quad's right edge.
            state = disableBlend ? 1 : 0;
            if (assertionsOff) {
               throw null;
            }

            if (state != 0) {
               GlStateManager.disableBlend();
               GlStateManager.enableColorMaterial();
               if (assertionsOff) {
                  throw null;
               }
            }

            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            this.bindTexture();
            state = width;
         }
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      float right = (float) state;
      float bottom = (float) height;
      // Float division: with matching sizes, for example 256/256, this is 1.0. A zero texture size
      // gives Infinity or NaN rather than an exception.
      float maxU = (float) this.viewWidth / this.textureWidth;
      float maxV = (float) this.viewHeight / this.textureHeight;
      Tessellator tessellator = Tessellator.getDefault();
      BufferBuilder buffer = tessellator.getData();
      buffer.beginDefault();
      buffer.setPackedColor(-1);
      // The V axis is flipped relative to the screen: the bottom edge (y = height) samples v = 0
      // and the top edge samples maxV.
      buffer.addTexturedQuad(0.0, bottom, 0.0, 0.0, 0.0);
      buffer.addTexturedQuad(right, bottom, 0.0, maxU, 0.0);
      buffer.addTexturedQuad(right, 0.0, 0.0, maxU, maxV);
      buffer.addTexturedQuad(0.0, 0.0, 0.0, 0.0, maxV);
      tessellator.process();
      // Restores the texture binding and the depth and color write masks changed above.
      this.unbindTexture();
      GlStateManager.depthMask(true);
      GlStateManager.colorMask(true, true, true, true);
   }

   /**
    * Draws with blending disabled.
    */
   public void render(int width, int height) {
      this.drawFrame(width, height, true);
   }

   /**
    * Binds this framebuffer for drawing. When viewport is true it also sizes the viewport to
    * viewWidth by viewHeight, so rendering fills the view area.
    */
   public void bindAndViewport(boolean viewport) {
      long methodKey = key ^ (0xa22578b7fcb822aaL ^ 0xa2250be1bbed952aL);
      try {
         if (!OpenGlHelper.isFramebufferEnabled()) {
            return;
         }

         OpenGlHelper.bindFramebuffer(OpenGlHelper.GL_FRAMEBUFFER, this.bufferId);
         if (!viewport) {
            return;
         }

         if (assertionsOff) {
            throw null;
         }
         GlStateManager.viewport(0, 0, this.viewWidth, this.viewHeight);
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      if (assertionsOff) {
         throw null;
      }
   }

   public void bindTexture() {
      long methodKey = key ^ (0x66e1e1c216c9100fL ^ 0x66e187604ca99811L);
      try {
         if (!OpenGlHelper.isFramebufferEnabled()) {
            return;
         }

         GlStateManager.bindTexture(this.texture);
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      if (assertionsOff) {
         throw null;
      }
   }

   /**
    * Records the sizes, then, when Flags.value() is 0 and framebuffers are enabled, creates the
    * framebuffer and the texture. It allocates empty RGBA storage (null data) and attaches the
    * texture as color attachment 0. When Flags.value() is nonzero, creation is skipped, and the
    * depth step below runs only when framebuffers are enabled.
    */
   public void allocate(int width, int height) {
      long methodKey = key ^ (0xa59d1f470d8569d7L ^ 0xa59d14a8dfd4ceb2L);
      this.viewWidth = width;
      this.viewHeight = height;
      this.textureWidth = width;
      int flag = Flags.value();
      this.textureHeight = height;
      boolean enabled;
      try {
         enabled = OpenGlHelper.isFramebufferEnabled();
         if (flag == 0) {
            if (!enabled) {
               if (assertionsOff) {
                  throw null;
               }
               // Without framebuffers, applyState still clears the currently bound target with the
               // stored color.
               this.applyState();
               return;
            }

            this.bufferId = OpenGlHelper.genFramebuffers();
            this.texture = ImageLoader.currentTexture();
            enabled = this.alphaBlend;
            if (assertionsOff) {
               throw null;
            }

            if (enabled) {
               if (assertionsOff) {
                  throw null;
               }
               this.textureId = OpenGlHelper.genRenderbuffers();
               if (assertionsOff) {
                  throw null;
               }
            }

            // The filter is set first; setFilter rebinds texture 0, which is why the texture is
            // bound again before storage is allocated.
            this.setFilter(9728);
            GlStateManager.bindTexture(this.texture);
            GL11.glTexImage2D(3553, 0, 32856, this.textureWidth, this.textureHeight, 0, 6408, 5121, (ByteBuffer) null);
            OpenGlHelper.bindFramebuffer(OpenGlHelper.GL_FRAMEBUFFER, this.bufferId);
            OpenGlHelper.framebufferTexture2D(OpenGlHelper.GL_FRAMEBUFFER, OpenGlHelper.GL_COLOR_ATTACHMENT0, 3553, this.texture, 0);
            enabled = this.alphaBlend;
            if (assertionsOff) {
               throw null;
            }
         }

         // enabled now means alphaBlend on the creation path: a depth renderbuffer sized like the
         // texture is stored and attached as the depth attachment.
         if (enabled) {
            OpenGlHelper.bindRenderbuffer(OpenGlHelper.GL_RENDERBUFFER, this.textureId);
            OpenGlHelper.renderbufferStorage(OpenGlHelper.GL_RENDERBUFFER, 33190, this.textureWidth, this.textureHeight);
            OpenGlHelper.framebufferRenderbuffer(OpenGlHelper.GL_FRAMEBUFFER, OpenGlHelper.GL_DEPTH_ATTACHMENT, OpenGlHelper.GL_RENDERBUFFER, this.textureId);
            if (assertionsOff) {
               throw null;
            }
         }
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      // Clears the new target once, then leaves no texture bound.
      this.applyState();
      this.unbindTexture();
   }

   /**
    * The first call at a site decrypts the string from args {id, seed}. It then retargets the site
    * to a constant handle that ignores its (int, long) arguments, so later calls return the cached
    * text directly.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[2];
      types[0] = int.class;
      types[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, types));
      return value;
   }

   /**
    * Binds the framebuffer with its viewport, then clears it. The mask starts at 16384 and gains
    * 256 when alphaBlend is set, giving 16640, with depth cleared to 1.0. Framebuffer 0 is bound
    * afterwards.
    */
   public void applyState() {
      long methodKey = key ^ (0x86622b896dcddb2fL ^ 0x86623dbb9d17224dL);
      this.bindAndViewport(true);
      GlStateManager.clearColor(this.color[0], this.color[1], this.color[2], this.color[3]);
      int mask = 16384;
      if (this.alphaBlend) {
         GlStateManager.clearDepth(1.0);
         mask |= 256;
      }

      GlStateManager.clear(mask);
      this.unbind();
   }

   /**
    * Only stores the color; it takes effect the next time applyState runs.
    */
   public void setClearColor(float red, float green, float blue, float alpha) {
      this.color[0] = red;
      this.color[1] = green;
      this.color[2] = blue;
      this.color[3] = alpha;
   }

   /**
    * Deletes the GL objects in reverse dependency order: renderbuffer, texture, then framebuffer.
    * Each id is reset to -1, so a second call skips them all.
    */
   public void release() {
      long methodKey = key ^ (0x3a69358779f290f1L ^ 0x3a69228152f2854bL);
      try {
         if (!OpenGlHelper.isFramebufferEnabled()) {
            return;
         }

         this.unbindTexture();
         this.unbind();
         if (this.textureId > -1) {
            if (assertionsOff) {
               throw null;
            }
            OpenGlHelper.deleteRenderbuffers(this.textureId);
            this.textureId = -1;
            if (assertionsOff) {
               throw null;
            }
         }

         if (this.texture > -1) {
            // The texture id is handed to ImageLoader.selectTexture rather than deleted here.
            ImageLoader.selectTexture(this.texture);
            this.texture = -1;
            if (assertionsOff) {
               throw null;
            }
         }

         if (this.bufferId <= -1) {
            return;
         }

         // Framebuffer 0 is bound before deletion so the deleted object is not left bound.
         OpenGlHelper.bindFramebuffer(OpenGlHelper.GL_FRAMEBUFFER, 0);
         OpenGlHelper.deleteFramebuffers(this.bufferId);
         this.bufferId = -1;
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      if (assertionsOff) {
         throw null;
      }
   }

   private static MethodType constantSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Resolves the handle in cell 6 once. A lookup failure becomes a LinkageError that is stored
    * and rethrown on every later call.
    */
   private static MethodHandle constantBootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, MethodHandles.lookup().findStatic(Page.class, "", constantSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   // Decrypts one table entry with a per-thread DES cipher and caches the result.
   private static String decryptString(int id, long seed) {
      try {
         // The index combines id, the low bits of the seed and a fixed value. It must land in
         // 0..4, since both tables have five entries.
         int index = id ^ (int) (seed & (0x22420c344f948433L ^ 0x22420c344f94fbccL)) ^ (-1325729346 ^ -1325756957);
         if (decodedStrings[index] == null) {
            Object[] cached;
            try {
               // The cipher objects are per thread, because a Cipher holds state between init and
               // doFinal.
               Long threadId = Thread.currentThread().getId();
               cached = (Object[]) threadCache.get(threadId);
               if (cached == null) {
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, cached);
                  if (assertionsOff) {
                     throw null;
                  }
               }
            } catch (Exception e) {
               throw new RuntimeException("", e);
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian unpacking as the static initializer, but using the call site's seed
            // as the DES key.
            keyBytes[0] = (byte) (seed >>> 56);
            int position = 1;
            while (position < 8) {
               keyBytes[position] = (byte) (seed << position * 8 >>> 56);
               position++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
            ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
            byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
            // The result is stored in the shared cache, so later calls for this index skip
            // decryption.
            decodedStrings[index] = bytesToString(((Cipher) cached[0]).doFinal(bytes));
         }

         return decodedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Returns the exception unchanged, so catch blocks rethrow the same object with its original
    * stack trace.
    */
   private static RuntimeException passThrough(RuntimeException e) {
      return e;
   }

   /**
    * The unchecked cast to T lets any Throwable, including checked ones, propagate without being
    * declared. The RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Builds a MutableCallSite of the requested type. Its target collects the trailing arguments
    * into an Object[]: for (int, long)String that is two arguments, giving {Integer, Long}.
    * Lookup, site and name are prepended, and the result is cast back to the site type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[3];
         args[0] = lookup;
         args[1] = site;
         args[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
      } catch (Exception e) {
         throw new RuntimeException("" + "" + name + "" + type.toString(), e);
      }

      if (assertionsOff) {
         throw null;
      }

      return site;
   }

   /**
    * Caches the bootstrap handle in cell 1 on first use, or the LinkageError from resolving it.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Page.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Links cell 0 once through the bootstrap handle, then calls its current target. invokeExact
    * needs the target type to be exactly (int, long)String, which CallSiteLinkage.site checks.
    */
   private static String siteString0(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as siteString0, using cell 2.
    */
   private static String siteString1(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as siteString0, using cell 3.
    */
   private static String siteString2(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as siteString0, using cell 4.
    */
   private static String siteString3(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as siteString0, using cell 5.
    */
   private static String siteString4(int id, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   // Lazily linked call sites and method handles, one cell each.
   private static final class CallSiteLinkage {
      /**
       * Seven cells: 0 and 2-5 hold string call sites, 1 holds the bootstrap handle and 6 holds
       * the constant bootstrap handle.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps the first value stored, so threads that race all read back the same
       * entry, even if theirs lost.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored failure is rethrown on every access, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * args are (lookup, name, type). The result must be a CallSite whose target type equals
       * args[2]. Errors pass through; any other Throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite) made).getTarget().type().equals(args[2])) {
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
       * Requires at least two bootstrap parameters with Lookup first. The bootstrap result is
       * passed through an identity handle of the class in args[2], which converts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective exception into the matching LinkageError. The cause is used directly if
       * it already is one. Otherwise the later checks override earlier ones, so IllegalAccess,
       * NoSuchMethod and NoSuchField map to their errors and anything else becomes
       * IncompatibleClassChangeError. The cause of the new error is the exception's own cause when
       * present, otherwise the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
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
       * Same unchecked rethrow as rethrow, so call-site failures propagate unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
