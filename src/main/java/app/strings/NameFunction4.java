/*
 * Guava Function that maps an ItemStack to the name of the VariantGrade its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction4
implements Function {
    NameFunction4() {
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }

    public String nameOf(ItemStack stack) {
        return VariantGrade.byData(stack.getData()).getName();
    }
}
