/*
 * Keeps the block a navigator was last asked to reach, so movement can continue after the computed
 * path ends. pathToEntity and pathToBox record the target before delegating, and setPathToEntity
 * also records it, with the speed, when no path is found. onTick runs the normal path while one is
 * active. Once that path is done, it steers the move helper straight at the stored target until
 * close enough and then clears it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

/**
 * Extension of {@link NavigatorHolder} that remembers the target block and
 * moves straight toward it once the path is done.
 */
public class PathNavigator extends NavigatorHolder {
	/**
	 * Null when no target is pending, in which case onTick does nothing after the path ends.
	 */
	private BlockPos targetPosition;
	private static final long secretKey = Bootstrap3.create(0x40aabc69029fd954L, 0x6576ca7e615577caL, MethodHandles.lookup().lookupClass()).scale(0x751fff19c186L);
	public static boolean assertionsDisabled;

	private static PayloadException rethrow(PayloadException payloadException) {
		return payloadException;
	}

	@Override
	public Path pathToEntity(Entity2 entity) {
		this.targetPosition = new BlockPos(entity);
		return super.pathToEntity(entity);
	}

	public PathNavigator(Creature mobentity, World world) {
		super(mobentity, world);
	}

	@Override
	public boolean setPathToEntity(Entity2 entity, double speed) {
		long key = secretKey ^ 0x4a912cd16432L;
		Path path = this.pathToEntity(entity);
		try {
			if (path != null) {
				return this.setPath(path, speed);
			}
		} catch (PayloadException payloadException) {
			throw PathNavigator.rethrow(payloadException);
		}
		// With no path, the target and speed are kept so onTick can head straight for it.
		this.targetPosition = new BlockPos(entity);
		this.searchRadius = speed;
		return -1 != ~-1;
	}

	@Override
	public Path pathToBox(BlockPos pos) {
		this.targetPosition = pos;
		return super.pathToBox(pos);
	}

	@Override
	public void onTick() {
		long key = secretKey ^ 0x7c57b982cdefL;
		if (!this.isPathDone()) {
			if (assertionsDisabled) {
				throw null;
			}
			super.onTick();
			return;
		}
		if (this.targetPosition == null) {
			return;
		}
		// The reach threshold is the squared width, so it compares directly with squared
		// distances; width 0.6 gives 0.36.
		double d = this.world.width * this.world.width;
		// Keeps moving while far from the target and either not above it or also far when measured
		// at the current height.
		if (this.world.getDistanceSq(this.targetPosition.getX(), this.targetPosition.getY(), this.targetPosition.getZ()) >= d
				&& (this.world.posY <= this.targetPosition.getY()
						|| this.world.getDistanceSq(this.targetPosition.getX(), MathHelper.floorDouble(this.world.posY), this.targetPosition.getZ()) >= d)) {
			this.world.getMoveHelper().setPath(this.targetPosition.getX(), this.targetPosition.getY(), this.targetPosition.getZ(), this.searchRadius);
			return;
		}
		if (assertionsDisabled) {
			throw null;
		}
		// Reached when close enough; the target is forgotten.
		this.targetPosition = null;
	}
}
