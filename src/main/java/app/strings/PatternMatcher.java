/*
 * Searches a world for a three-dimensional arrangement of block predicates in any orientation.
 * match scans each position in a cube starting at origin, and for each ordered pair of
 * non-parallel directions calls matchAt. matchAt maps every pattern cell to a world position
 * through interpolate and tests it. All attempts share one LoadingCache built on Loader, so each
 * position's LazyTable is created once per match call. The first full success is returned as a
 * Match holding the position, both directions and that cache; if nothing matches, the result is
 * null.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PatternMatcher
{
	private final Predicate[][][] filters;
	private final int width;
	private final int height;
	private final int depth;
	private static final long seed = ((Bootstrap3.create(0x674c5c175b8380aaL, 0x4b67e214031411cdL, MethodHandles.lookup().lookupClass())).scale(0x8e5bd9458432L));
	private static final String me;

	static
	{
		// The message text is stored DES-encrypted under a key derived from the seed
		try
		{
			me = toText(getCipher(seed ^ 0x2be3afa57a6aL).doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Assumes a rectangular array, because height and depth are read only from filters[0] and
	 * filters[0][0]. For example, new Predicate[3][2][4] gives width 3, height 2 and depth 4. An
	 * empty outer level sets the remaining sizes to zero.
	 */
	public PatternMatcher(final Predicate[][][] filters)
	{
		long _seed = seed ^ 0x32e30384dec0L;
		this.filters = filters;
		this.width = filters.length;
		if (this.width > 0)
		{
			this.height = filters[0].length;
			if (this.height > 0)
			{
				this.depth = filters[0][0].length;
			} else
			{
				this.depth = 0;
			}
		} else
		{
			this.height = 0;
			this.depth = 0;
		}
	}

	/**
	 * Cell [x][y][z] is checked at step z, raise y and strafe x. The first rejected cell ends the
	 * attempt with null.
	 */
	private Match matchAt(final BlockPos pos, final Direction uvec, final Direction vvec, final LoadingCache cache)
	{
		long _seed = seed ^ 0x43cdbc86494cL;
		int z;
		for (z = 0; z < this.depth; z++)
		{
			for (int y = 0; y < this.height; y++)
			{
				for (int x = 0; x < this.width; x++)
				{
					if (!this.filters[x][y][z].apply(cache.getUnchecked(interpolate(pos, uvec, vvec, z, y, x))))
					{
						return null;
					}
				}
			}
		}
		return new Match(pos, uvec, vvec, cache);
	}

	/**
	 * Moves step units along u_vec.cross(v_vec), raise units opposite to v and strafe units along
	 * u. With u offsets (1,0,0) and v offsets (0,1,0), step 0, raise 1 and strafe 3 give offset
	 * (3,-1,0).
	 */
	protected static BlockPos interpolate(final BlockPos pos, final Direction uvec, final Direction vvec, final int step, final int raise, final int strafe)
	{
		long _seed = seed ^ 0x480948c7cb25L;
		if (uvec == vvec || uvec == vvec.getOpposite())
		{
			throw new IllegalArgumentException(PatternMatcher.me);
		}
		final Vector3i u_vec = new Vector3i(uvec.getXOffset(), uvec.getYOffset(), uvec.getZOffset());
		final Vector3i v_vec = new Vector3i(vvec.getXOffset(), vvec.getYOffset(), vvec.getZOffset());
		final Vector3i step_vec = u_vec.cross(v_vec);
		return pos.offsetBy(
			step_vec.getX() * step + v_vec.getX() * -raise + u_vec.getX() * strafe,
			step_vec.getY() * step + v_vec.getY() * -raise + u_vec.getY() * strafe,
			step_vec.getZ() * step + v_vec.getZ() * -raise + u_vec.getZ() * strafe
		);
	}

	public Match match(final World source, final BlockPos origin)
	{
		long _seed = seed ^ 0x864087fa3e2L;
		final LoadingCache cache = CacheBuilder.newBuilder().build(new Loader(source));
		// For a 3x2x4 pattern m is 4, so every position from origin to origin offset by 3 on each
		// axis is tried.
		final int m = Math.max(Math.max(this.width, this.height), this.depth);
		for (final BlockPos pos : BlockPos.range(origin, origin.offsetBy(m - 1, m - 1, m - 1)))
		{
			// Positions form the outer loop, so an earlier position wins over any orientation at a
			// later one; within a position, directions are tried in values() order.
			for (final Direction uvec : Direction.values())
			{
				for (final Direction vvec : Direction.values())
				{
					if (uvec == vvec || vvec == uvec.getOpposite())
					{
						// Parallel direction pairs span no plane and are rejected by interpolate
						continue;
					}
					final Match match = matchAt(pos, uvec, vvec, cache);
					if (match != null)
					{
						return match;
					}
				}
			}
		}
		return null;
	}

	private static Cipher getCipher(final long key)
	{
		try
		{
			// Same construction as in MultiPredicate: key bytes are taken most significant first,
			// and the cipher is DES in CBC mode, initialised for decryption.
			final Cipher des_cbc = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			final byte[] keyData = new byte[8];
			for (int i = 0; i < keyData.length; i++)
			{
				keyData[i] = (byte)(key << i * 8 >>> 56);
			}
			final SecretKey secretKey = skf.generateSecret(new DESKeySpec(keyData));
			final IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			des_cbc.init(Cipher.DECRYPT_MODE, secretKey, iv);
			return des_cbc;
		} catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	// Decodes modified UTF-8 bytes into a string
	private static String toText(final byte[] encoded)
	{
		int len = 0;
		final char[] chars = new char[encoded.length];
		// Same rules as MultiPredicate.toText: the lead byte's range decides whether one, two or
		// three bytes form a char.
		for (int i = 0, e = encoded.length; i < e; i++)
		{
			int ch = 0xFF & encoded[i];
			if (ch < 0xC0)
			{
				chars[len++] = (char)ch;
			} else if (ch < 0xE0)
			{
				chars[len++] = (char)((ch & 0x1F) << 6 | (encoded[++i] & 0x3F));
			} else if (i < e - 2)
			{
				chars[len++] = (char)((ch & 0XF) << 12 | (encoded[++i] & 0x3F) << 6 | (encoded[++i] & 0x3F));
			}
		}
		return new String(chars, 0, len);
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}

	public int getDepth()
	{
		return this.depth;
	}

}
