package app.strings;

public class PlainBiome extends Biome {

   public PlainBiome(int id) {
      super(id);
      this.surfaceBuilder.featureCount = -100;
      this.surfaceBuilder.extraFeatureCount = -100;
      this.surfaceBuilder.coverCount = -100;
      this.surfaceBuilder.patchCount = 1;
      this.surfaceBuilder.clusterCount = 1;
      this.topBlock = Blocks.coverBlock.getDefaultState();
      this.monsterSpawns.clear();
      this.creatureSpawns.clear();
      this.waterCreatureSpawns.clear();
      this.creatureSpawns.add(new ClassBinding(EntityChicken.class, 8, 4, 8));
   }
}
