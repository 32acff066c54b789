package app.strings;

/**
 * A block property under the name that some block files give it when they list a block's properties.
 */
public interface StateProperty<T extends Comparable<T>> extends Property3<T> {
}
