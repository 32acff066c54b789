/*
 * A button, 150 by 20 unless a size is given, that can carry an option, which ColumnRow reads
 * through getSlot to update its value when the button is clicked.
 */
package app.strings;

import app.strings.Context2.Option;

public class SlotWidget extends Element
{
    private final Option slot;
    public static boolean assertionsDisabled;

    public SlotWidget(int id, int x, int y, String label)
    {
        this(id, x, y, (Option)null, label);
    }

    public SlotWidget(int id, int x, int y, int width, int height, String label)
    {
        super(id, x, y, width, height, label);

        // Both label-only constructors leave the option null, so getSlot returns null for them.
        this.slot = null;
    }

    public SlotWidget(int id, int x, int y, Option slot, String label)
    {
        super(id, x, y, -166928829 ^ -166928683, 1126407193 ^ 1126407181, label);

        this.slot = slot;
    }

    public Option getSlot() {
        return this.slot;
    }
}
