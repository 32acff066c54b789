/*
 * Produces a biome-id grid in which each cell's new id depends on its own id and on its four
 * direct neighbours, with the ocean checks coming from the inherited isOcean. filterRegion asks
 * the parent layer for a region one cell larger on every side, then walks the output row by row
 * and sends each centre id through a chain of branches in which the first match wins. Two of those
 * branches hand the work to filterPixel, and isSolid and isLiquid classify neighbour ids for the
 * rest. Before each cell is looked at, the inherited per-cell seed is set from that cell's
 * absolute coordinates.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class FilterSource extends ImageFilter {
    public static boolean $assertionsDisabled$;

    /**
     * Set once in the static initializer from Bootstrap3, keyed by this class's lookup class, and
     * then mixed into a local value at the start of each method.
     */
    private static final long key;

    static {
        final long interactiveKey = 0x4123cd1326f96ecdL ^ 0x7c8b6f6851f8222aL;
        final long nextInputKey = 0x664cdf5da4a7d27fL ^ 0xf39096c59b6fe895L;
        key = Bootstrap3.create(interactiveKey, nextInputKey, MethodHandles.lookup().lookupClass())
                .scale(0x1d59804e5f1d2d59L ^ 0x1d59c27716dde04fL);
    }

    /**
     * The parent supplies every input region, so it has to be set before filterRegion runs.
     */
    public FilterSource(final long seed, final ImageFilter parent) {
        super(seed);
        this.parent = parent;
    }

    /**
     * Hands back the very exception it is given, so each catch block rethrows the original
     * PayloadException unchanged.
     */
    private static PayloadException wrapError(final PayloadException cause) {
        return cause;
    }

    // The input array has a one-cell border around the output area, so its rows are width + 2 long.
    private void filterPixel(final int[] input, final int[] output, final int x, final int y, final int width, final int biomeId, final int replacementId) {
        long l = key ^ (0xbb42c1692f02383fL ^ 0xbb42ff72bbc0967aL);
        try {
            // Ocean centres are copied through as they are, and their neighbours are never read.
            if (isOcean(biomeId)) {
                output[x + y * width] = biomeId;
                return;
            }
            // With width 3, the cell x=0, y=0 reads north from index 1, west from 5, east from 7
            // and south from 11 of the bordered input, then writes output index 0.
            final int north = input[x + 1 + (y + 1 - 1) * (width + 2)];
            final int east = input[x + 1 + 1 + (y + 1) * (width + 2)];
            final int west = input[x + 1 - 1 + (y + 1) * (width + 2)];
            final int south = input[x + 1 + (y + 1 + 1) * (width + 2)];
            // The centre survives only when none of the four neighbours is ocean; a single ocean
            // neighbour turns it into replacementId.
            if (!isOcean(north) && !isOcean(east) && !isOcean(west) && !isOcean(south)) {
                output[x + y * width] = biomeId;
            } else {
                output[x + y * width] = replacementId;
            }
        }
        catch (PayloadException cause) {
            throw wrapError(cause);
        }
    }

    // Biome fields are named apart from their ids; this layer picks them by id: 0 ocean (defaultBiome),
    // 14 ocean2 and 15 sky (mushroom island and its shore), 16 hell (beach), 25 mesa (stone beach),
    // 26 desert (cold beach), 3/34/20 plainsMutated/iceSpikes/coldBeach (the hills), 21-23 stoneBeach/
    // river/roofedForest (the jungles), 37/39 mushroomIsland/beach (the mesas), 2 mesaBryce (desert),
    // 24 savanna (deep ocean), 7 coldTaiga (river), 6 bambooJungle (swamp), 4 mutated, 5 terrainLayerF.
    @Override
    public int[] filterRegion(final int areaX, final int areaY, final int areaWidth, final int areaHeight) {
        long l = FilterSource.key ^ (0x63e7b604eea186dL ^ 0x63e0f1333ccd456L);
        // Asking for areaX=10 with width 4 gets columns 9 to 14, which is 6 wide, so input holds
        // (areaWidth+2)*(areaHeight+2) ids and every neighbour read stays inside the array.
        final int[] input = this.parent.filterRegion(areaX - 1, areaY - 1, areaWidth + 2, areaHeight + 2);
        // Every branch below writes exactly one value to each index, so no cell of the borrowed
        // array keeps stale contents.
        final int[] output = ArrayFactory.borrow(areaWidth * areaHeight);
        try {
            for (int y = 0; y < areaHeight; ++y) {
                for (int x = 0; x < areaWidth; ++x) {
                    // Uses absolute world coordinates, not the loop indices, so the seed does not
                    // depend on where the requested region starts.
                    this.initChunkSeed((long) (x + areaX), (long) (y + areaY));
                    // Adding one to x and y skips the border, which maps output cell (x, y) onto
                    // its centre in the bordered input.
                    final int center = input[x + 1 + (y + 1) * (areaWidth + 2)];
                    // getBiome may give back null for an id it does not know, and later branches
                    // check for that before using the biome.
                    final Biome biome = Biome.getBiome(center);
                    // the mushroom island (ocean2) becomes its shore (sky) only when a direct neighbour equals
                    // defaultBiome; diagonals are never read.
                    if (center == Biome.ocean2.id) {
                        final int north = input[x + 1 + (y + 1 - 1) * (areaWidth + 2)];
                        final int east = input[x + 1 + 1 + (y + 1) * (areaWidth + 2)];
                        final int west = input[x + 1 - 1 + (y + 1) * (areaWidth + 2)];
                        final int south = input[x + 1 + (y + 1 + 1) * (areaWidth + 2)];
                        if (north == Biome.defaultBiome.id || east == Biome.defaultBiome.id
                                || west == Biome.defaultBiome.id || south == Biome.defaultBiome.id) {
                            output[x + y * areaWidth] = Biome.sky.id;
                        } else {
                            output[x + y * areaWidth] = center;
                        }
                    } else if (biome != null && biome.getBiomeClass() == DecoratedBiome.class) {
                        final int north = input[x + 1 + (y + 1 - 1) * (areaWidth + 2)];
                        final int east = input[x + 1 + 1 + (y + 1) * (areaWidth + 2)];
                        final int west = input[x + 1 - 1 + (y + 1) * (areaWidth + 2)];
                        final int south = input[x + 1 + (y + 1 + 1) * (areaWidth + 2)];
                        // Any neighbour that is not solid gives roofedForest; when all four are
                        // solid, one ocean among them gives hell.
                        if (isSolid(north) && isSolid(east) && isSolid(west) && isSolid(south)) {
                            if (isOcean(north) || isOcean(east) || isOcean(west) || isOcean(south)) {
                                output[x + y * areaWidth] = Biome.hell.id;
                            } else {
                                output[x + y * areaWidth] = center;
                            }
                        } else {
                            output[x + y * areaWidth] = Biome.roofedForest.id;
                        }
                    } else if (center == Biome.plainsMutated.id || center == Biome.iceSpikes.id
                            || center == Biome.coldBeach.id) {
                        filterPixel(input, output, x, y, areaWidth, center, Biome.mesa.id);
                    } else if (biome != null && biome.isSnowy()) {
                        filterPixel(input, output, x, y, areaWidth, center, Biome.desert.id);
                    } else if (center == Biome.mushroomIsland.id || center == Biome.beach.id) {
                        final int north = input[x + 1 + (y + 1 - 1) * (areaWidth + 2)];
                        final int east = input[x + 1 + 1 + (y + 1) * (areaWidth + 2)];
                        final int west = input[x + 1 - 1 + (y + 1) * (areaWidth + 2)];
                        final int south = input[x + 1 + (y + 1 + 1) * (areaWidth + 2)];
                        // The centre is kept beside ocean or when all four neighbours are liquid;
                        // any other mix gives mesaBryce.
                        if (isOcean(north) || isOcean(east) || isOcean(west) || isOcean(south)) {
                            output[x + y * areaWidth] = center;
                        } else if (isLiquid(north) && isLiquid(east) && isLiquid(west) && isLiquid(south)) {
                            output[x + y * areaWidth] = center;
                        } else {
                            output[x + y * areaWidth] = Biome.mesaBryce.id;
                        }
                    } else if (center != Biome.defaultBiome.id && center != Biome.savanna.id
                            && center != Biome.coldTaiga.id && center != Biome.bambooJungle.id) {
                        final int north = input[x + 1 + (y + 1 - 1) * (areaWidth + 2)];
                        final int east = input[x + 1 + 1 + (y + 1) * (areaWidth + 2)];
                        final int west = input[x + 1 - 1 + (y + 1) * (areaWidth + 2)];
                        final int south = input[x + 1 + (y + 1 + 1) * (areaWidth + 2)];
                        if (isOcean(north) || isOcean(east) || isOcean(west) || isOcean(south)) {
                            output[x + y * areaWidth] = Biome.hell.id;
                        } else {
                            output[x + y * areaWidth] = center;
                        }
                    } else {
                        output[x + y * areaWidth] = center;
                    }
                }
            }
        }
        catch (PayloadException cause) {
            throw wrapError(cause);
        }
        return output;
    }

    private boolean isLiquid(final int biomeId) {
        // An unknown id gives null from getBiome, and instanceof is false for null, so such an id
        // never counts as liquid.
        return Biome.getBiome(biomeId) instanceof NoiseTerrainLayer;
    }

    private boolean isSolid(final int biomeId) {
        long l = FilterSource.key ^ (0xdd874796f7d1d2f3L ^ 0xdd870b46d617351fL);
        try {
            // A DecoratedBiome class, the five listed ids or any ocean id count as solid; every
            // other id is not solid.
            if (Biome.getBiome(biomeId) != null && Biome.getBiome(biomeId).getBiomeClass() == DecoratedBiome.class) {
                return true;
            }
            if (biomeId == Biome.roofedForest.id || biomeId == Biome.stoneBeach.id || biomeId == Biome.river.id
                    || biomeId == Biome.mutated.id || biomeId == Biome.terrainLayerF.id) {
                return true;
            }
            return isOcean(biomeId);
        }
        catch (PayloadException cause) {
            throw wrapError(cause);
        }
    }
}
