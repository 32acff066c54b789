package app.strings;

import java.util.Random;

/**
 * Two-cell hall that ChainRule builds over a cell and its west neighbour. The box starts at the
 * west cell (x 0 to 7) and runs over the given cell (x 8 to 15).
 */
public class GeneMutation2 extends MazeBuilder {

    public GeneMutation2() {
    }

    public GeneMutation2(Direction direction, MazeCell cell, Random random) {
        super(1, direction, cell.neighbors[Direction.WEST.index()], 2, 1, 1);
    }

    @Override
    public boolean generate(World world, Random random, Box box) {
        MazeCell west = this.rootCell;
        MazeCell east = west.neighbors[Direction.EAST.index()];

        // floors above the lowest level get the maze, with a hole where the cell is open downward
        if (west.depth / 25 > 0) {
            carveMaze(world, box, 0, 0, west.openSides[Direction.DOWN.index()]);
            carveMaze(world, box, 8, 0, east.openSides[Direction.DOWN.index()]);
        }
        if (west.neighbors[Direction.UP.index()] == null) {
            fillLayer(world, box, 1, 4, 1, 7, 4, 6, stoneBlock);
        }
        if (east.neighbors[Direction.UP.index()] == null) {
            fillLayer(world, box, 8, 4, 1, 14, 4, 6, stoneBlock);
        }

        // outer walls, with a band of path blocks at half height
        for (int y = 1; y <= 3; ++y) {
            BlockState state = y == 2 ? pathBlock : wallBlock;
            fillWithBlocks(world, box, 0, y, 0, 15, y, 0, state, state, false);
            fillWithBlocks(world, box, 0, y, 7, 15, y, 7, state, state, false);
            fillWithBlocks(world, box, 0, y, 1, 0, y, 6, state, state, false);
            fillWithBlocks(world, box, 15, y, 1, 15, y, 6, state, state, false);
        }

        // two columns where the cells meet, leaving the middle of the hall free
        fillWithBlocks(world, box, 7, 1, 2, 8, 3, 2, wallBlock, wallBlock, false);
        fillWithBlocks(world, box, 7, 1, 5, 8, 3, 5, wallBlock, wallBlock, false);
        placeBlock(world, spaceBlock, 7, 3, 2, box);
        placeBlock(world, spaceBlock, 8, 3, 5, box);

        // doorways; the shared faces of the two cells are the inside of the hall
        if (west.openSides[Direction.NORTH.index()]) {
            fillWithBlocks(world, box, 3, 1, 0, 4, 2, 0, airBlock, airBlock, false);
        }
        if (west.openSides[Direction.SOUTH.index()]) {
            fillWithBlocks(world, box, 3, 1, 7, 4, 2, 7, airBlock, airBlock, false);
        }
        if (west.openSides[Direction.WEST.index()]) {
            fillWithBlocks(world, box, 0, 1, 3, 0, 2, 4, airBlock, airBlock, false);
        }
        if (east.openSides[Direction.NORTH.index()]) {
            fillWithBlocks(world, box, 11, 1, 0, 12, 2, 0, airBlock, airBlock, false);
        }
        if (east.openSides[Direction.SOUTH.index()]) {
            fillWithBlocks(world, box, 11, 1, 7, 12, 2, 7, airBlock, airBlock, false);
        }
        if (east.openSides[Direction.EAST.index()]) {
            fillWithBlocks(world, box, 15, 1, 3, 15, 2, 4, airBlock, airBlock, false);
        }
        return true;
    }
}
