package app.strings;

import java.util.List;
import java.util.Random;

/**
 * The overworld's chunk generator. The terrain comes from two 3D noises blended by a third on a
 * coarse grid of 4x8x4 block cells, raised and roughened by the base height and variation of the
 * biomes around each column, and filled with water up to the sea; the biomes then lay their own
 * surface, caves and ravines are carved, and the structures are placed where map features are on.
 * Populating a chunk adds the structures' pieces, lakes, dungeons, the biome's decoration, the first
 * animals, and ice and snow on top. The options string (custom settings) is not read: its settings
 * class is not part of the world code.
 */
public class TerrainGenerator2 implements WorldAccess2 {
   private static final int SEA_LEVEL = 63;
   private static final double HORIZONTAL_SCALE = 684.412;
   private static final double VERTICAL_SCALE = 684.412;
   private final World world;
   private final Random random;
   private final boolean mapFeatures;
   private final OctaveNoise3D lowNoise;
   private final OctaveNoise3D highNoise;
   private final OctaveNoise3D selectNoise;
   private final OctaveNoise3D depthNoise;
   private final OctaveNoise2D surfaceNoise;
   private final float[] biomeWeights = new float[25];
   private double[] density;
   private double[] lowBuffer;
   private double[] highBuffer;
   private double[] selectBuffer;
   private double[] depthBuffer;
   private double[] surfaceBuffer = new double[256];
   private Biome[] coarseBiomes;
   private Biome[] biomes;
   private final BaseFeature caves = new BurstFeature();
   private final BaseFeature ravines = new TunnelCarver();
   private final StructureGenerator[] structures;
   private final LakeFeature waterLakes = new LakeFeature(Blocks.WATER);
   private final LakeFeature lavaLakes = new LakeFeature(Blocks.LAVA);

   public TerrainGenerator2(World world, long seed, boolean mapFeatures, String options) {
      this.world = world;
      this.mapFeatures = mapFeatures;
      this.random = new Random(seed);
      this.lowNoise = new OctaveNoise3D(this.random, 16);
      this.highNoise = new OctaveNoise3D(this.random, 16);
      this.selectNoise = new OctaveNoise3D(this.random, 8);
      this.depthNoise = new OctaveNoise3D(this.random, 16);
      this.surfaceNoise = new OctaveNoise2D(this.random, 4);
      this.structures = new StructureGenerator[] {new ChunkGenerator3(), new Maze(), new ProbabilityRule(), new WorldGenerator(), new CaveFeature()};
      // Nearer biomes weigh more: 10 at the centre down to about 3.5 at the corners.
      for (int dx = -2; dx <= 2; ++dx) {
         for (int dz = -2; dz <= 2; ++dz) {
            this.biomeWeights[dx + 2 + (dz + 2) * 5] = 10.0F / (float) Math.sqrt(dx * dx + dz * dz + 0.2F);
         }
      }
   }

   @Override
   public Chunk getChunk(int x, int z) {
      this.random.setSeed((long) x * 341873128712L + (long) z * 132897987541L);
      CipherStrings primer = new CipherStrings();
      this.fillTerrain(x, z, primer);
      this.biomes = this.world.getBiomeSource().getTilesRegion(this.biomes, x * 16, z * 16, 16, 16);
      this.buildSurface(x, z, primer);
      this.caves.scatter(this, this.world, x, z, primer);
      this.ravines.scatter(this, this.world, x, z, primer);
      if (this.mapFeatures) {
         for (StructureGenerator structure : this.structures) {
            structure.scatter(this, this.world, x, z, primer);
         }
      }
      Chunk chunk = new Chunk(this.world, primer, x, z);
      byte[] ids = chunk.getBiomeIds();
      for (int i = 0; i < ids.length; ++i) {
         ids[i] = (byte) this.biomes[i].id;
      }
      chunk.finish();
      return chunk;
   }

   /** Stone where the density is above zero, water below the sea where it is not. */
   private void fillTerrain(int chunkX, int chunkZ, CipherStrings primer) {
      this.fillDensity(chunkX * 4, chunkZ * 4);
      BlockState stone = Blocks.stone.getDefaultState();
      BlockState water = Blocks.water.getDefaultState();
      for (int cellX = 0; cellX < 4; ++cellX) {
         for (int cellZ = 0; cellZ < 4; ++cellZ) {
            for (int cellY = 0; cellY < 32; ++cellY) {
               for (int subY = 0; subY < 8; ++subY) {
                  double fy = subY / 8.0;
                  for (int subX = 0; subX < 4; ++subX) {
                     double fx = subX / 4.0;
                     for (int subZ = 0; subZ < 4; ++subZ) {
                        double value = this.interpolate(cellX, cellY, cellZ, fx, fy, subZ / 4.0);
                        int y = cellY * 8 + subY;
                        if (value > 0.0) {
                           primer.setSlot(cellX * 4 + subX, y, cellZ * 4 + subZ, stone);
                        } else if (y < SEA_LEVEL) {
                           primer.setSlot(cellX * 4 + subX, y, cellZ * 4 + subZ, water);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /** The density between the eight grid corners around the cell, trilinearly. */
   private double interpolate(int cellX, int cellY, int cellZ, double fx, double fy, double fz) {
      double c000 = this.density[this.densityIndex(cellX, cellY, cellZ)];
      double c001 = this.density[this.densityIndex(cellX, cellY, cellZ + 1)];
      double c010 = this.density[this.densityIndex(cellX, cellY + 1, cellZ)];
      double c011 = this.density[this.densityIndex(cellX, cellY + 1, cellZ + 1)];
      double c100 = this.density[this.densityIndex(cellX + 1, cellY, cellZ)];
      double c101 = this.density[this.densityIndex(cellX + 1, cellY, cellZ + 1)];
      double c110 = this.density[this.densityIndex(cellX + 1, cellY + 1, cellZ)];
      double c111 = this.density[this.densityIndex(cellX + 1, cellY + 1, cellZ + 1)];
      double c00 = c000 + (c001 - c000) * fz;
      double c01 = c010 + (c011 - c010) * fz;
      double c10 = c100 + (c101 - c100) * fz;
      double c11 = c110 + (c111 - c110) * fz;
      double c0 = c00 + (c01 - c00) * fy;
      double c1 = c10 + (c11 - c10) * fy;
      return c0 + (c1 - c0) * fx;
   }

   private int densityIndex(int x, int y, int z) {
      return (x * 5 + z) * 33 + y;
   }

   /** Fills the 5x33x5 grid of densities whose cells cover the chunk at x, z (in cells). */
   private void fillDensity(int x, int z) {
      this.coarseBiomes = this.world.getBiomeSource().getTiles(this.coarseBiomes, x - 2, z - 2, 10, 10);
      this.depthBuffer = this.depthNoise.fillNoise(this.depthBuffer, x, 10, z, 5, 1, 5, 200.0, 1.0, 200.0);
      this.selectBuffer = this.selectNoise.fillNoise(this.selectBuffer, x, 0, z, 5, 33, 5, HORIZONTAL_SCALE / 80.0, VERTICAL_SCALE / 160.0, HORIZONTAL_SCALE / 80.0);
      this.lowBuffer = this.lowNoise.fillNoise(this.lowBuffer, x, 0, z, 5, 33, 5, HORIZONTAL_SCALE, VERTICAL_SCALE, HORIZONTAL_SCALE);
      this.highBuffer = this.highNoise.fillNoise(this.highBuffer, x, 0, z, 5, 33, 5, HORIZONTAL_SCALE, VERTICAL_SCALE, HORIZONTAL_SCALE);
      if (this.density == null) {
         this.density = new double[5 * 33 * 5];
      }
      int column = 0;
      for (int cx = 0; cx < 5; ++cx) {
         for (int cz = 0; cz < 5; ++cz) {
            Biome center = this.coarseBiomes[cx + 2 + (cz + 2) * 10];
            float height = 0.0F;
            float variation = 0.0F;
            float total = 0.0F;
            for (int dx = -2; dx <= 2; ++dx) {
               for (int dz = -2; dz <= 2; ++dz) {
                  Biome near = this.coarseBiomes[cx + dx + 2 + (cz + dz + 2) * 10];
                  float weight = this.biomeWeights[dx + 2 + (dz + 2) * 5] / Math.max(0.1F, near.baseHeight + 2.0F);
                  // Higher ground around a column lifts it by less than lower ground sinks it.
                  if (near.baseHeight > center.baseHeight) {
                     weight /= 2.0F;
                  }
                  height += near.baseHeight * weight;
                  variation += near.baseVariation * weight;
                  total += weight;
               }
            }
            height /= total;
            variation = variation / total * 0.9F + 0.1F;
            // Large-scale roughness: a slight random rise or dip of the whole column.
            double roughness = this.depthBuffer[column++] / 8000.0;
            if (roughness < 0.0) {
               roughness *= 0.3;
            }
            roughness = Math.max(-0.5, Math.min(0.5, roughness * 3.0 - 2.0) / 4.0);
            // The level (in 8-block cells) where the density crosses zero before the noise moves it.
            double level = 8.5 + (height + roughness * 0.2) * 4.0;
            for (int cy = 0; cy < 33; ++cy) {
               int index = this.densityIndex(cx, cy, cz);
               double falloff = (cy - level) * 6.0 / variation;
               if (falloff < 0.0) {
                  falloff *= 4.0;
               }
               double low = this.lowBuffer[index] / 512.0;
               double high = this.highBuffer[index] / 512.0;
               double blend = Math.max(0.0, Math.min(1.0, (this.selectBuffer[index] / 10.0 + 1.0) / 2.0));
               double value = low + (high - low) * blend - falloff;
               // The top three levels fade to air.
               if (cy > 29) {
                  double fade = (cy - 29) / 3.0;
                  value = value * (1.0 - fade) - 10.0 * fade;
               }
               this.density[index] = value;
            }
         }
      }
   }

   /** Each column gets its biome's top and filler blocks, with bedrock at the bottom. */
   private void buildSurface(int chunkX, int chunkZ, CipherStrings primer) {
      this.surfaceBuffer = this.surfaceNoise.fillNoiseWith(this.surfaceBuffer, chunkX * 16, chunkZ * 16, 16, 16, 0.0625, 0.0625, 1.0);
      for (int x = 0; x < 16; ++x) {
         for (int z = 0; z < 16; ++z) {
            // The biome writes the column at (z, x) of the primer; its biome and noise sit there too.
            Biome biome = this.biomes[z + x * 16];
            biome.decorateTerrain(this.world, this.random, primer, chunkX * 16 + x, chunkZ * 16 + z, this.surfaceBuffer[z + x * 16]);
         }
      }
   }

   @Override
   public Chunk getChunkFor(BlockPos pos) {
      return this.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
   }

   /** Populates the chunk: the structures' pieces, lakes, dungeons, the biome's decoration, the first animals, ice and snow. */
   @Override
   public void copyTo(WorldAccess2 source, int chunkX, int chunkZ) {
      BaseBlock.enabled = true;
      BlockPos origin = new BlockPos(chunkX * 16, 0, chunkZ * 16);
      Biome biome = this.world.getBiome(origin.offsetBy(16, 0, 16));
      this.random.setSeed(this.world.getSeed());
      long a = this.random.nextLong() / 2L * 2L + 1L;
      long b = this.random.nextLong() / 2L * 2L + 1L;
      this.random.setSeed((long) chunkX * a + (long) chunkZ * b ^ this.world.getSeed());
      GridPos chunk = new GridPos(chunkX, chunkZ);
      if (this.mapFeatures) {
         for (StructureGenerator structure : this.structures) {
            structure.tryGenerate(this.world, this.random, chunk);
         }
      }
      if (this.random.nextInt(4) == 0) {
         this.waterLakes.generate(this.world, this.random, origin.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(256), this.random.nextInt(16) + 8));
      }
      if (this.random.nextInt(8) == 0) {
         BlockPos pos = origin.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(this.random.nextInt(248) + 8), this.random.nextInt(16) + 8);
         if (pos.getY() < SEA_LEVEL || this.random.nextInt(10) == 0) {
            this.lavaLakes.generate(this.world, this.random, pos);
         }
      }
      for (int i = 0; i < 8; ++i) {
         new DungeonFeature().generate(this.world, this.random, origin.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(256), this.random.nextInt(16) + 8));
      }
      biome.buildSurface(this.world, this.random, origin);
      CreatureSpawner.spawnFirstAnimals(this.world, biome, chunkX * 16 + 8, chunkZ * 16 + 8, this.random);
      // the top freezes: ice on still water, a snow layer on the ground where it is cold
      origin = origin.offsetBy(8, 0, 8);
      for (int x = 0; x < 16; ++x) {
         for (int z = 0; z < 16; ++z) {
            BlockPos top = this.world.getTopSolid(origin.offsetBy(x, 0, z));
            if (this.world.canFreeze(top.down())) {
               this.world.setBlockState(top.down(), Blocks.ICE.getDefaultState(), 2);
            }
            if (this.world.canSnowAt(top)) {
               this.world.setBlockState(top, Blocks.SNOW_LAYER.getDefaultState(), 2);
            }
         }
      }
      BaseBlock.enabled = false;
   }

   /** Rebuilds the structures of a chunk read from the save, so their bounds are known again. */
   @Override
   public void setChunk(Chunk chunk, int x, int z) {
      if (this.mapFeatures) {
         for (StructureGenerator structure : this.structures) {
            structure.scatter(this, this.world, x, z, null);
         }
      }
   }

   @Override
   public List findEntities(CreatureType type, BlockPos pos) {
      return this.world.getBiome(pos).getSpawns(type);
   }

   /** The nearest structure of that name, or null. */
   @Override
   public BlockPos resolveBlock(World world, String name, BlockPos pos) {
      for (StructureGenerator structure : this.structures) {
         if (structure.getStructureName().equals(name)) {
            return structure.findNearest(world, pos);
         }
      }
      return null;
   }

   @Override
   public boolean swapChunk(WorldAccess2 source, Chunk chunk, int x, int z) {
      return false;
   }

   @Override
   public boolean isLoaded(int x, int z) {
      return true;
   }

   @Override
   public int size() {
      return 0;
   }

   @Override
   public boolean isEmpty() {
      return false;
   }

   @Override
   public boolean isDirty() {
      return true;
   }

   @Override
   public boolean trySetState(boolean all, TextWriter writer) {
      return true;
   }

   @Override
   public void flush() {
   }

   @Override
   public String getName() {
      return "Overworld generator";
   }
}
