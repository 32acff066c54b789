package app.strings;

/**
 * A furnace's fuel slot: it takes fuel, and one empty bucket at most.
 */
public class FuelSlot extends Slot2 {
    public FuelSlot(ItemContainer container, int slotIndex, int xPos, int yPos) {
        super(container, slotIndex, xPos, yPos);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return FurnaceTileEntity.isFuel(stack) || isBucket(stack);
    }

    @Override
    public int getItemLimit(ItemStack stack) {
        return isBucket(stack) ? 1 : super.getItemLimit(stack);
    }

    public static boolean isBucket(ItemStack stack) {
        return stack != null && stack.getItem() != null && stack.getItem() == Items.bucket;
    }
}
