package app.strings;

import java.util.Random;

/**
 * Long gallery that DoubleSideRule builds over a cell and its north and south neighbours. The box
 * starts at the north cell: z 0 to 7 is the north cell, 8 to 15 the given one, 16 to 23 the south.
 */
public class DoubleSideOutcome extends MazeBuilder {

    public DoubleSideOutcome() {
    }

    public DoubleSideOutcome(Direction direction, MazeCell cell, Random random) {
        super(1, direction, cell.neighbors[Direction.NORTH.index()], 1, 1, 3);
    }

    @Override
    public boolean generate(World world, Random random, Box box) {
        MazeCell[] cells = new MazeCell[3];
        cells[0] = this.rootCell;
        cells[1] = cells[0].neighbors[Direction.SOUTH.index()];
        cells[2] = cells[1].neighbors[Direction.SOUTH.index()];

        for (int i = 0; i < 3; ++i) {
            int z = i * 8;
            if (cells[i].depth / 25 > 0) {
                carveMaze(world, box, 0, z, cells[i].openSides[Direction.DOWN.index()]);
            }
            if (cells[i].neighbors[Direction.UP.index()] == null) {
                fillLayer(world, box, 1, 4, z == 0 ? 1 : z, 6, 4, z == 16 ? 22 : z + 7, stoneBlock);
            }
        }

        // outer walls, with a band of path blocks at half height
        for (int y = 1; y <= 3; ++y) {
            BlockState state = y == 2 ? pathBlock : wallBlock;
            fillWithBlocks(world, box, 0, y, 0, 0, y, 23, state, state, false);
            fillWithBlocks(world, box, 7, y, 0, 7, y, 23, state, state, false);
            fillWithBlocks(world, box, 1, y, 0, 6, y, 0, state, state, false);
            fillWithBlocks(world, box, 1, y, 23, 6, y, 23, state, state, false);
        }

        // arches where the cells meet: two posts and a beam, lit in the middle
        for (int z = 7; z <= 15; z += 8) {
            fillWithBlocks(world, box, 1, 1, z, 1, 3, z + 1, wallBlock, wallBlock, false);
            fillWithBlocks(world, box, 6, 1, z, 6, 3, z + 1, wallBlock, wallBlock, false);
            fillWithBlocks(world, box, 2, 3, z, 5, 3, z + 1, pathBlock, pathBlock, false);
            placeBlock(world, spaceBlock, 3, 3, z, box);
            placeBlock(world, spaceBlock, 4, 3, z + 1, box);
        }

        // doorways: the two ends, and each cell's own west and east faces
        if (cells[0].openSides[Direction.NORTH.index()]) {
            fillWithBlocks(world, box, 3, 1, 0, 4, 2, 0, airBlock, airBlock, false);
        }
        if (cells[2].openSides[Direction.SOUTH.index()]) {
            fillWithBlocks(world, box, 3, 1, 23, 4, 2, 23, airBlock, airBlock, false);
        }
        for (int i = 0; i < 3; ++i) {
            int z = i * 8;
            if (cells[i].openSides[Direction.WEST.index()]) {
                fillWithBlocks(world, box, 0, 1, z + 3, 0, 2, z + 4, airBlock, airBlock, false);
            }
            if (cells[i].openSides[Direction.EAST.index()]) {
                fillWithBlocks(world, box, 7, 1, z + 3, 7, 2, z + 4, airBlock, airBlock, false);
            }
        }
        return true;
    }
}
