/*
 * Mutable holder pairing a JsonHolder target with an int index, both set and read through plain
 * accessors; index starts at zero.
 */
package app.strings;

public class Slot {
   private JsonHolder target;
   private int index;

   public void setTarget(JsonHolder target) {
      this.target = target;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public JsonHolder getTarget() {
      return this.target;
   }

   public int getIndex() {
      return this.index;
   }
}
