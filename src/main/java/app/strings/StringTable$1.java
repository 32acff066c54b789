/*
 * Weather state for StringTable that scales both Tween offsets to one eighth, so 4.0 becomes 0.5.
 */
package app.strings;

class StringTable$1 extends Tween {
	public static boolean assertionsDisabled;
	final StringTable outer;
	
	@Override
	public double getOffsetY() {
		return super.getOffsetY() / 8.0;
	}
	
	@Override
	public double getOffsetX() {
		return super.getOffsetX() / 8.0;
	}
	
	StringTable$1(final StringTable table) {
		super();
		this.outer = table;
	}
}
