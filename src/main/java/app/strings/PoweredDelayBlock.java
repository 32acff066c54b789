/*
 * Gives a grass-like block whose snowy flag is worked out from the block above and never stored.
 * On the server, random ticks turn it into plain dirt when it is dark and covered. In bright light
 * they instead try to spread it onto nearby plain dirt. Fertilizing plants tall grass and flowers
 * on the air spots around it.
 */
package app.strings;

import java.util.Random;

/**
 * The grass block. Like the mycelium (DripBlock) it turns back into dirt in the dark under an
 * opaque block and spreads onto lit dirt nearby; it takes the biome's grass colour, shows snowy
 * sides under snow, and grows tall grass and flowers around it when fertilized.
 */
public class PoweredDelayBlock extends Block implements RandomTickListener {
    public static final BooleanProperty SNOWY = BooleanProperty.create("snowy");

    protected PoweredDelayBlock() {
        super(Material.GRASS);
        this.setDefaultState(this.stateContainer.getBaseState().put(SNOWY, Boolean.valueOf(false)));
        this.setTicksRandomly(true);
        this.setCreativeTab(Category4.FIRST);
    }

    @Override
    protected StateCombinations createBlockState() {
        return new StateCombinations(this, SNOWY);
    }

    @Override
    public Table updateStateFromNeighbor(Table state, WorldAccess world, BlockPos pos) {
        // Snowy is true when the block right above is either kind of snow.
        Block above = world.getInventory(pos.stepY()).getFactory();
        return state.put(SNOWY, above == Blocks.SNOW || above == Blocks.SNOW_LAYER);
    }

    @Override
    public int getTintColor(WorldAccess world, BlockPos pos, int tintIndex) {
        // The tintIndex is not used, and the colour comes from what getTile gives for pos.
        return world.getTile(pos).getColorFor(pos);
    }

    @Override
    public Item getDrops(Table state, Random rand, int fortune) {
        return Blocks.DIRT.getDrops(Blocks.DIRT.getDefaultState().put(ModalBlock.modeProperty, StateMode.PLAIN), rand, fortune);
    }

    @Override
    public int getMetaFromState(Table state) {
        // Nothing is stored, because updateStateFromNeighbor sets snowy again from the block
        // above.
        return 0;
    }

    @Override
    public void tick(World world, BlockPos pos, Table state, Random rand) {
        if (world.isRemote) {
            return;
        }
        // Light under 4 together with a block above of opacity over 2 turns it into plain dirt,
        // and the return keeps it from spreading in the same tick.
        if (world.getLight(pos.stepY()) < 4 && world.getBlockState(pos.stepY()).getFactory().getLightOpacity() > 2) {
            world.setBlockState(pos, Blocks.DIRT.getDefaultState().put(ModalBlock.modeProperty, StateMode.PLAIN));
            return;
        }
        // Spreading needs light of at least 9 above this block itself.
        if (world.getLight(pos.stepY()) < 9) {
            return;
        }
        for (int i = 0; i < 4; ++i) {
            // There are four tries, each at x and z from -1 to 1 and y from -3 to 1, so grass can
            // spread three blocks down but only one up.
            BlockPos target = pos.add(rand.nextInt(3) - 1, rand.nextInt(5) - 3, rand.nextInt(3) - 1);
            Table targetState = world.getBlockState(target);
            Block above = world.getBlockState(target.stepY()).getFactory();
            // The target rule mirrors the revert rule (light at least 4, opacity at most 2), so
            // new grass is not turned back to dirt by its own first tick.
            if (targetState.getFactory() == Blocks.DIRT && targetState.getValue(ModalBlock.modeProperty) == StateMode.PLAIN
                    && world.getLight(target.stepY()) >= 4 && above.getLightOpacity() <= 2) {
                world.setBlockState(target, this.getDefaultState());
            }
        }
    }

    // Fertilizing: grass can always be fertilized.
    @Override
    public boolean canApply(World world, BlockPos pos, Table state, boolean client) {
        return true;
    }

    @Override
    public boolean tickRandomCheck(World world, Random random, BlockPos pos, Table state) {
        // Every fertilizing attempt goes on to tickRandom.
        return true;
    }

    /** Plants tall grass, and now and then a flower, on empty spots of grass around pos. */
    @Override
    public void tickRandom(World world, Random random, BlockPos pos, Table state) {
        for (int i = 0; i < 64; ++i) {
            // There are 64 tries at x and z from -3 to 3 and y from 0 to 2, and a spot counts only
            // if it is air with this block below it.
            BlockPos at = pos.add(random.nextInt(7) - 3, random.nextInt(3), random.nextInt(7) - 3);
            if (world.getBlockState(at.stepDown()).getFactory() != this || !world.isAirBlock(at)) {
                continue;
            }
            // One try in eight picks the flower; the rest plant tall grass with the grass type
            // set.
            Block plant = random.nextInt(8) == 0 ? Blocks.YELLOW_FLOWER : Blocks.TALL_GRASS;
            if (plant.canSurvive(world, at)) {
                Table planted = plant == Blocks.TALL_GRASS
                        ? plant.getDefaultState().put(BushBlock.typeProperty, Palette.GRASS) : plant.getDefaultState();
                world.setBlockState(at, planted, 3);
            }
        }
    }
}
