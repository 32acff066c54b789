package app.strings;

/**
 * Forwards tween updates to the owner as Transform2 events tagged by mode; the numeric arguments
 * are never passed on.
 */
class PlayerList$1 implements PatchSink {

	/**
	 * Alpha and rotation changes emit no event.
	 */
	@Override
	public void setAlpha(Tween t, double value) {
		
	}

	@Override
	public void setRotation(Tween t, double value) {
		
	}

	@Override
	public void setPosition2d(Tween t, double x, double y) {
		owner.onTransform(new Transform2(t, Mode.POSITION_2D));
	}

	@Override
	public void setFlags(Tween t, int tweenFlags) {
		owner.onTransform(new Transform2(t, Mode.FLAGS));
	}

	@Override
	public void setPositionAt(Tween t, double x, double y, long z) {
		owner.onTransform(new Transform2(t, Mode.POSITION_AT));
	}

	@Override
	public void setSize(Tween t, double size) {
		owner.onTransform(new Transform2(t, Mode.SIZE));
	}

	@Override
	public void setCount(Tween t, int count) {		
		owner.onTransform(new Transform2(t, Mode.COUNT));
	}
	
	private final PlayerList owner;

    PlayerList$1(PlayerList owner) {
        this.owner = owner;
    }
}
