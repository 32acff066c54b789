/*
 * Holds an ordered list of SceneRenderer children behind an enabled switch and forwards render
 * calls to them. Children are appended with addChild and read back as the live array. render
 * chooses which children to draw from enabled and the value of Flags.mode().
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class RenderGroup {
   private boolean enabled;
   private static final long key = Bootstrap3.create(0xbcf651f0165bb183L ^ 0xa4610de07b8450cbL, 0x8f4ba98be395d98cL ^ 0x3626acf0fb7b0506L, MethodHandles.lookup().lookupClass()).scale(0x77692bdf91dbe98L ^ 0x77687f2f12c4029L);
   private SceneRenderer[] children;

   public RenderGroup() {
      this.children = new SceneRenderer[0];
      this.enabled = false;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * Replaces the children field with whatever array Config.append returns for the old array plus
    * child.
    */
   public void addChild(SceneRenderer child) {
      this.children = (SceneRenderer[])Config.append(this.children, child);
   }

   public SceneRenderer[] getChildren() {
      return this.children;
   }

   /**
    * With Flags.mode() at 0, a disabled group draws nothing and an enabled one draws every child
    * in order; with three children, that is indices 0, 1 and 2. With a nonzero mode, the loop
    * breaks after one call, so only child 1 (if enabled) or child 0 (if not) is drawn, and nothing
    * is drawn when that index is past the end.
    */
   public void render(RenderContext model, Entity2 entity, float amount, float scale) {
      int flag = Flags.mode();
      int start;
      if(flag != 0) {
         start = this.enabled ? 1 : 0;
      } else {
         if(!this.enabled) {
            return;
         }

         start = 0;
      }

      for(int i = start; i < this.children.length; ++i) {
         this.children[i].render(model, entity, amount, scale);
         if(flag != 0) {
            break;
         }
      }
   }
}
