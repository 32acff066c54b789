/*
 * Guava Function that maps an ItemStack to the name of the VariantGroup its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction8
implements Function {
    NameFunction8() {
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }

    public String nameOf(ItemStack stack) {
        return VariantGroup.byData(stack.getData()).getName();
    }
}
