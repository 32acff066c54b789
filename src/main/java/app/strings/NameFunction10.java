/*
 * Guava Function that maps an ItemStack to the name of the VariantForm its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction10
implements Function {
    NameFunction10() {
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }

    public String nameOf(ItemStack stack) {
        return VariantForm.byData(stack.getData()).getName();
    }
}
