/*
 * Decides whether to place a configured block at a position by checking the block above it and the
 * block at it, then counting netherrack and air cells among five neighbours. On a match it sets
 * the block's default state with flag 2 and runs one tick of that block at once.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class BlockPlacementFeature extends AbstractTickRule {
    private final Block state;
    /**
     * When true, only a full five-neighbour netherrack enclosure triggers placement.
     */
    private final boolean allowReplace;
    private static final long obfKey = Bootstrap3.create(0xb94f8383de1a1f25L ^ 0xcb62da4d5069cff5L, 0x356bebc1b45411a9L ^ 0x2a847786fd80fe6L, MethodHandles.lookup().lookupClass()).scale(0xabb8a3c7940a7364L ^ 0xabb8cd9eeed3fe4cL);

    public BlockPlacementFeature(Block state, boolean allowReplace) {
        this.state = state;
        this.allowReplace = allowReplace;
    }

    @Override
    public boolean generate(World flags, Random random, BlockPos pos) {
        long key = obfKey ^ (0x34acb4a566a89390L ^ 0x34aca4200937d379L);
        Block block = flags.getBlockState(pos.stepY()).getBlock();
        if (block != Blocks.netherrack) return false;
        block = flags.getBlockState(pos).getBlock();
        // The target cell passes if its material is Material.lenientDefault; otherwise it must
        // itself be netherrack.
        if (block.getMaterial() != Material.lenientDefault) {
            block = flags.getBlockState(pos).getBlock();
            if (block != Blocks.netherrack) return false;
        }
        int score = 0;
        if (flags.getBlockState(pos.stepNegativeZ()).getBlock() == Blocks.netherrack) score++;
        if (flags.getBlockState(pos.stepX()).getBlock() == Blocks.netherrack) score++;
        if (flags.getBlockState(pos.stepNegativeX()).getBlock() == Blocks.netherrack) score++;
        if (flags.getBlockState(pos.stepDown()).getBlock() == Blocks.netherrack) score++;
        if (flags.getBlockState(pos.stepSouth()).getBlock() == Blocks.netherrack) score++;

        int airNeighbors = 0;
        if (flags.isAirBlock(pos.stepNegativeZ())) airNeighbors++;
        if (flags.isAirBlock(pos.stepX())) airNeighbors++;
        if (flags.isAirBlock(pos.stepNegativeX())) airNeighbors++;
        if (flags.isAirBlock(pos.stepDown())) airNeighbors++;
        if (flags.isAirBlock(pos.stepSouth())) airNeighbors++;

        // Place when all five neighbours are host rock, or, unless allowReplace is set, when four are and one is air
        if ((!allowReplace && score == 4 && airNeighbors == 1) || score == 5) {
            flags.setBlockState(pos, state.getDefaultState(), 2);
            state.updateTick(flags, pos, state.getDefaultState(), random);
        }
        // Returns true once the first checks pass, whether or not a block was placed. For example,
        // four netherrack neighbours and a fifth that is neither netherrack nor air leave the cell
        // unchanged.
        return true;
    }
}
