/*
 * A read-only three-axis position that actions use to place the entities they spawn.
 */
package app.strings;

public interface Position3 {
   double getX();
   double getZ();
   double getY();
}
