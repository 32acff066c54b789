/*
 * Narrows the inherited finish test: a position counts as finished only when the base check agrees
 * and the position is above 4, unless the switch read from Flags.primary() is non-zero.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

final class FirstPieceLimit extends PieceLimit {
	private static final long key = Bootstrap3.create(0x9dfd724123697275L,0x38f04e7fb8793381L,MethodHandles.lookup().lookupClass()).derive(0x0000acc931f07842L);
	public static boolean assertionsDisabled;
	private static  PayloadException passThrough(final PayloadException failure) {
		return failure;
	}
	FirstPieceLimit(final Class type,final int first, final int second) {
		super(type,first,second);
	}
	@Override
	public boolean isFinishedAt(final int position) {
		// a non-zero switch value leaves only the base check in effect
		final int mode = Flags.primary();
		try {
			final boolean finished = super.isFinishedAt(position);
			if(mode!=0) {
				if(FirstPieceLimit.assertionsDisabled) {
					throw null;
				}
				return finished;
			}
			if(!finished) {
				return false;
			}
			if(FirstPieceLimit.assertionsDisabled) {
				throw null;
			}
			// With a finished base result, position 4 gives false and 5 gives true.
			if(position<=4) {
				return false;
			}
			if(FirstPieceLimit.assertionsDisabled) {
				throw null;
			}
			return true;
		} catch (final PayloadException failure) {
			throw passThrough(failure);
		}
	}
}
