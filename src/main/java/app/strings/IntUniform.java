/*
 * Caches an int shader uniform and uploads it through the ARB call only when its location is valid
 * and the value changed.
 */
package app.strings;

import org.lwjgl.opengl.ARBShaderObjects;

public class IntUniform
extends Uniform {
   private int value = -1;

   public int getValue() {
      return this.value;
   }

   @Override
   protected void resetValue() {
      this.value = -1;
   }

   public void setInt(int value) {
      if (this.getLocation() < 0) {
         return;
      }
      if (this.value == value) {
         return;
      }
      ARBShaderObjects.glUniform1iARB(this.getLocation(), value);
      Shaders.onUniformUpdated(this.getUniformName());
      // Cached only after the upload, so later equal calls are skipped.
      this.value = value;
   }

   public IntUniform(String uniformName) {
      super(uniformName);
   }
}
