/*
 * Guava Function that maps an ItemStack to the name NameResolver gives for NameKind.PRIMARY and
 * the stack's data value.
 */
package app.strings;

import com.google.common.base.Function;

final class NameFunction2
implements Function {
    NameFunction2() {
    }

    @Override
    public Object apply(Object input) {
        return this.nameOf((ItemStack)input);
    }

    public String nameOf(ItemStack stack) {
        return NameResolver.resolve(NameKind.PRIMARY, stack.getData()).getName();
    }
}
