/*
 * Names an item variant by appending the name of the BitMasks entry picked by the stack's damage
 * value to the shared description.
 */
package app.strings;

public class DescribedTile extends BlockItem {
	@Override
	public int score(int index) {
		return index;
	}

	@Override
	public String getRawName(ItemStack stack) {
		// The damage value doubles as a variant index, so stacks with different damage get
		// different raw names.
		int damage = stack.getDamage();
		BitMasks mask = BitMasks.forIndex(damage);
		return super.getDescription() + "." + mask.getName();
	}

	public DescribedTile(Block block) {
		super(block);
		this.setLevel(0x5fb5c7f3 ^ 0x5fb5c7f3);
		this.setEnabled((840638541 ^ 840638540) != 0);
	}
}
