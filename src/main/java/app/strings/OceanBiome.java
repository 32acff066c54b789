/*
 * Defines a biome with a fixed flower choice, a fixed color, preset per-chunk decoration counts
 * and a slime monster spawn. getWaterColor chooses between two colors by sampling secondaryNoise
 * at scaled block coordinates. decorateTerrain samples the same noise per column; where it is
 * positive, a non-water top block at y 62 becomes water, sometimes with a lily pad above. It then
 * always delegates to generateTerrain.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class OceanBiome extends Biome {
   private static final long key = Bootstrap3.create(0x82cd1f4e4c5e831cL ^ 0x17dc1b4a6ff9503bL,
         0x76cf590e559b0a02L ^ 0x5128a3cd763255c1L, MethodHandles.lookup().lookupClass())
      .scale(0xbe04b46c412dba62L ^ 0xbe048163df767b41L);

   @Override
   public Choice pickFlower(Random random, BlockPos pos) {
      return Choice.BLUE_ORCHID;
   }

   @Override
   public AbstractGenerator getSpawnEntry(Random random) {
      // Returns the shared worldColors field rather than a new object.
      return this.worldColors;
   }

   protected OceanBiome(int id) {
      super(id);
      this.surfaceBuilder.treesPerChunk = 2;
      this.surfaceBuilder.flowersPerChunk = 1;
      this.surfaceBuilder.deadBushPerChunk = 1;
      this.surfaceBuilder.mushroomsPerChunk = 8;
      this.surfaceBuilder.reedsPerChunk = 10;
      this.surfaceBuilder.clayPerChunk = 1;
      this.surfaceBuilder.waterlilyPerChunk = 4;
      this.surfaceBuilder.gravelPerChunk = 0;
      this.surfaceBuilder.sandPerChunk = 0;
      this.surfaceBuilder.grassPerChunk = 5;
      this.mobCap = 14745518;
      // Added after super(id), so it joins any monster spawns the base constructor set.
      this.monsterSpawns.add(new ClassBinding(SlimeEntity.class, 1, 1, 1));
   }

   @Override
   public int getWaterColor(BlockPos pos) {
      long methodKey = key ^ (0x6334384603b8ee23L ^ 0x633417788dc1c37fL);
      double noise = this.secondaryNoise.sample((double)pos.getX() * 0.0225, (double)pos.getZ() * 0.0225);
      // Coordinates are scaled by 0.0225 (x 100 samples at 2.25); noise below -0.1 picks the first
      // color.
      if (noise < -0.1) {
         return 5011004;
      } else {
         return 6975545;
      }
   }

   @Override
   public int getColorFor(BlockPos pos) {
      return 6975545;
   }

   @Override
   public void decorateTerrain(World flags, Random random, CipherStrings view, int cx, int cz, double noise) {
      long terrainHeight = key ^ (0x759dd321a242bb5fL ^ 0x759d8c165db44833L);
      // Column coordinates are scaled by 0.25, so cx 40 samples at 10.
      double biome = this.secondaryNoise.sample((double)cx * 0.25, (double)cz * 0.25);
      if (biome > 0.0) {
         // &15 keeps the low four bits, which also works for negatives: cx -1 gives 15.
         int localX = cx & 15;
         int localZ = cz & 15;

         // Scans downward and breaks at the first non-air block, so only the column's top block is
         // examined.
         for (int y = 255; y >= 0; y--) {
            if (view.getAt(localZ, y, localX).getBlock().getMaterial() != Material.AIR) {
               if (y == 62 && view.getAt(localZ, y, localX).getBlock() != BlockTypes.WATER) {
                  view.putAt(localZ, y, localX, BlockTypes.WATER.defaultState());
                  // Noise in (0, 0.12) also puts a lily pad at y 63.
                  if (biome < 0.12) {
                     view.putAt(localZ, y + 1, localX, BlockTypes.LILY_PAD.defaultState());
                  }
               }
               break;
            }
         }
      }

      this.generateTerrain(flags, random, view, cx, cz, noise);
   }
}
