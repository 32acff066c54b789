package app.strings;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * One kind of item. Items are registered in {@link #cache} by id and name; block items, whose id is
 * their block's, are made on first use by {@link #fromBlock}.
 */
public class Item {
    public static final BiIndexedMap cache = new BiIndexedMap();
    protected static final Random random = new Random();
    /** The id of the attack damage modifier that weapons add. */
    protected static final UUID registryId = UUID.fromString("5d3f0b9e-2c41-4a8e-9b7d-1f6e4c2a8b30");
    private static final Map<Block, Item> blockItems = new HashMap<>();

    protected int maxStackSize = 64;
    private int maxDamage;
    private boolean hasSubtypes;
    private boolean full3D;
    private String name;
    private Item parent;
    private String brewCode;
    private Category4 category;

    public static void registerAll() {
        // the constants of Items register themselves when that class is loaded
        Items.apple.getClass();
    }

    /** Puts item into the registry under id and name. */
    public static Item register(int id, String name, Item item) {
        cache.insertAt(id, name, item);
        if (item.name == null) {
            item.name = name;
        }
        return item;
    }

    public static int idOf(Item item) {
        if (item instanceof BlockItem) {
            return Block.idOf(((BlockItem) item).getBlock());
        }
        return item == null ? 0 : cache.indexOf(item);
    }

    public static Item fromId(int id) {
        Item item = (Item) cache.getAt(id);
        if (item == null && id > 0) {
            Block block = Block.getById(id);
            return Block.getId(block) != id ? null : fromBlock(block);
        }
        return item;
    }

    /** An item by registry name, or by numeric id. */
    public static Item parse(String name) {
        Item item = (Item) cache.get(name);
        if (item == null) {
            try {
                return fromId(Integer.parseInt(name));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return item;
    }

    public static Item fromBlock(Block block) {
        if (block == null) {
            return null;
        }
        synchronized (blockItems) {
            Item item = blockItems.get(block);
            return item != null ? item : new BlockItem(block);
        }
    }

    /** A block's own item class wins over the plain block item made on demand. */
    static void putBlockItem(Block block, BlockItem item) {
        synchronized (blockItems) {
            Item old = blockItems.get(block);
            if (old == null || old.getClass() == BlockItem.class) {
                blockItems.put(block, item);
            }
        }
    }

    public static Item getItemFromBlock(Block block) {
        return fromBlock(block);
    }

    public static Item owner(Block block) {
        return fromBlock(block);
    }

    public static Item itemOf(Block block) {
        return fromBlock(block);
    }

    public static Item getByKey(Block block) {
        return fromBlock(block);
    }

    public static Item byId(int id) {
        return fromId(id);
    }

    public Item setMaxStackSize(int maxStackSize) {
        this.maxStackSize = maxStackSize;
        return this;
    }

    public Item setMode(int maxStackSize) {
        return setMaxStackSize(maxStackSize);
    }

    public Item setStackLimit(int maxStackSize) {
        return setMaxStackSize(maxStackSize);
    }

    public int getMaxStackSize() {
        return this.maxStackSize;
    }

    public Item setMaxDamage(int maxDamage) {
        this.maxDamage = maxDamage;
        return this;
    }

    public Item setLevel(int maxDamage) {
        return setMaxDamage(maxDamage);
    }

    public Item setMaxUses(int maxDamage) {
        return setMaxDamage(maxDamage);
    }

    public Item setDurability(int maxDamage) {
        return setMaxDamage(maxDamage);
    }

    public int getMaxDamage() {
        return this.maxDamage;
    }

    public int getLevel() {
        return this.maxDamage;
    }

    public boolean isDamageable() {
        return this.maxDamage > 0 && !this.hasSubtypes;
    }

    public boolean isDone() {
        return isDamageable();
    }

    /** Whether a stack's tag goes to the other side of the connection. */
    public boolean isRemovable() {
        return true;
    }

    public Item setHasSubtypes(boolean hasSubtypes) {
        this.hasSubtypes = hasSubtypes;
        return this;
    }

    public boolean getHasSubtypes() {
        return this.hasSubtypes;
    }

    public boolean isEnabled() {
        return this.hasSubtypes;
    }

    public Item setEnabled(boolean hasSubtypes) {
        return setHasSubtypes(hasSubtypes);
    }

    public Item setHasVariants(boolean hasSubtypes) {
        return setHasSubtypes(hasSubtypes);
    }

    public Item setFlag(boolean hasSubtypes) {
        return setHasSubtypes(hasSubtypes);
    }

    public Item setFull3D() {
        this.full3D = true;
        return this;
    }

    /** Drawn as a tool held in the hand rather than as a flat item. */
    public boolean ability2() {
        return this.full3D;
    }

    public boolean isFullBlock() {
        return ability2();
    }

    public boolean isDone2() {
        return false;
    }

    /** The item left behind once this one is used up, such as the bucket of a filled bucket. */
    public Item setParent(Item parent) {
        this.parent = parent;
        return this;
    }

    public Item getParent() {
        return this.parent;
    }

    public boolean hasParent() {
        return this.parent != null;
    }

    public Item getContainerItem() {
        return this.parent;
    }

    public boolean hasContainerItem() {
        return this.parent != null;
    }

    /** Makes the item a brewing ingredient with the given brew code (see {@link ItemLookup}). */
    public Item setBrewCode(String brewCode) {
        this.brewCode = brewCode;
        return this;
    }

    /** What this item adds to a brew; null for an item that is no brewing ingredient. */
    public String getCustomName(ItemStack stack) {
        return this.brewCode;
    }

    public boolean canBurn(ItemStack stack) {
        return getCustomName(stack) != null;
    }

    public Item setOwner(Category4 category) {
        this.category = category;
        return this;
    }

    public Item setGroup(Category4 category) {
        return setOwner(category);
    }

    public Category4 getCategory() {
        return this.category;
    }

    /** The damage value that a stack of this item with the given damage places or shows. */
    public int score(int damage) {
        return 0;
    }

    public String getDescription() {
        return "item." + this.name;
    }

    public String getRawName(ItemStack stack) {
        return getUnlocalizedName(stack);
    }

    public String getUnlocalizedName(ItemStack stack) {
        return getDescription();
    }

    public String describe(ItemStack stack) {
        return getDisplayName(stack);
    }

    public String getDisplayName(ItemStack stack) {
        return SessionFacade.localize(getRawName(stack) + ".name").trim();
    }

    public void addInfo(ItemStack stack, Player player, List list, boolean advanced) {
        addInformation(stack, player, list, advanced);
    }

    public void addInformation(ItemStack stack, Player player, List list, boolean advanced) {
    }

    public void addItems(Item item, Category4 category, List list) {
        getSubItems(item, category, list);
    }

    public void getSubItems(Item item, Category4 category, List list) {
        list.add(new ItemStack(item, 1, 0));
    }

    // use on a block, in the air, to the end and when let go
    public boolean onInteract(ItemStack stack, Player player, World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ) {
        return onItemUse(stack, player, world, pos, side, hitX, hitY, hitZ);
    }

    public boolean onItemUse(ItemStack stack, Player player, World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ) {
        return false;
    }

    public ItemStack onAdded(ItemStack stack, World world, Player player) {
        return stack;
    }

    public ItemStack process(ItemStack stack, World world, Player player) {
        return stack;
    }

    public void apply(ItemStack stack, World world, Player player, int remaining) {
    }

    /** Called when a stack of this item has been crafted or smelted. */
    public void update(ItemStack stack, World world, Player player) {
    }

    /** The block the player looks at within reach (5 blocks), liquids counted when asked; null when none. */
    protected Context raycast(World world, Player player, boolean useLiquids) {
        Vector3 eyes = new Vector3(player.posX, player.posY + player.getEyeHeight(), player.posZ);
        Vector3 end = eyes.add(player.getLook(1.0F).scale(5.0F));
        return world.rayTraceBlocks(eyes, end, useLiquids, !useLiquids, false);
    }

    /** Called every tick for each stack an entity carries: its slot, and whether it is held. */
    public void inventoryTick(ItemStack stack, World world, Entity2 entity, int slot, boolean held) {
    }

    public EffectCategory useCategory(ItemStack stack) {
        return EffectCategory.NONE;
    }

    public EffectCategory getUseAction(ItemStack stack) {
        return useCategory(stack);
    }

    public int getMaxUseDuration(ItemStack stack) {
        return weight(stack);
    }

    /** Ticks that a use of this item lasts; 0 when it is used at once. */
    public int weight(ItemStack stack) {
        return 0;
    }

    public boolean canDrop(ItemStack stack, Player player, LivingEntity target) {
        return false;
    }

    /** Called when the holder hits target with this item. */
    public boolean canMerge(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    /** Called when the holder breaks block with this item. */
    public boolean canInteractWith(ItemStack stack, World world, Block block, BlockPos pos, LivingEntity entity) {
        return false;
    }

    public float getSpeed(ItemStack stack, Block block) {
        return 1.0F;
    }

    public boolean acceptsItem(Block block) {
        return false;
    }

    /** Lets the item amend a tag just read from NBT. */
    public boolean canStart(CompoundTag tag) {
        return false;
    }

    /** Whether the stack can be enchanted: a single item that wears down. */
    public boolean isFlagged(ItemStack stack) {
        return getMaxStackSize() == 1 && isDamageable();
    }

    /** Whether the stack is drawn with the enchantment glint. */
    public boolean isUsable(ItemStack stack) {
        return stack.hasEnchantments();
    }

    /** Whether repairStack mends stack in an anvil. */
    public boolean matches(ItemStack stack, ItemStack repairStack) {
        return false;
    }

    public boolean canRepair(ItemStack stack, ItemStack repairStack) {
        return matches(stack, repairStack);
    }

    /** Whether the item sends its own update packets to the holder, as maps do. */
    public boolean hasSyncData() {
        return false;
    }

    /** The attribute modifiers that holding this item adds. */
    public Multimap createAttributes() {
        return HashMultimap.create();
    }

    public Outcome resolve(ItemStack stack) {
        return stack.hasEnchantments() ? Outcome.SPECIAL : Outcome.COMMON;
    }

    public int enchantability() {
        return 0;
    }

    /** The colour that the item is tinted with in the given render pass. */
    public int getMaxStack(ItemStack stack, int pass) {
        return getHarvestLevel(stack, pass);
    }

    public int getHarvestLevel(ItemStack stack, int pass) {
        return 0xFFFFFF;
    }

    /**
     * What a tool or sword is made of: harvest level, uses, mining speed, extra damage and enchantability.
     */
    public enum ToolMaterial {
        WOOD(0, 59, 2.0F, 0.0F, 15),
        STONE(1, 131, 4.0F, 1.0F, 5),
        IRON(2, 250, 6.0F, 2.0F, 14),
        EMERALD(3, 1561, 8.0F, 3.0F, 10),
        GOLD(0, 32, 12.0F, 0.0F, 22);

        private final int harvestLevel;
        private final int maxUses;
        private final float efficiency;
        private final float damage;
        private final int enchantability;

        ToolMaterial(int harvestLevel, int maxUses, float efficiency, float damage, int enchantability) {
            this.harvestLevel = harvestLevel;
            this.maxUses = maxUses;
            this.efficiency = efficiency;
            this.damage = damage;
            this.enchantability = enchantability;
        }

        public int getHarvestLevel() {
            return this.harvestLevel;
        }

        /** Uses before the tool breaks. */
        public int getLevel() {
            return this.maxUses;
        }

        public float getEfficiency() {
            return this.efficiency;
        }

        public float getDamage() {
            return this.damage;
        }

        public int getCategory() {
            return this.enchantability;
        }

        /** The item that mends a tool of this material in an anvil. */
        public Item getRepairItem() {
            switch (this) {
                case WOOD:
                    return Item.fromBlock(Blocks.planks);
                case STONE:
                    return Item.fromBlock(Blocks.cobblestone);
                case IRON:
                    return Items.ironIngot;
                case EMERALD:
                    return Items.diamond;
                default:
                    return Items.goldIngot;
            }
        }
    }
}
