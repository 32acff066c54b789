/*
 * A Guava predicate that accepts every Direction except DOWN; RedstoneWireBlock3's static
 * initializer passes it to EnumProperty.create as the filter for the facing property. apply casts
 * its argument to Direction, so any other type throws ClassCastException.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

final class RedstoneWireBlock3$1
		implements Predicate {
	private static final long key;
	
	public boolean isUpSide(Direction face) {
		long l = key ^ (0xc07c007fc9138cd4L ^ 0xc07c62b0fa9799baL);
		// Any face other than DOWN is accepted, including UP and all four horizontals.
		return face != Direction.DOWN ? true : false;
	}
	
	@Override
	public boolean apply(Object o) {
		return this.isUpSide((Direction) o);
	}
	
	static {
		long keyValue = Bootstrap3
				.getBootstrapKey(
						0x5a0b9902dec810a8L
								^ 0x94de683bab924986L,
						0x650c3e2d9a644f36L ^ 0x35ebbc39adeb6fd4L,
						MethodHandles.lookup()
								.lookupClass())
						.scale(0x58460082c15642a6L
								^ 0x58461c0ad5a27079L);
		key = keyValue;
	}
}
