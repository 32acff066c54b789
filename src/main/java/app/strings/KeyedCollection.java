/*
 * Key-value store contract that also lets callers iterate its contents.
 */
package app.strings;

public interface KeyedCollection extends Iterable {

    public void put(final Object key, final Object value);
    public Object get(final Object key);

}
