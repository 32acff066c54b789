package app.strings;

import java.util.List;

public class TargetSeekTask extends Goal2 {

	private LivingEntity target;
	private Animal owner;
	private double speed;
	private int cooldown;

	@Override
	public boolean canContinue() {
		return cooldown > 0;
	}
	
	@Override
	public void start() {
		if (target != null) {
			owner.setAngry(true);
		}
		// The task runs for 1000 ticks, because tick decrements this and canContinue stops at
		// zero.
		cooldown = 1000;
	}
	
	@Override
	public void clearTarget() {
		owner.setAngry(false);
		target = null;
	}

	public TargetSeekTask(Animal owner, double speed) {
		this.owner = owner;
		this.speed = speed;
		setPriority(1);
	}

	@Override
	public void tick() {
		cooldown--;
		// Pursuing...
		if (this.target != null) {
			if (owner.getDistanceToEntity(target) > 4) {
				owner.getNavigator().setPathToEntity(target, speed);
			}
		}
		// No target: wander to a random point
		else {
			if (owner.getNavigator().isPathDone()) {
				Vector3 point = PathFinder.findPoint(owner, 16, 3);
				if (point != null) {
					owner.getNavigator().moveTo(point.x, point.y, point.z, speed);
				}
			}
		}
	}

	@Override
	public boolean findTarget() {
		// Only animals with negative age search, and only on about one call in 400.
		if (owner.getAge() < 0 && owner.getRandom().nextInt(400) == 0) {
			List<Animal> list = owner.world.getEntitiesOfType(Animal.class,
					owner.getBoundingBox().expand(6, 3, 6));
			double closest = Double.MAX_VALUE;
			for (Animal candidate : list) {
				if (candidate != owner) {
					if (!candidate.isAngry() && candidate.getAge() < 0) {
						double dist = candidate.getDistanceToEntity(owner);
						// With <=, the last equally close candidate in the list wins.
						if (dist <= closest) {
							closest = dist;
							target = candidate;
						}
					}
				}
			}
			if (target != null) return true;
			// This point is not kept, because tick finds its own wander point.
			Vector3 point = PathFinder.findPoint(owner, 16, 3);
			if (point != null) return true;
		}
		return false;
	}
}
