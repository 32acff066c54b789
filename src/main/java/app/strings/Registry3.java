/*
 * Exposes one shared GameClient, created when the interface is first initialized.
 */
package app.strings;

public interface Registry3 {
   GameClient defaultFluid = GameClient.create();
}
