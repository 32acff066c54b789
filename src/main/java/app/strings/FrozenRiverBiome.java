package app.strings;

import java.util.Random;

/** Dry grassland of scattered acacias and much grass. */
public class FrozenRiverBiome extends Biome {
   private static final SavannaGenerator ACACIA = new SavannaGenerator(false);

   protected FrozenRiverBiome(int id) {
      super(id);
      this.surfaceBuilder.treesPerChunk = 1;
      this.surfaceBuilder.flowersPerChunk = 4;
      this.surfaceBuilder.grassPerChunk = 20;
   }

   /** Four trees in five are acacias. */
   @Override
   public AbstractGenerator getSpawnEntry(Random random) {
      return random.nextInt(5) > 0 ? ACACIA : this.spawnSettings;
   }
}
