package app.strings;

/**
 * A group of weighted entries that a KeyedRegistry files under its context, the key it answers to.
 */
public interface WeightedGroup {
   Object getContext();
}
