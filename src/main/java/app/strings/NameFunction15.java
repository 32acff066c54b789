/*
 * Guava Function that names an ItemStack by the CropStage for its data value plus 4, so data 0
 * looks up stage 4.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction15
implements Function {
    NameFunction15() {
    }

    public String nameOf(ItemStack stack) {
        return CropStage.byData(stack.getData() + 4).getName();
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }
}
