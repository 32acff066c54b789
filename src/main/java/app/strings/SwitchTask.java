package app.strings;

public class SwitchTask extends Goal2 {

	private Mob owner;

	@Override
	public boolean findTarget() {
		return owner.world.isDaytime();
	}

	public SwitchTask(Mob owner) {
		this.owner = owner;
	}

	@Override
	public void start() {
		((NavigatorHolder)owner.getNavigator()).setAvoidSun(true);
	}

	/**
	 * This undoes the setAvoidSun(true) from start, so the sun is no longer avoided when the task ends.
	 */
	@Override
	public void clearTarget() {
		((NavigatorHolder)owner.getNavigator()).setAvoidSun(false);
	}
}
