package app.strings;

import java.util.Random;

/** Open grassland: hardly a tree, many flowers and much tall grass. */
public class SandMesaBiome extends Biome {
   protected SandMesaBiome(int id) {
      super(id);
      this.surfaceBuilder.treesPerChunk = -999;
      this.surfaceBuilder.flowersPerChunk = 4;
      this.surfaceBuilder.grassPerChunk = 10;
   }

   @Override
   public AbstractGenerator getSpawnEntry(Random random) {
      return this.spawnSettings;
   }
}
