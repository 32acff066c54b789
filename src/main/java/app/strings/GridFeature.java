/*
 * Builds a large trunk feature and dresses the ground around it. generate asks Flags.primary() for
 * a mode and prepares the site through checkAndPrepare. In mode 0 it stacks widening layers at the
 * top through generateColumns, which reads the sloped field, then raises a 2x2 log trunk. In any
 * other mode the trunk loop stops after its first pass. addDecorations stamps rounded 5x5 patches
 * through placeLayer, and placeBottom turns the first grass or dirt it finds in each column into
 * dirt with PODZOL metadata.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class GridFeature extends RadialFeature
{
    private boolean sloped;
    public static boolean checksDisabled;
    // Computed once when the class is initialised
    private static final long key = Bootstrap3.qkey(0x67d1f78f45fb9e55L ^ 0xb18ff5e901dbba0bL,
            0x1c41d7966ff65155L ^ 0x24b2b30369502614L, MethodHandles.lookup().lookupClass())
            .scale(0x13c0a3df4e1868f3L ^ 0x13c0bc76a6c1472aL);

    /**
     * Generates the feature terrain
     */
    @Override
    public void addDecorations(World world, Random rand, BlockPos chunk)
    {
        // These four calls place patches at fixed positions near chunk before the random ones
        // below.
        placeLayer(world, chunk.stepNegativeZ().stepX());
        placeLayer(world, chunk.offsetSouth(2).stepX());
        placeLayer(world, chunk.stepNegativeZ().offsetNegativeX(1 << 1));
        placeLayer(world, chunk.offsetSouth(1 << 1).offsetNegativeX(1 << 1));

        for (int k = 0; k < 5; k++)
        {
            // r lies in 0..63 and splits into a column dx = r % 8 and a row dz = r / 8. For
            // example, r = 59 gives dx = 3 and dz = 7, so the patch goes at offset (0, 0, 4). Each
            // try places at most one patch.
            int r = rand.nextInt(64);
            int dx = r % 8;
            int dz = r / 8;
            // Only cells on the border of the 8x8 grid
            if (dx == 0 || dx == 7 || dz == 0 || dz == 7)
                placeLayer(world, chunk.offsetBy(-3 + dx, 0, -3 + dz));
        }
    }

    /**
     * Calls placeBottom for 21 columns: the 25 of the 5x5 square minus its 4 corners.
     */
    private void placeLayer(World world, BlockPos pos)
    {
        if (checksDisabled)
            throw null;

        // Every cell of the 5x5 square except its corners
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                if (Math.abs(dx) != 2 || Math.abs(dz) != 2)
                    placeBottom(world, pos.offsetBy(dx, 0, dz));
    }

    public GridFeature(boolean globalNeoGrid, boolean sloped)
    {
        // Passes 13 and 15 and the default crop stage metadata twice to the superclass.
        super(globalNeoGrid, 13, 15, CropStage.DEFAULT.getMetadata(), CropStage.DEFAULT.getMetadata());
        this.sloped = sloped;
    }

    private void generateColumns(World world, int x, int z, int peak, int baseSize, Random rand)
    {
        int r = rand.nextInt(5);
        // r is 0..4, so a layer stack has span + 1 layers. When sloped, minOffset replaces the
        // fixed base of 3.
        int span = r + (sloped ? minOffset : 3);
        if (sloped && checksDisabled)
            throw null;

        // Holds the previous layer's h, not a y coordinate. Its starting value of 0 only matters
        // when the top layer (dist 0) is the first one, where dist > 0 fails anyway.
        int prevY = 0;

        // Layer size grows with the distance below the peak
        for (int y = peak - span; y <= peak; y++)
        {
            int dist = peak - y;
            // With span 5 and baseSize 0, dist 5..0 gives h = 3, 2, 2, 1, 0, 0. The float division
            // keeps the fraction before floor.
            int h = baseSize + MathHelper.floor((float) dist / span * 3.5F);
            BlockPos pos = new BlockPos(x, y, z);
            int offset = 0;
            // Where two layers in a row would get the same size, the lower-down repeat grows by 1
            // on even y, so the profile widens in steps. In the span 5 example this hits dist 3
            // only.
            if (dist > 0 && h == prevY)
            {
                if (checksDisabled)
                    throw null;
                if ((y & 1) == 0)
                    offset = 1;
            }
            fillLayerOffset(world, pos, h + offset);
            prevY = h;
            if (checksDisabled)
                throw null;
        }
    }

    /**
     * Generates the feature terrain
     */
    @Override
    public boolean generate(World world, Random rand, BlockPos chunk)
    {
        int mode = Flags.primary();

        // maxHeight sets both the trunk height and the peak passed to generateColumns.
        int maxHeight = randomOffset(rand);
        boolean placed = checkAndPrepare(world, rand, chunk, maxHeight);
        // In mode 0, start is reset to 0 below. Otherwise a prepared site starts the trunk one
        // block up.
        int start = placed ? 1 : 0;
        if (mode == 0)
        {
            if (!placed)
            {
                if (checksDisabled)
                    throw null;
                return false;
            }
            // The layer stack peaks maxHeight above chunk and starts at baseSize 0.
            generateColumns(world, chunk.getX(), chunk.getZ(), chunk.getY() + maxHeight, 0, rand);
            start = 0;
        }

        for (int i = start; i < maxHeight; i++)
        {
            // Trunk column
            BlockPos offset = chunk.offsetY(i);
            Block block = world.getBlockState(offset).getBlock();
            // Mode 0 overwrites blocks that pass isLeafOrAir, while other modes overwrite only
            // lenientDefault material.
            if (mode == 0 ? isLeafOrAir(block) : block.getMaterial() == Material.lenientDefault)
            {
                applyAtIndex(world, offset, Blocks.log, depth);
                if (checksDisabled)
                    throw null;
            }

            // Widen the trunk below its top block
            if (i < maxHeight - 1)
            {
                // The east block is read in both modes. Mode 0 reads the other neighbours itself.
                block = world.getBlockState(chunk.offsetBy(1, i, 0)).getBlock();
                if (mode != 0)
                {
                    // Outside mode 0 only the south block is set, and only when the east one is air
                    if (block.getMaterial() == Material.lenientDefault)
                    {
                        applyAtIndex(world, chunk.offsetBy(0, i, 1), Blocks.log, depth);
                        if (checksDisabled)
                            throw null;
                    }
                }
                else
                {
                    // East
                    if (isLeafOrAir(block))
                    {
                        applyAtIndex(world, chunk.offsetBy(1, i, 0), Blocks.log, depth);
                        if (checksDisabled)
                            throw null;
                    }

                    // South-east
                    block = world.getBlockState(chunk.offsetBy(1, i, 1)).getBlock();
                    if (isLeafOrAir(block))
                    {
                        applyAtIndex(world, chunk.offsetBy(1, i, 1), Blocks.log, depth);
                        if (checksDisabled)
                            throw null;
                    }

                    // South
                    block = world.getBlockState(chunk.offsetBy(0, i, 1)).getBlock();
                    if (isLeafOrAir(block))
                    {
                        applyAtIndex(world, chunk.offsetBy(0, i, 1), Blocks.log, depth);
                        if (checksDisabled)
                            throw null;
                    }
                }
            }

            // Outside mode 0 at most one trunk step runs. If maxHeight is not above start, nothing
            // is placed, yet true is still returned.
            if (mode != 0)
                break;
        }

        return true;
    }

    /**
     * True for lenientDefault or joinedModifier material.
     */
    private static boolean isLeafOrAir(Block block)
    {
        if (block.getMaterial() == Material.lenientDefault)
            return true;
        if (checksDisabled)
            throw null;
        return block.getMaterial() == Material.joinedModifier;
    }

    private void placeBottom(World world, BlockPos pos)
    {
        // Searches downwards for the ground block to replace
        for (int dy = 2; dy >= -3; dy--)
        {
            // Scans the six blocks from 2 above pos to 3 below it.
            BlockPos offset = pos.offsetY(dy);
            final Block block = world.getBlockState(offset).getBlock();
            if (block == Blocks.grass || block == Blocks.dirt)
            {
                if (block != Blocks.grass && checksDisabled)
                    throw null;
                applyAtIndex(world, offset, Blocks.dirt, StateMode.PODZOL.getMeta());
                if (checksDisabled)
                    throw null;
                return;
            }
            else if (block.getMaterial() != Material.lenientDefault && dy < 0)
            {
                if (checksDisabled)
                    throw null;
                return;
            }
            if (checksDisabled)
                throw null;
        }
    }

}
