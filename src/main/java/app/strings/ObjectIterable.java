/*
 * Marker interface extending raw Iterable without adding any methods.
 */
package app.strings;

public interface ObjectIterable extends Iterable {
}
