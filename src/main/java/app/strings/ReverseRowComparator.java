/*
 * Orders KeyedEntry rows by the sort key of a Unit looked up per item id in a Registry table
 * picked from the sorter's column and a Flags snapshot. compare casts both arguments and hands off
 * to compareItems, which reads the sorter's sortColumn, sortMode and parent on every call, so
 * changing them changes the order of the next sort.
 */
package app.strings;

import java.util.Comparator;

class ReverseRowComparator implements Comparator {
    final DesStringTable sorter;
    final SettingsScreen owner;

    @Override
    public int compare(Object a, Object b) {
        return compareItems((KeyedEntry) a, (KeyedEntry) b);
    }

    ReverseRowComparator(DesStringTable sorter, SettingsScreen owner) {
        this.sorter = sorter;
        this.owner = owner;
    }

    public int compareItems(KeyedEntry left, KeyedEntry right) {
        int leftId = Item.idOf(left.getSource());
        // The snapshot is taken once per comparison and decides both which table is read and which
        // of the two ordering branches below runs.
        int flags = Flags.snapshot();
        int rightId = Item.idOf(right.getSource());

        Unit leftNode = null;
        Unit rightNode = null;
        // The mapping is the reverse of RowComparator's. With flags zero, columns 0, 1 and 2 read
        // blockTable, toolRow and blockRow. Otherwise only column 1 reads blockRow.
        if (flags == 0 && sorter.sortColumn == 0) {
            leftNode = Registry.blockTable[leftId];
            rightNode = Registry.blockTable[rightId];
        } else if (flags == 0 && sorter.sortColumn == 1) {
            leftNode = Registry.toolRow[leftId];
            rightNode = Registry.toolRow[rightId];
        } else if (sorter.sortColumn == (flags == 0 ? 2 : 1)) {
            leftNode = Registry.blockRow[leftId];
            rightNode = Registry.blockRow[rightId];
        }

        // With flags set, entries without a node sort first rather than last, keys compare
        // ascending regardless of sortMode, and equal keys return 0 with no id tie-break.
        if (flags != 0) {
            if (leftNode == null) {
                return rightNode == null ? 0 : -1;
            }
            if (rightNode == null) {
                return 1;
            }
            int leftKey = SettingsScreen.resourcesOf(sorter.parent).sortKey(leftNode);
            int rightKey = SettingsScreen.resourcesOf(sorter.parent).sortKey(rightNode);
            return leftKey - rightKey;
        }

        // Entries without a node sort after those that have one
        if (leftNode == null) {
            if (rightNode == null) {
                // Ids order the entries that lack a node on both sides, so they keep a stable
                // sequence.
                return leftId - rightId;
            }
            return 1;
        }
        if (rightNode == null) {
            return -1;
        }

        int leftKey = SettingsScreen.resourcesOf(sorter.parent).sortKey(leftNode);
        int rightKey = SettingsScreen.resourcesOf(sorter.parent).sortKey(rightNode);
        if (leftKey != rightKey) {
            // sortMode scales only the key difference: keys 5 and 8 give -3, or 3 with a sortMode
            // of -1.
            return (leftKey - rightKey) * sorter.sortMode;
        }

        return leftId - rightId;
    }
}
