/*
 * Holds two shared Guava predicates, one matching Bossable entities and one that can also reject
 * invisible ones.
 */
package app.strings;

import com.google.common.base.Predicate;

public interface Bossable extends Base {
   boolean assertionsOff = false;
   Predicate tameableFilter = new InstanceOfPredicate();
   Predicate validTargetFilter = new ValidTargetPredicate();
}
