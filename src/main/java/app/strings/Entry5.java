/*
 * Holds a value tagged with a type and an id, plus a dirty flag that is true from construction and
 * changes only through setDirty; replacing the value with setValue leaves the flag as it is.
 */
package app.strings;

public class Entry5 {
   private final int type;
   private final int id;
   private Object value;
   private boolean dirty;

   public Entry5(int type, int id, Object value) {
      this.id = id;
      this.value = value;
      this.type = type;
      this.dirty = true;
   }

   public int getId() {
      return this.id;
   }

   public void setValue(Object value) {
      this.value = value;
   }

   public Object getValue() {
      return this.value;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public int getType() {
      return this.type;
   }
}
