/*
 * Each kind pairs an index with a prefix. getNames builds an array ordered by index, and fromName
 * finds a kind by exact, case-sensitive prefix, returning null when none matches.
 */
package app.strings;

/** What a command reports back to its sender's stored results; the prefix names its entries. */
public enum ChangeKind {
    SUCCESS_COUNT(0, "SuccessCount"),
    AFFECTED_BLOCKS(1, "AffectedBlocks"),
    AFFECTED_ENTITIES(2, "AffectedEntities"),
    AFFECTED_ITEMS(3, "AffectedItems"),
    QUERY_RESULT(4, "QueryResult");

    private final int index;
    private final String prefix;

    ChangeKind(int index, String prefix) {
        this.index = index;
        this.prefix = prefix;
    }

    public int getIndex() {
        return this.index;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public static String[] getNames() {
        String[] names = new String[values().length];
        for (ChangeKind kind : values()) {
            // Each index must be unique and fall between 0 and the number of kinds minus 1;
            // otherwise a slot is overwritten or the write goes out of range.
            names[kind.index] = kind.prefix;
        }
        return names;
    }

    public static ChangeKind fromName(String name) {
        for (ChangeKind kind : values()) {
            if (kind.prefix.equals(name)) {
                return kind;
            }
        }
        return null;
    }
}
