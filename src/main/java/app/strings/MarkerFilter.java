package app.strings;

import java.util.HashSet;
import java.util.Set;

/**
 * The achievements that a player has.
 */
public class MarkerFilter {
    private final Set<RegistryEntry> unlocked = new HashSet<>();

    public void unlock(RegistryEntry marker) {
        this.unlocked.add(marker);
    }

    public boolean hasEntries(RegistryEntry marker) {
        return this.unlocked.contains(marker);
    }

    // Whether the achievement can be had next: it leads from the start or from one the player has.
    public boolean checkChain(RegistryEntry marker) {
        return marker.parent == null || this.hasEntries(marker.parent);
    }

    // How many achievements lie between this one and the nearest that the player has or can have next.
    public int indexOf(RegistryEntry marker) {
        if (this.hasEntries(marker)) {
            return 0;
        }
        int steps = 0;
        for (RegistryEntry parent = marker.parent; parent != null && !this.hasEntries(parent); parent = parent.parent) {
            ++steps;
        }
        return steps;
    }
}
