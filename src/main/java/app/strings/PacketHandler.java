/*
 * Declares one no-argument tick callback for implementers to run.
 */
package app.strings;

public interface PacketHandler {
   void tick();
}
