/*
 * Combines the packet-handler and metrics contracts with a visibility query.
 */
package app.strings;

public interface Viewable extends PacketHandler, Metrics {

	public boolean assertionsDisabled = false;
	
	public boolean isVisible();

}
