package app.strings;

/**
 * A block id with the metadata values that a rule matches for it (all values when none are given).
 */
public class IndexedSet {
    private final int id;
    private final int[] indices;

    public IndexedSet(int id, int[] indices) {
        this.id = id;
        this.indices = indices;
    }
}
