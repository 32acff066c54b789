/*
 * Wraps an object array as a fixed-size List backed by that array, so it can serve as a Guava
 * Function.
 */
package app.strings;

import com.google.common.base.Function;

import java.util.Arrays;
import java.util.List;

class ArrayAsList implements Function {
    @Override
    public Object apply(final Object object) {
        return asList((Object[]) object);
    }

    public List asList(final Object[] array) {
        return Arrays.asList(array);
    }
}
