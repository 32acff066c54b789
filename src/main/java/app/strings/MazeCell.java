/*
 * Represents one node of the maze graph, with up to six neighbours indexed by
 * `Direction.getIndex()`. Building a grid goes through `link`, which connects both cells at once.
 * `updateOpenSides` then copies neighbour presence into `openSides`, which `reachable` and
 * `countOpenSides` read. `reachable` runs a depth-first search and marks cells it passes through
 * by writing the caller's stamp into `distance`.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

class MazeCell {
    /**
     * Packed grid index in the same layout as `MazeBuilder.encodeIndex`.
     */
    int depth;

    int distance;

    boolean linked;

    boolean visited;

    private static boolean assertionsOff;

    private static final long xorKey = Bootstrap3.forClass(0x80ca68aec3884228L ^ 0xa96833ccd0d49821L,
            0xb353db03a5f04f8cL ^ 0xe5729a45776e71e6L, MethodHandles.lookup().lookupClass())
            .keyFor(0x2e12585956d72194L ^ 0x2e12a8a35c72319eL);

    MazeCell[] neighbors = new MazeCell[6];

    boolean[] openSides = new boolean[6];

    /**
     * Sets both back-references, so a single call is enough and the two cells always agree.
     */
    public void link(Direction dir, MazeCell other) {
        this.neighbors[dir.getIndex()] = other;
        other.neighbors[dir.getOpposite().getIndex()] = this;
    }

    public void updateOpenSides() {
        long key = xorKey ^ (0xf7bd1e4c8dd2b69dL ^ 0xf7bd048ca00169e4L);
        for (int index = 0; index < 6; index++) {
            // A side is open exactly when a neighbour exists. Sides later set to false stay closed
            // until this runs again.
            boolean open = this.neighbors[index] != null;
            if (open && assertionsOff)
                throw null;
            this.openSides[index] = open;
            if (assertionsOff)
                throw null;
        }
    }

    public MazeCell(int depth) {
        this.depth = depth;
    }

    /**
     * Returns true on reaching any cell with `visited` set, including this one.
     */
    public boolean reachable(int distance) {
        long key = xorKey ^ (0xfea312bce84fdd86L ^ 0xfea349847729cc8aL);
        // This is a depth-first search. Distance acts as a stamp, so each call needs a value no
        // cell already holds. A visited cell counts as the target.
        if (this.visited) {
            if (assertionsOff)
                throw null;
            return true;
        }
        this.distance = distance;
        for (int index = 0; index < 6; index++) {
            MazeCell neighbor = this.neighbors[index];
            if (neighbor == null)
                continue;
            if (assertionsOff)
                throw null;
            // Skips closed sides, and skips neighbours already stamped in this search so that
            // cycles terminate.
            if (!this.openSides[index] || neighbor.distance == distance)
                continue;
            if (assertionsOff)
                throw null;
            if (neighbor.reachable(distance)) {
                if (assertionsOff)
                    throw null;
                return true;
            }
        }
        return false;
    }

    /**
     * Result lies in 0..6.
     */
    public int countOpenSides() {
        long key = xorKey ^ (0x50dc54bcb71c2b67L ^ 0x50dc45a85c820b28L);
        int count = 0;
        for (int index = 0; index < 6; index++) {
            if (this.openSides[index]) {
                if (assertionsOff)
                    throw null;
                count++;
            }
            if (assertionsOff)
                throw null;
        }
        return count;
    }

    public boolean atMaxDepth() {
        long key = xorKey ^ (0x36d84608210e5cf0L ^ 0x36d819fcdea8eeeeL);
        // 75 is `encodeIndex(0, 3, 0)`, the first index of level 3.
        if (this.depth >= 75) {
            if (assertionsOff)
                throw null;
            return true;
        }
        return false;
    }
}
