/*
 * Immutable record of a slot index, a Node item and a count; all three are fixed in the
 * constructor and read back through getters.
 */
package app.strings;

public class ChatLine {
    private final int count;
    private final int slot;
    private final Node item;

    public Node getItem() {
        return this.item;
    }

    public int getSlot() {
        return this.slot;
    }

    public int getCount() {
        return this.count;
    }

    public ChatLine(int slot, Node item, int count) {
        this.item = item;
        this.slot = slot;
        this.count = count;
    }
}
