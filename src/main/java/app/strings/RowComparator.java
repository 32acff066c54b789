/*
 * Orders KeyedEntry rows by the sort key of a Unit looked up per item id in the Registry table
 * chosen by the sorter's sortColumn, with keys computed from the resources of the sorter's owner3.
 * compare casts both arguments to KeyedEntry and delegates to compareItems; sortMode scales key
 * differences, and equal keys fall back to item ids.
 */
package app.strings;

import java.util.Comparator;

class RowComparator implements Comparator {
    final TableBinder sorter;
    final SettingsScreen owner;

    @Override
    public int compare(Object a, Object b) {
        return compareItems((KeyedEntry) a, (KeyedEntry) b);
    }

    RowComparator(TableBinder sorter, SettingsScreen owner) {
        this.sorter = sorter;
        this.owner = owner;
    }

    public int compareItems(KeyedEntry left, KeyedEntry right) {
        int leftId = Item.idOf(left.getSource());
        int rightId = Item.idOf(right.getSource());

        Unit leftNode = null;
        Unit rightNode = null;
        // Columns 2, 0 and 1 read itemTable, toolRow and blockRow. Any other column leaves both
        // nodes null.
        if (sorter.sortColumn == 2) {
            leftNode = Registry.itemTable[leftId];
            rightNode = Registry.itemTable[rightId];
        } else if (sorter.sortColumn == 0) {
            leftNode = Registry.toolRow[leftId];
            rightNode = Registry.toolRow[rightId];
        } else if (sorter.sortColumn == 1) {
            leftNode = Registry.blockRow[leftId];
            rightNode = Registry.blockRow[rightId];
        }

        // Entries without a node sort after those that have one
        if (leftNode == null) {
            if (rightNode == null) {
                // When neither side has a node, as for any unmapped column, the order is plain
                // ascending item id.
                return leftId - rightId;
            }
            return 1;
        }
        if (rightNode == null) {
            return -1;
        }

        int leftKey = SettingsScreen.resourcesOf(sorter.owner3).sortKey(leftNode);
        int rightKey = SettingsScreen.resourcesOf(sorter.owner3).sortKey(rightNode);
        if (leftKey != rightKey) {
            // Only the key difference is multiplied by sortMode; the id tie-break below stays
            // ascending whatever the mode.
            return (leftKey - rightKey) * sorter.sortMode;
        }

        return leftId - rightId;
    }
}
