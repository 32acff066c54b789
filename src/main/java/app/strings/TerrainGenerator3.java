/*
 * Generates chunks of netherrack terrain with lava below level 32, and decorates them with
 * features. getChunk reseeds the shared Random from the chunk coordinates and fills a block primer
 * from interpolated 3D density noise (fillTerrain, fed by fillHeightField). It then reworks each
 * column's surface and adds ragged bedrock bands (buildSurface), runs the base feature and, when
 * enabled, the structure registry, and finally wraps the primer in a Chunk with per-column biome
 * ids. copyTo later places quartz ore blobs, flowing lava, mushrooms and other features with the
 * same Random while BaseBlock.enabled is held true. The Random and the noise buffers are instance
 * state that every call reuses, so results depend on the order of calls.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TerrainGenerator3 implements WorldAccess2 {

   /**
    * Set once at class load. Because this initializer comes before the static block at the end of
    * the class, it runs first, and that block derives its decryption key from this value.
    */
   private static final long key =
           Bootstrap3.create(0x375c8a097fbd7f2L ^ 0x54805327a4b9913dL, 0xc1833d6b3953d125L ^ 0xa0c58b41ddd97523L, MethodHandles.lookup().lookupClass())
                   .scale(0x802fded68caf4bceL ^ 0x802f1e9066c1cc64L);

   private final BiomeLayerRegistry structureRegistry;

   private final World flags;

   private final Random random;

   private final OctaveNoise3D lowNoise;

   private final OctaveNoise3D highNoise;

   private final OctaveNoise3D selectNoise;

   private final OctaveNoise3D detailNoise;

   public final OctaveNoise3D coverageNoise;

   public final OctaveNoise3D biomeNoise;

   private final OctaveNoise3D depthNoise;

   /**
    * Density grid of 5x17x5 samples, laid out as (x * 5 + z) * 17 + y. It is rebuilt by
    * fillHeightField for each chunk and reused between calls.
    */
   private double[] noiseGrid;

   /**
    * These noise buffers hold the latest fillNoise results and are passed back in on the next
    * call.
    */
   double[] lowBuffer;

   double[] highBuffer;

   double[] selectBuffer;

   double[] coverageBuffer;

   double[] biomeBuffer;

   /**
    * 16x16 column samples, indexed z + x * 16 in buildSurface. One buffer drives the soul sand
    * choice, the other the gravel choice.
    */
   private double[] depthBuffer = new double[256];

   private double[] depthBuffer2 = new double[256];

   private double[] detailBuffer;

   private final RandomScatterFeature scatterFeature;

   private final SearchGoal searchGoal;

   private final ScanGoal scanGoal;

   private final AbstractTickRule tickRule;

   private final BlockPlacementFeature replaceFeature;

   private final BlockPlacementFeature plainFeature;

   private final LiquidPlacer primaryLiquid;

   private final LiquidPlacer secondaryLiquid;

   private final boolean structuresEnabled;

   private final BaseFeature baseFeature;

   /**
    * Assigned only by the static initializer and returned unchanged by getName.
    */
   private static final String name;

   @Override
   public Chunk getChunk(int x, int z) {
      // Reseeding from the chunk coordinates makes the same x and z give the same terrain and
      // surface randomness no matter which chunks were generated before.
      this.random.setSeed((long)x * (0x5835095b9cfd4ecfL ^ 0x5835091405c4bbc7L) + (long)z * (0x8bff3f3e4a16caaaL ^ 0x8bff3f20bb40917fL));
      CipherStrings primer = new CipherStrings();
      this.fillTerrain(x, z, primer);
      this.buildSurface(x, z, primer);
      this.baseFeature.scatter(this, this.flags, x, z, primer);
      if (this.structuresEnabled) {
         this.structureRegistry.scatter(this, this.flags, x, z, primer);
      }

      Chunk chunk = new Chunk(this.flags, primer, x, z);
      // Biomes are fetched for the 16x16 block area whose corner is the chunk origin, so the loop
      // below expects at least 256 entries in column order.
      Biome[] biomes = this.flags.getBiomeSource().getTilesRegion((Biome[])null, x * 16, z * 16, 16, 16);
      byte[] blockIds = chunk.getBiomeIds();
      int index = 0;

      while(index < blockIds.length) {
         // Each id is narrowed to a byte, so only its low 8 bits are stored.
         blockIds[index] = (byte)biomes[index].id;
         ++index;
      }

      chunk.finish();
      return chunk;
   }

   @Override
   public Chunk getChunkFor(BlockPos pos) {
      // Shifting right by 4 floor-divides by 16 even for negative values, e.g. x = -1 gives chunk
      // -1 and x = -17 gives chunk -2.
      return this.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
   }

   @Override
   public boolean swapChunk(WorldAccess2 world, Chunk chunk, int x, int z) {
      // These overrides return constants: swapChunk and isEmpty report false, while isLoaded,
      // isDirty and trySetState report true.
      return 0x0L != 0L;
   }

   @Override
   public boolean isLoaded(int x, int z) {
      return 0x1L != 0L;
   }

   @Override
   public boolean isEmpty() {
      return 0x0L != 0L;
   }

   @Override
   public boolean isDirty() {
      return 0x4L != 0L;
   }

   @Override
   public BlockPos resolveBlock(World flags, String structureName, BlockPos pos) {
      return null;
   }

   @Override
   public boolean trySetState(boolean flag, TextWriter writer) {
      return 0x1L != 0L;
   }

   @Override
   public int size() {
      return 0;
   }

   @Override
   public void flush() {
   }

   @Override
   public String getName() {
      return name;
   }

   /**
    * The order of these constructions matters. Each OctaveNoise3D draws from the seeded Random, so
    * moving one changes every noise field created after it.
    */
   public TerrainGenerator3(World flags, boolean structuresEnabled, long seed) {
      this.detailBuffer = new double[256];
      this.flags = flags;
      this.structuresEnabled = structuresEnabled;
      this.random = new Random(seed);
      this.lowNoise = new OctaveNoise3D(this.random, 16);
      this.highNoise = new OctaveNoise3D(this.random, 16);
      this.selectNoise = new OctaveNoise3D(this.random, 8);
      this.depthNoise = new OctaveNoise3D(this.random, 4);
      this.detailNoise = new OctaveNoise3D(this.random, 4);
      this.coverageNoise = new OctaveNoise3D(this.random, 10);
      this.biomeNoise = new OctaveNoise3D(this.random, 16);
      this.scatterFeature = new RandomScatterFeature();
      this.searchGoal = new SearchGoal();
      this.scanGoal = new ScanGoal();
      // Blobs of quartz ore of size 14 that replace only netherrack, as StateMatchPredicate.of
      // implies.
      this.tickRule = new BlobFeature(Blocks.quartzOre.getDefaultState(), 14, StateMatchPredicate.of(Blocks.netherrack));
      this.replaceFeature = new BlockPlacementFeature(Blocks.FLOWING_LAVA, true);
      this.plainFeature = new BlockPlacementFeature(Blocks.FLOWING_LAVA, false);
      this.primaryLiquid = new LiquidPlacer(Blocks.BROWN_MUSHROOM);
      this.secondaryLiquid = new LiquidPlacer(Blocks.RED_MUSHROOM);
      this.structureRegistry = new BiomeLayerRegistry();
      this.baseFeature = new ExplosionEffect();
   }

   @Override
   public void setChunk(Chunk chunk, int x, int z) {
      // Only the structure registry runs here, with a null primer in place of a block buffer.
      this.structureRegistry.scatter(this, this.flags, x, z, null);
   }

   @Override
   public List findEntities(CreatureType type, BlockPos pos) {
      // Monsters inside a structure use the registry's entry list. The next branch also grants
      // that list to monsters standing on nether brick at a position the registry contains. Every
      // other case falls back to the biome's spawn list.
      if (type == CreatureType.MONSTER && this.structureRegistry.isInsideStructure(pos)) {
         return this.structureRegistry.getEntries();
      } else {
         return (List)(type != CreatureType.MONSTER || !this.structureRegistry.containsPosition(this.flags, pos) || this.flags.getBlockState(pos.stepDown()).getBlock() != Blocks.NETHER_BRICK ? this.flags.getBiome(pos).getSpawns(type) : this.structureRegistry.getEntries());
      }
   }

   @Override
   public void copyTo(WorldAccess2 world, int chunkX, int chunkZ) {
      // The flag stays true while every feature below runs and is reset only at the end of this
      // method.
      BaseBlock.enabled = true;
      BlockPos origin = new BlockPos(chunkX * 16, 0, chunkZ * 16);
      // The order of the random draws below fixes every later position, so inserting, removing or
      // reordering a feature shifts all placements after it.
      this.structureRegistry.tryGenerate(this.flags, this.random, new GridPos(chunkX, chunkZ));
      int count = 0;

      while (count < 8) {
         // The +8 offsets put x and z in 8..23, a 16-block window shifted half a chunk from the
         // origin. Heights fall in 4..123.
         this.plainFeature.generate(this.flags, this.random, origin.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(120) + 4, this.random.nextInt(16) + 8));
         ++count;
      }

      // the bound is drawn again on every check
      count = 0;
      // The inner draw gives n from 1 to 10, so the bound ranges from 1 to 10.
      while (count < this.random.nextInt(this.random.nextInt(10) + 1) + 1) {
         this.scatterFeature.generate(this.flags, this.random, origin.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(120) + 4, this.random.nextInt(16) + 8));
         ++count;
      }

      count = 0;
      // Without the +1, a draw may give a bound of zero, so this feature can be skipped entirely.
      while (count < this.random.nextInt(this.random.nextInt(10) + 1)) {
         this.searchGoal.generate(this.flags, this.random, origin.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(120) + 4, this.random.nextInt(16) + 8));
         ++count;
      }

      count = 0;
      while (count < 10) {
         this.scanGoal.generate(this.flags, this.random, origin.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(128), this.random.nextInt(16) + 8));
         ++count;
      }

      // Each mushroom placer runs with a 50% chance at a height in 0..127.
      if (this.random.nextBoolean()) {
         this.primaryLiquid
            .generate(this.flags, this.random, origin.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(128), this.random.nextInt(16) + 8));
      }

      if (this.random.nextBoolean()) {
         this.secondaryLiquid
            .generate(this.flags, this.random, origin.offsetBy(this.random.nextInt(16) + 8, this.random.nextInt(128), this.random.nextInt(16) + 8));
      }

      count = 0;
      while (count < 16) {
         // Ore blobs and the lava placements below stay inside the chunk itself (x and z offsets
         // 0..15), at heights 10..117.
         this.tickRule.generate(this.flags, this.random, origin.offsetBy(this.random.nextInt(16), this.random.nextInt(108) + 10, this.random.nextInt(16)));
         ++count;
      }

      count = 0;
      while (count < 16) {
         this.replaceFeature
            .generate(
               this.flags, this.random, origin.offsetBy(this.random.nextInt(16), this.random.nextInt(108) + 10, this.random.nextInt(16))
            );
         ++count;
      }

      BaseBlock.enabled = false;
   }

   /**
    * Samples a 5x17x5 density grid at 4-block horizontal and 8-block vertical spacing, then
    * expands it to 16x128x16 blocks.
    */
   public void fillTerrain(int chunkX, int chunkZ, CipherStrings primer) {
      int cellsPerAxis = 4;
      int fluidLevel = 32;
      int sizeX = cellsPerAxis + 1;
      int sizeY = 17;
      int sizeZ = cellsPerAxis + 1;
      this.noiseGrid = this.fillHeightField(this.noiseGrid, chunkX * cellsPerAxis, 0, chunkZ * cellsPerAxis, sizeX, sizeY, sizeZ);

      // trilinear interpolation of the coarse density grid into 4x8x4 block cells
      for (int cellX = 0; cellX < cellsPerAxis; cellX++) {
         for (int cellZ = 0; cellZ < cellsPerAxis; cellZ++) {
            for (int cellY = 0; cellY < 16; cellY++) {
               double yStep = 0.125;
               // These are the four corners of the cell's bottom face. Corner01 is one step in z
               // and corner10 is one step in x.
               double corner00 = this.noiseGrid[(cellX * sizeZ + cellZ) * sizeY + cellY];
               double corner01 = this.noiseGrid[(cellX * sizeZ + cellZ + 1) * sizeY + cellY];
               double corner10 = this.noiseGrid[((cellX + 1) * sizeZ + cellZ) * sizeY + cellY];
               double corner11 = this.noiseGrid[((cellX + 1) * sizeZ + cellZ + 1) * sizeY + cellY];
               // Per-block vertical increments: each cell spans 8 blocks, so each step adds 1/8 of
               // the difference to the sample above.
               double delta00 = (this.noiseGrid[(cellX * sizeZ + cellZ) * sizeY + cellY + 1] - corner00) * yStep;
               double delta01 = (this.noiseGrid[(cellX * sizeZ + cellZ + 1) * sizeY + cellY + 1] - corner01) * yStep;
               double delta10 = (this.noiseGrid[((cellX + 1) * sizeZ + cellZ) * sizeY + cellY + 1] - corner10) * yStep;
               double delta11 = (this.noiseGrid[((cellX + 1) * sizeZ + cellZ + 1) * sizeY + cellY + 1] - corner11) * yStep;

               for (int subY = 0; subY < 8; subY++) {
                  double xStep = 0.25;
                  double edge0 = corner00;
                  double edge1 = corner01;
                  // Per-block steps along x over the 4 blocks between corner columns.
                  double edgeDelta0 = (corner10 - corner00) * xStep;
                  double edgeDelta1 = (corner11 - corner01) * xStep;

                  for (int subX = 0; subX < 4; subX++) {
                     double zStep = 0.25;
                     double density = edge0;
                     // Per-block step along z, the innermost axis.
                     double densityDelta = (edge1 - edge0) * zStep;

                     for (int subZ = 0; subZ < 4; subZ++) {
                        BlockState state = null;
                        // Below block height 32 the default is lava, and positive density then
                        // overrides it with netherrack. For example, cellY 3 with subY 7 gives y
                        // 31, which is lava unless solid. Above 32, non-solid blocks stay null.
                        if (cellY * 8 + subY < fluidLevel) {
                           state = Blocks.LAVA.getDefaultState();
                        }

                        if (density > 0.0) {
                           state = Blocks.netherrack.getDefaultState();
                        }

                        primer.setSlot(subX + cellX * 4, subY + cellY * 8, subZ + cellZ * 4, state);
                        density += densityDelta;
                     }

                     edge0 += edgeDelta0;
                     edge1 += edgeDelta1;
                  }

                  corner00 += delta00;
                  corner01 += delta01;
                  corner10 += delta10;
                  corner11 += delta11;
               }
            }
         }
      }
   }

   public void buildSurface(int chunkX, int chunkZ, CipherStrings primer) {
      int seaLevel = 64;
      double scale = 0.03125;
      // The two depth fields sample different planes (the second is fixed at y 109), so the gravel
      // and soul sand choices vary independently.
      this.depthBuffer = this.depthNoise.fillNoise(this.depthBuffer, chunkX * 16, chunkZ * 16, 0, 16, 16, 1, scale, scale, 1.0);
      this.depthBuffer2 = this.depthNoise.fillNoise(this.depthBuffer2, chunkX * 16, 109, chunkZ * 16, 16, 1, 16, scale, 1.0, scale);
      this.detailBuffer = this.detailNoise.fillNoise(this.detailBuffer, chunkX * 16, chunkZ * 16, 0, 16, 16, 1, scale * 2.0, scale * 2.0, scale * 2.0);

      for (int z = 0; z < 16; z++) {
         for (int x = 0; x < 16; x++) {
            // A random nudge of up to 0.2 roughens the edges of both patches.
            boolean useAltSurface = this.depthBuffer[z + x * 16] + this.random.nextDouble() * 0.2 > 0.0;
            boolean useAltTop = this.depthBuffer2[z + x * 16] + this.random.nextDouble() * 0.2 > 0.0;
            // The cast truncates toward zero. For example, detail 0 gives depth 3, while detail -9
            // gives 0 and takes the depth <= 0 branch below.
            int depth = (int) (this.detailBuffer[z + x * 16] / 3.0 + 3.0 + this.random.nextDouble() * 0.25);
            // -1 means no surface has started in the current run of solid blocks. Values of 0 or
            // more count the filler blocks still to place.
            int remaining = -1;
            BlockState top = Blocks.netherrack.getDefaultState();
            BlockState filler = Blocks.netherrack.getDefaultState();

            // Columns are scanned top-down, so the first netherrack after empty space is treated
            // as a surface.
            for (int y = 127; y >= 0; y--) {
               // Fresh draws at each y make the bedrock bands ragged. Y 127 and y 0 are always
               // bedrock, and y 123..126 and 1..4 sometimes are. The second draw happens only when
               // the first test passes, which affects how much randomness is used.
               if (y < 127 - this.random.nextInt(5) && y > this.random.nextInt(5)) {
                  BlockState current = primer.getAt(x, y, z);
                  if (current.getBlock() == null || current.getBlock().getMaterial() == Material.EMPTY) {
                     // Empty space ends the current run, so the next netherrack starts a new
                     // surface. Solid blocks other than netherrack leave the counter and the block
                     // untouched.
                     remaining = -1;
                  } else if (current.getBlock() == Blocks.netherrack) {
                     if (remaining == -1) {
                        if (depth <= 0) {
                           top = null;
                           filler = Blocks.netherrack.getDefaultState();
                        } else if (y >= seaLevel - 4 && y <= seaLevel + 1) {
                           top = Blocks.netherrack.getDefaultState();
                           filler = Blocks.netherrack.getDefaultState();
                           if (useAltTop) {
                              top = Blocks.GRAVEL.getDefaultState();
                              filler = Blocks.netherrack.getDefaultState();
                           }

                           if (useAltSurface) {
                              top = Blocks.soulSand.getDefaultState();
                              filler = Blocks.soulSand.getDefaultState();
                           }
                        }

                        if (y < seaLevel && (top == null || top.getBlock().getMaterial() == Material.EMPTY)) {
                           top = Blocks.LAVA.getDefaultState();
                        }

                        remaining = depth;
                        // Surfaces at y 63 or above take the top block and lower ones take filler.
                        // For example, with depth 3 a surface at y 70 writes top at 70 and filler
                        // at 69, 68 and 67.
                        if (y >= seaLevel - 1) {
                           primer.setSlot(x, y, z, top);
                        } else {
                           primer.setSlot(x, y, z, filler);
                        }
                     } else if (remaining > 0) {
                        --remaining;
                        primer.setSlot(x, y, z, filler);
                     }
                  }
               } else {
                  primer.setSlot(x, y, z, Blocks.bedrock.getDefaultState());
               }
            }
         }
      }
   }

   private double[] fillHeightField(double[] densities, int x, int y, int z, int sizeX, int sizeY, int sizeZ) {
      if (densities == null) {
         densities = new double[sizeX * sizeY * sizeZ];
      }

      // The select noise uses these scales divided by 80 and 60, which gives about 8.555
      // horizontally and about 34.22 vertically.
      double horizontalScale = 684.412;
      double verticalScale = 2053.236;
      this.coverageBuffer = this.coverageNoise.fillNoise(this.coverageBuffer, x, y, z, sizeX, 1, sizeZ, 1.0, 0.0, 1.0);
      this.biomeBuffer = this.biomeNoise.fillNoise(this.biomeBuffer, x, y, z, sizeX, 1, sizeZ, 100.0, 0.0, 100.0);
      this.selectBuffer = this.selectNoise.fillNoise(this.selectBuffer, x, y, z, sizeX, sizeY, sizeZ, horizontalScale / 80.0, verticalScale / 60.0, horizontalScale / 80.0);
      this.lowBuffer = this.lowNoise.fillNoise(this.lowBuffer, x, y, z, sizeX, sizeY, sizeZ, horizontalScale, verticalScale, horizontalScale);
      this.highBuffer = this.highNoise.fillNoise(this.highBuffer, x, y, z, sizeX, sizeY, sizeZ, horizontalScale, verticalScale, horizontalScale);
      int index = 0;
      double[] yOffsets = new double[sizeY];
      int yIndex = 0;

      while (yIndex < sizeY) {
         // This sets a cosine ripple of amplitude 2 over the height. Within 4 levels of either
         // end, (4 - d)^3 * 10 is subtracted. At level 0 or 16 this gives 2 - 640 = -638, and
         // subtracting that offset later makes density strongly positive, so the floor and ceiling
         // are solid.
         yOffsets[yIndex] = Math.cos((double)yIndex * Math.PI * 6.0 / (double)sizeY) * 2.0;
         double edgeDistance = (double)yIndex;
         if (yIndex > sizeY / 2) {
            edgeDistance = (double)(sizeY - 1 - yIndex);
         }

         if (edgeDistance < 4.0) {
            edgeDistance = 4.0 - edgeDistance;
            yOffsets[yIndex] -= edgeDistance * edgeDistance * edgeDistance * 10.0;
         }

         ++yIndex;
      }

      for (int xIndex = 0; xIndex < sizeX; xIndex++) {
         for (int zIndex = 0; zIndex < sizeZ; zIndex++) {
            double bottomLimit = 0.0;

            // Y is the innermost loop, then z, then x, which matches the (x * sizeZ + z) * sizeY +
            // y indexing used by fillTerrain.
            for (int level = 0; level < sizeY; level++) {
               double density = 0.0;
               double offset = yOffsets[level];
               double low = this.lowBuffer[index] / 512.0;
               double high = this.highBuffer[index] / 512.0;
               // This maps the select noise to a blend weight. For example, 0 gives 0.5, an even
               // mix of the low and high noise. Values outside 0..1 pick one field outright.
               double blend = (this.selectBuffer[index] / 10.0 + 1.0) / 2.0;
               if (blend < 0.0) {
                  density = low;
               } else if (blend > 1.0) {
                  density = high;
               } else {
                  density = low + (high - low) * blend;
               }

               density -= offset;
               if (level > sizeY - 4) {
                  // Levels 14, 15 and 16 fade toward -10 with weights of about 1/3, 2/3 and
                  // exactly 1, so the top sample is always -10. The division is done in float.
                  double topFade = (double)((level - (sizeY - 4)) / 3.0F);
                  density = density * (1.0 - topFade) + -10.0 * topFade;
               }

               if ((double)level < bottomLimit) {
                  double bottomFade = MathHelper.clampDouble((bottomLimit - (double)level) / 4.0, 0.0, 1.0);
                  density = density * (1.0 - bottomFade) + -10.0 * bottomFade;
               }

               densities[index] = density;
               index++;
            }
         }
      }

      return densities;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String decodeModifiedUtf8(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];
      int index = 0;

      while (index < bytes.length) {
         // Masking makes the byte unsigned. Values below 192 are taken as single characters,
         // 192..223 start two-byte sequences, and higher values start three-byte sequences.
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[length++] = (char)value;
         } else if (value < 224) {
            // A two-byte sequence joins 5 bits from the lead byte with 6 bits from the next byte.
            // For example, 0xC3 0xA9 gives (3 << 6) | 41 = 233.
            chars[length++] = (char)(
               ((char)(value & 31)) << 6 | (bytes[++index] & 63)
            );
         } else if (index < bytes.length - 2) {
            // A three-byte sequence is decoded only when two bytes follow it. Otherwise the lead
            // byte is dropped.
            chars[length++] = (char)(
               ((char)(value & 15)) << 12
                  | (bytes[++index] & 63) << 6
                  | (bytes[++index] & 63)
            );
         }

         index++;
      }

      return new String(chars, 0, length);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Because of erasure, the cast to T is unchecked, so any Throwable, checked ones included,
      // leaves without being declared. The RuntimeException return type lets callers write throw
      // rethrow(x).
      throw (T)thrown;
   }

   // Decrypts the generator name with a DES key derived from the class key.
   static {
      try {
         long keySeed = key ^ 0xe9ccadfab78b8cd7L ^ 0xe9ccacdec8b68befL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (keySeed >>> 56);
         int keyIndex = 1;

         while (keyIndex < 8) {
            // The key bytes are laid out big-endian. Byte i shifts the earlier bytes out to the
            // left and then keeps the top 8 bits, so byte 1 is bits 48..55 of keySeed.
            keyBytes[keyIndex] = (byte)(keySeed << keyIndex * 8 >>> 56);
            keyIndex++;
         }

         // The cipher decrypts with DES in CBC mode using PKCS5 padding.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         name = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Any failure, checked or not, propagates out of the initializer unchanged.
         throw rethrow(thrown);
      }
   }
}
