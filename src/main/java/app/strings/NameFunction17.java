/*
 * Guava Function that maps an ItemStack to the name of the VariantSort its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction17
implements Function {
    NameFunction17() {
    }

    public String nameOf(ItemStack stack) {
        return VariantSort.byData(stack.getData()).getName();
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }
}
