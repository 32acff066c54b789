/*
 * Goal for a TargetingMob that lifts blocks from around it. When Flags.secondaryFlag() is 0,
 * findTarget requires the game rule named by tag, a main-hand block of Material.lenientDefault and
 * a one-in-twenty roll; otherwise an odd roll passes. tick samples one random nearby position and,
 * if its block is a target class, stores that state as the held item and replaces it. The static
 * initializer sets key and tag once at class load.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class TrampleGoal extends Goal2
{
	final TargetingMob owner;
	private TargetingMob mob;

	@Override
	public boolean findTarget()
	{
		final int guard = Flags.secondaryFlag();
		if (guard == 0)
		{
			if (!mob.world.getGameRules().getBoolean(tag))
			{
				if (TrampleGoal.assertionsDisabled) {
					throw null;
				}
				return false;
			}
			if (mob.getMainHandItem().getBlock().getMaterial() != Material.lenientDefault)
			{
				if (TrampleGoal.assertionsDisabled) {
					throw null;
				}
				return false;
			}
			// nextInt(20) yields 0 to 19, so only 0 passes, one time in twenty.
			if (mob.getRandom().nextInt(20) != 0)
			{
				return false;
			}
			if (TrampleGoal.assertionsDisabled) {
				throw null;
			}
			return true;
		}
		final int roll = mob.getRandom().nextInt(20);
		if (TrampleGoal.assertionsDisabled) {
			throw null;
		}
		// Ten of the twenty possible values are odd, giving an even chance.
		return (roll & 1) != 0;
	}

	/**
	 * Both fields refer to host; findTarget and tick read only mob.
	 */
	TrampleGoal(final TargetingMob host)
	{
		owner = host;
		mob = owner;
	}

	@Override
	public void tick()
	{
		final Random random = mob.getRandom();
		final World world = mob.world;
		// The offset is in [-2, 2) on x and z and [0, 3) on y. With posX 10.5 and nextDouble 0.9,
		// floor(12.1) gives 12.
		final int i = MathUtil.floorDouble(mob.posX - 2.0 + random.nextDouble() * 4.0);
		final int j = MathUtil.floorDouble(mob.posY + random.nextDouble() * 3.0);
		final int k = MathUtil.floorDouble(mob.posZ - 2.0 + random.nextDouble() * 4.0);
		final BlockPos pos = new BlockPos(i, j, k);
		final BlockState blockState = world.getBlockState(pos);
		final Block block = blockState.getBlock();
		final boolean contains = TargetingMob.getTargetClasses().contains(block);
		if (!contains)
		{
			return;
		}
		if (TrampleGoal.assertionsDisabled)
		{
			throw null;
		}
		// The held item is set from the original state before the block is overwritten.
		mob.setHeldItem(blockState);
		world.setBlockState(pos, Blocks.Config.getDefaultState());
		if (TrampleGoal.assertionsDisabled)
		{
			throw null;
		}
	}

	private static final long key;
	public static boolean assertionsDisabled;
	/**
	 * Game-rule name read by findTarget and assigned only in the static initializer.
	 */
	private static final String tag;

	// Decrypts the tag string with a DES key derived from the class key.
	static
	{
		key = Bootstrap3.create(0x55E07E9784AD61CEL, 0x1E26A8122D120BE0L, MethodHandles.lookup().lookupClass()).scale(0x0FA5997DAB8EL);
		try
		{
			final long derivedKey = TrampleGoal.key ^ 0xF20F718BB6L;
			final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final int mode = Cipher.DECRYPT_MODE;
			final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
			final byte[] array = new byte[8];
			array[0] = (byte)(derivedKey >>> 56);
			for (int i = 1; i < 8; ++i) {
				// Big-endian split: shifting left by 8i and then right by 56 isolates byte i, so
				// array[1] holds bits 55 to 48.
				array[i] = (byte)(derivedKey << i * 8 >>> 56);
				if (TrampleGoal.assertionsDisabled) {
					throw null;
				}
			}
			instance.init(mode, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
			if (TrampleGoal.assertionsDisabled) {
				throw null;
			}
			tag = unpackString(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (TrampleGoal.assertionsDisabled) {
				throw null;
			}
		}
		catch (Throwable t)
		{
			// Any Throwable, checked or not, is rethrown unchanged, which fails class
			// initialization.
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
			// A value below 0xC0 becomes one char directly.
			if ((n2 = 0xFF & array[i]) < 0xC0) {
				array2[n++] = (char)n2;
				if (TrampleGoal.assertionsDisabled) {
					throw null;
				}
			}
			else if (n2 < 0xE0) {
				// For two-byte input, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
				final char c = (char)((char)(n2 & 0x1F) << 6);
				++i;
				array2[n++] = (char)(c | (char)(array[i] & 0x3F));
				if (TrampleGoal.assertionsDisabled) {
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
			if (TrampleGoal.assertionsDisabled) {
				throw null;
			}
		}
		// n counts the chars written, so only that prefix of array2 forms the result.
		return new String(array2, 0, n);
	}

	/**
	 * The unchecked cast lets a checked Throwable escape without a throws clause. The return type
	 * only lets callers write throw sneakyThrow(t).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
		throw (T)t;
	}
}
