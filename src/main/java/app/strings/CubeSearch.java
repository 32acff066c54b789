/*
 * Tracks blocked cells in a 16x16x16 cube and flood-fills the open cells to find which cube faces
 * each open region touches. retract marks cells as blocked and spends budget, and computeResult
 * then fills from the shell cells and hands each region's face set to a StateMatcher. One BitSet
 * holds both the blocked cells and the cells already filled. As a result, reachableFrom and
 * computeResult consume regions, and later calls skip those regions.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Set;

public class CubeSearch {
    private static final long key = Bootstrap3.create(0x1b677109ee12f5cL ^ 0x60f967a326cf097bL,
            0x798e73e7606c0623L ^ 0xdcae02d6d4e6af2fL, MethodHandles.lookup().lookupClass())
            .scale(0x6fc4e866bfbaef5fL ^ 0x6fc412d73b5c6542L);
    /**
     * The steps are 1, 16 and 256, matching the packed layout, so adding one moves a single cell
     * along x, z or y respectively.
     */
    private static final int colStep = (int)Math.pow(16.0D, 0.0D);
    private static final int rowStep = (int)Math.pow(16.0D, 1.0D);
    private static final int layerStep = (int)Math.pow(16.0D, 2.0D);
    /**
     * Packed indices of the 1352 shell cells (4096 minus the 14x14x14 = 2744 interior cells);
     * computeResult starts its fills only from these.
     */
    private static final int[] states;
    /**
     * One bit per packed cell; a set bit is either a retracted cell or a cell already reached by a
     * fill.
     */
    private final BitSet visited = new BitSet(4096);
    /**
     * Starts at 4096 and drops once per retract call.
     */
    private int budget = 4096;

    static {
        states = new int[1352];
        int idx = 0;

        for (int i = 0; i < 16; ++i) {
            for (int j = 0; j < 16; ++j) {
                for (int k = 0; k < 16; ++k) {
                    // only the cells on the outer shell of the 16x16x16 cube
                    if (i == 0 || i == 15 || j == 0 || j == 15 || k == 0 || k == 15) {
                        states[idx++] = pack(i, j, k);
                    }
                }
            }
        }
    }

    /**
     * Keeps only the low four bits of each coordinate, so every position folds into the cube; for
     * example, x = 17 becomes 1.
     */
    private static int encode(BlockPos pos) {
        int lx = pos.getX() & 15;
        int ly = pos.getY() & 15;
        int lz = pos.getZ() & 15;
        return pack(lx, ly, lz);
    }

    // x in bits 0-3, z in bits 4-7, y in bits 8-11
    private static int pack(int x, int y, int z) {
        return x | y << 8 | z << 4;
    }

    // returns -1 when the step would leave the cube
    private int neighbor(int packed, Direction dir) {
        switch(dir) {
            case DOWN:
                return (packed >> 8 & 15) == 0 ? -1 : packed - layerStep;
            case UP:
                return (packed >> 8 & 15) == 15 ? -1 : packed + layerStep;
            case NORTH:
                return (packed >> 4 & 15) == 0 ? -1 : packed - rowStep;
            case SOUTH:
                return (packed >> 4 & 15) == 15 ? -1 : packed + rowStep;
            case WEST:
                return (packed & 15) == 0 ? -1 : packed - colStep;
            case EAST:
                return (packed & 15) == 15 ? -1 : packed + colStep;
            default:
                return -1;
        }
    }

    /**
     * Adds at most one face per axis; a corner cell such as index 0 adds WEST, DOWN and NORTH.
     */
    private void addFaces(int index, Set<Direction> faces) {
        int x = index & 15;
        if (x == 0) {
            faces.add(Direction.WEST);
        } else if (x == 15) {
            faces.add(Direction.EAST);
        }

        int y = index >> 8 & 15;
        if (y == 0) {
            faces.add(Direction.DOWN);
        } else if (y == 15) {
            faces.add(Direction.UP);
        }

        int z = index >> 4 & 15;
        if (z == 0) {
            faces.add(Direction.NORTH);
        } else if (z == 15) {
            faces.add(Direction.SOUTH);
        }
    }

    /**
     * Breadth-first fill that never enters set bits, so it stops at retracted cells and leaves its
     * whole region marked.
     */
    private Set<Direction> reachable(int start) {
        Set<Direction> faces = EnumSet.noneOf(Direction.class);
        ArrayDeque<Integer> queue = new ArrayDeque<>(384);
        queue.add(start);
        this.visited.set(start, true);

        while(!queue.isEmpty()) {
            int current = (Integer)queue.poll();
            this.addFaces(current, faces);

            for (Direction dir : Direction.values()) {
                int next = this.neighbor(current, dir);
                if (next >= 0 && !this.visited.get(next)) {
                    this.visited.set(next, true);
                    queue.add(next);
                }
            }
        }

        return faces;
    }

    public StateMatcher computeResult() {
        StateMatcher result = new StateMatcher();
        // With fewer than 256 cells retracted, returns a matcher filled with true without
        // searching.
        if (4096 - this.budget < 256) {
            result.fillAll(true);
            return result;
        } else if (this.budget == 0) {
            result.fillAll(false);
            return result;
        } else {
            // Each open region is filled once from its first unvisited shell cell, and its other
            // shell cells are skipped because they are already marked.
            for (int state : states) {
                if (!this.visited.get(state)) {
                    result.relateAll(this.reachable(state));
                }
            }

            return result;
        }
    }

    public void retract(BlockPos pos) {
        this.visited.set(encode(pos), true);
        --this.budget;
    }

    /**
     * Marks the reached region in visited, so a later computeResult skips it.
     */
    public Set<Direction> reachableFrom(BlockPos pos) {
        return this.reachable(encode(pos));
    }
}
