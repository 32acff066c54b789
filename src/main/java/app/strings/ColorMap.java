package app.strings;

/**
 * A colour map that a resource pack gives for grass, foliage or water: the colour at a place, or
 * for a biome at a place.
 */
public interface ColorMap {
    int compute(WorldAccess world, BlockPos pos);

    int computeForBiome(Biome biome, BlockPos pos);
}
