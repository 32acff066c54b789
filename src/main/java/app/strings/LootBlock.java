package app.strings;

import java.util.Random;

public class LootBlock extends Block {

	public LootBlock() {
		super(Material.defaultModifier);

		setCategory(Category4.FIRST);
	}

	/**
	 * Returns the quantity of items to drop on block destruction.
	 */
	@Override
	public int quantityDropped(final Random rng) {
		// Always three, whatever the random source gives.
		return 3;
	}

	/**
	 * Returns the ID of the items to drop on destruction.
	 */
	@Override
	public Item getDrop(final app.strings.Table state, final Random rng, final int fortune) {
		// The state, random source and fortune are all ignored.
		return Items.LOOT;
	}
}
