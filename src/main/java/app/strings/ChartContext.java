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

   // Lets every registered entry update before the value is replaced
   public void replaceValue(Object value) {
      ChartRegistry.instance.getEntries().values().forEach(ChartEntry::update);
      this.value = value;
   }

   public String getLabel() {
      return this.label;
   }
}
