/*
 * Defines a block whose STAGE property takes GrowthStage values, with the property name decrypted
 * at class load. Age queries and age-based state creation are translated through GrowthStage.
 * Placement ignores its arguments and returns the default state. Both drop methods hand back the
 * item of the grownBlock given at construction.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StageBlock extends Block
{
	/**
	 * Supplies the dropped item for both getDrop and getDropsMaterial.
	 */
	private final Block grownBlock;
	public static final CustomType STAGE;

	static
	{
		try
		{
			final long key = Bootstrap3.forClass(0x3b0c46f3c1e5838cL ^ 0xfafc962fdbc575f9L, 0x13b31b9c2d441abfL ^ 0xcbc5b6cc33bd9abaL,
					MethodHandles.lookup().lookupClass()).key(0xeb73f996d30b0a04L ^ 0xeb73f0befa17f2daL)
					^ (0xdc07a8ca9c081d37L ^ 0xdc07b853a869ce5cL);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++)
			{
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			final String name = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			STAGE = CustomType.of(name, GrowthStage.class);
		}
		catch (final Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	public StageBlock(final Modifier material, final Block grownBlock)
	{
		super(material);
		this.setDefaultState(this.stateDefinition.getBaseState().put(STAGE, GrowthStage.DEFAULT));
		this.grownBlock = grownBlock;
	}

	@Override
	public Item getDrop(final Table state, final Random rand, final int fortune)
	{
		return Item.getItemFromBlock(this.grownBlock);
	}

	@Override
	public int getExperienceDrop(final Random rand)
	{
		// nextInt(10) gives 0 to 9, and subtracting 7 gives -7 to 2, clamped at 0. Eight values in
		// ten give 0, 8 gives 1 and 9 gives 2.
		return Math.max(0, rand.nextInt(10) - 7);
	}

	@Override
	public int getAge(final Table state)
	{
		// The age is whatever GrowthStage.getAge reports for the stored stage, and getStateForAge
		// maps back through GrowthStage.fromAge.
		return ((GrowthStage)state.getValue(STAGE)).getAge();
	}

	@Override
	public Table getStateForAge(final int age)
	{
		return this.getDefaultState().put(STAGE, GrowthStage.fromAge(age));
	}

	@Override
	public Table getStateForPlacement(final World world, final BlockPos pos, final Direction facing, final float hitX, final float hitY, final float hitZ, final int meta, final LivingEntity placer)
	{
		return this.getDefaultState();
	}

	/**
	 * Returns the Item to drop at the specified position.
	 */
	@Override
	public Item getDropsMaterial(final World world, final BlockPos pos)
	{
		return Item.getItemFromBlock(this.grownBlock);
		
	}

	@Override
	protected StateCombinations createBlockStateDefinition()
	{
		return new StateCombinations(this, new Property3[] {STAGE});
	}

	private static String decode(final byte[] bytes)
	{
		int count = 0;
		final int length = bytes.length;
		final char[] chars = new char[length];
		int index = 0;
		while (index < length)
		{
			// Lead bytes below 0xC0 map straight to a char, and 0xC0 to 0xDF take one continuation
			// byte; for example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
			final int value = 0xFF & bytes[index];
			if (value < 0xC0)
			{
				chars[count++] = (char) value;
			}
			else if (value < 0xE0)
			{
				final char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
			}
			else if (index < length - 2)
			{
				final char high = (char) ((char) (value & 0x0F) << 12);
				index++;
				final char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
				index++;
				chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
			}
			index++;
		}
		return new String(chars, 0, count);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// The cast to T is erased, so a checked exception escapes without a throws clause; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
