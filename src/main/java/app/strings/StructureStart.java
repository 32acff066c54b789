/*
 * Sets up the starting piece of a structure: it creates empty lists for children and pieces,
 * records the level, room list and depth, and decides from the biome at the start column whether
 * the structure is finished, which also sets its enabled state.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class StructureStart extends RoadPiece {
    private static final long key = Bootstrap3.create(0x2cea5cb32df3d94aL ^ 0x2fa5e05b92b094b3L, 0x66b42f59d4469b08L ^ 0xf5f4791b9a94848L, MethodHandles.lookup().lookupClass()).scale(0xe9cfb6b39fad94fbL ^ 0xe9cfc52e323eec6eL);
    public static boolean assertionsOff;
    public Cursor cursor;
    public int depth;
    public TileMap level;
    public List rooms;
    public boolean finished;
    public List children;
    public List pieces;

    public StructureStart() {
        // The no-argument constructor makes only the two lists; level, rooms and cursor stay null.
        this.children = Lists.newArrayList();
        this.pieces = Lists.newArrayList();
    }

    public StructureStart(final TileMap level, final int variant, final Random random, final int x, final int z, final List rooms, final int depth) {
        super(null, 0, random, x, z);
        final int mode = Flags.branchMode();
        this.children = Lists.newArrayList();
        this.pieces = Lists.newArrayList();
        this.level = level;
        this.rooms = rooms;
        this.depth = depth;
        // The biome is read at y 0 for the given x and z, with Biome.sandMesa as the default
        // handed to tileAtOr.
        final Biome value = level.tileAtOr(new BlockPos(x, 0xC9B23EEA ^ 0xC9B23EEA, z), Biome.sandMesa);
        boolean finished;
        // mesaBryce gives true in either mode; otherwise a nonzero branchMode accepts only
        // icePlains, so mode 1 with icePlains gives true while mode 0 with icePlains gives false.
        if (mode != 0 && value != Biome.mesaBryce) {
            if (assertionsOff) {
                throw null;
            }
            finished = value == Biome.icePlains;
        }
        else {
            finished = value == Biome.mesaBryce;
        }
        if (finished && assertionsOff) {
            throw null;
        }
        this.finished = finished;
        // Enabled always matches finished as decided here.
        this.setEnabled(this.finished);
    }

    public TileMap getLevel() {
        return level;
    }
}
