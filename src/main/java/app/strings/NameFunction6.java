/*
 * Guava Function that maps an ItemStack to the name of the VariantPattern its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction6
implements Function {
    NameFunction6() {
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }

    public String nameOf(ItemStack stack) {
        return VariantPattern.byData(stack.getData()).getName();
    }
}
