package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NoiseWorldGenerator implements WorldAccess2 {
	private Random random;
	private World level;
	private OctaveNoise3D lowNoiseGen;
	private OctaveNoise3D highNoiseGen;
	private OctaveNoise3D selectorGen;
	public OctaveNoise3D scaleGen;
	public OctaveNoise3D depthGen;
	double[] lowNoise;
	double[] highNoise;
	double[] selectorNoise;
	double[] scaleNoise;
	double[] depthNoise;
	private double[] cellNoise;
	private Biome[] columns;
	public static boolean assertionsDisabled;
	private final static long cipherSalt = Bootstrap3.forClass(
			0xd95f2cb946b021acl ^ 0xef34c253e4dd6ec0l, 
			0xb84008dbd6671d73l ^ 0xe6b6a5f9f72c7a1bl, 
			MethodHandles.lookup().lookupClass()).key(
					0x408d9fb87b87fdd3l ^ 0x408d6865a1388f4el);
	private final static String label;
	static {
		long _ciphertextKey = cipherSalt;
		
		
		try {
			_ciphertextKey ^= 0xd803a579dbbab31bl ^ 0xd803bff4933f48d4l;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int opmode = Cipher.DECRYPT_MODE;
			SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
			byte[] key = new byte[8];
			key[0] = (byte)(_ciphertextKey >>> 56);
			for (int i = 1; i < 8; i++) {
				key[i] = (byte)(_ciphertextKey << i * 8 >>> 56);
			}
			cipher.init(opmode, kf.generateSecret(new DESKeySpec(key)), 
					new IvParameterSpec(new byte[8]));
			int varId = -1;
			String ciphertext = decodeUtf(cipher.doFinal(
					"".getBytes(
					"ISO-8859-1"))).intern();
			
			label = ciphertext;
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	public NoiseWorldGenerator(World w, long seed)
  {
    this.level = w;
    this.random = new Random(seed);
    this.lowNoiseGen = new OctaveNoise3D(this.random, 16);
    this.highNoiseGen = new OctaveNoise3D(this.random, 16);
    this.selectorGen = new OctaveNoise3D(this.random, 8);
    this.scaleGen = new OctaveNoise3D(this.random, 10);
    this.depthGen = new OctaveNoise3D(this.random, 16);
  }
	@Override
	public Chunk getChunk(int i, int j)
  {
    this.random.setSeed(i * 341873128712L + j * 132897987541L);
    CipherStrings CipherStrings = new CipherStrings();
    this.columns = this.level.getBiomeSource().getTilesRegion(this.columns, i * 16 ^ 0, j * 16 ^ 0, 16 ^ 0, 16 ^ 0);
    fillTerrain(i, j, CipherStrings);
    buildSurface(CipherStrings);
    Chunk chunk = new Chunk(this.level, CipherStrings, i, j);
    byte[] abyte = chunk.getBiomeIds();
    for (int k = 0 ^ 0; k < abyte.length; k++) {
      abyte[k] = ((byte)this.columns[k].id);
    }
    chunk.finish();
    return chunk;
  }
  
  public void fillTerrain(int x, int y, CipherStrings CipherStrings)
  {
    int i1 = 2;
    int k1 = i1 + 1;
    int l1 = 33;
    int i2 = i1 + 1;
    this.cellNoise = sampleNoise(this.cellNoise, x * i1, 0, y * i1, k1, l1, i2);
    for (int j2 = 0 ^ 0; j2 < i1; j2++)
    {
      for (int k2 = 0 ^ 0; k2 < i1; k2++)
      {
        // 32 vertical cells, each four blocks high
        for (int cellY = 0; cellY < 32; cellY++)
        {
          double d = 0.25D;
          
          double d1 = this.cellNoise[((j2 + 0) * i2 + k2 + 0) * l1 + cellY + 0];
          double d2 = this.cellNoise[((j2 + 0) * i2 + k2 + 1) * l1 + cellY + 0];
          double d3 = this.cellNoise[((j2 + 1) * i2 + k2 + 0) * l1 + cellY + 0];
          double d4 = this.cellNoise[((j2 + 1) * i2 + k2 + 1) * l1 + cellY + 0];
          
          double d5 = (this.cellNoise[((j2 + 0) * i2 + k2 + 0) * l1 + cellY + 1] - d1) * d;
          double d6 = (this.cellNoise[((j2 + 0) * i2 + k2 + 1) * l1 + cellY + 1] - d2) * d;
          double d7 = (this.cellNoise[((j2 + 1) * i2 + k2 + 0) * l1 + cellY + 1] - d3) * d;
          double d8 = (this.cellNoise[((j2 + 1) * i2 + k2 + 1) * l1 + cellY + 1] - d4) * d;
          for (int l2 = 0 ^ 0; l2 < 4; l2++)
          {
            double d9 = 0.125D;
            
            double d10 = d1;
            double d11 = d2;
            
            double d12 = (d3 - d1) * d9;
            double d13 = (d4 - d2) * d9;
            for (int i3 = 0 ^ 0; i3 < 8; i3++)
            {
              double d14 = 0.125D;
              
              double d15 = d10;
              
              double d16 = (d11 - d10) * d14;
              for (int j3 = 0 ^ 0; j3 < 8; j3++)
              {
                BlockState block = null;
                if (d15 > 0.0D) {
                  block = Blocks.END_STONE.create();
                }
                CipherStrings.setSlot(i3 + j2 * 8, l2 + cellY * 4, j3 + k2 * 8, block);
                d15 += d16;
              }
              d10 += d12;
              d11 += d13;
            }
            d1 += d5;
            d2 += d6;
            d3 += d7;
            d4 += d8;
          }
        }
      }
    }
  }
  
  private double[] sampleNoise(double[] is, int x, int seaLevel, int z, int sizeX, int sizeY, int sizeZ)
  {
    if (is == null) {
      is = new double[sizeX * sizeY * sizeZ];
    }
    double d = 684.412D;
    double d1 = 684.412D;
    this.scaleNoise = this.scaleGen.sample(this.scaleNoise, x, z, sizeX, sizeZ, 1.121D, 1.121D, 0.5D);
    this.depthNoise = this.depthGen.sample(this.depthNoise, x, z, sizeX, sizeZ, 200.0D, 200.0D, 0.5D);
    d *= 2.0D;
    this.selectorNoise = this.selectorGen.fillNoise(this.selectorNoise, x, seaLevel, z, sizeX, sizeY, sizeZ, d / 80.0D, d1 / 160.0D, d / 80.0D);
    this.lowNoise = this.lowNoiseGen.fillNoise(this.lowNoise, x, seaLevel, z, sizeX, sizeY, sizeZ, d, d1, d);
    this.highNoise = this.highNoiseGen.fillNoise(this.highNoise, x, seaLevel, z, sizeX, sizeY, sizeZ, d, d1, d);
    
    int k1 = 0;
    for (int l1 = 0 ^ 0; l1 < sizeX; l1++) {
      for (int i2 = 0 ^ 0; i2 < sizeZ; i2++)
      {
        float f = (l1 + x) / 1.0F;
        float f1 = (i2 + z) / 1.0F;
        float f2 = 100.0F - MathHelper.sqrt(f * f + f1 * f1) * 8.0F;
        if (f2 > 80.0F) {
          f2 = 80.0F;
        }
        if (f2 < -100.0F) {
          f2 = -100.0F;
        }
        for (int j2 = 0 ^ 0; j2 < sizeY; j2++)
        {
          double d2 = 0.0D;
          
          double d3 = this.lowNoise[k1] / 512.0D;
          double d4 = this.highNoise[k1] / 512.0D;
          
          double d5 = (this.selectorNoise[k1] / 10.0D + 1.0D) / 2.0D;
          if (d5 < 0.0D) {
            d2 = d3;
          } else if (d5 > 1.0D) {
            d2 = d4;
          } else {
            d2 = d3 + (d4 - d3) * d5;
          }
          d2 -= 8.0D;
          
          d2 += f2;
          
          int k2 = 2;
          if (j2 > sizeY / 2 - k2)
          {
            double d6 = MathHelper.clampDouble((j2 - (sizeY / 2 - k2)) / 64.0F, 0.0D, 1.0D);
            d2 = d2 * (1.0D - d6) + -3000.0D * d6;
          }
          k2 = 8;
          if (j2 < k2)
          {
            double d7 = (k2 - j2) / (k2 - 1.0F);
            d2 = d2 * (1.0D - d7) + -30.0D * d7;
          }
          is[(k1++)] = d2;
        }
      }
    }
    return is;
  }
  @Override
	public Chunk getChunkFor(BlockPos blockpos)
  {
    return getChunk(blockpos.getX() >> 4 ^ 0, blockpos.getZ() >> 4 ^ 0);
  }
	
  public void buildSurface(CipherStrings CipherStrings)
  {
    for (int k = 0 ^ 0; k < 16; k++) {
      for (int l = 0 ^ 0; l < 16; l++)
      {
        int i1 = 1;
        int j1 = -1;
        
        BlockState block = Blocks.END_STONE.create();
        
        BlockState block1 = Blocks.END_STONE.create();
        for (int k1 = 127; k1 >= 0; k1--)
        {
          BlockState block2 = CipherStrings.getAt(k, k1, l);
          if (block2.getFactory().getMaterial() == Material.lenientDefault)
          {
            j1 = -1;
          }
          else if (block2.getFactory() == Blocks.STONE)
          {
            if (j1 == -1)
            {
              if (i1 <= 0)
              {
                block = Blocks.AIR.create();
                block1 = Blocks.END_STONE.create();
              }
              j1 = i1;
              if (k1 >= 0)
              {
                CipherStrings.setSlot(k, k1, l, block);
              }
              else
              {
                CipherStrings.setSlot(k, k1, l, block1);
              }
            }
            else if (j1 > 0)
            {
              j1--;
              
              CipherStrings.setSlot(k, k1, l, block1);
            }
          }
        }
      }
    }
  }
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
		BaseBlock.enabled = true;
		BlockPos location = new BlockPos(chunkX * 16, 0, chunkZ * 16);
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
		return label;
	}
	@Override
	public List findEntities(CreatureType layer, BlockPos chunk) {
		return this.level.getBiome(chunk).getSpawns(layer);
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
