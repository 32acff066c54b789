/*
 * A small plant block that survives only on certain ground and light, spreads copies of itself on
 * random ticks, and can replace itself with a larger generated structure. When tickRandomCheck
 * passes, tickRandom calls placeBlock, which removes the block and runs a Placement chosen by
 * which Blocks constant this is. If generation fails, the original state is restored. canSurvive
 * combines the parent check with shouldConnect.
 */
package app.strings;

import java.util.Random;

public class GrassPatchFeature extends PoweredBlock implements RandomTickListener {

    protected GrassPatchFeature() {
        super(Material.PLANTS);
        float f = 0.2F;
        // With f = 0.2 the box spans 0.3 to 0.7 horizontally and 0.0 to 0.4 vertically.
        this.setBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, f * 2.0F, 0.5F + f);
        this.setTicksRandomly(true);
    }

    @Override
    protected boolean isValidNeighbor(Block factory) {
        return factory.isFullBlock();
    }

    @Override
    public boolean shouldConnect(World worldIn, BlockPos pos, Table state) {
        if (pos.getY() >= 0 && pos.getY() < 256) {
            Table blockstate = worldIn.getBlockState(pos.stepDown());
            if (blockstate.getFactory() == Blocks.MYCELIUM) {
                return true;
            } else if (blockstate.getFactory() == Blocks.DIRT && blockstate.getValue(ModalBlock.modeProperty) == StateMode.PODZOL) {
                return true;
            } else if (worldIn.getLight(pos) >= 13) {
                return false;
            } else {
                return this.isValidNeighbor(blockstate.getFactory());
            }
        } else {
            return false;
        }
    }

    public boolean placeBlock(World worldIn, BlockPos pos, Table blockstate, Random rand) {
        // The block is cleared first, so the generator can use this position.
        worldIn.removeBlock(pos);
        Placement worldgenerator = null;
        if (this == Blocks.BROWN_MUSHROOM) {
            worldgenerator = new Placement(0);
        } else if (this == Blocks.RED_MUSHROOM) {
            worldgenerator = new Placement(1);
        }

        // If this is neither constant, there is no generator and the block is put back.
        if (worldgenerator == null || !worldgenerator.generate(worldIn, rand, pos)) {
            // Generation failed: put the original block back
            worldIn.setBlockState(pos, blockstate, 3);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean canSurvive(World worldIn, BlockPos pos) {
        return super.canSurvive(worldIn, pos) && this.shouldConnect(worldIn, pos, this.getDefaultState());
    }

    @Override
    public boolean tickRandomCheck(World worldIn, Random rand, BlockPos pos, Table blockstate) {
        // Passes on about 40% of calls.
        return rand.nextFloat() < 0.4D;
    }

    @Override
    public boolean canApply(World worldIn, BlockPos pos, Table blockstate, boolean isClient) {
        return true;
    }

    @Override
    public void tickRandom(World worldIn, Random random, BlockPos block, Table table) {
        this.placeBlock(worldIn, block, table, random);
    }

    @Override
    public void randomTick(World worldIn, BlockPos pos, Table state, Random rand) {
        // Only about 1 in 25 random ticks does anything.
        if (rand.nextInt(25) != 0) {
            return;
        }
        int i = 5;
        int j = 1;
        BlockPos blockpos = pos;

        // Stop spreading once enough of this block are already nearby
        for (BlockPos blockpos1 : BlockPos.mutableRange(pos.offsetBy(-4, -1, -4), pos.offsetBy(4, 1, 4))) {
            if (worldIn.getBlockState(blockpos1).getFactory() == this) {
                --i;
                if (i <= 0) {
                    return;
                }
            }
        }

        BlockPos blockpos2 = blockpos.offsetBy(rand.nextInt(3) - 1, rand.nextInt(2) - rand.nextInt(2),
                rand.nextInt(3) - 1);

        // Random walk: each candidate moves -1..1 on every axis, and only air spots that pass
        // shouldConnect become the new base.
        for (int k = 0; k < 4; ++k) {
            if (worldIn.isAirBlock(blockpos2) && this.shouldConnect(worldIn, blockpos2, this.getDefaultState())) {
                blockpos = blockpos2;
            }

            blockpos2 = blockpos.offsetBy(rand.nextInt(3) - 1, rand.nextInt(2) - rand.nextInt(2),
                    rand.nextInt(3) - 1);
        }

        if (worldIn.isAirBlock(blockpos2) && this.shouldConnect(worldIn, blockpos2, this.getDefaultState())) {
            worldIn.setBlockState(blockpos2, this.getDefaultState(), 2);
        }
    }
}
