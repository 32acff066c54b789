/*
 * Accepts an entity exactly when isValid returns true. apply casts its input to Entity2 first.
 */
package app.strings;

import com.google.common.base.Predicate;

final class ValidPredicate implements Predicate{
    public boolean test(final Entity2 input)
    {
        return input.isValid();
    }

    @Override
    public boolean apply(final Object input) {
        return this.test((Entity2)input);
    }
}
