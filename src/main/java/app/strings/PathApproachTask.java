package app.strings;

public class PathApproachTask extends AbstractAiTask {

	Creature owner;
	LivingEntity currentTarget;
	private int lastSize;

	@Override
	public boolean findTarget() {
		if (!owner.hasSavedFlag()) {
			return false;
		}
		LivingEntity riding = owner.getRidingEntity();
		if (riding != null) {
			currentTarget = riding.getAttackTarget();
			if (riding.getSize() != lastSize
					&& canStart(currentTarget, false)
					&& owner.canMount(currentTarget, riding)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void start() {
		owner.setAttackTarget(currentTarget);
		LivingEntity riding = owner.getRidingEntity();
		if (riding != null) {
			// Recording the ridden entity's size here stops findTarget from firing again until
			// that size changes.
			lastSize = riding.getSize();
		}
		super.start();
	}

	public PathApproachTask(Creature owner) {
		super(owner, false);
		this.owner = owner;
		setPriority(1);
	}
}
