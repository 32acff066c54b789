/*
 * Modifier marked lenient through markLenient2 at construction and never optional, active or
 * explicit. Unlike LockedModifier, it is not sticky.
 */
package app.strings;

public class ReadOnlyModifier
extends Modifier {
    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isExplicit() {
        return false;
    }

    public ReadOnlyModifier(Category2 category) {
        super(category);
        this.markLenient2();
    }
}
