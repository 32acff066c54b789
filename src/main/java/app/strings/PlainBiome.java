/*
 * Biome with a mycelium top block and decoration counts of -100 for trees, flowers and grass and 1
 * for both mushroom kinds. Chickens are its only creature spawn, and the monster and
 * water-creature lists are emptied.
 */
package app.strings;

public class PlainBiome extends Biome {

   public PlainBiome(int id) {
      super(id);
      this.surfaceBuilder.treesPerChunk = -100;
      this.surfaceBuilder.flowersPerChunk = -100;
      this.surfaceBuilder.grassPerChunk = -100;
      this.surfaceBuilder.mushroomsPerChunk = 1;
      this.surfaceBuilder.bigMushroomsPerChunk = 1;
      this.topBlock = Blocks.MYCELIUM.getDefaultState();
      this.monsterSpawns.clear();
      this.creatureSpawns.clear();
      this.waterCreatureSpawns.clear();
      this.creatureSpawns.add(new ClassBinding(EntityChicken.class, 8, 4, 8));
   }
}
