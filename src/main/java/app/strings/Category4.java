/*
 * Each tab is built once by a static field, and its constructor stores it in TABS at its index, so
 * the array fills as the class loads. The aliases further down reuse those same instances. A tab's
 * index sets its column, its row and its icon; its label gives its translation key. hasFlag checks
 * the enchantment kinds passed to the constructor. collect walks the item cache and asks each item
 * in this tab to add its stacks.
 */
package app.strings;

import java.util.Arrays;
import java.util.List;

/**
 * A tab of the creative inventory that blocks and items are listed under.
 */
public class Category4 {
    /**
     * There are twelve slots, so a constructor index of 12 or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final Category4[] TABS = new Category4[12];
    public static final Category4[] values = TABS;
    public static final Category4 FIRST = new Category4(0, "buildingBlocks");
    public static final Category4 SECOND = new Category4(1, "decorations");
    public static final Category4 TENTH = new Category4(2, "redstone");
    public static final Category4 FOURTH = new Category4(3, "transportation");
    public static final Category4 SEVENTH = new Category4(4, "misc", Category3.ALL);
    /**
     * withBackground runs after the constructor has already put the tab into TABS, so the array
     * holds the same object, with the new background.
     */
    public static final Category4 EIGHTH = new Category4(5, "search").withBackground("item_search.png");
    public static final Category4 ELEVENTH = new Category4(6, "food");
    public static final Category4 SIXTH = new Category4(7, "tools", Category3.DIGGER, Category3.FISHING_ROD, Category3.BREAKABLE);
    public static final Category4 TWELFTH = new Category4(8, "combat", Category3.ARMOR, Category3.ARMOR_FEET, Category3.ARMOR_HEAD,
            Category3.ARMOR_LEGS, Category3.ARMOR_TORSO, Category3.BOW, Category3.WEAPON);
    public static final Category4 THIRD = new Category4(9, "brewing");
    public static final Category4 NINTH = new Category4(10, "materials");
    public static final Category4 FIFTH = new Category4(11, "inventory").withBackground("inventory.png");
    /**
     * These are aliases, not new tabs: each shares the instance and the index of the tab it names.
     */
    public static final Category4 REDSTONE = TENTH;
    public static final Category4 defaultCategory = SECOND;
    public static final Category4 DECORATIONS = SECOND;
    public static final Category4 TAB_PLANTS = SECOND;
    public static final Category4 MECHANISMS = TENTH;
    public static final Category4 TRAVEL = FOURTH;
    public static final Category4 MISC = SEVENTH;

    private final int index;
    private final String label;
    private final Category3[] enchantmentTypes;
    /**
     * The background used by tabs that never call withBackground.
     */
    private String background = "items.png";

    private Category4(int index, String label, Category3... enchantmentTypes) {
        this.index = index;
        this.label = label;
        this.enchantmentTypes = enchantmentTypes;
        TABS[index] = this;
    }

    /**
     * Returns this so that it can chain onto the constructor inside a field initializer.
     */
    private Category4 withBackground(String background) {
        this.background = background;
        return this;
    }

    public int getTabIndex() {
        return this.index;
    }

    public int getOrdinal() {
        return this.index;
    }

    /** The column of the tab, 0 to 5. */
    public int getParity() {
        // For example, index 7 gives column 1, and isTopRow is false because 7 is not below 6.
        return this.index % 6;
    }

    public boolean isTopRow() {
        return this.index < 6;
    }

    public String getTabLabel() {
        return this.label;
    }

    public String getTranslatedTabLabel() {
        // Only builds the translation key, such as "itemGroup.tools"; the lookup happens
        // elsewhere.
        return "itemGroup." + this.label;
    }

    public String getDisplayName() {
        return this.getTranslatedTabLabel();
    }

    public String getBackgroundSuffix() {
        return this.background;
    }

    public boolean hasScrollbar() {
        // The inventory tab, index 11, is the only tab without a scrollbar and without a drawn
        // title.
        return this != FIFTH;
    }

    /** Whether the screen draws the tab's title. */
    public boolean isEnabled() {
        return this != FIFTH;
    }

    public boolean hasFlag(Category3 type) {
        // A null type never matches. A tab built with no kinds holds an empty array, so it matches
        // nothing.
        return type != null && Arrays.asList(this.enchantmentTypes).contains(type);
    }

    /** The stack drawn on the tab. */
    public ItemStack getDescriptor() {
        Item icon;
        // Follows the constructor's index order; index 11, and any other value, falls to the
        // chest.
        switch (this.index) {
            case 0: icon = Items.brick; break;
            case 1: icon = Item.getItemFromBlock(Blocks.RED_FLOWER); break;
            case 2: icon = Items.redstone; break;
            case 3: icon = Item.getItemFromBlock(Blocks.goldenRail); break;
            case 4: icon = Items.lavaBucket; break;
            case 5: icon = Items.compass; break;
            case 6: icon = Items.apple; break;
            case 7: icon = Items.ironAxe; break;
            case 8: icon = Items.goldenSword; break;
            case 9: icon = Items.potion; break;
            case 10: icon = Items.stick; break;
            default: icon = Item.getItemFromBlock(Blocks.CHEST); break;
        }
        return new ItemStack(icon, 1, 0);
    }

    /** Adds the stacks of every item listed under this tab. */
    public void collect(List list) {
        // Null slots in the cache are skipped, and only items whose category is this very instance
        // add their stacks.
        for (Item item : (Iterable<Item>) Item.cache) {
            if (item != null && item.getCategory() == this) {
                item.getSubItems(item, this, list);
            }
        }
    }
}
