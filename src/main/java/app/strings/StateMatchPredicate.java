/*
 * Accepts only non-null tables whose factory is the exact target block object; apply casts its
 * argument to Table, so other types throw.
 */
package app.strings;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

public class StateMatchPredicate implements Predicate
{
	private final Block target;
	private static final long seed = ((Bootstrap3.create(0x9840794716ed5f02L, 0x60f84d12a663e640L, MethodHandles.lookup().lookupClass())).scale(0xc865a151cb80L));

	public static StateMatchPredicate of(final Block target)
	{
		return new StateMatchPredicate(target);
	}

	public boolean matches(final Table table)
	{
		long _seed = seed ^ 0x28f67847d6e7L;
		// Uses reference comparison rather than MultiPredicate's equals check, so an equal but
		// distinct block object does not match.
		return table != null && table.getFactory() == this.target;
	}

	private StateMatchPredicate(final Block target)
	{
		this.target = target;
	}

	@Override
	public boolean apply(final Object o)
	{
		return matches((Table)o);
	}

}
