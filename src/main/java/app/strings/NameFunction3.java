/*
 * Guava Function that maps an ItemStack to the name NameResolver gives for NameKind.SECONDARY and
 * the stack's data value.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction3
implements Function {
    NameFunction3() {
    }

    public String nameOf(ItemStack stack) {
        return NameResolver.resolve(NameKind.SECONDARY, stack.getData()).getName();
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }
}
