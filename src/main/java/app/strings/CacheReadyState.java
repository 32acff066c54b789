package app.strings;

public class CacheReadyState extends Biome
{

    public CacheReadyState(int i) {
        super(i);
        this.creatureSpawns.clear();
        this.topBlock = Blocks.sand.defaultState();
        this.fillerBlock = Blocks.sand.defaultState();
        this.surfaceBuilder.secondaryNoise = (int)((long)-672304496 ^ 672304777L);
        this.surfaceBuilder.id = this.surfaceBuilder.beachSand = this.surfaceBuilder.desertParams = (int)((long)101993428 ^ 101993428L);
    }

}
