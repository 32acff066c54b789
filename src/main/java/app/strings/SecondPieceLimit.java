/*
 * Tightens the inherited finish test with a fixed lower bound: isFinishedAt returns true only when
 * the base check says finished and the position exceeds 5, with no mode switch involved.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

final class SecondPieceLimit extends PieceLimit{
	private static final long key = Bootstrap3.create(0x8cd61999b7553ac4L,0x51a0f052db74bf22L,MethodHandles.lookup().lookupClass()).derive(0x00008a08257fcaadL);
	public static boolean assertionsDisabled;
	private static  PayloadException passThrough(final PayloadException failure) {
		return failure;
	}
	SecondPieceLimit(final Class type,final int first, final int second) {
		super(type,first,second);
	}
	@Override
	public boolean isFinishedAt(final int position) {
		try {
			final boolean finished = super.isFinishedAt(position);
			// An unfinished base result returns false at once, before the position is compared.
			if(!finished) {
				return false;
			}
			if(SecondPieceLimit.assertionsDisabled) {
				throw null;
			}
			// A finished result also needs a position above 5. For example, position 5 gives
			// false and 6 gives true.
			if(position<=5) {
				return false;
			}
			if(SecondPieceLimit.assertionsDisabled) {
				throw null;
			}
			return true;
		} catch (final PayloadException failure) {
			throw passThrough(failure);
		}
	}
}
