package app.strings;

/**
 * The one-slot inventory that holds what the crafting grid makes: taking from it always takes the
 * whole stack.
 */
public class EmptySlotSource implements ItemContainer {
    private ItemStack result;

    @Override
    public boolean setStack(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public void sendStack(int slot, ItemStack stack) {
        this.result = stack;
    }

    @Override
    public void addViewer(Player player) {
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public boolean isViewer(Player player) {
        return true;
    }

    @Override
    public int getSlotCount() {
        return 0;
    }

    @Override
    public ItemStack getStackAt(int slot, int amount) {
        return getStack(slot);
    }

    @Override
    public void removeViewer(Player player) {
    }

    /** Empties the slot and returns what it held. */
    @Override
    public ItemStack getStack(int slot) {
        ItemStack stack = this.result;
        this.result = null;
        return stack;
    }

    @Override
    public void swapSlots(int first, int second) {
    }

    @Override
    public void markDirty() {
    }

    @Override
    public ItemStack getSlot(int slot) {
        return this.result;
    }

    @Override
    public int getComparatorValue(int id) {
        return 0;
    }

    @Override
    public int getRevision() {
        return 64;
    }

    @Override
    public Node getSettings() {
        return new TextMessage(getTitle());
    }

    @Override
    public String getTitle() {
        return "Result";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
