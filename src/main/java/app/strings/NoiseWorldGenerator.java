/*
 * Builds chunks of a single-block terrain from layered 3D noise. getChunk reseeds the shared
 * Random from the chunk coordinates, loads a 16x16 biome region, fills blocks through fillTerrain,
 * rewrites column tops in buildSurface and copies biome ids into the new Chunk. fillTerrain asks
 * sampleNoise for a coarse 3x33x3 density lattice and interpolates it into 16x128x16 slots. The
 * noise buffers, biome array and Random are fields reused by every call, so calls share state.
 * getName returns a label decrypted once when the class initializes.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NoiseWorldGenerator implements WorldAccess2 {
	/**
	 * Seeds the five noise generators in the constructor, then is reseeded per chunk in getChunk.
	 */
	private Random random;
	private World level;
	private OctaveNoise3D lowNoiseGen;
	private OctaveNoise3D highNoiseGen;
	private OctaveNoise3D selectorGen;
	public OctaveNoise3D scaleGen;
	public OctaveNoise3D depthGen;
	/**
	 * Buffers handed back to the noise generators on each sampleNoise call so they can be refilled
	 * rather than reallocated.
	 */
	double[] lowNoise;
	double[] highNoise;
	double[] selectorNoise;
	double[] scaleNoise;
	double[] depthNoise;
	/**
	 * Density lattice of 3*33*3 = 297 values, laid out x-major, then z, then y.
	 */
	private double[] cellNoise;
	/**
	 * Biome region of 16x16 columns, passed back to the biome source for reuse.
	 */
	private Biome[] columns;
	public static boolean assertionsDisabled;
	/**
	 * Per-class key seed from Bootstrap3; the static block and getName each mix further constants
	 * into a local copy.
	 */
	private final static long cipherSalt = Bootstrap3.forClass(
			0xd95f2cb946b021acl ^ 0xef34c253e4dd6ec0l, 
			0xb84008dbd6671d73l ^ 0xe6b6a5f9f72c7a1bl, 
			MethodHandles.lookup().lookupClass()).key(
					0x408d9fb87b87fdd3l ^ 0x408d6865a1388f4el);
	/**
	 * Assigned only in the static initializer and returned by getName.
	 */
	private final static String label;
	static {
		long _ciphertextKey = cipherSalt;
		
		
		try {
			_ciphertextKey ^= 0xd803a579dbbab31bl ^ 0xd803bff4933f48d4l;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int opmode = Cipher.DECRYPT_MODE;
			SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
			// Key bytes are taken big-endian from the long: byte 0 is the top 8 bits, and byte i
			// shifts left by 8*i before taking the top 8, so byte 1 is the second-highest byte.
			byte[] key = new byte[8];
			key[0] = (byte)(_ciphertextKey >>> 56);
			for (int i = 1; i < 8; i++) {
				key[i] = (byte)(_ciphertextKey << i * 8 >>> 56);
			}
			cipher.init(opmode, kf.generateSecret(new DESKeySpec(key)), 
					new IvParameterSpec(new byte[8]));
			int varId = -1;
			// Decrypts the ISO-8859-1 bytes of the literal, decodes them with decodeUtf and
			// interns the result.
			String ciphertext = decodeUtf(cipher.doFinal(
					"".getBytes(
					"ISO-8859-1"))).intern();
			
			label = ciphertext;
		}
		catch (Throwable t) {
			// Any failure escapes unchecked, so class initialization fails and the class cannot be
			// used.
			throw rethrow(t);
		}
	}
	public NoiseWorldGenerator(World world, long seed)
  {
    this.level = world;
    this.random = new Random(seed);
    // Each generator consumes values from the same Random, so changing this order changes the
    // terrain produced for a given seed.
    this.lowNoiseGen = new OctaveNoise3D(this.random, 16);
    this.highNoiseGen = new OctaveNoise3D(this.random, 16);
    this.selectorGen = new OctaveNoise3D(this.random, 8);
    this.scaleGen = new OctaveNoise3D(this.random, 10);
    this.depthGen = new OctaveNoise3D(this.random, 16);
  }
	@Override
	public Chunk getChunk(int chunkX, int chunkZ)
  {
    // The long literals make the arithmetic 64-bit; chunk (1, 0) gives seed 341873128712.
    this.random.setSeed(chunkX * 341873128712L + chunkZ * 132897987541L);
    CipherStrings primer = new CipherStrings();
    // Region starts at the chunk's block corner and spans 16x16; the xor with 0 leaves each value
    // unchanged.
    this.columns = this.level.getBiomeSource().getTilesRegion(this.columns, chunkX * 16 ^ 0, chunkZ * 16 ^ 0, 16 ^ 0, 16 ^ 0);
    fillTerrain(chunkX, chunkZ, primer);
    buildSurface(primer);
    Chunk chunk = new Chunk(this.level, primer, chunkX, chunkZ);
    byte[] biomeIds = chunk.getBiomeIds();
    for (int k = 0 ^ 0; k < biomeIds.length; k++) {
      biomeIds[k] = ((byte)this.columns[k].id);
    }
    chunk.finish();
    return chunk;
  }
  
  public void fillTerrain(int chunkX, int chunkZ, CipherStrings primer)
  {
    // Two cells per horizontal axis, eight blocks each, cover 16 blocks; the lattice needs one
    // more point per axis.
    int cells = 2;
    int noiseSizeX = cells + 1;
    int noiseSizeY = 33;
    int noiseSizeZ = cells + 1;
    // Sample origin is given in cell units, so chunk 3 starts at lattice x 6.
    this.cellNoise = sampleNoise(this.cellNoise, chunkX * cells, 0, chunkZ * cells, noiseSizeX, noiseSizeY, noiseSizeZ);
    for (int cellX = 0 ^ 0; cellX < cells; cellX++)
    {
      for (int cellZ = 0 ^ 0; cellZ < cells; cellZ++)
      {
        // 32 vertical cells, each four blocks high
        for (int cellY = 0; cellY < 32; cellY++)
        {
          // One quarter per step, because each vertical cell is four blocks high.
          double yStep = 0.25D;
          
          // Index ((x*sizeZ)+z)*sizeY+y matches sampleNoise's loop order; cellX 1, cellZ 0, cellY
          // 5 gives (3+0)*33+5 = 104.
          double c00 = this.cellNoise[((cellX + 0) * noiseSizeZ + cellZ + 0) * noiseSizeY + cellY + 0];
          double c01 = this.cellNoise[((cellX + 0) * noiseSizeZ + cellZ + 1) * noiseSizeY + cellY + 0];
          double c10 = this.cellNoise[((cellX + 1) * noiseSizeZ + cellZ + 0) * noiseSizeY + cellY + 0];
          double c11 = this.cellNoise[((cellX + 1) * noiseSizeZ + cellZ + 1) * noiseSizeY + cellY + 0];
          
          double dy00 = (this.cellNoise[((cellX + 0) * noiseSizeZ + cellZ + 0) * noiseSizeY + cellY + 1] - c00) * yStep;
          double dy01 = (this.cellNoise[((cellX + 0) * noiseSizeZ + cellZ + 1) * noiseSizeY + cellY + 1] - c01) * yStep;
          double dy10 = (this.cellNoise[((cellX + 1) * noiseSizeZ + cellZ + 0) * noiseSizeY + cellY + 1] - c10) * yStep;
          double dy11 = (this.cellNoise[((cellX + 1) * noiseSizeZ + cellZ + 1) * noiseSizeY + cellY + 1] - c11) * yStep;
          for (int subY = 0 ^ 0; subY < 4; subY++)
          {
            double xStep = 0.125D;
            
            double atZ0 = c00;
            double atZ1 = c01;
            
            // One eighth per step, because each horizontal cell is eight blocks wide; z uses the
            // same step.
            double dxZ0 = (c10 - c00) * xStep;
            double dxZ1 = (c11 - c01) * xStep;
            for (int subX = 0 ^ 0; subX < 8; subX++)
            {
              double zStep = 0.125D;
              
              double density = atZ0;
              
              double dz = (atZ1 - atZ0) * zStep;
              for (int subZ = 0 ^ 0; subZ < 8; subZ++)
              {
                // Non-positive density leaves the slot as null, which reads as empty.
                BlockState block = null;
                if (density > 0.0D) {
                  block = Blocks.END_STONE.create();
                }
                // Block x and z run 0..15 and y runs 0..127 (32 cells of 4).
                primer.setSlot(subX + cellX * 8, subY + cellY * 4, subZ + cellZ * 8, block);
                density += dz;
              }
              atZ0 += dxZ0;
              atZ1 += dxZ1;
            }
            c00 += dy00;
            c01 += dy01;
            c10 += dy10;
            c11 += dy11;
          }
        }
      }
    }
  }
  
  private double[] sampleNoise(double[] buffer, int x, int y, int z, int sizeX, int sizeY, int sizeZ)
  {
    // A supplied buffer is reused as is, so it must hold at least sizeX*sizeY*sizeZ values.
    if (buffer == null) {
      buffer = new double[sizeX * sizeY * sizeZ];
    }
    double horizontalScale = 684.412D;
    double verticalScale = 684.412D;
    this.scaleNoise = this.scaleGen.sample(this.scaleNoise, x, z, sizeX, sizeZ, 1.121D, 1.121D, 0.5D);
    this.depthNoise = this.depthGen.sample(this.depthNoise, x, z, sizeX, sizeZ, 200.0D, 200.0D, 0.5D);
    // Doubling gives 1368.824 horizontally while vertical stays 684.412; the selector then samples
    // at 17.11 and 4.277525.
    horizontalScale *= 2.0D;
    this.selectorNoise = this.selectorGen.fillNoise(this.selectorNoise, x, y, z, sizeX, sizeY, sizeZ, horizontalScale / 80.0D, verticalScale / 160.0D, horizontalScale / 80.0D);
    this.lowNoise = this.lowNoiseGen.fillNoise(this.lowNoise, x, y, z, sizeX, sizeY, sizeZ, horizontalScale, verticalScale, horizontalScale);
    this.highNoise = this.highNoiseGen.fillNoise(this.highNoise, x, y, z, sizeX, sizeY, sizeZ, horizontalScale, verticalScale, horizontalScale);
    
    int index = 0;
    for (int sampleX = 0 ^ 0; sampleX < sizeX; sampleX++) {
      for (int sampleZ = 0 ^ 0; sampleZ < sizeZ; sampleZ++)
      {
        float fx = (sampleX + x) / 1.0F;
        float fz = (sampleZ + z) / 1.0F;
        // Distance from the origin in lattice units shapes the land: distance 0 gives 100, clamped
        // to 80; distance 10 gives 20; distance 25 and beyond clamps to -100.
        float heightOffset = 100.0F - MathHelper.sqrt(fx * fx + fz * fz) * 8.0F;
        if (heightOffset > 80.0F) {
          heightOffset = 80.0F;
        }
        if (heightOffset < -100.0F) {
          heightOffset = -100.0F;
        }
        for (int sampleY = 0 ^ 0; sampleY < sizeY; sampleY++)
        {
          double value = 0.0D;
          
          double low = this.lowNoise[index] / 512.0D;
          double high = this.highNoise[index] / 512.0D;
          
          // Maps selector/10 from [-1, 1] onto [0, 1]; values outside pick low or high outright
          // instead of mixing.
          double blend = (this.selectorNoise[index] / 10.0D + 1.0D) / 2.0D;
          if (blend < 0.0D) {
            value = low;
          } else if (blend > 1.0D) {
            value = high;
          } else {
            value = low + (high - low) * blend;
          }
          value -= 8.0D;
          
          value += heightOffset;
          
          int fadeCells = 2;
          // With sizeY 33 the fade starts above sample 14 and grows by 1/64 per sample, so sample
          // 32 mixes 18/64 = 0.28125 of -3000.
          if (sampleY > sizeY / 2 - fadeCells)
          {
            double topFade = MathHelper.clampDouble((sampleY - (sizeY / 2 - fadeCells)) / 64.0F, 0.0D, 1.0D);
            value = value * (1.0D - topFade) + -3000.0D * topFade;
          }
          fadeCells = 8;
          if (sampleY < fadeCells)
          {
            // Weight is (8 - y)/7: y 7 gives 1/7, and y 0 gives 8/7, pushing the value slightly
            // past -30.
            double bottomFade = (fadeCells - sampleY) / (fadeCells - 1.0F);
            value = value * (1.0D - bottomFade) + -30.0D * bottomFade;
          }
          // Advances in x, z, y order, the same order fillTerrain uses to index the lattice.
          buffer[(index++)] = value;
        }
      }
    }
    return buffer;
  }
  @Override
	public Chunk getChunkFor(BlockPos blockpos)
  {
    // Arithmetic shift floors negative coordinates, so block x -1 maps to chunk -1.
    return getChunk(blockpos.getX() >> 4 ^ 0, blockpos.getZ() >> 4 ^ 0);
  }
	
  public void buildSurface(CipherStrings primer)
  {
    for (int x = 0 ^ 0; x < 16; x++) {
      for (int z = 0 ^ 0; z < 16; z++)
      {
        int surfaceDepth = 1;
        // -1 means the scan is not inside a run of solid blocks.
        int remaining = -1;
        
        BlockState top = Blocks.END_STONE.create();
        
        BlockState filler = Blocks.END_STONE.create();
        // Scans each column from the top down, so the first solid block met is the surface.
        for (int y = 127; y >= 0; y--)
        {
          BlockState current = primer.getAt(x, y, z);
          // Blocks of this material end the current run, so the next solid block is treated as a
          // new surface.
          if (current.getFactory().getMaterial() == Material.lenientDefault)
          {
            remaining = -1;
          }
          else if (current.getFactory() == Blocks.STONE)
          {
            if (remaining == -1)
            {
              if (surfaceDepth <= 0)
              {
                top = Blocks.AIR.create();
                filler = Blocks.END_STONE.create();
              }
              // With surfaceDepth 1, the top block is followed by at most one filler block before
              // the run stops changing blocks.
              remaining = surfaceDepth;
              if (y >= 0)
              {
                primer.setSlot(x, y, z, top);
              }
              else
              {
                primer.setSlot(x, y, z, filler);
              }
            }
            else if (remaining > 0)
            {
              remaining--;
              
              primer.setSlot(x, y, z, filler);
            }
          }
        }
      }
    }
  }
	/**
	 * Decodes 1 to 3 byte UTF-8-style sequences: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. A
	 * three-byte lead without two following bytes is dropped. The output is never longer than the
	 * input.
	 */
	private static String decodeUtf(byte[] ciphertext) {
		int varId = 0;
		char[] plaintext = new char[ciphertext.length];
		for (int i1 = 0; i1 < plaintext.length; i1++) {
			int c1 = ciphertext[i1] & 255;
			if (c1 < 192) {
				plaintext[(varId++)] = (char)c1;
			}
			else if (c1 < 224) {
				char ch = (char)((char)(c1 & 31) << 6);
				plaintext[(varId++)] = (char)(ch | (char)(ciphertext[(++i1)] & 63));
			}
			else if (i1 < plaintext.length - 2) {
				char ch = (char)((char)(c1 & 15) << 12);
				ch = (char)(ch | (char)(ciphertext[(++i1)] & 63) << 6);
				plaintext[(varId++)] = (char)(ch | (char)(ciphertext[(++i1)] & 63));
			}
		}
		return new String(plaintext, 0, varId);
	}
	/**
	 * The cast to T is erased, so the original Throwable is thrown without wrapping; the return
	 * type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	@Override
	public boolean isLoaded(int localChunkX, int localChunkZ) {
		return true;
	}
	@Override
	public void setChunk(Chunk chunk, int x, int z) {
	}
	@Override
	public void copyTo(WorldAccess2 server, int chunkX, int chunkZ) {
		// The flag is raised only while the biome decorates, using the world's Random rather than
		// this generator's.
		BaseBlock.enabled = true;
		BlockPos location = new BlockPos(chunkX * 16, 0, chunkZ * 16);
		// The biome is taken 16 blocks along x and z from the chunk's corner.
		this.level.getBiome(location.offsetBy(16, 0, 16)).buildSurface(this.level, this.level.random, location);
		BaseBlock.enabled = false;
	}
	@Override
	public void flush() {
	}
	@Override
	public boolean isDirty() {
		return true;
	}
	@Override
	public String getName() {
		long _ciphertextKey = cipherSalt;
		_ciphertextKey ^= 0x735a2374096d464fl ^ 0x735a223dbbf6e311l;
		// Returns the label decrypted during class initialization; the key mixed above is not used
		// here.
		return label;
	}
	@Override
	public List findEntities(CreatureType type, BlockPos pos) {
		// Spawn lists come straight from the biome at the given position.
		return this.level.getBiome(pos).getSpawns(type);
	}
	@Override
	public boolean trySetState(boolean initial, TextWriter log) {
		return true;
	}
	@Override
	public boolean isEmpty() {
		return false;
	}
	@Override
	public int size() {
		return 0;
	}
	@Override
	public boolean swapChunk(WorldAccess2 world, Chunk chunk, int x, int y) {
		return false;
	}
	@Override
	public BlockPos resolveBlock(World world, String data, BlockPos location) {
		return null;
	}
}
