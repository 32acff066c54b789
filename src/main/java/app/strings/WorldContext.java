/*
 * Adds no members; it joins world access and position so that ActionContext can extend it.
 */
package app.strings;

public interface WorldContext extends WorldAccess3 {
}
