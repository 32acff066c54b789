/*
 * Backs the base map with a HashBiMap for value-to-key lookup, and records values by position in
 * an IndexedList. insertAt writes to both, and iteration follows the list.
 */
package app.strings;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Iterator;
import java.util.Map;

public class BiIndexedMap extends BaseMap implements ObjectIterable
{
	protected final IndexedList order = new IndexedList();
	/**
	 * The super constructor has already run newMap below, so map is a BiMap when this initializer
	 * reads it.
	 */
	protected final Map       inverse = ((BiMap) map).inverse();
	public BiIndexedMap()
	{
	}
	public int indexOf(Object value)
	{
		return order.indexOf(value);
	}
	@SuppressWarnings("unchecked")
	public Object getAt(int index)
	{
		return order.get(index);
	}
	public void insertAt(int index, Object key, Object value)
	{
		order.put(value, index);
		put(key, value);
	}
	public Object getByValue(Object value)
	{
		return inverse.get(value);
	}
	@Override
	protected Map newMap()
	{
		return HashBiMap.create();
	}
	@Override
	public Iterator iterator()
	{
		return order.iterator();
	}
}
