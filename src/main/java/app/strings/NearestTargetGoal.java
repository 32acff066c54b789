/*
 * Goal for an EntityVillager that, in daytime and while its progress is negative, picks a nearby
 * EntityBat with a positive variant, watches it, walks to it once the bat's variant equals a
 * random roll, and calls setVariant(false) on it when close. findTarget fills target, which
 * canContinue, start and tick then dereference, and clearTarget empties it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class NearestTargetGoal extends Goal2 {

	public static boolean assertionsDisabled;
	private static final long key = Bootstrap3.create(0x84e546f4b58fe4b6L ^ 0x9bc49d72c83c0b94L,
			0x18e1c831ca30d79aL ^ 0x250a1d23984e9216L, MethodHandles.lookup().lookupClass())
			.scale(0x4e56a57cd9ef53e2L ^ 0x4e56fff7efd53173L);
	private EntityBat target;
	private EntityVillager owner;
	private int cooldown;
	private boolean hasTarget;

	public NearestTargetGoal(EntityVillager wolfIn) {
		this.owner = wolfIn;
		this.setPriority(3);
	}

	@Override
	public boolean findTarget() {
		// Only a negative progress value lets the search go on; zero or more ends it.
		if (this.owner.getProgress() >= 0) {
			return false;
		} else if (!this.owner.world.isDaytime()) {
			return false;
		} else {
			// Searches a box grown by 6 horizontally and 2 vertically around the owner's bounding
			// box.
			List passiveEntities = this.owner.world.getEntitiesOfType(EntityBat.class,
					this.owner.getBoundingBox().inflate(6.0, 2.0, 6.0));

			if (passiveEntities.isEmpty()) {
				return false;
			}

			// Takes the first bat in list order with a positive variant; if none qualifies, target
			// keeps whatever it held, which is null after clearTarget.
			for (EntityBat entry : (List<EntityBat>) passiveEntities) {
				if (entry.getVariant() > 0) {
					this.target = entry;
					break;
				}
			}

			return this.target != null;
		}
	}

	@Override
	public boolean canContinue() {
		// Assumes target is non-null from a successful findTarget; the goal holds while the bat's
		// variant stays positive.
		return this.target.getVariant() > 0;
	}

	@Override
	public void start() {
		// Rolls 0 to 319; tick starts pathing only on a tick where the bat's variant equals this
		// number, and hasTarget is reset so no approach carries over from an earlier run.
		this.cooldown = this.owner.getRandom().nextInt(320);
		this.hasTarget = false;
		this.target.getNavigation().clearPath();
	}

	@Override
	public void clearTarget() {
		this.target = null;
		this.owner.getNavigation().clearPath();
	}

	@Override
	public void tick() {
		this.owner.getLookHelper().lookAt(this.target, 30.0F, 30.0F);
		// Once matched, hasTarget stays true, so later ticks keep checking distance even if the
		// variant changes.
		if (this.target.getVariant() == this.cooldown) {
			this.owner.getNavigation().setPathToEntity(this.target, 0.5);
			this.hasTarget = true;
		}

		if (this.hasTarget) {
			// A squared distance under 4 means within 2 blocks; the bat then gets
			// setVariant(false) and the owner's path is cleared.
			if (this.owner.getDistanceSqToEntity(this.target) < 4.0) {
				this.target.setVariant(false);
				this.owner.getNavigation().clearPath();
			}
		}
	}
}
