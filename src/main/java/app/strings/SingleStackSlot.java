/*
 * Item slot of an OreDecorator. It holds at most one item and accepts any stack, which matches
 * quickMoveStack moving items in one at a time.
 */
package app.strings;

class SingleStackSlot
extends Slot2 {
    public static boolean assertionsOff;
    final OreDecorator owner;

    @Override
    public int getMaxStackSize() {
        // Evaluates to 1, the one-item limit.
        return (int)((long)589367821 ^ 589367820);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return (int)((long)753346577 ^ 753346576) != 0;
    }

    SingleStackSlot(OreDecorator owner, ItemContainer inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.owner = owner;
    }
}
