package app.strings;

/**
 * The cave carver of the nether generator (TerrainGenerator3): the same tunnels as BurstFeature,
 * cut through the nether's base block only.
 */
public class ExplosionEffect extends BurstFeature {
    @Override
    protected boolean canConnect(BlockState from, BlockState to) {
        return from.getBlock() == Blocks.netherrack;
    }
}
