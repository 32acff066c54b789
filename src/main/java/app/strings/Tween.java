/*
 * Models a square area around an offset whose side length is either set outright or animated over
 * a millisecond window, and answers edge, overlap and margin queries against it. animateTo records
 * the start and end sizes and the window; getProgress interpolates the live size from the clock,
 * and the edge getters, overlap tests and margins all read it, so each query samples the current
 * time. Each setter that fires events sends the new value to every registered PatchSink. A
 * finished animation is settled lazily: the first getProgress call after endTime collapses it
 * through setTarget, which also notifies listeners.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

/**
 * Square area centered on an offset. Its size moves linearly from target to
 * current over a given time, and its edges are clamped between -limit and
 * limit.
 */
public class Tween {

	private double offsetX = 0.0;
	private double offsetY = 0.0;
	private double target = 60000000.0;
	private double current = target;
	private int limit = 29999984;
	private double easing = 0.2;
	private double scale = 5.0;
	private int level = 15;
	private int step = 5;
	/**
	 * Notification loops always iterate a copy from getListeners, so a listener added during a
	 * notification is not visited in that same loop.
	 */
	private final List<PatchSink> listeners = Lists.newArrayList();
	/**
	 * startTime and endTime bound the animation in milliseconds; they are equal when no animation
	 * is set up, which makes getSpeed return 0.
	 */
	private long startTime;
	private long endTime;

	private static final long key = Bootstrap3.create(0x38552195AE0C69E1L ^ 0x486A8F5CF1C42EE6L,
			0xFAEE09F988EC192DL ^ 0xCF72ACC2D43BC001L,
			MethodHandles.lookup().lookupClass()).scale(0xA86E71B65F50098CL ^ 0xA86EE5C68A41583FL);

	public int getStep() {
		return step;
	}

	/**
	 * Current state.
	 */
	public AnimationState getState() {
		// Compares the two sizes only, not the clock, so a past-due animation stays non-STABLE
		// until getProgress settles it.
		if (current < target) {
			return AnimationState.INCREASING;
		} else if (current > target) {
			return AnimationState.DECREASING;
		} else {
			return AnimationState.STABLE;
		}
	}

	/**
	 * Remaining time in milliseconds.
	 */
	public long getRemainingTime() {
		// Can be negative once endTime has passed but no getProgress call has settled the
		// animation yet.
		if (getState() != AnimationState.STABLE) {
			return endTime - System.currentTimeMillis();
		} else {
			return 0;
		}
	}

	public boolean intersects(BoundingBox box) {
		// Strict comparisons, so a box that only touches an edge does not count as intersecting.
		return (box.maxX > getLeft())
			&& (box.minX < getRight())
			&& (box.maxZ > getTop())
			&& (box.minZ < getBottom());
	}

	public int getLevel() {
		return level;
	}

	public void addListener(PatchSink listener) {
		listeners.add(listener);
	}

	public double getOffsetY() {
		return offsetY;
	}

	public void setLevel(int level) {
		long doubleKey = key ^ (0x7D8CE60D0CB75DA0L ^ 0x7D8CFF5C86FE2D1DL);
		this.level = level;
		// Notify listeners.
		for (final PatchSink listener : getListeners()) {
			listener.setCount(this, level);
		}

	}

	public double getScale() {
		return scale;
	}

	public double marginTo(Entity2 entity) {
		return marginAt(entity.posX, entity.posZ);
	}

	protected List<PatchSink> getListeners() {
		// Return a copy of the listener collection.
		return Lists.newArrayList(listeners);
	}

	public void setTarget(double target) {
		long listenKey = key ^ (0x25C6E8064951F3D4L ^ 0x25C6831869F6F5F4L);
		this.target = target;
		// Making current equal target puts the state at STABLE, and equal start and end times make
		// getSpeed return 0.
		this.current = target;
		startTime = endTime = System.currentTimeMillis();
		// Notify listeners.
		for (final PatchSink listener : getListeners()) {
			listener.setSize(this, target);
		}
	}

	public double getCurrent() {
		return current;
	}

	public void setOffset(double offsetX, double offsetY) {
		long doubleKey = key ^ (0x876F4EDA8F4A0931L ^ 0x876F287A3FBF6D1FL);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// Notify listeners.
		for (final PatchSink listener : getListeners()) {
			listener.setPosition2d(this, offsetX, offsetY);
		}
	}

	public boolean overlaps(BlockPos pos) {
		// Treats the block as the unit cell from its coordinate to one beyond; e.g. X 5 covers 5
		// to 6, so it overlaps an area whose left edge is 5.5.
		return (pos.getX() + 1 > getLeft()) && (pos.getX() < getRight())
			&& (pos.getZ() + 1 > getTop()) && (pos.getZ() < getBottom());
	}

	public double getEasing() {
		return easing;
	}

	public void setStep(int step) {
		long stopKey = key ^ (0xF8E34B47774B8341L ^ 0xF8E371A3AE1B4EE1L);
		this.step = step;
		// Notify listeners.
		for (final PatchSink listener : getListeners()) {
			listener.setFlags(this, step);
		}
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getBottom() {
		// Offset plus half the live size, capped at limit; e.g. offsetY 10 and size 100 give 60.
		double bottom = getOffsetY() + getProgress() / 2.0d;
		if (bottom > limit) {
			return limit;
		} else {
			return bottom;
		}
	}

	/**
	 * Size at this moment, moving linearly from target to current over the
	 * animation time.
	 */
	public double getProgress() {
		long diffKey = key ^ (0x980FFC3119758698L ^ 0x980FC83B5E637B6AL);

		if (getState() != AnimationState.STABLE) {
			// Fraction of the window elapsed; e.g. animateTo(100, 200, 1000) read 250 ms later
			// gives 0.25 and a size of 125.
			final double timeScale = (float) (System.currentTimeMillis() - startTime)
				/ (endTime - startTime);
			if (timeScale < 1.0d) {
				return target + (current - target) * timeScale;
			}
			// Animation finished: settle on the end value.
			setTarget(current);
		}
		// Reached when stable, or after a past-due animation was settled by setTarget(current),
		// which also sends listeners setSize with that end value.
		return target;
	}

	public void animateTo(double target, double current, long frames) {
		long easeKey = key ^ (0xAB1D654A0FF64BCAL ^ 0xAB1D6A1C1451BE8BL);
		this.target = target;
		this.current = current;
		// Set up start and end time.
		startTime = System.currentTimeMillis();
		// With frames 0 the division in getProgress yields NaN or infinity, the below-one test
		// fails, and the first read jumps straight to current.
		endTime = startTime + frames;
		for (final PatchSink listener : getListeners()) {
			listener.setPositionAt(this, target, current, frames);
		}
	}

	public double getRight() {
		// Only the upper bound is capped here; the lower edge is clamped in getLeft.
		final double right = getOffsetX() + getProgress() / 2.0d;
		if (right > limit) {
			return limit;
		} else {
			return right;
		}
	}

	public void setScale(double scale) {
		long scaleKey = key ^ (0x74E51098484CA896L ^ 0x74E5206089DFDAE5L);
		this.scale = scale;
		// Notify listeners.
		for (final PatchSink listener : getListeners()) {
			listener.setRotation(this, scale);
		}
	}

	public void setEasing(double easing) {
		long podKey = key ^ (0x26BDF89D536631F6L ^ 0x26BDE6590F8916E4L);
		this.easing = easing;
		// Notify listeners.
		for (final PatchSink listener : getListeners()) {
			listener.setAlpha(this, easing);
		}

	}

	/**
	 * Positive when the point is inside on every side, negative once outside; e.g. edges -40 to 60
	 * and x 50 give marginRight 10. The y argument is measured against top and bottom, which is
	 * why marginTo passes posZ.
	 */
	public double marginAt(double x, double y) {
		// Distance from each edge of the area.
		final double marginRight = getRight() - x;
		final double marginLeft = x - getLeft();
		final double marginTop = y - getTop();
		final double marginBottom = getBottom() - y;
		// Return the smallest margin.
		return Math.min(
			Math.min(
				Math.min(
					marginLeft,
					marginRight),
				marginTop),
			marginBottom);
	}

	public int getLimit() {
		return limit;
	}

	public boolean overlapsRect(GridPos grid) {
		// Rows are matched against the left/right span and columns against the top/bottom span,
		// with the same strict edge rule as intersects.
		return (grid.rowEnd() > getLeft())
			&& (grid.rowBase() < getRight())
			&& (grid.colEnd() > getTop())
			&& (grid.colBase() < getBottom());
	}

	public double getLeft() {
		double left = getOffsetX() - getProgress() / 2.0d;
		// Lower bound is -limit; e.g. offsetX 10 and size 100 give -40 unless limit is below 40.
		if (left < -limit) {
			return -limit;
		} else {
			return left;
		}
	}

	public double getTop() {
		double top = getOffsetY() - getProgress() / 2.0d;
		if (top < -limit) {
			return -limit;
		} else {
			return top;
		}
	}

	public double getSpeed() {
		// Size change per millisecond; e.g. 100 to 200 over 1000 ms gives 0.1.
		if (endTime != startTime) {
			return
			// Distance between target and current.
			Math.abs(target - current)
			// Divided by the animation time.
			/ (endTime - startTime);
		} else {
			return 0.0d;
		}
	}

}
