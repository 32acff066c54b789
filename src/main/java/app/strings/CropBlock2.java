/*
 * Implements a block that stacks into columns of its own kind, with an AGE property from 0 to 15
 * whose name is decrypted at class load. randomTick first confirms support through tryGrow, which
 * drops and removes the block when canSurvive fails. It then ages the block and, at age 15, places
 * a fresh block above. neighborChanged runs the same support check. Support comes from the same
 * block below, or from grass, dirt or sand with water beside it. Both drop methods return reeds.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CropBlock2 extends Block
{
	/**
	 * Read once from Bootstrap3 and combined with a constant in the static block to form the DES
	 * key.
	 */
	private static final long KEY_SEED = Bootstrap3.forClass(0x75892f04fadfead9L ^ 0x1ad1e89929764811L,
			0xd405a8f13f580184L ^ 0xe9393957bf6c7d21L, MethodHandles.lookup().lookupClass())
			.key(0x38babf6d22d4953fL ^ 0x38ba348d3cc64bc7L);
	public static final IntegerProperty AGE;

	static
	{
		try
		{
			final long key = KEY_SEED ^ (0x51571dbbd57ad992L ^ 0x51576c11bb9ba0ecL);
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
			AGE = IntegerProperty.of(name, 0, 15);
		}
		catch (final Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	protected CropBlock2()
	{
		super(Material.PLANTS);
		this.setDefaultState(this.stateDefinition.getBaseState().put(AGE, Integer.valueOf(0)));
		// With f = 0.375 the bounds run from 0.125 to 0.875 on x and z and over the full height on
		// y.
		final float f = 0.375F;
		this.setBlockBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, 1.0F, 0.5F + f);
		this.setTickRandomly(true);
	}

	@Override
	public void randomTick(final World world, final BlockPos pos, final Table state, final Random random)
	{
		// A block standing on one of its own kind skips the support check; otherwise tryGrow may
		// remove it, and the tick stops.
		if (world.getBlockState(pos.stepDown()).getFactory() != this && !this.tryGrow(world, pos, state))
		{
			return;
		}

		// Growth needs an empty cell directly above, where a new block would go.
		if (!world.isAirAt(pos.stepY()))
		{
			return;
		}

		// i counts this block plus the consecutive matches found by offsetDown(1), offsetDown(2)
		// and so on.
		int i = 1;

		while (world.getBlockState(pos.offsetDown(i)).getFactory() == this)
		{
			++i;
		}

		// Only short columns keep growing: with one matching block below, i is 2 and the block
		// ages; with two below, i is 3 and nothing changes.
		if (i < 3)
		{
			final int age = ((Integer)state.getValue(AGE)).intValue();

			// At the top age a new block is placed above and this block's age restarts at 0, so
			// sixteen growth ticks add one block.
			if (age == 15)
			{
				world.setBlockState(pos.stepY(), this.getDefaultState());
				world.setBlockState(pos, state.put(AGE, Integer.valueOf(0)), 4);
			}
			else
			{
				world.setBlockState(pos, state.put(AGE, Integer.valueOf(age + 1)), 4);
			}
		}
	}

	@Override
	public boolean isRandomlyTicking() {
		return false;
	}

	@Override
	public void neighborChanged(final World world, final BlockPos pos, final Table state, final Block neighborBlock)
	{
		// The boolean result is ignored; only the drop-and-remove effect matters here.
		this.tryGrow(world, pos, state);
		
	}

	public boolean canSurviveAt(final World worldIn, final BlockPos pos)
	{
		return this.canSurvive(worldIn, pos);
		
	}

	/**
	 * Returns the Item to drop at the specified position.
	 */
	@Override
	public Item getDropsMaterial(final World world, final BlockPos pos)
	{
		return Items.reeds;
		
	}

	@Override
	public boolean canSurvive(final World world, final BlockPos pos)
	{
		// Only the block directly below is examined; a matching block gives support without any
		// water check.
		final Block block = world.getBlockState(pos.stepDown()).getFactory();
		if (block == this)
		{
			return true;
		}
		else if (block != Blocks.GRASS && block != Blocks.DIRT && block != Blocks.SAND)
		{
			return false;
		}
		else
		{
			// Needs water next to the block it stands on
			final Iterator<Direction> iterator = Direction.Plane.HORIZONTALS.iterator();
			while (iterator.hasNext())
			{
				final Direction facing = iterator.next();

				// Looks one level below pos in each horizontal direction and stops at the first
				// cell whose material is water.
				if (world.getBlockState(pos.offsetByDirection(facing).stepDown()).getFactory().getMaterial() == Material.WATER)
				{
					return true;
				}
			}

			return false;
		}
	}

	@Override
	public Table getStateForAge(final int age)
	{
		return this.getDefaultState().put(AGE, Integer.valueOf(age));
	}

	@Override
	public BoundingBox getBlockEntity(final World worldIn, final BlockPos pos, final Table state)
	{
		return null;
	}

	/**
	 * Drops and removes the block if it can no longer stay here; returns whether it stays.
	 */
	protected final boolean tryGrow(final World world, final BlockPos pos, final Table state)
	{
		if (this.canSurviveAt(world, pos))
		{
			return true;
		}
		else
		{
			// The drop runs before removal, while the block still occupies pos.
			this.dropBlockAsItem(world, pos, state, 0);
			world.removeBlock(pos);
			return false;
		}
	}

	@Override
	public Item getDrop(final Table state, final Random rand, final int fortune)
	{
		return Items.reeds;
	}

	@Override
	public int getAge(final Table state)
	{
		return ((Integer)state.getValue(AGE)).intValue();
	}

	@Override
	public EnumBlockRenderType getPushReaction()
	{
		return EnumBlockRenderType.DESTROY;
	}

	@Override
	public boolean isPathfindable()
	{
		return false;
	}

	@Override
	protected StateCombinations createBlockStateDefinition()
	{
		return new StateCombinations(this, new Property3[] {AGE});
	}

	@Override
	public int getTintColor(final WorldAccess world, final BlockPos pos, final int tintIndex)
	{
		return world.getTile(pos).getColorFor(pos);
	}

	private static String decode(final byte[] bytes)
	{
		int count = 0;
		final int length = bytes.length;
		final char[] chars = new char[length];
		int index = 0;
		while (index < length)
		{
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
		throw (T) thrown;
	}
}
