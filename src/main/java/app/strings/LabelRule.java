package app.strings;

import com.google.common.base.Predicate;

/**
 * Selector rule on an entity's kind: passes entities whose registered name is the label, or, when
 * negated, every other entity.
 */
final class LabelRule implements Predicate {
   final String label;
   final boolean negated;

   LabelRule(String label, boolean negated) {
      this.label = label;
      this.negated = negated;
   }

   @Override
   public boolean apply(Object object) {
      return EntityRegistry.isNamed((Entity2) object, this.label) != this.negated;
   }
}
