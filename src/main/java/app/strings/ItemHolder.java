/*
 * A UI element that also keeps the CipherString record given at construction, while position,
 * size, level and label go to Element.
 */
package app.strings;

public class ItemHolder extends Element {
   public static boolean assertionsDisabled;
   private CipherString record = null;

   public CipherString getRecord() {
      return this.record;
   }

   public ItemHolder(int x, int y, int width, int height, int level, CipherString record, String label) {
      super(x, y, width, height, level, label);
      this.record = record;
   }
}
