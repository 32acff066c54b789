/*
 * Guava cache loader that builds a LazyTable for each BlockPos key over the stored world; load
 * casts the key, so any other key type throws ClassCastException.
 */
package app.strings;

import com.google.common.cache.CacheLoader;

class Loader extends CacheLoader
{
	private final World source;

	@Override
	public Object load(final Object key)
	{
		return createSection((BlockPos)key);
	}

	public LazyTable createSection(final BlockPos pos)
	{
		return new LazyTable(this.source, pos);
	}

	public Loader(final World source)
	{
		this.source = source;
	}
}
