package app.strings;

/**
 * A furnace's output slot. Nothing can be put in; taking smelted items hands the player the
 * experience that their recipe gives.
 */
public class OutputSlot extends Slot2 {
    private final Player player;
    private int smelted;

    public OutputSlot(Player player, ItemContainer container, int slotIndex, int xPos, int yPos) {
        super(container, slotIndex, xPos, yPos);
        this.player = player;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public ItemStack takeStack(int amount) {
        if (hasStack()) {
            this.smelted += Math.min(amount, getStack().count);
        }
        return super.takeStack(amount);
    }

    @Override
    public void onSlotUpdate(Player player, ItemStack stack) {
        onItemChanged(stack);
        super.onSlotUpdate(player, stack);
    }

    @Override
    protected void onStackChanged(ItemStack stack, int amount) {
        this.smelted += amount;
        onItemChanged(stack);
    }

    /** Drops the experience of the items taken since the last call, rounding a fraction at random. */
    @Override
    protected void onItemChanged(ItemStack stack) {
        stack.onCrafting(this.player.world, this.player, this.smelted);
        World world = this.player.world;
        if (!world.isRemote) {
            float perItem = WeightTable.getInstance().getWeight(stack);
            float total = this.smelted * perItem;
            int xp = (int) Math.floor(total);
            if (xp < Math.ceil(total) && Math.random() < total - xp) {
                ++xp;
            }
            while (xp > 0) {
                int split = XpOrb.getXPSplit(xp);
                xp -= split;
                world.spawnEntity(new XpOrb(world, this.player.posX, this.player.posY + 0.5, this.player.posZ + 0.5, split));
            }
        }
        this.smelted = 0;
    }
}
