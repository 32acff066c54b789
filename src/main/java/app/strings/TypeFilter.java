/*
 * Guava predicate that holds a reference to a Mob and accepts an Entity2 only when it is a Player;
 * apply casts to Entity2 first.
 */
package app.strings;

import com.google.common.base.Predicate;

class TypeFilter implements Predicate {
    final /* synthetic */ Mob this$0;
    TypeFilter(final Mob this$0) {
        this.this$0 = this$0;
    }
    public boolean matchesOutput(final Entity2 o) {
        return o instanceof Player;
    }
    @Override
    public boolean apply(final Object o) {
        return this.matchesOutput((Entity2)o);
    }
}
