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
		((NavigatorHolder)owner.getNavigator()).setRunning(true);
	}

	/**
	 * This undoes the setRunning(true) from start, so running stops when the task ends.
	 */
	@Override
	public void clearTarget() {
		((NavigatorHolder)owner.getNavigator()).setRunning(false);
	}
}
