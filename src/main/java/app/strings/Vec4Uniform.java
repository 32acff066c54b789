/*
 * Caches a four-float shader uniform and uploads it through the ARB call only when its location is
 * valid and some component changed.
 */
package app.strings;

import org.lwjgl.opengl.ARBShaderObjects;

public class Vec4Uniform
extends Uniform {
   /**
    * Holds the x, y, z and w components; getValues returns this array itself.
    */
   private float[] values;

   @Override
   protected void resetValue() {
      this.values[0] = 0.0f;
      this.values[1] = 0.0f;
      this.values[2] = 0.0f;
      this.values[3] = 0.0f;
   }

   public void setVec4(float x, float y, float z, float w) {
      // A location below zero means the name was not found in the program, so nothing is sent.
      if (this.getLocation() < 0) {
         return;
      }
      // skip the upload when the cached value is unchanged
      if (this.values[0] == x) {
         if (this.values[1] == y) {
            if (this.values[2] == z) {
               if (this.values[3] == w) {
                  return;
               }
            }
         }
      }
      ARBShaderObjects.glUniform4fARB(this.getLocation(), x, y, z, w);
      Shaders.onUniformUpdated(this.getUniformName());
      this.values[0] = x;
      this.values[1] = y;
      this.values[2] = z;
      this.values[3] = w;
   }

   public float[] getValues() {
      return this.values;
   }

   public Vec4Uniform(String uniformName) {
      super(uniformName);
      this.values = new float[4];
   }
}
