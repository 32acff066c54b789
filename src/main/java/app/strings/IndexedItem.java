package app.strings;

/**
 * A piece of armour. slotIndex is the armour slot it fits: 0 helmet, 1 chestplate, 2 leggings,
 * 3 boots; maxCount is how much it protects.
 */
public class IndexedItem extends Item {
    /** The icons that empty armour slots show, by slotIndex. */
    public static final String[] names2 = {"items/empty_armor_slot_helmet",
            "items/empty_armor_slot_chestplate", "items/empty_armor_slot_leggings",
            "items/empty_armor_slot_boots"};
    private static final int DEFAULT_LEATHER_COLOR = 0xA06540;
    private static final ItemInteractor ARMOR_DISPENSE = new ArmorDispenseBehavior();

    public final int slotIndex;
    public final int maxCount;
    public final int renderIndex;
    private final BoxKind material;

    public IndexedItem(BoxKind material, int renderIndex, int slotIndex) {
        this.material = material;
        this.renderIndex = renderIndex;
        this.slotIndex = slotIndex;
        this.maxCount = material.getReduction(slotIndex);
        this.setLevel(material.getDurability(slotIndex));
        this.setMaxStackSize(1);
        ConnectableBlock.behaviorRegistry.put(this, ARMOR_DISPENSE);
    }

    public BoxKind getMode() {
        return this.material;
    }

    public BoxKind getArmorMaterial() {
        return this.material;
    }

    @Override
    public int enchantability() {
        return this.material.getEnchantability();
    }

    @Override
    public boolean matches(ItemStack stack, ItemStack repairStack) {
        return this.material.getRepairItem() == repairStack.getItem() || super.matches(stack, repairStack);
    }

    /** Whether the stack carries a colour of its own; only leather armour does. */
    public boolean canPlaceStack(ItemStack stack) {
        if (this.material != BoxKind.DYEABLE) {
            return false;
        }
        CompoundTag display = stack.getSubTag("display", false);
        return display != null && display.hasKey("color");
    }

    /** The stack's colour as 0xRRGGBB, or -1 for armour that takes none. */
    public int getSlotCount(ItemStack stack) {
        if (this.material != BoxKind.DYEABLE) {
            return -1;
        }
        return canPlaceStack(stack) ? stack.getSubTag("display", false).getInt("color") : DEFAULT_LEATHER_COLOR;
    }

    public void setCount(ItemStack stack, int color) {
        if (this.material != BoxKind.DYEABLE) {
            throw new UnsupportedOperationException("Only leather armour takes a colour");
        }
        stack.getSubTag("display", true).putInt("color", color);
    }

    /** Colours the first render pass of leather armour; the overlay pass stays white. */
    @Override
    public int getMaxStack(ItemStack stack, int pass) {
        if (pass > 0) {
            return 0xFFFFFF;
        }
        int color = getSlotCount(stack);
        return color < 0 ? 0xFFFFFF : color;
    }
}
