/*
 * Modifier whose constructor sets no flags and which reports itself never optional, active or
 * explicit; isReady stays false.
 */
package app.strings;

public class NullModifier
extends Modifier {
    public NullModifier(Category2 category) {
        super(category);
    }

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
}
