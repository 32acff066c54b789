/*
 * Guava Function that maps an ItemStack to the name of the CropStage its data value selects
 * through byData.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction11
implements Function {
    NameFunction11() {
    }

    public String nameOf(ItemStack stack) {
        return CropStage.byData(stack.getData()).getName();
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }
}
