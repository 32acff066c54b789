package app.strings;

/**
 * An achievement: where it stands on the achievements map, the item that shows it and the one that
 * leads to it.
 */
public class Marker {
    public final String id;
    // Column and row on the map.
    public final int rank;
    public final int sortOrder;
    public final ItemStack displayItem;
    public final Marker parent;
    private boolean hidden;

    public Marker(String id, int rank, int sortOrder, ItemStack displayItem, Marker parent) {
        this.id = id;
        this.rank = rank;
        this.sortOrder = sortOrder;
        this.displayItem = displayItem;
        this.parent = parent;
    }

    // Shows the achievement apart from the others on the map.
    public Marker setHidden() {
        this.hidden = true;
        return this;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    // The achievement's name.
    public TextMessage newStack() {
        return new TextMessage(LocalizationHub.format("achievement." + this.id, new Object[0]));
    }

    public String getDisplayName() {
        return LocalizationHub.format("achievement." + this.id + ".desc", new Object[0]);
    }
}
