/*
 * A delegating biome that keeps its TerrainGenerator owner and, unlike the plain delegate, chooses
 * feature generators itself, splitting them evenly at random between the owner class's default and
 * alternate forest generators.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class WrappingTerrainGenerator extends DelegatingBiome {

    private static final long KEY = Bootstrap3.create(
        0x28d05c4ddf964fd2L ^ 0xf70fcd549c2cb073L,
        0x6c513c55c7621d74L ^ 0xfd08989fc3fa3955L,
        MethodHandles.lookup().lookupClass()).derive(0xb78f2f50bbd88eb7L ^ 0xb78f4bffc5079863L);

    final TerrainGenerator owner;

    WrappingTerrainGenerator(TerrainGenerator dl, int i, Biome dh
                              ) {
        super(i, dh);
        owner = dl;
    }

    @Override
    public AbstractGenerator getSpawnEntry(Random random) {
        return random.nextBoolean() ? TerrainGenerator.behaviorDefault : TerrainGenerator.behaviorAlt;
    }
}
