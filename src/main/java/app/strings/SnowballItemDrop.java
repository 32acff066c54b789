/*
 * A plain block listed in Category4.FIRST that always drops Items.blockDrop, whatever the state,
 * random source or fortune, and gives a fixed experience amount.
 */
package app.strings;

import java.util.Random;

public class SnowballItemDrop extends Block
{
	public static boolean assertionsDisabled;

	public SnowballItemDrop()
	{
		super(Material.blankModifier);
		this.setCreativeTab(Category4.FIRST);
	}

	@Override
	public Item getDrop(final BlockState state, final Random rand, final int fortune)
	{
		return Items.blockDrop;
	}

	@Override
	public int getExpDrop(final Random random)
	{
		return (int)((long)-1517082176 ^ -1517082172);
	}
}
