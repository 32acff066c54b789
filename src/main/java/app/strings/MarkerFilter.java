package app.strings;

/**
 * The statistics of the client's player, with the achievements it has among them: the statistics
 * screen reads the values, the achievements screen the chains.
 */
public class MarkerFilter extends ChainIndex {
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

    // An achievement that the player now has for the first time shows its toast.
    @Override
    public void onValueChanged(Player player, Unit stat, int value) {
        if (stat instanceof RegistryEntry && value > 0 && !this.hasEntries(stat)) {
            GameClient.getInstance().overlay.attach((RegistryEntry) stat);
        }
        super.onValueChanged(player, stat, value);
    }
}
