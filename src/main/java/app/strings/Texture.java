/*
 * Builds an OpenGL RGB texture of hash-based noise, with each channel byte derived from the
 * pixel's x, y and channel index through an xorshift step. All pixel generation, upload and
 * parameter setup happen in the constructor, which leaves texture unit binding at 0 afterwards.
 * delete releases the GL texture and zeroes the stored id.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class Texture
{
   private static final long key = Bootstrap3.create(0x6c64c9b81cf7d0a8L ^ 0xbfb613ddeb5f8ce4L, 0xcc389e71bdd293f9L ^ 0xee03a551fcd6ce5bL, MethodHandles.lookup().lookupClass()).scale(0xdbc6a1e92b6186b1L ^ 0xdbc6a959387a6049L);
   public int textureId;
   public int height;

   public int getTextureId() {
      return this.textureId;
   }

   // RGB bytes, one sample per channel (z = 1..3) for every pixel
   private final byte[] generatePixels(int width, int height) {
      int flag = Flags.mode();
      // Three bytes per pixel, laid out row-major. With the mode at 0, every pixel of every row is
      // filled in order.
      byte[] dst = new byte[width * height * 3];
      int idx = 0;
      int y = 0;
      int row = 0;

      // with the flag set, the row limit is checked again without advancing y
      rows:
      while(row < height) {
         for(int x = 0; x < width; ++x) {
            if(flag != 0) {
               row = 1;
               continue rows;
            }

            for(int z = 1; z < 4; ++z) {
               dst[idx++] = this.sample(x, y, z);
            }
         }

         ++y;
         if(flag != 0) {
            return dst;
         }

         row = y;
      }

      return dst;
   }

   public Texture(int width, int height) {
      this.textureId = GL11.glGenTextures();
      this.height = 15;
      byte[] pixels = this.generatePixels(width, height);
      // The buffer is filled and then flipped, so its position is 0 and its limit is the pixel
      // count when GL reads it.
      ByteBuffer buffer = BufferUtils.createByteBuffer(pixels.length);
      buffer.put(pixels);
      buffer.flip();
      GlState.bindTexture(this.textureId);
      GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, width, height, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, buffer);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
      // Unbinding keeps later texture calls from changing this texture.
      GlState.bindTexture(0);
   }

   private final byte sample(int x, int y, int z) {
      // The % 128 on a possibly negative int keeps the result within -127..127 before the byte
      // cast. For example, sample(0, 0, 1) hashes 0 * hash(23) - 1 = -1 to 253983, and 253983 %
      // 128 = 31.
      return (byte)(this.hash((this.hash(x) + this.hash(y * 19)) * this.hash(z * 23) - z) % 128);
   }

   public void delete() {
      GlState.deleteTexture(this.textureId);
      // Afterwards, getTextureId returns 0.
      this.textureId = 0;
   }

   // xorshift step
   private final int hash(int n) {
      int n1 = n ^ n << 13;
      // >> is the sign-preserving shift, so negative inputs keep their high bits; hash(0) is 0.
      int n2 = n1 ^ n1 >> 17;
      return n2 ^ n2 << 5;
   }
}
