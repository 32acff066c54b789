package app.strings;

public class ConnectingBlock extends Block {

	private boolean inverted;

	protected ConnectingBlock(final Modifier modifier, final boolean flag) {
		super(modifier);
		inverted = flag;
	}

	@Override
	public boolean isFullCube() {
		return false;
	}

	@Override
	public boolean canConnectTo(final app.strings.WorldAccess world, final BlockPos pos, final Direction face) {
		final app.strings.Table state = world.getInventory(pos);
		final Block block = state.getFactory();

		// For glass and stained glass, a different state on the opposite side forces a connection before
		// any same-block check.
		if ((this == Blocks.GLASS) || (this == Blocks.STAINED_GLASS)) {
			final app.strings.Table stateOpposite = world.getInventory(pos.offsetByDirection(face.opposite()));
			if (stateOpposite != state) {
				return true;
			}

			// Identical states on both sides of the same block never connect.
			if (block == this) {
				return false;
			}
		}
		// Unless inverted, the block never connects to another of its own kind.
		if (!inverted && (block == this)) {
			return false;
		}
		final boolean flag = super.canConnectTo(world, pos, face);
		return flag ? true : false;
	}
}
