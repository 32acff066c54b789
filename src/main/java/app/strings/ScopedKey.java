package app.strings;

import java.util.HashMap;
import java.util.Map;

/**
 * What happens when a chat component is clicked: a scope (the kind of action) and its label
 * (the file, or the text to suggest).
 */
public class ScopedKey {
   private final Scope scope;
   private final String label;

   public ScopedKey(Scope scope, String label) {
      this.scope = scope;
      this.label = label;
   }

   public Scope getScope() {
      return this.scope;
   }

   public String getLabel() {
      return this.label;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ScopedKey)) {
         return false;
      }
      ScopedKey that = (ScopedKey) other;
      return this.scope == that.scope && (this.label == null ? that.label == null : this.label.equals(that.label));
   }

   @Override
   public int hashCode() {
      return 31 * this.scope.hashCode() + (this.label != null ? this.label.hashCode() : 0);
   }

   public enum Scope {
      FILE("open_file", false),
      SUGGEST("suggest_command", true);

      private static final Map<String, Scope> BY_NAME = new HashMap<String, Scope>();
      private final String name;
      // Whether a component read from chat may carry this action.
      private final boolean valid;

      Scope(String name, boolean valid) {
         this.name = name;
         this.valid = valid;
      }

      public String getName() {
         return this.name;
      }

      public boolean isValid() {
         return this.valid;
      }

      public static Scope fromName(String name) {
         return BY_NAME.get(name);
      }

      static {
         for (Scope scope : values()) {
            BY_NAME.put(scope.name, scope);
         }
      }
   }
}
