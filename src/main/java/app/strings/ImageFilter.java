package app.strings;

/**
 * One layer of the biome map generator. A layer reads a region of ints from its parent layer and
 * returns a region of the same size; the layers are stacked by create, from scattered land at the
 * bottom to biome ids at the top, and seeded once for the world.
 *
 * Each layer computes its region under one name: sampleRegion, filter, getValues,
 * generateRegion, filterRegion, decodeRegion, getRegion, sample or generate. Callers ask a layer
 * under any of these names, so each one here hands on to the next in a ring and reaches the one
 * the layer implements.
 */
public abstract class ImageFilter {
    protected ImageFilter parent;
    protected long seed;
    private long worldSeed;
    private long positionSeed;

    protected ImageFilter(long seed) {
        this.seed = mix(seed);
    }

    /** Builds the biome layers for a world: the biome id layer and its four times finer copy. */
    public static ImageFilter[] create(long worldSeed, Channel2 channel, String options) {
        ImageFilter land = new RegionReader(1L);
        land = new ThreeParentLayer(2000L, land);
        land = new ImageFilter2(1L, land);
        land = new ZoomLayer2(2001L, land);
        land = new ImageFilter2(2L, land);
        land = new NeighborFilter(3L, land);
        land = new ClampFilter(2L, land);
        land = new ImageFilter2(3L, land);
        land = new ZoomLayer(2L, land, ZoomMode.SEEDED);
        land = new ZoomLayer(2L, land, ZoomMode.FUZZY);
        land = new ZoomLayer(3L, land, ZoomMode.NEAREST);
        land = new ZoomLayer2(2002L, land);
        land = new ZoomLayer2(2003L, land);
        land = new MedianFilter(5L, land);
        land = new RasterFilter(4L, land);

        ImageFilter rivers = new PositiveClampFilter(100L, land);
        rivers = ZoomLayer2.stack(1000L, rivers, 2);

        ImageFilter biomes = new PixelFilter(200L, land, channel, options);
        biomes = ZoomLayer2.stack(1000L, biomes, 2);
        biomes = new DitherFilter(1000L, biomes);
        biomes = new RegionDecoder(1000L, biomes, rivers);
        biomes = new ThresholdFilter(1001L, biomes);

        rivers = ZoomLayer2.stack(1000L, rivers, 4);
        rivers = new SortedNeighborFilter(1L, rivers);
        rivers = new MedianFilter2(1000L, rivers);

        for (int i = 0; i < 4; ++i) {
            biomes = new ZoomLayer2(1000L + (long)i, biomes);
            if (i == 1) {
                biomes = new FilterSource(1000L, biomes);
            }
        }

        biomes = new MedianFilter2(1000L, biomes);
        biomes = new CompositeFilter(100L, biomes, rivers);
        ImageFilter fine = new VoronoiLayer(10L, biomes);
        biomes.initWorldSeed(worldSeed);
        fine.initWorldSeed(worldSeed);
        return new ImageFilter[] {biomes, fine};
    }

    public void initWorldSeed(long worldSeed) {
        this.worldSeed = mix(worldSeed ^ this.seed);
        if (this.parent != null) {
            this.parent.initWorldSeed(worldSeed);
        }
    }

    /** Seeds nextInt from a world position, so a cell draws the same numbers whoever asks. */
    protected void initChunkSeed(long x, long z) {
        this.positionSeed = mix(mix(this.worldSeed + x) + z);
    }

    protected void initPositionSeed(long x, long z) {
        this.initChunkSeed(x, z);
    }

    protected void setPositionSeed(long x, long z) {
        this.initChunkSeed(x, z);
    }

    protected void setSeed(long x, long z) {
        this.initChunkSeed(x, z);
    }

    protected void seedPosition(long x, long z) {
        this.initChunkSeed(x, z);
    }

    protected void initSeed(long x, long z) {
        this.initChunkSeed(x, z);
    }

    protected void sample(long x, long z) {
        this.initChunkSeed(x, z);
    }

    /** The next number in [0, bound) for the seeded position. */
    protected int nextInt(int bound) {
        this.positionSeed = mix(this.positionSeed);
        return (int)((this.positionSeed >>> 1) % (long)bound);
    }

    protected int noise(int bound) {
        return this.nextInt(bound);
    }

    protected int pickRandom(int[] values) {
        return values[this.nextInt(values.length)];
    }

    protected int combineNeighbors(int first, int second, int third, int fourth) {
        return this.majority(new int[] {first, second, third, fourth});
    }

    /** A value that at least two of them share; where none is shared, a random one of them. */
    protected int majority(int[] values) {
        for (int i = 0; i < values.length; ++i) {
            for (int j = i + 1; j < values.length; ++j) {
                if (values[i] == values[j]) {
                    return values[i];
                }
            }
        }
        return this.pickRandom(values);
    }

    protected int blend(int first, int second, int third, int fourth) {
        return this.combineNeighbors(first, second, third, fourth);
    }

    /** Ocean biomes are of the same kind as the default biome, the ocean with id 0. */
    protected static boolean isOcean(int biomeId) {
        Biome biome = Biome.getBiome(biomeId);
        return biome != null && biome.getClass() == Biome.defaultBiome.getClass();
    }

    protected static boolean isFiltered(int biomeId) {
        return isOcean(biomeId);
    }

    /** The same id, or two biomes of the same kind. */
    protected static boolean biomesMatch(int first, int second) {
        if (first == second) {
            return true;
        }
        Biome a = Biome.getBiome(first);
        Biome b = Biome.getBiome(second);
        return a != null && b != null && a.getClass() == b.getClass();
    }

    protected static boolean biomeMatches(int first, int second) {
        return biomesMatch(first, second);
    }

    public int[] sampleRegion(int x, int z, int width, int height) {
        return this.filter(x, z, width, height);
    }

    public int[] filter(int x, int z, int width, int height) {
        return this.getValues(x, z, width, height);
    }

    public int[] getValues(int x, int z, int width, int height) {
        return this.generateRegion(x, z, width, height);
    }

    public int[] generateRegion(int x, int z, int width, int height) {
        return this.filterRegion(x, z, width, height);
    }

    public int[] filterRegion(int x, int z, int width, int height) {
        return this.decodeRegion(x, z, width, height);
    }

    public int[] decodeRegion(int x, int z, int width, int height) {
        return this.getRegion(x, z, width, height);
    }

    public int[] getRegion(int x, int z, int width, int height) {
        return this.sample(x, z, width, height);
    }

    public int[] sample(int x, int z, int width, int height) {
        return this.generate(x, z, width, height);
    }

    public int[] generate(int x, int z, int width, int height) {
        return this.sampleRegion(x, z, width, height);
    }

    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }
}
