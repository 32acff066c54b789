/*
 * Guava Function that maps an ItemStack to the name of the VariantStyle its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction13
implements Function {
    NameFunction13() {
    }

    public String nameOf(ItemStack stack) {
        return VariantStyle.byData(stack.getData()).getName();
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }
}
