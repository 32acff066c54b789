/*
 * Contract for a named, typed property: its allowed values and each value's text form.
 */
package app.strings;

import java.util.Collection;

public interface Property3<T extends Comparable<T>> {
    public String getName();

    public Class<T> getType();

    public String format(T value);

    public Collection<T> getValues();
}
