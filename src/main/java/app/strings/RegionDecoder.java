/*
 * Produces a biome-map layer. For each cell it keeps the parent layer's id or swaps it for a
 * replacement id, based on a second layer's value at the same cell, pseudo-random draws, and the
 * cell's four neighbours. Both input layers are read over a window one cell larger on every side,
 * so neighbour lookups at the region's edge stay inside the arrays. The static block builds the
 * debug label and the logger when the class loads, before any instance exists.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegionDecoder extends ImageFilter {

	private static final String label;
	/**
	 * Static initialisers run in textual order, so this is set before the static block derives the
	 * DES key from it.
	 */
	private static final long seed = Bootstrap3.create(0xa4f2e65d2413bcf7L ^ 0x73d5207ccbb77f2cL,
			0xc0e6305c73491729L ^ 0x38c7e58944247f02L, MethodHandles.lookup().lookupClass()).scale(0x877026119fc39cd6L ^ 0x8770f58ac527ae67L);
	private final static Logger logger;
	public static boolean debugOff;
	/**
	 * Second input layer, read over the same window as parent, whose value at each cell chooses
	 * the branch taken.
	 */
	private ImageFilter delegate;

	static {
		try {
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] key = new byte[8];
			long word = seed ^ (0x5d804605fefbdf2L ^ 0x5d860dcc509847bL);
			key[0] = (byte)(word >>> 56);
			// Each step moves byte i to the top and then down, so the key holds the word's bytes
			// most significant first; for i=1, word << 8 drops byte 0 and >>> 56 leaves byte 1.
			for (int i = 1; i < 8; ++i) key[i] = (byte)(word << i*8 >>> 56);
			SecretKey secret = factory.generateSecret(new DESKeySpec(key));
			IvParameterSpec params = new IvParameterSpec(new byte[8]);
			c.init(mode, secret, params);

			String
					text = decodeUtf8(c.doFinal("".getBytes("ISO-8859-1")));
			text = text.intern();
			label = text;
			logger = LogManager.getLogger();
		}
		catch (Throwable t) {
			// Any failure, checked or not, escapes unchanged and the class fails to initialise.
			throw rethrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}

	public RegionDecoder(long seed,
						 ImageFilter delegate_, ImageFilter overworldRegionDecoder) {
		super(seed);
		// delegate_ feeds parent, and overworldRegionDecoder feeds delegate.
		this.parent = delegate_;

		this.delegate = overworldRegionDecoder;
	}

	/**
	 * Decodes a region, replacing biomes with their variants where the delegate layer
	 * and the neighbouring biomes allow it.
	 */
	@Override
	public int[] decodeRegion(int x, int y, int w, int h) {
		// this loads the required pixels (with a one pixel border) from the parent layer
		int a		[] = parent.decodeRegion(x-1, y-1, w+2, h+2);
		final int b     [] = delegate.decodeRegion(x-1, y-1, w+2, h+2);
		final int[] ar = ArrayFactory.borrow(w * h);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				initChunkSeed((long)(i + x), (long)(j + y));
				// Output cell (i, j) sits at (i+1, j+1) in the bordered array of width w+2; with
				// w=4, cell (0,0) reads index 1+6=7.
				final int aj = a[(i+1) + (j+1)*(w+2)];
				final int bj = b[(i+1) + (j+1)*(w+2)];

				if (debugOff) {
					throw new NullPointerException();
				}

				// True when bj is 2, 31, 60 and so on; these cells always reach the replacement
				// table.
				final boolean variant = (bj - 2) % 29 == 0;
				if (aj > 255) {
					logger.debug(label + aj);
				}

				// For bj of 3, 32, 61 and so on, a non-zero aj below 128 becomes aj+128 only if
				// Biome knows that id.
				if (aj != 0 && bj >= 2 && (bj - 2) % 29 == 1 && aj < 128) {
					if (Biome.getBiome(aj + 128) != null) {
						ar[i + j*w] = aj + 128;
					} else {
						ar[i + j*w] = aj;
					}
				} else if (nextInt(3) != 0 && !variant) {
					ar[i + j*w] = aj;
				} else {
					int result = aj;
					// pick the replacement biome for the centre biome
					if (Biome.mesaBryce.id == aj) result = Biome.icePlains.id;
					else if (Biome.mutated.id == aj) result = Biome.swamp.id;
					else if (Biome.desertHills.id == aj) result = Biome.deepOcean.id;
					else if (Biome.extremeHillsDef.id == aj) result = Biome.sandMesa.id;
					else if (Biome.terrainLayerF.id == aj) result = Biome.birchForest.id;
					else if (Biome.forestVar.id == aj) result = Biome.taigaVar.id;
					else if (Biome.frozenRiverDef.id == aj) result = Biome.extremeHills.id;
					else if (Biome.sandMesa.id == aj) {
						if (nextInt(3) == 0) {
							result = Biome.swamp.id;
						} else result = Biome.mutated.id;
					}
					else if (Biome.forest.id == aj) result = Biome.forestHills.id;
					else if (Biome.stoneBeach.id == aj) result = Biome.river.id;
					else if (Biome.defaultBiome.id == aj) result = Biome.savanna.id;
					else if (Biome.plainsMutated.id == aj) result = Biome.iceSpikes.id;
					else if (Biome.frozenRiver.id == aj) result = Biome.frozenOcean.id;
					else if (biomeMatches(aj, Biome.mushroomShore.id)) result = Biome.mushroomIsland.id;
					else if (Biome.savanna.id == aj && nextInt(3) == 0) {
						if (nextInt(2) == 0) {
							result = Biome.sandMesa.id;
						} else result = Biome.mutated.id;
					}

					// use the +128 variant if it exists, otherwise keep the original biome
					if (variant && result != aj) {
						if (Biome.getBiome(result + 128) != null) {
							result += 128;
						} else {
							result = aj;
						}
					}

					if (result == aj) {
						ar[i + j*w] = aj;
					} else {
						// Neighbours come from the bordered parent array: one row up, one column
						// right, one column left, one row down.
						final int above = a[(i+1) + j*(w+2)];
						final int right = a[(i+2) + (j+1)*(w+2)];
						final int left = a[i + (j+1)*(w+2)];
						final int below = a[(i+1) + (j+2)*(w+2)];
						int matches = 0;
						if (biomeMatches(above, aj)) matches++;
						if (biomeMatches(right, aj)) matches++;
						if (biomeMatches(left, aj)) matches++;
						if (biomeMatches(below, aj)) matches++;

						// only replace when most neighbours share the centre biome
						if (matches >= 3) {
							ar[i + j*w] = result;
						} else {
							ar[i + j*w] = aj;
						}
					}
				}
			}
		}
		return ar;

	}
	private static PayloadException unwrap(PayloadException p) {
		return p;
	}
	/**
	 * Decodes one-, two- and three-byte sequences according to the lead byte. The char buffer is
	 * sized to the byte count, which is an upper bound, and the result is trimmed to index.
	 */
	private static String decodeUtf8(byte[] bytes) {
		int index = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		for (int i = 0; i < length; i++) {
			int value = 255 & bytes[i];
			if (value < 192) {
				chars[index++] = (char)value;
			} else if (value < 224) {
				// Two-byte form: bytes 0xC3 0xA9 give (3 << 6) | 0x29 = 233.
				char high = (char)((char)(value & 31) << 6);
				i++;
				chars[index++] = (char)(high | (char)(bytes[i] & 63));
			} else if (i < length - 2) {
				char high = (char)((char)(value & 15) << 12);
				i++;
				char middle = (char)(high | (char)(bytes[i] & 63) << 6);
				i++;
				chars[index++] = (char)(middle | (char)(bytes[i] & 63));
			}
		}

		return new String(chars, 0, index);
	}
}
