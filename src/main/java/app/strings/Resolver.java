/*
 * Callback that picks the Response to use for an item stack.
 */
package app.strings;

public interface Resolver {
	  Response resolve(ItemStack i);
}
