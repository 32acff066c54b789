/*
 * Holds an on/off flag, false until setEnabled is called.
 */
package app.strings;

public abstract class Toggleable {
	private boolean enabled;
	
	public boolean getEnabled() {
		return this.enabled;
	}
	public void setEnabled(boolean value) {
		this.enabled = value;
	}

}
