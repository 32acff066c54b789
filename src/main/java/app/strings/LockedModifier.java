/*
 * Sticky modifier that is never optional, active or explicit, so blocksMovement, isSolid and
 * isOpaque all report false.
 */
package app.strings;

public class LockedModifier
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

    public LockedModifier(Category2 category) {
        super(category);
        this.markSticky();
    }
}
