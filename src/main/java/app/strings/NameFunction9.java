/*
 * Guava Function that maps an ItemStack to the name of the VariantType its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction9
implements Function {
    NameFunction9() {
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }

    public String nameOf(ItemStack stack) {
        return VariantType.byData(stack.getData()).getName();
    }
}
