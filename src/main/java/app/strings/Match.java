/*
 * Result of a successful pattern search, holding the anchor position, the two orientation
 * directions and the cache that was filled while matching.
 */
package app.strings;

import com.google.common.cache.LoadingCache;

public class Match
{
	private final BlockPos pos;
	private final Direction first;
	private final Direction second;
	private final LoadingCache cache;

	public Match(final BlockPos pos, final Direction first, final Direction second, final LoadingCache cache)
	{
		this.pos = pos;
		this.first = first;
		this.second = second;
		this.cache = cache;
	}

	public Direction getFirst()
	{
		return this.first;
	}

	public Direction getSecond()
	{
		return this.second;
	}

	/**
	 * Maps pattern coordinates to a world position with the same interpolate call used during
	 * matching, so cells already tested come straight from the shared cache instead of being
	 * rebuilt.
	 */
	public LazyTable sample(final int step, final int raise, final int strafe)
	{
		return (LazyTable)this.cache.getUnchecked(PatternMatcher.interpolate(this.pos, getFirst(), getSecond(), step, raise, strafe));
	}
}
