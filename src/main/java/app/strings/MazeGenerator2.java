package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class MazeGenerator2 extends MazeBuilder
{
    private static final long key = Bootstrap3.create(0x2f3b4d9a1eddbeb4L ^ 0xf642c382df3a0c3L, 0x7552573f4bf5c6cbL ^ 0x743dcb047c027662L, MethodHandles.lookup().lookupClass()).scale(0x846594f2343772dL ^ 0x8464a17abe7432cL);

    public MazeGenerator2()
    {
    }

    public MazeGenerator2(Direction direction, MazeCell cell, Random random)
    {
        super(1, direction, cell, 1, 1, 1);
    }

    /**
     * Places the floor maze, ceiling, pillars, walls and the doorways of this room's open sides.
     * Always returns true.
     */
    @Override
    public boolean generate(World flags, Random rand, Box bounds)
    {
        long mixedKey = key ^ (0x4a5e1841fb814548L ^ 0x4a5e403cf24073a9L);

        // deeper cells get a maze carved into the floor
        if (this.rootCell.depth / 25 > 0)
        {
            this.carveMaze(flags, bounds, 0, 0, this.rootCell.openSides[Direction.DOWN.index()]);
        }

        // close the top when there is no cell above
        if (this.rootCell.neighbors[Direction.UP.index()] == null)
        {
            // The ceiling at y=4 covers only the interior, x and z 1 to 6.
            this.fillLayer(flags, bounds, 1, 4, 1, 6, 4, 6, this.stoneBlock);
        }

        // random pillars inside the room
        for (int x = 1; x <= 6; ++x)
        {
            for (int z = 1; z <= 6; ++z)
            {
                int bottom = rand.nextInt(3);

                if (bottom != 0)
                {
                    bottom = 2;

                    // nextInt(4) is drawn only for pillar cells, so the random sequence, and with
                    // it the layout for a given seed, depends on this order of draws.
                    int raise = rand.nextInt(4);

                    if (raise != 0)
                    {
                        raise = 1;
                    }

                    // Two thirds of the cells get a pillar. Of those, one in four starts at y=2
                    // and is two blocks high; the rest are a single block at y=3.
                    this.fillWithBlocks(flags, bounds, x, bottom + raise, z, x, 3, z, Blocks.PRISMARINE.getBlock(1), Blocks.PRISMARINE.getBlock(1), false);
                }
            }
        }

        // outer walls, alternating wall and path blocks by height

        this.fillWithBlocks(flags, bounds, 0, 1, 0, 0, 1, 7, this.wallBlock, this.wallBlock, false);
        this.fillWithBlocks(flags, bounds, 7, 1, 0, 7, 1, 7, this.wallBlock, this.wallBlock, false);

        this.fillWithBlocks(flags, bounds, 1, 1, 0, 6, 1, 0, this.wallBlock, this.wallBlock, false);
        this.fillWithBlocks(flags, bounds, 1, 1, 7, 6, 1, 7, this.wallBlock, this.wallBlock, false);

        this.fillWithBlocks(flags, bounds, 0, 2, 0, 0, 2, 7, this.pathBlock, this.pathBlock, false);
        this.fillWithBlocks(flags, bounds, 7, 2, 0, 7, 2, 7, this.pathBlock, this.pathBlock, false);
        this.fillWithBlocks(flags, bounds, 1, 2, 0, 6, 2, 0, this.pathBlock, this.pathBlock, false);
        this.fillWithBlocks(flags, bounds, 1, 2, 7, 6, 2, 7, this.pathBlock, this.pathBlock, false);

        this.fillWithBlocks(flags, bounds, 0, 3, 0, 0, 3, 7, this.wallBlock, this.wallBlock, false);
        this.fillWithBlocks(flags, bounds, 7, 3, 0, 7, 3, 7, this.wallBlock, this.wallBlock, false);
        this.fillWithBlocks(flags, bounds, 1, 3, 0, 6, 3, 0, this.wallBlock, this.wallBlock, false);
        this.fillWithBlocks(flags, bounds, 1, 3, 7, 6, 3, 7, this.wallBlock, this.wallBlock, false);

        // These must follow the rows above, because they overwrite the middle two columns of each
        // wall at heights 1 to 2 with path blocks.
        this.fillWithBlocks(flags, bounds, 0, 1, 3, 0, 2, 4, this.pathBlock, this.pathBlock, false);
        this.fillWithBlocks(flags, bounds, 7, 1, 3, 7, 2, 4, this.pathBlock, this.pathBlock, false);
        this.fillWithBlocks(flags, bounds, 3, 1, 0, 4, 2, 0, this.pathBlock, this.pathBlock, false);
        this.fillWithBlocks(flags, bounds, 3, 1, 7, 4, 2, 7, this.pathBlock, this.pathBlock, false);

        // doorways on the open sides; they run after the path patches so that each gap ends up as air
        if (this.rootCell.openSides[Direction.NORTH.index()])
        {
            this.fillWithBlocks(flags, bounds, 3, 1, 0, 4, 2, 0, this.airBlock, this.airBlock, false);
        }

        if (this.rootCell.openSides[Direction.SOUTH.index()])
        {
            this.fillWithBlocks(flags, bounds, 3, 1, 7, 4, 2, 7, this.airBlock, this.airBlock, false);
        }

        if (this.rootCell.openSides[Direction.WEST.index()])
        {
            this.fillWithBlocks(flags, bounds, 0, 1, 3, 0, 2, 4, this.airBlock, this.airBlock, false);
        }

        if (this.rootCell.openSides[Direction.EAST.index()])
        {
            this.fillWithBlocks(flags, bounds, 7, 1, 3, 7, 2, 4, this.airBlock, this.airBlock, false);
        }

        return true;
    }
}
