package app.strings;

import java.util.Random;

/**
 * A cactus: its age counts random ticks, and at the last age a new piece grows on top while the
 * column stays below three blocks.
 */
public class CactusBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 15);

    public CactusBlock() {
        super(Material.CACTUS);
        this.setDefaultState(this.stateDefinition.getBaseState().put(AGE, Integer.valueOf(0)));
        this.setTickRandomly(true);
    }

    @Override
    public void randomTick(World world, BlockPos pos, Table state, Random random) {
        BlockPos above = pos.up();
        if (!world.isAirBlock(above)) {
            return;
        }
        int height = 1;
        while (world.getBlockState(pos.down(height)).getFactory() == this) {
            ++height;
        }
        if (height >= 3) {
            return;
        }
        int age = ((Integer) state.getValue(AGE)).intValue();
        if (age == 15) {
            world.setBlockState(above, this.getDefaultState());
            world.setBlockState(pos, state.put(AGE, Integer.valueOf(0)), 4);
        } else {
            world.setBlockState(pos, state.put(AGE, Integer.valueOf(age + 1)), 4);
        }
    }

    @Override
    public BlockState getStateFromMeta(int meta) {
        return (BlockState) this.getDefaultState().put(AGE, Integer.valueOf(meta & 15));
    }

    @Override
    public int getMetaFromState(BlockState state) {
        return ((Integer) state.getValue(AGE)).intValue();
    }

    @Override
    protected StateCombinations createBlockStateDefinition() {
        return new StateCombinations(this, new Property3[] {AGE});
    }
}
