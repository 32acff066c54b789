/*
 * canSpawnAt decides each chunk on its own, using a random seeded by the region coordinates and a
 * fixed salt. Every chunk of a region therefore recomputes the same chosen chunk, and only that
 * chunk passes the position test. The chosen chunk must then pass two biome checks. The settings
 * map can override spacing and separation, and createStructure builds the placer for a chunk that
 * passed.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

/**
 * Places the sea monuments: at most one in each square region of spacing chunks, at a random
 * chunk that stays separation chunks clear of the region's far edges, where the chunk lies in
 * deep sea and the water reaches 29 blocks around it.
 */
public class CaveFeature extends StructureGenerator {
   private int spacing = 32;
   private int separation = 5;
   /**
    * deepBiomes are checked within 16 blocks of the chunk centre; waterBiomes, every biome with a
    * negative base height, are checked within 29.
    */
   private final List deepBiomes = Lists.newArrayList();
   private final List waterBiomes = Lists.newArrayList();

   public CaveFeature() {
      this.deepBiomes.add(Biome.savanna);
      for (Biome biome : Biome.values()) {
         if (biome != null && biome.baseHeight < 0.0F) {
            this.waterBiomes.add(biome);
         }
      }
   }

   public CaveFeature(Map settings) {
      this();
      // Values arrive as strings; keys other than spacing and separation are ignored.
      for (Iterator iterator = settings.entrySet().iterator(); iterator.hasNext();) {
         Entry entry = (Entry) iterator.next();
         if (entry.getKey().equals("spacing")) {
            this.spacing = MathHelper.parseInt((String) entry.getValue(), this.spacing, 1);
         } else if (entry.getKey().equals("separation")) {
            this.separation = MathHelper.parseInt((String) entry.getValue(), this.separation, 1);
         }
      }
   }

   @Override
   public String getStructureName() {
      return "Monument";
   }

   @Override
   protected boolean canSpawnAt(int chunkX, int chunkZ) {
      // Floor division for negative chunks: Java's / truncates toward zero, so the value first
      // shifts down by spacing minus 1. With spacing 32, chunk -1 becomes -32 and lands in region
      // -1; without the shift, -1 / 32 would give region 0.
      int x = chunkX < 0 ? chunkX - this.spacing + 1 : chunkX;
      int z = chunkZ < 0 ? chunkZ - this.spacing + 1 : chunkZ;
      int regionX = x / this.spacing;
      int regionZ = z / this.spacing;
      Random random = this.world.getSeededRandom(regionX, regionZ, 57349021);
      // Kept at 1 or more, so nextInt never gets 0 or a negative bound when separation reaches
      // spacing.
      int range = Math.max(1, this.spacing - this.separation);
      // Averaging two draws favours the region's middle. With spacing 32 and separation 5, range
      // is 27, so the offset is 0 to 26, leaving at least 5 chunks before the next region.
      int pickedX = regionX * this.spacing + (random.nextInt(range) + random.nextInt(range)) / 2;
      int pickedZ = regionZ * this.spacing + (random.nextInt(range) + random.nextInt(range)) / 2;
      if (chunkX != pickedX || chunkZ != pickedZ) {
         return false;
      }
      TileMap biomes = this.world.getBiomeSource();
      // The chunk centre in blocks: for chunk 3 this is 3 × 16 + 8 = 56. Both biome checks must
      // pass.
      return biomes.allTilesIn(chunkX * 16 + 8, chunkZ * 16 + 8, 16, this.deepBiomes)
            && biomes.allTilesIn(chunkX * 16 + 8, chunkZ * 16 + 8, 29, this.waterBiomes);
   }

   @Override
   protected LayoutNode createStructure(int chunkX, int chunkZ) {
      return new RandomizedPlacer(this.world, this.random, chunkX, chunkZ);
   }
}
