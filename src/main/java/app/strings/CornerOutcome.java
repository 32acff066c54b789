package app.strings;

import java.util.Random;

/**
 * Square room of two by two cells that CornerRule builds over a cell, its west and south
 * neighbours and the west neighbour's south one. The box starts at the west cell: x 0 to 7 is
 * the west column, z 0 to 7 the north row.
 */
public class CornerOutcome extends MazeBuilder {

    public CornerOutcome() {
    }

    public CornerOutcome(Direction direction, MazeCell cell, Random random) {
        super(1, direction, cell.neighbors[Direction.WEST.index()], 2, 1, 2);
    }

    @Override
    public boolean generate(World world, Random random, Box box) {
        MazeCell northWest = this.rootCell;
        MazeCell northEast = northWest.neighbors[Direction.EAST.index()];
        MazeCell southWest = northWest.neighbors[Direction.SOUTH.index()];
        MazeCell southEast = northEast.neighbors[Direction.SOUTH.index()];
        MazeCell[] cells = {northWest, northEast, southWest, southEast};

        for (int i = 0; i < 4; ++i) {
            int x = (i & 1) * 8;
            int z = (i >> 1) * 8;
            if (cells[i].depth / 25 > 0) {
                carveMaze(world, box, x, z, cells[i].openSides[Direction.DOWN.index()]);
            }
            if (cells[i].neighbors[Direction.UP.index()] == null) {
                fillLayer(world, box, x == 0 ? 1 : 8, 4, z == 0 ? 1 : 8, x == 0 ? 7 : 14, 4, z == 0 ? 7 : 14, stoneBlock);
            }
        }

        // outer walls, with a band of path blocks at half height
        for (int y = 1; y <= 3; ++y) {
            BlockState state = y == 2 ? pathBlock : wallBlock;
            fillWithBlocks(world, box, 0, y, 0, 15, y, 0, state, state, false);
            fillWithBlocks(world, box, 0, y, 15, 15, y, 15, state, state, false);
            fillWithBlocks(world, box, 0, y, 1, 0, y, 14, state, state, false);
            fillWithBlocks(world, box, 15, y, 1, 15, y, 14, state, state, false);
        }

        // a pillar where the four cells meet, lit at the top
        fillWithBlocks(world, box, 7, 1, 7, 8, 3, 8, wallBlock, pathBlock, false);
        placeBlock(world, spaceBlock, 7, 3, 7, box);
        placeBlock(world, spaceBlock, 8, 3, 8, box);

        // doorways on the outer faces of each cell
        if (northWest.openSides[Direction.NORTH.index()]) {
            fillWithBlocks(world, box, 3, 1, 0, 4, 2, 0, airBlock, airBlock, false);
        }
        if (northWest.openSides[Direction.WEST.index()]) {
            fillWithBlocks(world, box, 0, 1, 3, 0, 2, 4, airBlock, airBlock, false);
        }
        if (northEast.openSides[Direction.NORTH.index()]) {
            fillWithBlocks(world, box, 11, 1, 0, 12, 2, 0, airBlock, airBlock, false);
        }
        if (northEast.openSides[Direction.EAST.index()]) {
            fillWithBlocks(world, box, 15, 1, 3, 15, 2, 4, airBlock, airBlock, false);
        }
        if (southWest.openSides[Direction.SOUTH.index()]) {
            fillWithBlocks(world, box, 3, 1, 15, 4, 2, 15, airBlock, airBlock, false);
        }
        if (southWest.openSides[Direction.WEST.index()]) {
            fillWithBlocks(world, box, 0, 1, 11, 0, 2, 12, airBlock, airBlock, false);
        }
        if (southEast.openSides[Direction.SOUTH.index()]) {
            fillWithBlocks(world, box, 11, 1, 15, 12, 2, 15, airBlock, airBlock, false);
        }
        if (southEast.openSides[Direction.EAST.index()]) {
            fillWithBlocks(world, box, 15, 1, 11, 15, 2, 12, airBlock, airBlock, false);
        }
        return true;
    }
}
