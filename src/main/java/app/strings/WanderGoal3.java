/*
 * Lets a mob carrying a block set it down now and then. findTarget starts on a 1-in-2000 roll
 * while the game rule named by tag is on and the held block isn't of Material.lenientDefault. tick
 * then tries one random nearby spot, placing the block and emptying the hand when isValidPosition
 * accepts it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class WanderGoal3 extends Goal2
{
	final TargetingMob owner;
	private TargetingMob mob;

	@Override
	public boolean findTarget()
	{
		if (!mob.world.getGameRules().getBoolean(tag))
		{
			return false;
		}
		if (mob.getMainHandItem().getBlock().getMaterial() == Material.lenientDefault)
		{
			return false;
		}
		return mob.getRandom().nextInt(2000) == 0;
	}

	/**
	 * block3 is the held block, block4 the one at pos and block5 the one below. The held block
	 * needs a solid neighbour at pos, pos must hold Material.lenientDefault, and below must be a
	 * full cube of another material.
	 */
	private boolean isValidPosition(final World world, final BlockPos pos, final Block block3, final Block block4, final Block block5)
	{
		if (!block3.hasSolidNeighbor(world, pos))
		{
			if (WanderGoal3.assertionsDisabled) {
				throw null;
			}
			return false;
		}
		if (block4.getMaterial() != Material.lenientDefault)
		{
			if (WanderGoal3.assertionsDisabled) {
				throw null;
			}
			return false;
		}
		if (block5.getMaterial() == Material.lenientDefault)
		{
			if (WanderGoal3.assertionsDisabled) {
				throw null;
			}
			return false;
		}
		return block5.isFullCube();
	}

	@Override
	public void tick()
	{
		final Random random = mob.getRandom();
		final World world = mob.world;
		// Offsets come from a random double in [0, 2): x and z span one block either side, and y
		// runs from the feet up. posX 10.5 with a roll of 0.3 gives floor(10.1) = 10.
		final int i = MathUtil.floorDouble(mob.posX - 1.0 + random.nextDouble() * 2.0);
		final int j = MathUtil.floorDouble(mob.posY + random.nextDouble() * 2.0);
		final int k = MathUtil.floorDouble(mob.posZ - 1.0 + random.nextDouble() * 2.0);
		final BlockPos pos = new BlockPos(i, j, k);
		final Block block3 = world.getBlockState(pos).getBlock();
		final Block block4 = world.getBlockState(new BlockPos(i, j - 1, k)).getBlock();
		final boolean valid = isValidPosition(world, pos, mob.getMainHandItem().getBlock(), block3, block4);
		if (!valid)
		{
			return;
		}
		// Flags 3 notify the neighbours and the clients.
		world.setBlockState(pos, mob.getMainHandItem(), 3);
		mob.setHeldItem(Blocks.Config.getDefaultState());
	}

	WanderGoal3(final TargetingMob host)
	{
		owner = host;
		mob = owner;
	}

	private static final long key;
	public static boolean assertionsDisabled;
	private static final String tag;

	// Decrypts the tag string with a DES key derived from the class key.
	static
	{
		key = Bootstrap3.create(0x1A70C978995F620DL, 0x6B80139244D4FD6AL, MethodHandles.lookup().lookupClass()).scale(0x9ED96A1AAED0L);
		try
		{
			final long derivedKey = WanderGoal3.key ^ 0x4D1D338500B7L;
			final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int mode = Cipher.DECRYPT_MODE;
			final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
			final byte[] array = new byte[8];
			// Writes the bytes of derivedKey most significant first: byte i is shifted to the top
			// and then down, so 0x0102030405060708 gives 01 to 08.
			array[0] = (byte)(derivedKey >>> 56);
			for (int i = 1; i < 8; ++i) {
				array[i] = (byte)(derivedKey << i * 8 >>> 56);
				if (WanderGoal3.assertionsDisabled) {
					throw null;
				}
			}
			instance.init(mode, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
			if (WanderGoal3.assertionsDisabled) {
				throw null;
			}
			tag = unpackString(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (WanderGoal3.assertionsDisabled) {
				throw null;
			}
		}
		catch (Throwable t)
		{
			// Rethrows any failure unwrapped, checked ones included, so class initialization
			// fails.
			throw sneakyThrow(t);
		}
	}

	// Decodes UTF-8-style one-, two- and three-byte sequences into chars.
	private static String unpackString(final byte[] array) {
		int n = 0;
		final int length = array.length;
		final char[] array2 = new char[length];
		for (int i = 0; i < length; ++i) {
			final int n2;
			if ((n2 = 0xFF & array[i]) < 0xC0) {
				array2[n++] = (char)n2;
				if (WanderGoal3.assertionsDisabled) {
					throw null;
				}
			}
			else if (n2 < 0xE0) {
				// Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				final char c = (char)((char)(n2 & 0x1F) << 6);
				++i;
				array2[n++] = (char)(c | (char)(array[i] & 0x3F));
				if (WanderGoal3.assertionsDisabled) {
					throw null;
				}
			}
			else if (i < length - 2) {
				final char c2 = (char)((char)(n2 & 0x0F) << 12);
				++i;
				final char c3 = (char)(c2 | (char)(array[i] & 0x3F) << 6);
				++i;
				array2[n++] = (char)(c3 | (char)(array[i] & 0x3F));
			}
			if (WanderGoal3.assertionsDisabled) {
				throw null;
			}
		}
		return new String(array2, 0, n);
	}

	/**
	 * Erasure makes the cast unchecked, so checked throwables escape without being declared; the
	 * return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
		throw (T)t;
	}
}
