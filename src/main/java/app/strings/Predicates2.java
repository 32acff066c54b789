/*
 * Holds one shared instance of each of the four entity predicates. All four are created during
 * class initialization, in textual order.
 */
package app.strings;

import com.google.common.base.Predicate;

public final class Predicates2 {
    public static final Predicate IS_VALID = new ValidPredicate();
    public static final Predicate IS_RIDING;
    public static final Predicate IS_LIVING;
    public static final Predicate HAS_OWNER = new OwnerPredicate();
    static{
        IS_LIVING=new LivingPredicate();
        IS_RIDING=new RidingPredicate();
    }
}
