/*
 * Modifier that is sticky and primary from construction, always ready, and neither optional nor
 * explicit, so isLiquid reports true and isSolid false.
 */
package app.strings;

public class FixedModifier
extends Modifier {
    public FixedModifier(Category2 category) {
        super(category);
        this.markSticky();
        this.asPrimary();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    public boolean isExplicit() {
        return false;
    }
}
