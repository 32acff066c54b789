/*
 * Named map from int keys to int values in a HashMap. swapSlots stores values and
 * getComparatorValue reads them back. getSlotCount reports how many keys are stored, not the size
 * given to the superclass. State methods keep nothing, and isReady and createRenderer give fixed
 * results.
 */
package app.strings;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Map;

public class NamedIntMap extends ChunkArray implements Stateful
{
	private String name;
	private Map values = Maps.newHashMap(); 
	public static boolean assertionsDisabled;
	private static final long decryptKey = Bootstrap3.create(0xadec728ac74fd06cL ^ 0x1b743fc06c50db6dL, 0xa67c7b9fdf30456fL ^ 0xbbee7f9b30af6824L, MethodHandles.lookup().lookupClass())
			.scale(0xeb5c9807a337dcefL ^ 0xeb5c5ab73edc9509L);

	public NamedIntMap(String name, Node settings, int size)
	{
		super(settings, size);
		this.name = name;
	}

	@Override
	public String getName()
	{
		return this.name;
	}
	
	@Override
    public Container createRenderer(PlayerInventory level, Player player)
    {
        // Every call throws; this holder has no renderer.
        throw new UnsupportedOperationException();
    }
    
	@Override
	public int getSlotCount()
	{
		// Counts distinct keys; writing the same index twice leaves the count unchanged.
		return values.size();
	}
    
	
	@Override
	public int getComparatorValue(int value) 
	{
		long key = decryptKey ^ (0x1f2df55ea567b9cbL ^ 0x1f2dbb4152a53a6bL);
		try 
		{
			// This returns the stored value, or 0 for a missing key.
			boolean exists = this.values.containsKey(value);
			if (!exists) return 2039199402 ^ 2039199402;
			if (assertionsDisabled) throw null;
			// Values arrive through swapSlots as autoboxed Integers, so this cast and unboxing
			// hold for stored keys.
			int stored = ((Integer)this.values.get(value));
			if (assertionsDisabled) throw null;
			return stored;
		}
		catch (UnsupportedOperationException e) 
		{
			throw rethrow(e);
		}
	}
	private static UnsupportedOperationException rethrow(UnsupportedOperationException e)
	{
		return e;
	}

	@Override
	public void swapSlots(int index, int value) 
	{
		// Nothing is swapped: the value is stored under index, replacing any earlier value for it.
		this.values.put(index, value);
	}

	@Override
	public SecretText getState() 
	{
		// No state is kept; setState below ignores its argument.
		return SecretText.EMPTY;
	}
    
	@Override
	public void setState(SecretText state)
	{
		
	}
	
	@Override
	public boolean isReady() 
	{
		// A number XORed with itself is 0, so this always returns false.
		return (334212787 ^ 334212787) != 0;
	}
}
