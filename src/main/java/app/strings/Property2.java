package app.strings;

/** The name some files give to a block property, {@link Property3}. */
public interface Property2<T extends Comparable<T>> extends Property3<T> {
}
