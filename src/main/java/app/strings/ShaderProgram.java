/*
 * Stores a named shader program's key-to-value strings plus a separate set of names; bindValues
 * pushes stored values into options, and merge copies another program's values in.
 */
package app.strings;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ShaderProgram {
   private String name;
   /**
    * Maps option name to selected value; both keys and values are Strings.
    */
   private Map values;
   private Set knownNames;

   public boolean containsName(String name) {
      return this.knownNames.contains(name);
   }

   public Collection copyNames() {
      // A new set, so changes by the caller do not reach knownNames.
      return new HashSet(this.knownNames);
   }

   public void merge(ShaderProgram other) {
      if (other == null) {
         return;
      }
      // Entries from other replace equal keys here; other's names are not copied.
      this.values.putAll(other.values);
   }

   public String[] keys() {
      Set set = this.values.keySet();
      return (String[])set.toArray(new String[set.size()]);
   }

   public String getName() {
      return this.name;
   }

   public void bindValues(CipherString[] options) {
      for (int i = 0; i < options.length; ++i) {
         CipherString option = options[i];
         String optionName = option.getName();
         String value = (String)this.values.get(optionName);
         // Options with no stored value keep their current selection.
         if (value == null) continue;
         option.selectOption(value);
      }
   }

   public String getValue(String key) {
      return (String)this.values.get(key);
   }

   public void setValue(String key, String value) {
      this.values.put(key, value);
   }

   public void addName(String name) {
      this.knownNames.add(name);
   }

   public void addNames(Collection names) {
      this.knownNames.addAll(names);
   }

   public ShaderProgram(String name) {
      this.name = null;
      this.values = new HashMap();
      this.knownNames = new HashSet();
      this.name = name;
   }
}
