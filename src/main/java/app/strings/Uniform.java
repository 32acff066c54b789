/*
 * Base for cached shader uniforms: setProgram looks up the uniform's location in a program, and
 * subclasses use that location and their cached value to skip redundant uploads.
 */
package app.strings;

import org.lwjgl.opengl.ARBShaderObjects;

public abstract class Uniform {
   private int location = -1;
   private String uniformName;
   private int programId;

   public int getProgramId() {
      return this.programId;
   }

   public String getUniformName() {
      return this.uniformName;
   }

   public int getLocation() {
      return this.location;
   }

   public void setProgram(int programId) {
      if (this.programId == programId) {
         return;
      }
      this.programId = programId;
      this.location = ARBShaderObjects.glGetUniformLocationARB(programId, this.uniformName);
      // Clears the subclass cache, since the value held belonged to the previous program and must
      // not suppress the first upload to this one.
      this.resetValue();
   }

   protected abstract void resetValue();

   /**
    * Returns whether the uniform was found in the current program.
    */
   public boolean isDirty() {
      return this.location >= 0;
   }

   public Uniform(String uniformName) {
      this.programId = -1;
      this.uniformName = uniformName;
   }
}
