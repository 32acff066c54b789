/*
 * Wraps a collection as a LayerSource and returns it unchanged from getItems.
 */
package app.strings;

import java.util.Collection;

public class CollectionHolder implements LayerSource {
	public static boolean assertionsDisabled;
	private final Collection items;

	public Collection getItems() {
		return this.items;
	}
	public CollectionHolder(Collection items) {
		this.items = items;
	}
}
