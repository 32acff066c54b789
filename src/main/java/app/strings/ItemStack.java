/*
 * Holds a count of one item together with its damage value and an NBT tag that may be null.
 * readFromTag and writeToTag map the fields to the keys id, Count, Damage and tag. Most other
 * methods are aliases that forward to one implementation. Tag helpers create the tag and its
 * "display" compound lazily, and resetHoverName removes them again once they are empty. The static
 * helpers compare stacks by item and damage, then by tag and count, and canMerge builds on them.
 */
package app.strings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * A count of one item, with its damage (or metadata) value and an optional NBT tag.
 */
public final class ItemStack {
    /**
     * This format shows up to three decimals and drops trailing zeros, so 1.5 prints as "1.5" and
     * 2.0 as "2".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.###");

    /**
     * The count is public and has no lower bound. shrink can push it to zero or below, and isEmpty
     * treats any value of zero or less as empty.
     */
    public int count;
    /**
     * Constructors and setDamage clamp negative values to 0. A direct write to this public field
     * bypasses that clamp.
     */
    public int damage;
    private Item item;
    private CompoundTag tag;
    /**
     * isOnItemFrame reports whether this reference is set.
     */
    private Horse itemFrame;

    public ItemStack(Block block) {
        this(block, 1);
    }

    public ItemStack(Block block, int count) {
        this(block, count, 0);
    }

    public ItemStack(Block block, int count, int damage) {
        this(Item.fromBlock(block), count, damage);
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, 0);
    }

    public ItemStack(Item item, int count, int damage) {
        this.item = item;
        this.count = count;
        // A negative damage such as -3 is stored as 0.
        this.damage = damage < 0 ? 0 : damage;
    }

    public ItemStack(ItemStack other) {
        this(other.item, other.count, other.damage);
        if (other.tag != null) {
            // A null tag stays null. Otherwise the tag goes through copy() instead of being
            // assigned by reference.
            this.tag = (CompoundTag) other.tag.copy();
        }
    }

    /**
     * This is used only by fromTag. It leaves item null until readFromTag fills it.
     */
    private ItemStack() {
    }

    // NBT: the item's registry id, the count, the damage and the optional tag.
    public static ItemStack fromTag(CompoundTag nbt) {
        ItemStack stack = new ItemStack();
        stack.readFromTag(nbt);
        // If the stored id resolves to no item, the result is null rather than a stack without an
        // item.
        return stack.item != null ? stack : null;
    }

    public static ItemStack fromNbt(CompoundTag nbt) {
        return fromTag(nbt);
    }

    public static ItemStack load(CompoundTag nbt) {
        return fromTag(nbt);
    }

    public static ItemStack loadFromNbt(CompoundTag nbt) {
        return fromTag(nbt);
    }

    public static ItemStack loadFromTag(CompoundTag nbt) {
        return fromTag(nbt);
    }

    public void readFromTag(CompoundTag nbt) {
        this.item = Item.fromId(nbt.getShort("id"));
        // Count is a byte and Damage a short. A count of 200 is written as -56 and read back as
        // -56. A damage of 40000 is written as -25536 and read back clamped to 0.
        this.count = nbt.getByte("Count");
        this.damage = Math.max(0, nbt.getShort("Damage"));
        // If the key is missing, tag keeps its previous value, which for a new stack is null. The
        // item is handed the loaded tag only when the id resolved.
        if (nbt.hasKey("tag")) {
            this.tag = nbt.getCompound("tag");
            if (this.item != null) {
                this.item.canStart(this.tag);
            }
        }
    }

    public CompoundTag writeToTag(CompoundTag nbt) {
        nbt.putShort("id", (short) Item.idOf(this.item));
        nbt.putByte("Count", (byte) this.count);
        nbt.putShort("Damage", (short) this.damage);
        if (this.tag != null) {
            nbt.put("tag", this.tag);
        }
        return nbt;
    }

    public CompoundTag writeToNbt(CompoundTag nbt) {
        return writeToTag(nbt);
    }

    public CompoundTag writeNbt(CompoundTag nbt) {
        return writeToTag(nbt);
    }

    public CompoundTag save(CompoundTag nbt) {
        return writeToTag(nbt);
    }

    public Item getItem() {
        return this.item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public boolean hasItem() {
        return this.item != null;
    }

    public boolean isEmpty() {
        // This differs from isDepleted in that it also counts a stack with no item as empty.
        return this.item == null || this.count <= 0;
    }

    public boolean isDepleted() {
        return this.count <= 0;
    }

    public int getCount() {
        return this.count;
    }

    public int getRemainingUses() {
        return this.count;
    }

    public void shrink(int amount) {
        this.count -= amount;
    }

    /** Takes up to amount items off this stack into a new stack with the same item, damage and tag. */
    public ItemStack split(int amount) {
        // The amount is capped at the count. From a stack of 5, split(8) returns 5 items and
        // leaves this stack at 0.
        amount = Math.min(amount, this.count);
        ItemStack part = new ItemStack(this.item, amount, this.damage);
        if (this.tag != null) {
            part.tag = (CompoundTag) this.tag.copy();
        }
        this.count -= amount;
        return part;
    }

    public ItemStack splitStack(int amount) {
        return split(amount);
    }

    public ItemStack copy() {
        return new ItemStack(this);
    }

    public static ItemStack copyOf(ItemStack stack) {
        // Unlike copy, this accepts null and returns null.
        return stack == null ? null : stack.copy();
    }

    // damage and metadata are one value
    public int getDamage() {
        return this.damage;
    }

    public int getMetadata() {
        return this.damage;
    }

    public int getMeta() {
        return this.damage;
    }

    public int getData() {
        return this.damage;
    }

    public int getDamageValue() {
        return this.damage;
    }

    /**
     * This returns the damage value, not the item's registry id.
     */
    public int getItemId() {
        return this.damage;
    }

    public void setDamage(int damage) {
        this.damage = damage < 0 ? 0 : damage;
    }

    public void setDamageValue(int damage) {
        setDamage(damage);
    }

    public void setItemDamage(int damage) {
        setDamage(damage);
    }

    public void setMeta(int meta) {
        setDamage(meta);
    }

    public void setMetadata(int meta) {
        setDamage(meta);
    }

    public int getMaxDamage() {
        // The item must be set, because it is dereferenced here without a check.
        return this.item.getMaxDamage();
    }

    public int getMaxStackSize() {
        return this.item.getMaxStackSize();
    }

    public int getMaxSize() {
        return getMaxStackSize();
    }

    public int getMaxCount() {
        return getMaxStackSize();
    }

    public int getMaxStack() {
        return getMaxStackSize();
    }

    public boolean isUnbreakable() {
        return this.tag != null && this.tag.getBoolean("Unbreakable");
    }

    /** True when the item wears down and this stack is not made unbreakable by its tag. */
    public boolean isDamageable() {
        return this.item != null && this.item.isDamageable() && !isUnbreakable();
    }

    public boolean isDamaged() {
        return isDamageable() && this.damage > 0;
    }

    public boolean isRepairable() {
        return isDamageable();
    }

    public boolean isStackable() {
        // The stack size must exceed 1, and a damageable stack must also be undamaged. A worn item
        // never stacks.
        return getMaxStackSize() > 1 && (!isDamageable() || this.damage == 0);
    }

    /** Wears the stack by amount; one item breaks off when the damage passes the maximum. */
    public void damage(int amount, LivingEntity entity) {
        // Creative players cause no wear at all.
        if (entity instanceof Player && ((Player) entity).abilities.creative) {
            return;
        }
        if (entity != null ? damage(amount, entity.getRandom()) : damage(amount, new Random())) {
            // Only one item breaks off. Damage resets to 0 so the next item in the stack starts
            // fresh, and the count is floored at 0.
            --this.count;
            if (this.count < 0) {
                this.count = 0;
            }
            this.damage = 0;
        }
    }

    /**
     * Adds amount to the damage, each point of it perhaps kept off by the unbreaking enchantment.
     * True when the damage has passed the maximum: the item breaks, which the caller handles.
     */
    public boolean damage(int amount, Random random) {
        if (!isDamageable()) {
            return false;
        }
        if (amount > 0) {
            int level = EnchantmentHelper.levelOfEnchant(NamedEntry3.secondaryEntry.index, this);
            int kept = 0;
            // Each point of damage is rolled on its own. With amount 3 and two rolls kept off,
            // only 1 point is added. At level 0 no rolls are made.
            for (int i = 0; level > 0 && i < amount; ++i) {
                if (DurableItem.shouldBreak(this, level, random)) {
                    ++kept;
                }
            }
            amount -= kept;
            if (amount <= 0) {
                return false;
            }
        }
        this.damage += amount;
        // Reaching the maximum is not enough to break. With a maximum of 59, a damage of 59
        // returns false and 60 returns true.
        return this.damage > getMaxDamage();
    }

    public void damageItem(int amount, LivingEntity entity) {
        damage(amount, entity);
    }

    public boolean hasTag() {
        return this.tag != null;
    }

    public boolean hasTagCompound() {
        return hasTag();
    }

    public boolean hasNbt() {
        return hasTag();
    }

    public CompoundTag getTag() {
        return this.tag;
    }

    public CompoundTag getTagCompound() {
        return this.tag;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    /** Puts value under key in this stack's tag, making the tag when it has none. */
    public void setTag(String key, Tag value) {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        this.tag.put(key, value);
    }

    /** The compound under key in this stack's tag; with create, made (with the tag) when missing. */
    public CompoundTag getSubTag(String key, boolean create) {
        // Both the tag and the sub-compound are created only when create is true. Reads pass false
        // so they never add an empty tag.
        if (this.tag != null && this.tag.hasKey(key)) {
            return this.tag.getCompound(key);
        }
        if (!create) {
            return null;
        }
        CompoundTag sub = new CompoundTag();
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        this.tag.put(key, sub);
        return sub;
    }

    public String getDisplayName() {
        CompoundTag display = getSubTag("display", false);
        if (display != null && display.hasKey("Name")) {
            return display.getString("Name");
        }
        // Without a custom name, the item supplies the name from this stack.
        return this.item.describe(this);
    }

    public String getHoverName() {
        return getDisplayName();
    }

    public String getName() {
        return getDisplayName();
    }

    public String getCustomName() {
        return getDisplayName();
    }

    public void setDisplayName(String name) {
        getSubTag("display", true).putString("Name", name);
    }

    public void setHoverName(String name) {
        setDisplayName(name);
    }

    public void setCustomName(String name) {
        setDisplayName(name);
    }

    public void resetHoverName() {
        CompoundTag display = getSubTag("display", false);
        if (display == null) {
            return;
        }
        // First the Name is removed, then an empty display compound, then an empty tag. A renamed
        // stack that is reset ends with a null tag again, so areTagsEqual matches it against a
        // fresh stack.
        display.remove("Name");
        if (display.isEmpty()) {
            this.tag.remove("display");
            if (this.tag.isEmpty()) {
                this.tag = null;
            }
        }
    }

    public boolean hasDisplayName() {
        CompoundTag display = getSubTag("display", false);
        return display != null && display.hasKey("Name");
    }

    public boolean hasCustomName() {
        return hasDisplayName();
    }

    public boolean hasCustomHoverName() {
        return hasDisplayName();
    }

    public boolean canBreed() {
        // This is true exactly when the stack has a custom name.
        return hasDisplayName();
    }

    public TextMessage getTextComponent() {
        return new TextMessage(getDisplayName());
    }

    public TextMessage getDisplayText() {
        return getTextComponent();
    }

    public TextMessage toData() {
        return getTextComponent();
    }

    public int getRepairCost() {
        // A stack with no RepairCost entry costs 0.
        return this.tag != null && this.tag.hasKey("RepairCost") ? this.tag.getInt("RepairCost") : 0;
    }

    public void setRepairCost(int cost) {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        this.tag.putInt("RepairCost", cost);
    }

    public NbtList getEnchantments() {
        return this.tag != null && this.tag.hasKey("ench") ? (NbtList) this.tag.get("ench") : null;
    }

    public NbtList getEnchantmentTagList() {
        return getEnchantments();
    }

    public boolean hasEnchantments() {
        return getEnchantments() != null;
    }

    public void addEnchantment(NamedEntry3 enchantment, int level) {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        // Enchantments are appended without checking for duplicates. Adding the same one twice
        // gives two entries in "ench".
        if (!this.tag.hasKey("ench")) {
            this.tag.put("ench", new NbtList());
        }
        CompoundTag entry = new CompoundTag();
        entry.putShort("id", (short) enchantment.index);
        entry.putShort("lvl", (short) level);
        getEnchantments().add(entry);
    }

    public List<String> getTooltip(Player player, boolean advanced) {
        List<String> lines = new ArrayList<>();
        String name = getDisplayName();
        if (advanced) {
            // With id 276 and damage 12 the name gets " (#276/12)". With damage 0 it gets only "
            // (#276)".
            name += " (#" + Item.idOf(this.item) + (this.damage != 0 ? "/" + this.damage : "") + ")";
        }
        lines.add(name);
        // The item's own lines come after the name and before the durability line.
        this.item.addInfo(this, player, lines, advanced);
        if (advanced && isDamageable() && this.damage > 0) {
            // What is left is shown over the maximum. With a maximum of 1561 and damage 12 the
            // line reads "1549 / 1561".
            lines.add((getMaxDamage() - this.damage) + " / " + getMaxDamage());
        }
        return lines;
    }

    public Outcome getRarity() {
        return this.item.resolve(this);
    }

    public boolean isOnItemFrame() {
        return this.itemFrame != null;
    }

    public Horse getItemFrame() {
        return this.itemFrame;
    }

    public void setFrame(Horse frame) {
        this.itemFrame = frame;
    }

    /** Whether the stack is drawn with the enchantment glint. */
    public boolean isUsable() {
        return this.item.isUsable(this);
    }

    public int getMaxItemUseDuration() {
        return this.item.weight(this);
    }

    public EffectCategory getAction() {
        return this.item.useCategory(this);
    }

    public EffectCategory getItemUseAction() {
        return getAction();
    }

    // the item's own behaviour, handed this stack
    public boolean useOn(Player player, World world, BlockPos pos, Direction side, float hitX, float hitY, float hitZ) {
        return this.item.onInteract(this, player, world, pos, side, hitX, hitY, hitZ);
    }

    public ItemStack useItem(World world, Player player) {
        return this.item.onAdded(this, world, player);
    }

    public boolean canHarvest(Block block) {
        return this.item.acceptsItem(block);
    }

    public void mineBlock(World world, Block block, BlockPos pos, Player player) {
        this.item.canInteractWith(this, world, block, pos, player);
    }

    /** Lets the item react to this stack being crafted or smelted. */
    public void onCrafting(World world, Player player, int amount) {
        this.item.update(this, world, player);
    }

    public boolean isItemEqual(ItemStack other) {
        // Count and tag are ignored here, and a null other gives false.
        return other != null && this.item == other.item && this.damage == other.damage;
    }

    public boolean isSameItem(ItemStack other) {
        return isItemEqual(other);
    }

    public boolean isItemStackEqual(ItemStack other) {
        // other must not be null, because its count is read before isItemEqual's null check runs.
        // areEqual handles nulls instead.
        return this.count == other.count && isItemEqual(other) && Objects.equals(this.tag, other.tag);
    }

    /** Same item and damage, counts aside; both null matches too. */
    public static boolean matches(ItemStack a, ItemStack b) {
        // Two nulls match. A null and a non-null stack never match, whichever side holds the null.
        return a == b || a != null && a.isItemEqual(b);
    }

    public static boolean areTagsEqual(ItemStack a, ItemStack b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Two null tags are equal. A null tag never equals a non-null tag.
        return Objects.equals(a.tag, b.tag);
    }

    public static boolean areEqual(ItemStack a, ItemStack b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.isItemStackEqual(b);
    }

    /** Whether b may be put onto a: same item, damage and tag, and a still stacks. */
    public static boolean canMerge(ItemStack a, ItemStack b) {
        // Only a's stackability is checked. Since b has the same item, damage and tag, it would
        // give the same answer. The counts are not checked, so the caller must make sure a has
        // room.
        return a != null && b != null && a.isItemEqual(b) && areTagsEqual(a, b) && a.isStackable();
    }

    @Override
    public String toString() {
        // This prints, for example, "3x" followed by the item's raw name and "@0", or "null" in
        // place of the name when there is no item.
        return this.count + "x" + (this.item == null ? "null" : this.item.getRawName(this)) + "@" + this.damage;
    }
}
