/*
 * Declares a single argument-free boolean check for implementers to answer.
 */
package app.strings;

public interface Checkable {
    boolean check();
}
