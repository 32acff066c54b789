/*
 * Map whose get returns a fixed default for any key that is absent or bound to null.
 */
package app.strings;

public class FallbackMap extends BaseMap
{
	private final Object value;
	public FallbackMap(Object value)
	{
		this.value = value;
	}
	@Override
	public Object get(Object key)
	{
		Object value2 = super.get(key);
		if (value2 == null)
		{
			value2 = value;
		}
		return value2;
	}
}
