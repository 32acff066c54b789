/*
 * Memberless marker type; JobMapper casts apply's argument to it.
 */
package app.strings;

public interface Job {
}
