/*
 * Abstract base with no members, serving only as a common supertype.
 */
package app.strings;

public abstract class Decorator2 {
}
