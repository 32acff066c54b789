/*
 * Guava Function that maps an ItemStack to the name of the VariantFamily its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction7
implements Function {
    NameFunction7() {
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }

    public String nameOf(ItemStack stack) {
        return VariantFamily.byData(stack.getData()).getName();
    }
}
