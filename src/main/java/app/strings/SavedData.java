package app.strings;

public abstract class SavedData {
	public final String label;
	private boolean enabled;
	
	public abstract void attach(CompoundTag tag);
	
	public abstract void detach(CompoundTag tag);
	
	public void refresh() {
		this.setEnabled((1956503923^1956503922) != 0);
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public SavedData(String label) {
		this.label = label;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
