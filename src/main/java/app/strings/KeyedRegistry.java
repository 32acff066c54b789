/*
 * Registry of weighted groups keyed by their context, on a HashMap that is also kept for clearing.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.util.Map;

public class KeyedRegistry extends BaseMap {
   private Map entries;
   public static boolean assertionsDisabled;

   public void addEntry(WeightedGroup group) {
      this.put(group.getContext(), group);
   }

   @Override
   protected Map newMap() {
      this.entries = Maps.newHashMap();
      return this.entries;
   }

   /**
    * Needs newMap to have run first, since entries is only set there.
    */
   public void clearEntries() {
      this.entries.clear();
   }
}
