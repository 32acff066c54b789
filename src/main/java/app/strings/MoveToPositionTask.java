/*
 * Picks a point near the mob with PathFinder.findPoint when the mob has an attack target or is
 * alive, and stores its coordinates; start then sends the mob's navigator there at speed, and the
 * task continues until that path is done.
 */
package app.strings;

public class MoveToPositionTask extends Goal2 {

	private double targetX;
	private double targetY;
	private double targetZ;

	protected double speed;
	private Mob navigator;

	@Override
	public boolean canContinue() {
		return !navigator.getNavigator().isPathDone();
	}

	public MoveToPositionTask(Mob navigator, double speed) {
		this.navigator = navigator;
		this.speed = speed;
		setPriority(1);
	}

	@Override
	public boolean findTarget() {
		if (
			navigator.getAttackTarget() != null
			|| navigator.isAlive()
		) {
			Vector3 point = PathFinder.findPoint(navigator, 5, 4);
			if (point != null) {
				targetX = point.x;
				targetY = point.y;
				targetZ = point.z;
				return true;
			}
		}
		return false;
	}

	@Override
	public void start() {
		// This uses the coordinates saved by the last successful findTarget, so findTarget must
		// return true before start is called.
		navigator.getNavigator().moveTo(targetX, targetY, targetZ, speed);
	}
}
