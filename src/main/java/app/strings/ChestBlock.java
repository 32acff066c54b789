/*
 * A container block with hardness 3 whose tile entity, made by createSlot, is a HopperTileEntity.
 * On the side where world.isRemote is false, activating it opens that entity as the player's
 * container. A neighbor change ticks the entity and schedules a follow-up block update. Placing it
 * with a custom-named stack copies the name onto the entity. scheduleAsyncUpdate hands a
 * ColumnScanTask to HttpClient.executor, which queues a ChestUpdateTask through the world for each
 * chest found below.
 */
package app.strings;

public class ChestBlock extends PlantBlockBase {

	public ChestBlock() {
		super(Material.strictModifier);

		setHardness(3.0F);
		setCategory(Category4.SEVENTH);
	}

	@Override
	public boolean onBlockActivated(final World world, final BlockPos pos, final app.strings.Table state, final app.strings.Player player, final Direction face, final float hitX, final float hitY, final float hitZ) {
		// When world.isRemote is set, it reports the activation as handled without touching the
		// tile entity.
		if (world.isRemote) {
			return true;
		}

		final TileEntity raw = world.getEntity(pos);
		// A missing or differently typed entity still returns true, so the click counts as
		// consumed.
		if (!(raw instanceof HopperTileEntity)) {
			return true;
		}

		player.openContainer((ItemContainer) (HopperTileEntity) raw);

		return true;
	}

	@Override
	public void onNeighborChanged(final World world, final BlockPos pos, final app.strings.Table state, final app.strings.Block neighbor) {
		final TileEntity tileEntity = world.getEntity(pos);
		if (tileEntity instanceof HopperTileEntity) {
			((HopperTileEntity) tileEntity).updateTick();

			// Queues another update for this block at pos with delay 1 and priority argument 0,
			// after the immediate tick.
			world.scheduleUpdate(pos, this, 1, 0);
		}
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
	public void onEntityCollision(final World world, final BlockPos pos, final app.strings.Table state, final LivingEntity entity, final ItemStack stack) {
		super.onEntityCollision(world, pos, state, entity, stack);
		// Only stacks with a custom name change the entity; unnamed stacks leave its name as is.
		if (stack.hasCustomName()) {
			final TileEntity tileEntity = world.getEntity(pos);

			if (tileEntity instanceof HopperTileEntity) {
				((HopperTileEntity) tileEntity).setCustomName(stack.getDisplayName());
			}
		}
	}

	/**
	 * Gets the render type of the block.
	 */
	@Override
	public int getRenderType() {
		return 3;
	}

	@Override
	public TileEntity createSlot(final World world, final int meta) {
		return new HopperTileEntity();
	}


	/**
	 * The type of render function that is called for this block
	 */
	@Override
	public EnumBlockRenderType getPushReaction() {
		return EnumBlockRenderType.BLOCK;
	}

	/**
	 * Submits a background scan of the column below the given position.
	 * 
	 * @param pos
	 *            Position to scan below
	 * @param world
	 *            World
	 */
	public static void scheduleAsyncUpdate(final World world, final BlockPos pos) {
		// The scan runs on the executor thread, not the caller's, and the method returns at once.
		HttpClient.executor.submit(new ColumnScanTask(world, pos));

	}
}
