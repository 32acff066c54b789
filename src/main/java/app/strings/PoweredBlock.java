/*
 * A small, non-full, powered block that can stand only on grass, dirt or farmland. canSurvive and
 * shouldConnect both look at the block directly below and pass it to isValidNeighbor. Neighbor
 * changes and random ticks call updateAndNotify, which sets the power to 0 and replaces the block
 * with air once that support is gone.
 */
package app.strings;

import java.util.Random;

public class PoweredBlock extends Block {
	protected PoweredBlock() {
		this(Material.keyedModifier);
	}

	protected PoweredBlock(final Modifier modifier) {
		super(modifier);

		setPowered(true);

		final float rad = 0.2F;
		// With rad 0.2 the box spans 0.3 to 0.7 on x and z, and 0 to 0.6 on y, since rad times 3
		// is 0.6.
		setBounds(0.5F - rad, 0.0F, 0.5F - rad, 0.5F + rad, rad * 3.0F, 0.5F + rad);

		setCategory(Category4.SECOND);
	}

	@Override
	public boolean isFullCube() {
		return false;
	}

	@Override
	public boolean isSignalSource() {
		return false;
	}

	@Override
	public EnumBlockRenderType getPushReaction() {
		return EnumBlockRenderType.BLOCK;
	}

	@Override
	public boolean canSurvive(final World world, final BlockPos pos) {
		// The inherited check must pass first; if it fails, the block below is never read.
		if (super.canSurvive(world, pos)) {
			// Survives only if the block at pos.stepDown() is grass, dirt or farmland.
			final app.strings.Table state = world.getInventory(pos.stepDown());
			final Block block = state.getFactory();

			return isValidNeighbor(block);
		}

		return false;
	}

	@Override
	public void onNeighborChanged(final World world, final BlockPos pos, final app.strings.Table state, final Block neighbor) {
		super.onNeighborChanged(world, pos, state, neighbor);

		// The superclass handling runs before the support recheck, which may remove the block.
		updateAndNotify(world, pos, state);
	}

	protected void updateAndNotify(final World world, final BlockPos pos, final app.strings.Table state) {
		final boolean flag = shouldConnect(world, pos, state);

		if (!flag) {
			// Power drops to 0 before the block becomes air, and flag 3 is passed with the air
			// state.
			setPower(world, pos, state, 0);
			world.setBlockState(pos, Blocks.AIR.getDefaultState(), 3);
		}
	}

	public boolean shouldConnect(final World world, final BlockPos pos, final app.strings.Table state) {
		final app.strings.Table stateBase = world.getInventory(pos.stepDown());
		final Block base = stateBase.getFactory();

		return isValidNeighbor(base);
	}

	protected boolean isValidNeighbor(final Block base) {
		return (base == Blocks.GRASS) || (base == Blocks.DIRT) || (base == Blocks.FARMLAND);
	}

	@Override
	public void randomTick(final World world, final BlockPos pos, final app.strings.Table state, final Random rand) {
		updateAndNotify(world, pos, state);
	}

	@Override
	public BoundingBox getShape(final World world, final BlockPos pos, final Table state) {
		return null;
	}
}
