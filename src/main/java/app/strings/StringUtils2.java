package app.strings;

import java.lang.reflect.Array;

/**
 * Array helpers beside KeyResolver's string helpers: insert into an array, join an array's parts.
 */
public class StringUtils2 {
    /** A copy of the array, of the same element type, with value put in at index. */
    public static Object[] insert(Object[] array, Object value, int index) {
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, result, 0, index);
        result[index] = value;
        System.arraycopy(array, index, result, index + 1, array.length - index);
        return result;
    }

    public static String join(Object[] parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }
}
