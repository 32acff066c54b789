package app.strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Main building of the sea structure. It lays out a grid of 5 by 5 cells on 3 levels (MazeCell
 * depth = level * 25 + row * 5 + column), links the cells, closes passages at random while every
 * cell stays reachable from the entrance, and lets the FeatureFactory list turn the cells into
 * rooms. The core, the two front wings and the roof room are placed by hand.
 *
 * Local frame (x across, z from the front): the grid is x 9 to 48, y 1 to 12, z 22 to 61, the
 * roof is at y 13; the wings stand in front of the grid at x 0 to 22 and 35 to 57, the entrance
 * porch between them.
 */
public class PatternStep extends MazeBuilder {
    private static final int GRID_X = 9;
    private static final int GRID_Y = 1;
    private static final int GRID_Z = 22;

    // the core room, two by two by two cells from column 2, row 2, level 1
    private static final int CORE = encodeIndex(2, 1, 2);

    private final List<MazeBuilder> rooms = new ArrayList<>();

    public PatternStep() {
    }

    public PatternStep(Random random, int x, int z, Direction direction) {
        super(direction, direction.getAxis() == Direction.Axis.Z
                ? new Box(x, 39, z, x + 57, 61, z + 62)
                : new Box(x, 39, z, x + 62, 61, z + 57));

        MazeCell[] cells = layoutCells(random);
        MazeCell entrance = cells[wallThickness];
        MazeCell core = cells[CORE];

        // The special cells are claimed before the factories run. Their outward faces count as
        // open: the entrance to the porch, the two front corners of level 1 to the wings and the
        // top front cell to the roof room.
        entrance.openSides[Direction.NORTH.index()] = true;
        cells[pathWidth].openSides[Direction.NORTH.index()] = true;
        cells[cellSize].openSides[Direction.NORTH.index()] = true;
        cells[gridOffset].openSides[Direction.UP.index()] = true;
        for (int index : new int[] {wallThickness, pathWidth, cellSize, gridOffset}) {
            cells[index].linked = true;
        }
        for (MazeCell cell : coreCells(cells)) {
            cell.linked = true;
        }
        addRoom(new CheckRule(direction, entrance));
        addRoom(new RandomFeature(direction, core, random));
        addRoom(new MazeGenerator2(direction, cells[pathWidth], random));
        addRoom(new MazeGenerator2(direction, cells[cellSize], random));
        addRoom(new MazeGenerator2(direction, cells[gridOffset], random));

        // larger rooms first; RuleFactory takes any cell, so every cell gets a room
        FeatureFactory[] factories = {new CornerRule(), new DoubleSideRule(), new SingleSideRule(),
                new FeatureTypeSpawner(), new ChainRule(), new RuleFactoryAlt(), new RuleFactory()};
        List<MazeCell> order = new ArrayList<>(Arrays.asList(cells));
        Collections.shuffle(order, random);
        for (MazeCell cell : order) {
            if (cell.linked) {
                continue;
            }
            for (FeatureFactory factory : factories) {
                if (factory.accepts(cell)) {
                    addRoom(factory.create(direction, cell, random));
                    break;
                }
            }
        }

        rooms.add(new StructureGenerator3(direction, localBox(0, 1, 0, 22, 8, 21), 0));
        rooms.add(new StructureGenerator3(direction, localBox(35, 1, 0, 57, 8, 21), 1));
        rooms.add(new BlockLayoutFeature(direction, localBox(22, 14, GRID_Z, 35, 21, GRID_Z + 13)));
    }

    // Links every cell with its six neighbours, cuts the core off but for one door, then drops
    // links at random as long as both cells still reach the entrance.
    private MazeCell[] layoutCells(Random random) {
        MazeCell[] cells = new MazeCell[75];
        for (int depth = 0; depth < 75; ++depth) {
            cells[depth] = new MazeCell(depth);
        }
        for (int depth = 0; depth < 75; ++depth) {
            int column = depth % 5;
            int row = depth / 5 % 5;
            int level = depth / 25;
            if (column < 4) {
                cells[depth].link(Direction.EAST, cells[depth + 1]);
            }
            if (row < 4) {
                cells[depth].link(Direction.SOUTH, cells[depth + 5]);
            }
            if (level < 2) {
                cells[depth].link(Direction.UP, cells[depth + 25]);
            }
        }

        List<MazeCell> core = coreCells(cells);
        for (MazeCell cell : core) {
            for (Direction side : Direction.VALUES) {
                if (cell.neighbors[side.index()] != null) {
                    unlink(cell, side);
                }
            }
        }
        // the core is entered from the north, through the gap in its front wall
        cells[CORE].link(Direction.NORTH, cells[CORE - 5]);
        for (MazeCell cell : cells) {
            cell.updateOpenSides();
        }

        MazeCell entrance = cells[wallThickness];
        entrance.visited = true;
        int stamp = 1;
        List<MazeCell> order = new ArrayList<>(Arrays.asList(cells));
        Collections.shuffle(order, random);
        for (MazeCell cell : order) {
            if (core.contains(cell)) {
                continue;
            }
            for (Direction side : new Direction[] {Direction.UP, Direction.SOUTH, Direction.EAST}) {
                MazeCell other = cell.neighbors[side.index()];
                if (other == null || core.contains(other) || cell == entrance && side == Direction.SOUTH) {
                    continue;
                }
                // some loops stay, more of them across a level than between levels
                if (random.nextInt(side == Direction.UP ? 6 : 3) == 0) {
                    continue;
                }
                unlink(cell, side);
                if (!cell.reachable(stamp++) || !other.reachable(stamp++)) {
                    cell.link(side, other);
                    cell.updateOpenSides();
                    other.updateOpenSides();
                }
            }
        }
        return cells;
    }

    private static void unlink(MazeCell cell, Direction side) {
        MazeCell other = cell.neighbors[side.index()];
        cell.neighbors[side.index()] = null;
        other.neighbors[side.getOpposite().index()] = null;
        cell.updateOpenSides();
        other.updateOpenSides();
    }

    private static List<MazeCell> coreCells(MazeCell[] cells) {
        List<MazeCell> core = new ArrayList<>();
        for (int level = 0; level < 2; ++level) {
            for (int row = 0; row < 2; ++row) {
                for (int column = 0; column < 2; ++column) {
                    core.add(cells[CORE + level * 25 + row * 5 + column]);
                }
            }
        }
        return core;
    }

    // Room boxes are laid out from the grid's corner; this moves them onto the building.
    private void addRoom(MazeBuilder room) {
        room.getBoundingBox().translate(getOffsetX(GRID_X, GRID_Z), getOffsetY(GRID_Y), getOffsetZ(GRID_X, GRID_Z));
        rooms.add(room);
    }

    private Box localBox(int x1, int y1, int z1, int x2, int y2, int z2) {
        return Box.fromCorners(getOffsetX(x1, z1), getOffsetY(y1), getOffsetZ(x1, z1),
                getOffsetX(x2, z2), getOffsetY(y2), getOffsetZ(x2, z2));
    }

    @Override
    public boolean generate(World world, Random random, Box box) {
        int right = GRID_X + 39;
        int back = GRID_Z + 39;

        // water through the grid, then the shell: foundation, roof and a cladding wall around it
        fillWithBlocks(world, box, GRID_X, GRID_Y, GRID_Z, right, 12, back,
                Blocks.WATER.getDefaultState(), Blocks.WATER.getDefaultState(), false);
        fillWithBlocks(world, box, GRID_X - 1, 0, GRID_Z - 1, right + 1, 0, back + 1, stoneBlock, stoneBlock, false);
        fillWithBlocks(world, box, GRID_X - 1, 13, GRID_Z - 1, right + 1, 13, back + 1, stoneBlock, pathBlock, false);
        for (int y = 1; y <= 12; ++y) {
            BlockState state = y % 4 == 0 ? pathBlock : wallBlock;
            fillWithBlocks(world, box, GRID_X - 1, y, GRID_Z - 1, right + 1, y, GRID_Z - 1, state, state, false);
            fillWithBlocks(world, box, GRID_X - 1, y, back + 1, right + 1, y, back + 1, state, state, false);
            fillWithBlocks(world, box, GRID_X - 1, y, GRID_Z, GRID_X - 1, y, back, state, state, false);
            fillWithBlocks(world, box, right + 1, y, GRID_Z, right + 1, y, back, state, state, false);
        }
        // pillars down to the sea floor under the corners and the middle of each side
        for (int x : new int[] {GRID_X - 1, GRID_X + 20, right + 1}) {
            for (int z : new int[] {GRID_Z - 1, GRID_Z + 20, back + 1}) {
                fillDownwards(world, stoneBlock, x, -1, z, box);
            }
        }

        // the porch in front of the entrance, between the wings
        fillWithBlocks(world, box, 24, 0, 12, 33, 0, GRID_Z - 2, stoneBlock, stoneBlock, false);
        fillWithBlocks(world, box, 24, 1, 12, 24, 5, GRID_Z - 2, wallBlock, wallBlock, false);
        fillWithBlocks(world, box, 33, 1, 12, 33, 5, GRID_Z - 2, wallBlock, wallBlock, false);
        fillWithBlocks(world, box, 25, 5, 12, 32, 5, GRID_Z - 2, wallBlock, pathBlock, false);
        fillWithBlocks(world, box, 25, 1, 12, 32, 4, GRID_Z - 2,
                Blocks.WATER.getDefaultState(), Blocks.WATER.getDefaultState(), false);
        for (int z = 12; z < GRID_Z - 1; z += 3) {
            placeBlock(world, spaceBlock, 24, 3, z, box);
            placeBlock(world, spaceBlock, 33, 3, z, box);
        }

        for (MazeBuilder room : rooms) {
            if (room.getBoundingBox().intersects(box)) {
                room.generate(world, random, box);
            }
        }

        // openings through the cladding to the porch and the wings, and through the roof
        fillWithBlocks(world, box, 26, 1, GRID_Z - 1, 31, 3, GRID_Z - 1, airBlock, airBlock, false);
        fillWithBlocks(world, box, 12, 6, GRID_Z - 1, 13, 7, GRID_Z - 1, airBlock, airBlock, false);
        fillWithBlocks(world, box, 44, 6, GRID_Z - 1, 45, 7, GRID_Z - 1, airBlock, airBlock, false);
        fillWithBlocks(world, box, 28, 13, GRID_Z + 3, 29, 13, GRID_Z + 4, airBlock, airBlock, false);
        return true;
    }
}
