/*
 * Exposes one slot of a provider's entry list by index, substituting the shared empty state for
 * any index outside the list or any null element.
 */
package app.strings;

import com.google.common.base.Objects;

import java.util.List;

public class SlotView {
    private final Provider owner;
    private final List entries;
    private final int index;

    public int getIndex() {
        return this.index;
    }

    public SlotView(Provider owner, List entries, int index) {
        this.owner = owner;
        this.entries = entries;
        this.index = index;
    }

    public Controller getEntry(int x) {
        // Never returns null: with three entries, x = 3 or x = -1 gives EditHistory.nullState, as
        // does a null element.
        return x >= 0 && x < this.entries.size() ? Objects.firstNonNull((Controller) this.entries.get(x), EditHistory.nullState) : EditHistory.nullState;
    }
}
