/*
 * Holds filter settings fixed at construction: an inverted flag, an enabled flag and a list of
 * entries.
 */
package app.strings;

import java.util.Collections;
import java.util.List;

public class FilterOptions
implements LayerSource {
	public static boolean bool;
	private final boolean inverted;
	private final List entries;
	private final boolean enabled;

	public boolean getEnabled() {
		return this.enabled;
	 }

	public boolean getInverted() {
		return this.inverted;
	 }

	/**
	 * Returns a read-only view; changes to the list passed in still show through it.
	 */
	public List getEntries() {
		return Collections.unmodifiableList(this.entries);
	 }

	 public FilterOptions(boolean inverted, boolean enabled, List entries) {
		this.inverted = inverted;
		this.enabled = enabled;
		this.entries = entries;
	 }
}
