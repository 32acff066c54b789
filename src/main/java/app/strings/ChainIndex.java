package app.strings;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The statistics of one player: a value for each statistic, read by the statistics screens and
 * changed as the player plays.
 */
public class ChainIndex {
    protected final Map entries = Maps.newConcurrentMap();

    /** Whether the player has the statistic, such as an achievement that is unlocked. */
    public boolean hasEntries(Unit stat) {
        return this.entries.containsKey(stat);
    }

    public boolean contains(RegistryEntry achievement) {
        return this.hasEntries(achievement);
    }

    /** The value of the statistic, 0 when the player has none. */
    public int count(Unit stat) {
        Slot slot = (Slot) this.entries.get(stat);
        return slot == null ? 0 : slot.getIndex();
    }

    public int readValue(Unit stat) {
        return this.count(stat);
    }

    public int countOf(Unit stat) {
        return this.count(stat);
    }

    public int rankOf(Unit stat) {
        return this.count(stat);
    }

    public int sortKey(Unit stat) {
        return this.count(stat);
    }

    public int getData(Unit stat) {
        return this.count(stat);
    }

    public void onValueChanged(Player player, Unit stat, int value) {
        Slot slot = (Slot) this.entries.get(stat);
        if (slot == null) {
            slot = new Slot();
            this.entries.put(stat, slot);
        }
        slot.setIndex(value);
    }

    public void setValue(Player player, Unit stat, int value) {
        this.onValueChanged(player, stat, value);
    }

    public void increaseValue(Player player, Unit stat, int amount) {
        this.onValueChanged(player, stat, this.count(stat) + amount);
    }
}
