/*
 * A configurable thing that also has a name and builds a renderer container for a player.
 */
package app.strings;

public interface Describable extends Configurable {
   boolean assertionsDisabled = false;

   Container createRenderer(PlayerInventory context, Player player);

   String getName();
}
