/*
 * Collects resolvers with weights, then sorts them and hands the sorted list to a new
 * HashedSelector.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class HashedSelectorBuilder {
   private List entries = Lists.newArrayList();

   public HashedSelectorBuilder add(Resolver2 delegate, int weight) {
      this.entries.add(new SelectorEntry(delegate, weight));
      return this;
   }

   public Resolver2 first() {
      return ((SelectorEntry)this.entries.get((int)((long)(-962829389) ^ -962829389L))).delegate;
   }

   public HashedSelector build() {
      // Sorting puts the highest weight first, so the selector's default resolver is the heaviest
      // one added.
      Collections.sort(this.entries);
      return new HashedSelector(this.entries);
   }
}
