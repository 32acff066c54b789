/*
 * Tracks one owner's removal of blocks across ticks and sends progress in tenths through
 * sendBlockProgress, with -1 clearing it. start begins a removal and stores the target, retarget
 * either finishes it or hands it to the active path, resume cancels the pending one, and update,
 * called once per tick, advances the counter and reports progress. stepTo checks permissions and
 * moveTo removes the block, while advance and tryEnter handle item use. owner must be set before
 * initState or setState, since both dereference it.
 */
package app.strings;

public class Mover {
	/**
	 * Position set by start; pendingTarget is the one update finishes once retarget has switched
	 * to the active path.
	 */
	private BlockPos target = BlockPos.DEFAULT;
	private BlockPos pendingTarget = BlockPos.DEFAULT;
	/**
	 * Last progress value sent, or -1 after clearing; compared so an unchanged value is not
	 * resent.
	 */
	private int lastProgress = -1;
	private boolean active;
	private boolean pendingRestart;
	/**
	 * Tick of the last start; savedStart keeps a copy for the active path.
	 */
	private int startTick;
	private int savedStart;
	private int ticks;
	public World context;
	public ServerPlayer owner;
	/**
	 * HIDDEN marks a state that initState may still replace.
	 */
	private ConfigEntry state = ConfigEntry.HIDDEN;

	public Mover(World context) {
		this.context = context;
	}

	/**
	 * Keeps any already assigned state and uses initial only when state is still HIDDEN; setState
	 * runs either way, so the owner is always resynced.
	 */
	public void initState(ConfigEntry initial) {
		if (state == ConfigEntry.HIDDEN) {
			state = initial;
		}
		setState(state);
	}

	public void update() {
		ticks++;
		if (active) {
			int progress = ticks - savedStart;
			Block block = context.getBlockState(pendingTarget).getFactory();
			if (block.getMaterial() == Modifier.lenientDefault) {
				active = false;
			} else {
				// Progress grows as break speed times elapsed ticks plus one: speed 0.25 after 2
				// ticks gives 0.75, which is sent as 7.
				float pct = block.getBreakSpeed(owner, owner.abilities, pendingTarget) * (progress + 1);
				int interpolated = (int)(pct * 10.0F);
				if (interpolated != lastProgress) {
					context.sendBlockProgress(owner.getEntityId(), pendingTarget, interpolated);
					lastProgress = interpolated;
				}
				// Once a full 1.0 is reached, the active path ends and the block is removed.
				if (pct >= 1.0F) {
					active = false;
					stepTo(pendingTarget);
				}
			}
		} else if (pendingRestart) {
			Block block = context.getBlockState(target).getFactory();
			// A block whose material is lenientDefault ends the pending removal and clears the
			// indicator.
			if (block.getMaterial() == Modifier.lenientDefault) {
				context.sendBlockProgress(owner.getEntityId(), target, -1);
				lastProgress = -1;
				pendingRestart = false;
				return;
			}
			int progress = ticks - startTick;
			float pct = block.getBreakSpeed(owner, owner.abilities, target) * (progress + 1);
			int interpolated = (int)(pct * 10.0F);
			if (interpolated != lastProgress) {
				context.sendBlockProgress(owner.getEntityId(), target, interpolated);
				lastProgress = interpolated;
			}
		}
	}

	public void setContext(Element2 context) {
		this.context = context;
	}

	public ConfigEntry getState() {
		return state;
	}

	public void start(BlockPos pos, Direction face) {
		// In the moving state no progress is tracked; stepTo runs only when tryStart returns
		// false.
		if (isMoving()) {
			if (!context.tryStart(null, pos, face)) {
				stepTo(pos);
			}
			return;
		}

		Block block = context.getBlockState(pos).getFactory();
		// Ready states other than SPECTATOR need a held item that can harvest the block unless the
		// owner is creative; SPECTATOR never starts.
		if (state.isReady()) {
			if (state == ConfigEntry.SPECTATOR) {
				return;
			}

			if (!owner.isCreative()) {
				ItemStack item = owner.getHeldItem();
				if (item == null || !item.canHarvest(block)) {
					return;
				}
			}
		}

		context.tryStart(null, pos, face);
		startTick = ticks;
		float pct = 1.0F;
		if (block.getMaterial() != Modifier.lenientDefault) {
			block.onStartBreaking(context, pos, owner);
			pct = block.getBreakSpeed(owner, owner.abilities, pos);
		}

		// For lenientDefault material pct stays 1.0 but still takes the pending branch; otherwise
		// a single-tick speed of 1.0 or more removes at once.
		if (block.getMaterial() != Modifier.lenientDefault && pct >= 1.0F) {
			stepTo(pos);
		} else {
			pendingRestart = true;
			target = pos;
			int interpolated = (int)(pct * 10.0F);
			context.sendBlockProgress(owner.getEntityId(), pos, interpolated);
			lastProgress = interpolated;
		}
	}

	public boolean isDone() {
		return state.isDone();
	}

	public boolean advance(Player user, World world, ItemStack stack) {
		if (state == ConfigEntry.SPECTATOR) {
			return false;
		} else {
			int preCount = stack.count;
			int preDamage = stack.getDamageValue();
			ItemStack result = stack.useItem(world, user);
			// Counts as a use when a different stack comes back, or the count, damage or remaining
			// uses show a change.
			if (result != stack
				|| result != null
					&& (
						result.count != preCount
							|| result.getRemainingUses() > 0
							|| result.getDamageValue() != preDamage
					)) {
				user.inventory.slots[user.inventory.currentItem] = result;
				// In the moving state the use consumes nothing: count and damage are put back.
				if (isMoving()) {
					result.count = preCount;
					if (result.isDamageable()) {
						result.setDamage(preDamage);
					}
				}

				// An emptied stack is dropped from the selected slot.
				if (result.count == 0) {
					user.inventory.slots[user.inventory.currentItem] = null;
				}

				if (!user.isSpectator()) {
					((ServerPlayer)user).sendContainerContents(user.openContainer);
				}

				return true;
			} else {
				return false;
			}
		}
	}

	public void setState(ConfigEntry newState) {
		state = newState;
		// Needs owner set; the abilities, a respawn and an UPDATE_GAME_MODE event for every player
		// all follow the new state.
		newState.attach(owner.abilities);
		owner.sendRespawn();
		owner.server.getPlayerList().sendToAll(new Event2(EventType.UPDATE_GAME_MODE, new ServerPlayer[] {owner}));
	}

	private boolean moveTo(BlockPos pos) {
		Table table = context.getBlockState(pos);
		// onBreakStart runs before removal, and afterBreak runs only if removeBlock reports
		// success.
		table.getFactory().onBreakStart(context, pos, table, owner);
		boolean removed = context.removeBlock(pos);
		if (removed) {
			table.getFactory().afterBreak(context, pos, table);
		}

		return removed;
	}

	/**
	 * Cancels only the pending removal; an active one keeps running in update.
	 */
	public void resume() {
		pendingRestart = false;
		context.sendBlockProgress(owner.getEntityId(), target, -1);
	}

	public boolean stepTo(BlockPos pos) {
		// In the moving state a held ItemSword blocks removal.
		if (state.isMoving() && owner.getHeldItem() != null && owner.getHeldItem().getItem() instanceof ItemSword) {
			return false;
		}

		// Captured before removal so onPlayerDestroy still receives the prior state and tile
		// entity.
		Table oldState = context.getBlockState(pos);
		TileEntity oldEntity = context.getEntity(pos);
		if (state.isReady()) {
			if (state == ConfigEntry.SPECTATOR) {
				return false;
			}

			if (!owner.isCreative()) {
				ItemStack item = owner.getHeldItem();
				if (item == null) {
					return false;
				}

				if (!item.canHarvest(oldState.getFactory())) {
					return false;
				}
			}
		}

		context.playEvent(owner, 2001, pos, Block.getBlockItem(oldState));
		boolean success = moveTo(pos);
		// The moving state sends MoveNotice and skips item wear and drops.
		if (isMoving()) {
			owner.connection.send(new MoveNotice(context, pos));
			return success;
		} else {
			ItemStack item = owner.getHeldItem();
			// Read before mineBlock, which may alter or empty the held item.
			boolean canHarvest = owner.canHarvestBlock(oldState.getFactory());
			if (item != null) {
				item.mineBlock(context, oldState.getFactory(), pos, owner);
				if (item.count == 0) {
					owner.broadcastBreak();
				}
			}

			if (success && canHarvest) {
				oldState.getFactory().onPlayerDestroy(context, owner, pos, oldState, oldEntity);
			}

			return success;
		}
	}

	public void retarget(BlockPos pos) {
		// Only the position given to start is handled. At speed 0.1 after 6 ticks pct is 0.7,
		// enough to remove at once; lower values hand off to update with savedStart, so counting
		// continues from the original start.
		if (pos.equals(target)) {
			int progress = ticks - startTick;
			Block block = context.getBlockState(pos).getFactory();
			if (block.getMaterial() != Modifier.lenientDefault) {
				float pct = block.getBreakSpeed(owner, owner.abilities, pos) * (progress + 1);
				if (pct >= 0.7F) {
					pendingRestart = false;
					context.sendBlockProgress(owner.getEntityId(), pos, -1);
					stepTo(pos);
				} else if (!active) {
					pendingRestart = false;
					active = true;
					pendingTarget = pos;
					savedStart = startTick;
				}
			}
		}
	}

	public boolean isMoving() {
		return state.isMoving();
	}

	public boolean tryEnter(Player user, World world, ItemStack stack, BlockPos target, Direction face, float hitX, float hitY, float hitZ) {
		if (state == ConfigEntry.SPECTATOR) {
			TileEntity entity = world.getEntity(target);
			// Stateful entities open as containers; a Repeater inside a Redirect block is swapped
			// for getConnectionSide, and a null result falls through to false.
			if (entity instanceof Stateful) {
				Block block = world.getBlockState(target).getFactory();
				Stateful holder = (Stateful)entity;
				if (holder instanceof Repeater && block instanceof Redirect) {
					holder = ((Redirect)block).getConnectionSide(world, target);
				}

				if (holder != null) {
					user.openContainer((ItemContainer)holder);
					return true;
				}
			} else if (entity instanceof ItemContainer) {
				user.openContainer((ItemContainer)entity);
				return true;
			}

			return false;
		} else {
			// Block activation is tried first unless the user sneaks while holding an item.
			if (!user.isSneaking() || user.getHeldItem() == null) {
				Table state = world.getBlockState(target);
				if (state.getFactory().onBlockActivated(world, target, state, user, face, hitX, hitY, hitZ)) {
					return true;
				}
			}

			if (stack == null) {
				return false;
			} else if (isMoving()) {
				// restore damage and count so the use does not consume the stack
				int damage = stack.getDamageValue();
				int count = stack.count;
				boolean used = stack.useOn(user, world, target, face, hitX, hitY, hitZ);
				stack.setDamage(damage);
				stack.count = count;
				return used;
			} else {
				return stack.useOn(user, world, target, face, hitX, hitY, hitZ);
			}
		}
	}
}
