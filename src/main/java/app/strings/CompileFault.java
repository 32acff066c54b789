/*
 * An Error subclass with no members of its own, so methods can throw it without declaring it.
 */
package app.strings;

public class CompileFault extends Error {
}
