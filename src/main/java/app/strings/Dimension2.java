/*
 * Holds one integer size, fixed at construction and read through getSize.
 */
package app.strings;

public class Dimension2 extends BaseValue {
	private final int size;
	public int getSize() {
		return size;
	}
	public Dimension2(int size) {
		this.size = size;
	}
	public static boolean assertionsDisabled;
}
