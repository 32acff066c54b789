/*
 * Drops melon items in a fixed range, where fortune adds a random bonus that is capped at nine.
 */
package app.strings;

import java.util.Random;

public class SimpleDropBlock extends Block {
	protected SimpleDropBlock() {
		super(Material.cachedModifier);
		this.setCreativeTab(Category4.FIRST);
	}

	@Override
	public Item getItemDropped(Table state, Random rand, int fortune) {
		return Items.melon;
	}

	@Override
	public int getQuantityDroppedWithBonus(int fortune, Random random) {
		// With fortune 3, the base of 3 to 7 plus 0 to 3 gives 3 to 10, and the cap turns 10 into
		// 9.
		return Math.min(9, this.getQuantityDropped(random) + random.nextInt(1 + fortune));
	}

	@Override
	public int getQuantityDropped(Random random) {
		return 3 + random.nextInt(5);
	}
}
