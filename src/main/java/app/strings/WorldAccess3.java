/*
 * Adds access to the owning world on top of a three-axis position.
 */
package app.strings;

public interface WorldAccess3 extends Position3 {
   World getWorld();
}
