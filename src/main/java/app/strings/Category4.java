package app.strings;

/**
 * A tab of the creative inventory that blocks and items are listed under.
 */
public class Category4 {
    public static final Category4[] TABS = new Category4[12];
    public static final Category4 FIRST = new Category4(0, "buildingBlocks");
    public static final Category4 SECOND = new Category4(1, "decorations");
    public static final Category4 THIRD = new Category4(2, "redstone");
    public static final Category4 FOURTH = new Category4(3, "transportation");
    public static final Category4 FIFTH = new Category4(4, "misc");
    public static final Category4 SIXTH = new Category4(5, "search");
    public static final Category4 SEVENTH = new Category4(6, "food");
    public static final Category4 EIGHTH = new Category4(7, "tools");
    public static final Category4 NINTH = new Category4(8, "combat");
    public static final Category4 TENTH = new Category4(9, "brewing");
    public static final Category4 ELEVENTH = new Category4(10, "materials");
    public static final Category4 TWELFTH = new Category4(11, "inventory");
    public static final Category4 REDSTONE = THIRD;
    public static final Category4 defaultCategory = SECOND;

    private final int index;
    private final String label;

    private Category4(int index, String label) {
        this.index = index;
        this.label = label;
        TABS[index] = this;
    }

    public int getTabIndex() {
        return this.index;
    }

    public String getTabLabel() {
        return this.label;
    }

    public String getTranslatedTabLabel() {
        return "itemGroup." + this.label;
    }
}
