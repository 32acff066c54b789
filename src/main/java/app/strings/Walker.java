/*
 * Holds a fixed origin and one of four horizontal directions, with a target two blocks ahead of
 * the origin computed once at construction. Power, a tick counter and an active flag are mutable
 * state changed only through the setters and tick methods. The distance helpers return squared
 * distances cast to int.
 */
package app.strings;

public class Walker {
	private final BlockPos origin;
	private final Direction direction;
	private int power;
	private int ticks;
	private boolean active;
	private final BlockPos target;

	public Walker(BlockPos origin, int dx, int dy, int power) {
		// dx is checked before dy, and dy maps onto the Z axis; for example (0, -3) gives
		// NEGATIVE_Z, and (0, 0) falls through to POSITIVE_Z.
		this(origin, Walker.directionFor(dx, dy), power);
	}

	public Walker(BlockPos origin, Direction direction, int power) {
		this.origin = origin;
		this.direction = direction;
		this.target = origin.offset(direction, 2);
		this.power = power;
	}

	private static Direction directionFor(int dx, int dy) {
		Direction dir;
		if (dx < 0)
			dir = Direction.NEGATIVE_X;
		else if (dx > 0)
			dir = Direction.POSITIVE_X;
		else if (dy < 0)
			dir = Direction.NEGATIVE_Z;
		else
			dir = Direction.POSITIVE_Z;
		return dir;
	}

	public int evaluateAt(int x, int y, int z) {
		return (int) this.origin.distanceSquared(x, y, z);
	}

	public BlockPos getOrigin() {
		return this.origin;
	}

	public int getDx() {
		// Twice the step, matching the two-block offset used for target; for example, NEGATIVE_X
		// gives -2 here and 0 from getDy.
		return this.direction.getStepX() * 2;
	}

	public int getDy() {
		return this.direction.getStepZ() * 2;
	}

	public int getPower() {
		return this.power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getTicks() {
		return this.ticks;
	}

	public void resetTicks() {
		this.ticks = 0;
	}

	public void advanceTicks() {
		++this.ticks;
	}
	
	
	public boolean isInFront(BlockPos p) {
		int dx = p.getX() - this.origin.getX();
		int dz = p.getZ() - this.origin.getZ();
		// This is the dot product of the XZ offset with the direction's step, and Y is ignored. A
		// result of zero counts as in front, so a position directly beside the origin passes.
		int dot = dx * this.direction.getStepX() + dz * this.direction.getStepZ();
		return dot >= 0;
	}

	public int distanceAlongFrom(BlockPos p) {
		return (int) p.distanceSquaredTo(this.getOrigin());
	}

	public BlockPos getTarget() {
		return this.target;
	}

	public int distanceToTarget(BlockPos p) {
		return (int) this.target.distanceSquaredTo(p);
	}

	public boolean getActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
