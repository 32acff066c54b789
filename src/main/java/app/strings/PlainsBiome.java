/*
 * Defines a stone-surfaced biome without creature spawns, setting trees to -999 and dead bushes,
 * reeds and cacti to zero.
 */
package app.strings;

public class PlainsBiome extends Biome {
   public PlainsBiome(int id) {
      super(id);
      this.creatureSpawns.clear();
      this.topBlock = BlockTypes.STONE.defaultState();
      this.fillerBlock = BlockTypes.STONE.defaultState();
      this.surfaceBuilder.treesPerChunk = -999;
      this.surfaceBuilder.deadBushPerChunk = 0;
      this.surfaceBuilder.reedsPerChunk = 0;
      this.surfaceBuilder.cactiPerChunk = 0;
   }
}
