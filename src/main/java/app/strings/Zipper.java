/*
 * Copies the given iterables into an array and exposes their combinations through ZipIterable,
 * either as arrays of the requested type or as fixed-size lists.
 */
package app.strings;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class Zipper {
    public static Iterable zip(final Class type, final Iterable values) {
        return new ZipIterable(type, (Iterable[]) toArray(Iterable.class, values));
    }

    private static Object[] toArray(final Class type, final Iterable values) {
        final ArrayList<Object> list = Lists.newArrayList();
        for (final Object o : values) {
            list.add(o);
        }
        // An exactly sized target array is filled and returned with the requested component type,
        // so the cast to Iterable[] in zip holds.
        return (Object[]) list.toArray(createArray(type, list.size()));
    }

    /**
     * The type must be a reference type; a primitive class yields a primitive array, and the cast
     * to Object[] fails.
     */
    static Object[] createArray(final Class type, final int size) {
        return (Object[]) Array.newInstance((Class<?>) type, size);
    }

    public static Iterable zipAsLists(final Iterable iterables) {
        return transformToLists(zip(Object.class, iterables));
    }

    private static Iterable transformToLists(final Iterable iterables) {
        return Iterables.transform(iterables, new ArrayAsList());
    }
}
