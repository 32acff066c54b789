package app.strings;

public class PathApproachTask extends AbstractAiTask {

	AbstractCreature owner;
	LivingEntity currentTarget;
	private int lastSize;

	@Override
	public boolean findTarget() {
		if (!owner.hasSavedFlag()) {
			return false;
		}
		LivingEntity riding = owner.getOwner();
		if (riding != null) {
			currentTarget = riding.getLastAttacker();
			if (riding.getLastAttackerTime() != lastSize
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
		LivingEntity riding = owner.getOwner();
		if (riding != null) {
			// Recording the time of the owner's last hit here stops findTarget from firing again
			// until the owner hits again.
			lastSize = riding.getLastAttackerTime();
		}
		super.start();
	}

	public PathApproachTask(AbstractCreature owner) {
		super(owner, false);
		this.owner = owner;
		setPriority(1);
	}
}
