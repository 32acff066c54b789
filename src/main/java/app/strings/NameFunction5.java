/*
 * Guava Function that maps an ItemStack to the name of the VariantMode its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction5
implements Function {
    NameFunction5() {
    }

    public String nameOf(ItemStack stack) {
        return VariantMode.byData(stack.getData()).getName();
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }
}
