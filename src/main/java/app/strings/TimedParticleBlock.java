/*
 * A torch-like redstone block in lit (enabled) and unlit forms: when the block it hangs on is
 * powered, the lit form replaces itself with the unlit torch, keeping its facing. The unlit form
 * switches back to the lit torch once that power is gone. Each lit-to-unlit switch is recorded as
 * a PositionTime in a static per-world list shared by all instances. Entries older than 60 ticks
 * are pruned on every update. Eight entries for one position trigger a sound, smoke and a delayed
 * update. Neighbor changes schedule updates only when the torch's state disagrees with its
 * attached power.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TimedParticleBlock extends RedstoneWireBlock3
{
	/**
	 * True for the lit form; gates power output, neighbor notification, particles and the burn-out
	 * path.
	 */
	private final boolean enabled;
	private static final String soundName;
	/**
	 * Raw map from World to a list of PositionTime in append order, so the oldest entry is at
	 * index 0.
	 */
	private static Map trackedPositions;
	/**
	 * Computed once at class load; used only to build the cipher key below.
	 */
	private static final long classKey = Bootstrap3.create(0xd00246f6c200d498L ^ 0xc1326a2fba78b5b0L,
			0xa6fd85fc585d82bcL ^ 0xbc5bb3401145b990L, MethodHandles.lookup().lookupClass())
			.deriveKey(0x2100902594c2b336L ^ 0x2100b375e22b9d9eL);

	// Decrypts the sound name with a DES key derived from the class key
	static
	{
		try
		{
			final long cipherKey = classKey ^ (0x4bc59250e03e4ae0L ^ 0x4bc5bbeaa18997d4L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			// Key bytes are big-endian: byte 0 is the top 8 bits, and byte i shifts bits
			// 63-8i..56-8i to the top, e.g. i=1 keeps bits 55..48.
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (cipherKey >>> 56);
			for (int i = 1; i < 8; ++i)
			{
				keyBytes[i] = (byte) (cipherKey << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			soundName = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			// The map is created only after decryption succeeds; any failure in this block is
			// rethrown, so class initialization fails.
			TimedParticleBlock.trackedPositions = Maps.newHashMap();
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
	}

	// Decodes bytes in a modified UTF-8 style: one, two or three bytes per char
	private static String decodeChars(final byte[] bytes)
	{
		int count = 0;
		final int length = bytes.length;
		final char[] chars = new char[length];
		for (int i = 0; i < length; ++i)
		{
			// Masks to 0..255 so lead-byte ranges compare as unsigned.
			final int b = 255 & bytes[i];
			if (b < 192)
			{
				chars[count++] = (char) b;
			}
			else if (b < 224)
			{
				// Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
				final char c = (char) ((char) (b & 0x1F) << 6);
				++i;
				chars[count++] = (char) (c | (char) (bytes[i] & 0x3F));
			}
			else if (i < length - 2)
			{
				char c = (char) ((char) (b & 0xF) << 12);
				++i;
				c = (char) (c | (char) (bytes[i] & 0x3F) << 6);
				++i;
				c = (char) (c | (char) (bytes[i] & 0x3F));
				chars[count++] = c;
			}
		}
		// count can be below length because a multi-byte sequence yields one char.
		return new String(chars, 0, count);
	}

	@Override
	public Item getItem(final World worldIn, final BlockPos pos)
	{
		// Both forms yield the lit torch item.
		return Item.fromBlock(Blocks.litTorch);
	}

	@Override
	public boolean isAssociatedBlock(final Block blockIn)
	{
		return blockIn == Blocks.unlitTorch || blockIn == Blocks.litTorch;
	}

	@Override
	public Item getItemDropped(final BlockState state, final Random random, final int fortune)
	{
		return Item.fromBlock(Blocks.litTorch);
	}

	@Override
	public int tickRate(final World worldIn)
	{
		// Delay used when onNeighborBlockChange schedules an update.
		return 2;
	}

	@Override
	public void onBlockAdded(final World worldIn, final BlockPos pos, final BlockState state)
	{
		// Only the lit form emits power, so only it tells neighbors about appearing.
		if (this.enabled)
		{
			final Direction[] aenumfacing = Direction.values();
			for (final Direction enumfacing : aenumfacing)
			{
				worldIn.notifyNeighbors(pos.offset(enumfacing), this);
			}
		}
	}

	// Whether the block this one is attached to is powered
	private boolean isAttachedPowered(final World worldIn, final BlockPos pos, final BlockState state)
	{
		// The facing points away from the supporting block, so its opposite locates that block.
		final Direction enumfacing = ((Direction) state.getValue(sideProperty)).getOpposite();
		final BlockPos blockpos = pos.offset(enumfacing);
		return worldIn.isSidePowered(blockpos, enumfacing);
	}

	@Override
	public void randomDisplayTick(final World worldIn, final BlockPos pos, final BlockState state, final Random rand)
	{
		if (this.enabled)
		{
			// Jitters within ±0.1 of a point centred in the block and 0.7 up.
			double d0 = pos.getX() + 0.5f + (rand.nextFloat() - 0.5) * 0.2;
			double d2 = pos.getY() + 0.7f + (rand.nextFloat() - 0.5) * 0.2;
			double d3 = pos.getZ() + 0.5f + (rand.nextFloat() - 0.5) * 0.2;
			final Direction enumfacing = (Direction) state.getValue(sideProperty);
			// For wall mounts, shifts 0.27 toward the wall and 0.22 up; facing +X moves the
			// particle 0.27 toward -X.
			if (enumfacing.getAxis().isHorizontal())
			{
				final Direction enumfacing2 = enumfacing.getOpposite();
				d0 += 0.27000001072883606 * enumfacing2.getOffsetX();
				d2 += 0.2199999988079071;
				d3 += 0.27000001072883606 * enumfacing2.getOffsetZ();
			}
			worldIn.spawnParticle(ParticleType.REDSTONE, d0, d2, d3, 0.0, 0.0, 0.0, new int[0]);
		}
	}

	protected TimedParticleBlock(final boolean poweredIn)
	{
		this.enabled = poweredIn;
		this.setTicksRandomly(true);
		this.setCreativeTab((Category4) null);
	}

	@Override
	public int getStrongPower(final WorldAccess blockAccess, final BlockPos pos, final BlockState blockState, final Direction side)
	{
		// Strong power goes only downward, at the same level as weak power.
		return (side != Direction.DOWN) ? 0 : this.getWeakPower(blockAccess, pos, blockState, side);
	}

	@Override
	public void updateTick(final World worldIn, final BlockPos pos, final BlockState state, final Random rand)
	{
		final boolean flag = this.isAttachedPowered(worldIn, pos, state);
		List list = (List) TimedParticleBlock.trackedPositions.get(worldIn);
		// Forget entries older than 60 ticks
		while (list != null && !list.isEmpty()
				&& worldIn.getTotalTime() - ((PositionTime) list.get(0)).timestamp > 60L)
		{
			list.remove(0);
		}
		if (this.enabled)
		{
			if (flag)
			{
				worldIn.setBlockState(pos, Blocks.unlitTorch.getDefaultState().withProperty(sideProperty, state.getValue(sideProperty)), 3);
				// Records this switch; the eighth recent entry for this position triggers the
				// effects.
				if (this.isBurnedOut(worldIn, pos, true))
				{
					// Pitch is 2.6 shifted by up to ±0.8.
					worldIn.playSound(pos.getX() + 0.5f, pos.getY() + 0.5f, pos.getZ() + 0.5f, TimedParticleBlock.soundName, 0.5f, 2.6f + (worldIn.random.nextFloat() - worldIn.random.nextFloat()) * 0.8f);
					for (int j = 0; j < 5; ++j)
					{
						final double d0 = pos.getX() + rand.nextDouble() * 0.6 + 0.2;
						final double d2 = pos.getY() + rand.nextDouble() * 0.6 + 0.2;
						final double d3 = pos.getZ() + rand.nextDouble() * 0.6 + 0.2;
						worldIn.spawnParticle(ParticleType.SMOKE, d0, d2, d3, 0.0, 0.0, 0.0, new int[0]);
					}
					// Schedules an update for whatever block now occupies pos, 160 ticks later, by
					// which point these entries are older than 60 ticks.
					worldIn.scheduleUpdate(pos, worldIn.getBlockState(pos).getBlock(), 160);
				}
			}
		}
		else if (!flag && !this.isBurnedOut(worldIn, pos, false))
		{
			worldIn.setBlockState(pos, Blocks.litTorch.getDefaultState().withProperty(sideProperty, state.getValue(sideProperty)), 3);
		}
	}

	@Override
	public int getWeakPower(final WorldAccess worldIn, final BlockPos pos, final BlockState state, final Direction side)
	{
		if (this.enabled)
		{
			// Returns 15 on every side except the one equal to the facing value.
			return (state.getValue(sideProperty) != side) ? 15 : 0;
		}
		return 0;
	}

	@Override
	public void breakBlock(final World worldIn, final BlockPos pos, final BlockState state)
	{
		if (this.enabled)
		{
			final Direction[] aenumfacing = Direction.values();
			for (final Direction enumfacing : aenumfacing)
			{
				worldIn.notifyNeighbors(pos.offset(enumfacing), this);
			}
		}
	}

	@Override
	public void onNeighborBlockChange(final World worldIn, final BlockPos pos, final BlockState state, final Block neighborBlock)
	{
		// Schedules a flip only on mismatch: lit while powered or unlit while unpowered.
		if (!this.updateWire(worldIn, pos, state) && (this.enabled == this.isAttachedPowered(worldIn, pos, state)))
		{
			worldIn.scheduleUpdate(pos, this, this.tickRate(worldIn));
		}
	}

	@Override
	public boolean canProvidePower()
	{
		return 1 != 0;
	}

	@Override
	public void randomTick(final World worldIn, final BlockPos pos, final BlockState state, final Random rand)
	{
	}

	// True once the position has been recorded at least 8 times in this world
	private boolean isBurnedOut(final World worldIn, final BlockPos pos, final boolean addEntry)
	{
		// Creates the world's list on first use.
		if (!TimedParticleBlock.trackedPositions.containsKey(worldIn))
		{
			TimedParticleBlock.trackedPositions.put(worldIn, Lists.newArrayList());
		}
		final List list = (List) TimedParticleBlock.trackedPositions.get(worldIn);
		if (addEntry)
		{
			list.add(new PositionTime(pos, worldIn.getTotalTime()));
		}
		int i = 0;
		for (int j = 0; j < list.size(); ++j)
		{
			final PositionTime positionTime = (PositionTime) list.get(j);
			// Short-circuiting means ++i counts only entries at this position; it returns as soon
			// as the eighth is found.
			if (positionTime.position.equals(pos) && (++i >= 8))
			{
				return 1 != 0;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		// The unchecked cast lets a checked throwable escape undeclared; it never returns, so
		// callers write throw rethrow(e).
		throw (T) thrown;
	}
}
