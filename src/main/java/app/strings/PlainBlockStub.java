/*
 * Item that returns a null collision box and reports having sync data.
 */
package app.strings;

public class PlainBlockStub extends Item {
	
	public Packet getCollisionBox(ItemStack stack, World f, Player p) {
		Packet box = null;
		return box;
	}

	@Override
	public boolean hasSyncData() {
		return true;
	}
}
