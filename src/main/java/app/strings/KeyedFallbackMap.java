/*
 * Indexed bimap that remembers the value inserted under one designated key and returns it whenever
 * get or getAt would yield null.
 */
package app.strings;

import org.apache.commons.lang3.Validate;

public class KeyedFallbackMap extends BiIndexedMap
{
	private final Object key;
	private Object fallback;
	public KeyedFallbackMap(Object key)
	{
		this.key = key;
	}
	@Override
	public void insertAt(int index, Object key, Object value)
	{
		// Only insertAt records the fallback; a plain put under the designated key does not. A
		// null designated key throws here.
		if (this.key.equals(key))
		{
			this.fallback = value;
		}
		super.insertAt(index, key, value);
	}
	@Override
	public Object getAt(int index)
	{
		Object value = super.getAt(index);
		if (value == null)
		{
			value = fallback;
		}
		return value;
	}
	@Override
	public Object get(Object key)
	{
		Object value = super.get(key);
		if (value == null)
		{
			value = fallback;
		}
		return value;
	}
	public void validateKey()
	{
		Validate.notNull(key);
	}
}
