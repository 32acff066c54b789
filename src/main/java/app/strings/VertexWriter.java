package app.strings;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

/**
 * One named uniform of a post-pass program (TextureAtlas) and the values last put into it: types 0
 * to 3 hold 1 to 4 ints, 4 to 7 hold 1 to 4 floats, 8 and up a matrix; count is the number of such
 * values. The program sends the values that changed when it is used.
 */
public class VertexWriter {
   private final String name;
   private final int type;
   private final IntBuffer ints;
   private final FloatBuffer floats;
   private int location = -1;
   private boolean dirty;

   public VertexWriter(String name, int type, int count, TextureAtlas program) {
      this.name = name;
      this.type = type;
      int size = type < 4 ? type + 1 : type < 8 ? type - 3 : (type - 6) * (type - 6);
      this.ints = type < 4 ? BufferUtils.createIntBuffer(size * count) : null;
      this.floats = type < 4 ? null : BufferUtils.createFloatBuffer(size * count);
   }

   /** The type of a uniform as a program file names it: "int" or "float" with 1 to 4 values, or "matrix4x4". */
   static int typeOf(String type, int count) {
      int size = Math.max(1, Math.min(count, 4));
      return "matrix4x4".equals(type) ? 10 : "int".equals(type) ? size - 1 : size + 3;
   }

   public String getName() {
      return this.name;
   }

   void setLocation(int location) {
      this.location = location;
   }

   public void putFloat(float value) {
      this.putFloats(value);
   }

   public void set(float value) {
      this.putFloats(value);
   }

   public void set(float x, float y) {
      this.putFloats(x, y);
   }

   public void putVector2(float x, float y) {
      this.putFloats(x, y);
   }

   public void putVector3(float x, float y, float z) {
      this.putFloats(x, y, z);
   }

   public void putVector4(float x, float y, float z, float w) {
      this.putFloats(x, y, z, w);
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
      this.dirty = true;
   }

   public void putInt4(int x, int y, int z, int w) {
      this.ints.position(0);
      int[] values = {x, y, z, w};
      for (int i = 0; i < this.type + 1; ++i) {
         this.ints.put(values[i]);
      }
      this.ints.position(0);
      this.dirty = true;
   }

   public void putArray(float[] values) {
      if (values.length < this.floats.capacity()) {
         return;
      }
      this.floats.position(0);
      this.floats.put(values, 0, this.floats.capacity());
      this.floats.position(0);
      this.dirty = true;
   }

   public void putMatrix4(float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13,
         float m20, float m21, float m22, float m23, float m30, float m31, float m32, float m33) {
      this.putFloats(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
   }

   public void putValue(javax.vecmath.l matrix) {
      this.putMatrix4(matrix.a, matrix.b, matrix.c, matrix.d, matrix.e, matrix.f, matrix.g, matrix.h,
            matrix.i, matrix.j, matrix.k, matrix.l, matrix.m, matrix.n, matrix.o, matrix.p);
   }

   // An int uniform takes the values whole.
   private void putFloats(float... values) {
      if (this.floats == null) {
         for (int i = 0; i < values.length && i < this.ints.capacity(); ++i) {
            this.ints.put(i, (int) values[i]);
         }
      } else {
         this.floats.position(0);
         this.floats.put(values, 0, Math.min(values.length, this.floats.capacity()));
         this.floats.position(0);
      }
      this.dirty = true;
   }

   /** Sends the values to the program in use, if they changed. */
   void upload() {
      if (!this.dirty || this.location < 0) {
         return;
      }
      this.dirty = false;
      switch (this.type) {
         case 0: GL20.glUniform1(this.location, this.ints); break;
         case 1: GL20.glUniform2(this.location, this.ints); break;
         case 2: GL20.glUniform3(this.location, this.ints); break;
         case 3: GL20.glUniform4(this.location, this.ints); break;
         case 4: GL20.glUniform1(this.location, this.floats); break;
         case 5: GL20.glUniform2(this.location, this.floats); break;
         case 6: GL20.glUniform3(this.location, this.floats); break;
         case 7: GL20.glUniform4(this.location, this.floats); break;
         case 8: GL20.glUniformMatrix2(this.location, true, this.floats); break;
         case 9: GL20.glUniformMatrix3(this.location, true, this.floats); break;
         default: GL20.glUniformMatrix4(this.location, true, this.floats); break;
      }
   }
}
