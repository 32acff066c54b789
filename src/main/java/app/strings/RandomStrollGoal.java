/*
 * Goal that makes a Mob wander in daytime: findTarget checks that it is alive and standing under
 * open sky, then picks a random nearby block and stores its coordinates, and start sends the
 * navigation there at the given speed. The goal continues until the path is done; it runs with
 * priority 1 and uses the world cached from the owner at construction.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class RandomStrollGoal extends Goal2 {

	private static final long key = Bootstrap3.create(0xb5990f06c24f9d53L ^ 0x3918ac78de3baf9cL,
			0xec18baed301ef32aL ^ 0xc60dc071072f59a0L, MethodHandles.lookup().lookupClass())
			.scale(0xcd3405242a5491a2L ^ 0xcd34870081752997L);
	private Mob owner;
	private double speed;
	private World world;
	private double targetX;
	private double targetY;
	private double targetZ;

	public static boolean assertionsDisabled;

	@Override
	public boolean findTarget() {
		if (!world.isDaytime()) {
			return false;
		} else if (!owner.isAlive()) {
			return false;
		} else if (!world.canSeeSky(new BlockPos(owner.posX, owner.getBoundingBox().minY, owner.posZ))) {
			return false;
		} else {
			Vector3 destination = this.findRandomPos();

			if (destination == null) {
				return false;
			} else {
				this.targetX = destination.x;
				this.targetY = destination.y;
				this.targetZ = destination.z;
				return true;
			}
		}
	}

	public RandomStrollGoal(Mob singleEntity, double speedIn) {
		this.owner = singleEntity;
		this.speed = speedIn;
		this.world = singleEntity.world;
		this.setPriority(1);
	}

	@Override
	public boolean canContinue() {
		// Holds until the owner's navigation reports its path done.
		return !this.owner.getNavigation().isPathDone();
	}

	// Tries ten random offsets around the owner and returns the first usable one
	private Vector3 findRandomPos() {
		Random random = this.owner.getRandom();
		BlockPos blockpos = new BlockPos(this.owner.posX, this.owner.getBoundingBox().minY, this.owner.posZ);
		int blockRolls = 0;

		while (blockRolls < 10) {
			// Offsets span -10 to 9 on x and z and -3 to 2 on y, since nextInt excludes its bound.
			int x = random.nextInt(20) - 10;
			int y = random.nextInt(6) - 3;
			int z = random.nextInt(20) - 10;
			BlockPos candidate = blockpos.offsetBy(x, y, z);

			// A candidate is accepted only if it cannot see the sky and its cost is negative;
			// after ten rejections null is returned and findTarget returns false.
			if (!this.world.canSeeSky(candidate) && this.owner.getCost(candidate) < 0.0F) {
				return new Vector3(candidate.getX(), candidate.getY(), candidate.getZ());
			}
			blockRolls++;
		}

		return null;
	}

	@Override
	public void start() {
		this.owner.getNavigation().moveTo(this.targetX, this.targetY, this.targetZ, this.speed);
	}
}
