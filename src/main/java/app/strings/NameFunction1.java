/*
 * Guava Function that maps an ItemStack to the name of the VariantKind its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction1
implements Function {
    NameFunction1() {
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }

    public String nameOf(ItemStack stack) {
        return VariantKind.byData(stack.getData()).getName();
    }
}
