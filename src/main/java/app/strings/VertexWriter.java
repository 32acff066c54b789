package app.strings;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;

/**
 * One named uniform of a post-pass program (TextureAtlas) and the values last put into it: types 0
 * to 3 hold 1 to 4 ints, 4 to 7 hold 1 to 4 floats, 8 and up a matrix; count is the number of such
 * values.
 */
public class VertexWriter {
   private final String name;
   private final int type;
   private final IntBuffer ints;
   private final FloatBuffer floats;

   public VertexWriter(String name, int type, int count, TextureAtlas program) {
      this.name = name;
      this.type = type;
      int size = type < 4 ? type + 1 : type < 8 ? type - 3 : (type - 6) * (type - 6);
      this.ints = type < 4 ? BufferUtils.createIntBuffer(size * count) : null;
      this.floats = type < 4 ? null : BufferUtils.createFloatBuffer(size * count);
   }

   public void putFloat1(float value) {
      this.putFloats(value);
   }

   public void putFloat2(float x, float y) {
      this.putFloats(x, y);
   }

   public void putFloat3(float x, float y, float z) {
      this.putFloats(x, y, z);
   }

   public void putFloat4(float x, float y, float z, float w) {
      this.putFloats(x, y, z, w);
   }

   // Like putFloat4, but takes effect on a float uniform of any width: extra values are dropped.
   public void setFloat4(float x, float y, float z, float w) {
      this.floats.position(0);
      float[] values = {x, y, z, w};
      for (int i = 0; i < Math.min(4, this.type - 3); ++i) {
         this.floats.put(values[i]);
      }
      this.floats.position(0);
   }

   public void putInt4(int x, int y, int z, int w) {
      this.ints.position(0);
      int[] values = {x, y, z, w};
      for (int i = 0; i < this.type + 1; ++i) {
         this.ints.put(values[i]);
      }
      this.ints.position(0);
   }

   public void putArray(float[] values) {
      if (values.length < this.floats.capacity()) {
         return;
      }
      this.floats.position(0);
      this.floats.put(values, 0, this.floats.capacity());
      this.floats.position(0);
   }

   public void putMatrix4(float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13,
         float m20, float m21, float m22, float m23, float m30, float m31, float m32, float m33) {
      this.putFloats(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
   }

   public void putValue(javax.vecmath.l matrix) {
      this.putMatrix4(matrix.a, matrix.b, matrix.c, matrix.d, matrix.e, matrix.f, matrix.g, matrix.h,
            matrix.i, matrix.j, matrix.k, matrix.l, matrix.m, matrix.n, matrix.o, matrix.p);
   }

   private void putFloats(float... values) {
      this.floats.position(0);
      this.floats.put(values, 0, Math.min(values.length, this.floats.capacity()));
      this.floats.position(0);
   }
}
