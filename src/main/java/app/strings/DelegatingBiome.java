/*
 * Wraps an existing biome. The constructor copies the parent's colour, name, blocks, climate, mob
 * cap and spawn lists, then raises baseHeight and baseVariation. The overrides forward to the
 * stored parent, so only the copied fields set this biome apart.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.Random;

public class DelegatingBiome extends Biome {

   /**
    * The parent that every override below forwards to. It must be non-null, because the
    * constructor reads its fields.
    */
   protected Biome delegate;

   public DelegatingBiome(int id, Biome parent) {
      super(id);
      this.delegate = parent;
      this.setColor(parent.color, true);
      this.name = parent.name + "";
      this.topBlock = parent.topBlock;
      this.fillerBlock = parent.fillerBlock;
      this.colorOverride = parent.colorOverride;
      this.baseHeight = parent.baseHeight;
      this.baseVariation = parent.baseVariation;
      this.temperature = parent.temperature;
      this.rainfall = parent.rainfall;
      this.mobCap = parent.mobCap;
      this.snowy = parent.snowy;
      this.rainEnabled = parent.rainEnabled;
      // Spawn lists are copied into new ArrayLists, so adding or removing entries here leaves the
      // parent's lists untouched. The entries themselves are shared.
      this.creatureSpawns = Lists.newArrayList(parent.creatureSpawns);
      this.monsterSpawns = Lists.newArrayList(parent.monsterSpawns);
      this.ambientSpawns = Lists.newArrayList(parent.ambientSpawns);
      this.waterCreatureSpawns = Lists.newArrayList(parent.waterCreatureSpawns);
      this.temperature = parent.temperature;
      this.rainfall = parent.rainfall;
      // These overwrite the plain copies above. For example, a parent baseHeight of 0.2 and
      // baseVariation of 0.3 become 0.3 and 0.5.
      this.baseHeight = parent.baseHeight + 0.1F;
      this.baseVariation = parent.baseVariation + 0.2F;
   }

   @Override
   public Class getBiomeClass() {
      return this.delegate.getBiomeClass();
   }

   @Override
   public boolean equalsBiome(Biome other) {
      return this.delegate.equalsBiome(other);
   }

   @Override
   public AbstractGenerator getSpawnEntry(Random random) {
      return this.delegate.getSpawnEntry(random);
   }

   @Override
   public int getColorFor(BlockPos pos) {
      return this.delegate.getColorFor(pos);
   }

   @Override
   public int getWaterColor(BlockPos pos) {
      return this.delegate.getWaterColor(pos);
   }

   @Override
   public void buildSurface(World world, Random random, BlockPos pos) {
      // Runs the parent's surface builder but passes this biome, so the builder reads this
      // wrapper's fields rather than the parent's.
      this.delegate.surfaceBuilder.generate(world, random, this, pos);
   }

   @Override
   public void decorateTerrain(World world, Random random, CipherStrings buffer, int x, int z, double noise) {
      this.delegate.decorateTerrain(world, random, buffer, x, z, noise);
   }

   @Override
   public Precipitation getTemperatureGroup() {
      return this.delegate.getTemperatureGroup();
   }

   @Override
   public float getEntityRate() {
      return this.delegate.getEntityRate();
   }
}
