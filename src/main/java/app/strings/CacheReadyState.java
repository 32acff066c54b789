/*
 * Sets up a sand biome with no creature spawns and fixed per-chunk counts for trees, dead bushes,
 * reeds and cacti.
 */
package app.strings;

public class CacheReadyState extends Biome
{

    public CacheReadyState(int i) {
        super(i);
        this.creatureSpawns.clear();
        this.topBlock = Blocks.sand.defaultState();
        this.fillerBlock = Blocks.sand.defaultState();
        this.surfaceBuilder.treesPerChunk = (int)((long)-672304496 ^ 672304777L);
        // The chained assignment gives dead bushes, reeds and cacti the same per-chunk count.
        this.surfaceBuilder.deadBushPerChunk = this.surfaceBuilder.reedsPerChunk = this.surfaceBuilder.cactiPerChunk = (int)((long)101993428 ^ 101993428L);
    }

}
