package app.strings;

/**
 * The output slot of a crafting grid. Nothing can be put in; taking the result uses up one item
 * from every grid slot, and what an ingredient leaves behind (the bucket of a milk bucket) goes
 * back into its slot or to the player.
 */
public class SlotGroup2 extends Slot2 {
    private final ActionList grid;
    private final Player player;
    private int crafted;

    public SlotGroup2(Player player, ActionList grid, ItemContainer result, int slotIndex, int xPos, int yPos) {
        super(result, slotIndex, xPos, yPos);
        this.player = player;
        this.grid = grid;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public ItemStack takeStack(int amount) {
        if (hasStack()) {
            this.crafted += Math.min(amount, getStack().count);
        }
        return super.takeStack(amount);
    }

    @Override
    protected void onStackChanged(ItemStack stack, int amount) {
        this.crafted += amount;
        onItemChanged(stack);
    }

    @Override
    protected void onItemChanged(ItemStack stack) {
        if (this.crafted > 0) {
            stack.onCrafting(this.player.world, this.player, this.crafted);
        }
        this.crafted = 0;
    }

    @Override
    public void onSlotUpdate(Player player, ItemStack stack) {
        onItemChanged(stack);
        for (int i = 0; i < this.grid.getSize(); ++i) {
            ItemStack ingredient = this.grid.getSlot(i);
            if (ingredient == null) {
                continue;
            }
            this.grid.getStackAt(i, 1);
            Item left = ingredient.getItem().getContainerItem();
            if (left == null) {
                continue;
            }
            ItemStack leftStack = new ItemStack(left);
            if (this.grid.getSlot(i) == null) {
                this.grid.sendStack(i, leftStack);
            } else if (!player.inventory.add(leftStack)) {
                player.dropItem(leftStack, false);
            }
        }
    }
}
