/*
 * Gives a villager with negative progress a 1 in 400 chance per check to choose the nearest other
 * non-playing villager with negative progress, inside its bounding box grown by 6, 3 and 6, as a
 * playmate, or else to wander. start sets the playing flag and a countdown, tick follows the
 * playmate or roams to random points, and clearTarget resets the flag and the target.
 */
package app.strings;

import java.util.List;

public class TargetSeekTask extends Goal2 {

	private LivingEntity target;
	private EntityVillager owner;
	private double speed;
	private int cooldown;

	@Override
	public boolean canContinue() {
		return cooldown > 0;
	}
	
	@Override
	public void start() {
		if (target != null) {
			owner.setPlaying(true);
		}
		// With 1000 here and one decrement per tick, canContinue turns false after the 1000th
		// tick.
		cooldown = 1000;
	}
	
	@Override
	public void clearTarget() {
		owner.setPlaying(false);
		target = null;
	}

	public TargetSeekTask(EntityVillager owner, double speed) {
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
		if (owner.getProgress() < 0 && owner.getRandom().nextInt(400) == 0) {
			List<EntityVillager> list = owner.world.getEntitiesOfType(EntityVillager.class,
					owner.getBoundingBox().expand(6, 3, 6));
			double closest = Double.MAX_VALUE;
			for (EntityVillager candidate : list) {
				if (candidate != owner) {
					if (!candidate.isPlaying() && candidate.getProgress() < 0) {
						double dist = candidate.getDistanceToEntity(owner);
						// Because the test is <=, a later candidate at the same distance replaces
						// an earlier one.
						if (dist <= closest) {
							closest = dist;
							target = candidate;
						}
					}
				}
			}
			if (target != null) return true;
			Vector3 point = PathFinder.findPoint(owner, 16, 3);
			if (point != null) return true;
		}
		return false;
	}
}
