/*
 * A biome variant that holds its TerrainGenerator owner and passes surface building straight to
 * the wrapped delegate biome.
 */
package app.strings;

import java.util.Random;

class DelegatingTerrainGenerator extends DelegatingBiome {

    final TerrainGenerator owner;

    DelegatingTerrainGenerator(TerrainGenerator dl, int i, Biome dh
        ) {
        super(i, dh);
        owner = dl;
    }
    
    @Override
    public void buildSurface(World fl, Random rand, BlockPos bw) {
        delegate.buildSurface(fl, rand, bw);
    }

}
