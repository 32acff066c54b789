/*
 * Holds a fixed label and key, plus a value that can be changed later, either directly or after
 * refreshing every registered resource.
 */
package app.strings;

public class ChartContext {
   private Object key;
   private Object value;
   private String label;

   public void setValue(Object value) {
      this.value = value;
   }

   public ChartContext(String label, Object key, Object value) {
      this.label = label;
      this.key = key;
      this.value = value;
   }

   public Object getValue() {
      return this.value;
   }

   public Object getKey() {
      return this.key;
   }

   // Saves the module state files before the value is replaced
   public void replaceValue(Object value) {
      // Each registry resource is refreshed first; setValue assigns with no such step.
      Services.Registry.getResources().getAll().forEach(Resource::refresh);
      this.value = value;
   }

   public String getLabel() {
      return this.label;
   }
}
