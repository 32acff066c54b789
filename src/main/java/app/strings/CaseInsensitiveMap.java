/*
 * Wraps a LinkedHashMap and folds String keys to lower case with the root locale in put, get,
 * containsKey and remove, so "Foo" and "FOO" reach one entry whatever the default locale is; other
 * keys pass through unchanged. Entries keep insertion order, and entrySet shows the folded keys.
 */
package app.strings;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** A map whose string keys are compared without regard to case; they are kept in lower case. */
public class CaseInsensitiveMap extends AbstractMap {
   private final Map entries = new LinkedHashMap();

   private static Object key(Object key) {
      return key instanceof String ? ((String) key).toLowerCase(Locale.ROOT) : key;
   }

   @Override
   public Object put(Object key, Object value) {
      return this.entries.put(key(key), value);
   }

   @Override
   public Object get(Object key) {
      return this.entries.get(key(key));
   }

   @Override
   public boolean containsKey(Object key) {
      return this.entries.containsKey(key(key));
   }

   @Override
   public Object remove(Object key) {
      return this.entries.remove(key(key));
   }

   @Override
   public Set entrySet() {
      return this.entries.entrySet();
   }
}
