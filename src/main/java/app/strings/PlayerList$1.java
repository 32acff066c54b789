package app.strings;

/**
 * Sends each change of the world border (the tween) to every player, as a Transform2 packet of the
 * matching mode; the packet reads the values from the tween.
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
		owner.sendToAll(new Transform2(t, Transform2.Mode.OFFSET));
	}

	@Override
	public void setFlags(Tween t, int tweenFlags) {
		owner.sendToAll(new Transform2(t, Transform2.Mode.COLOR));
	}

	@Override
	public void setPositionAt(Tween t, double x, double y, long z) {
		owner.sendToAll(new Transform2(t, Transform2.Mode.ANIMATION));
	}

	@Override
	public void setSize(Tween t, double size) {
		owner.sendToAll(new Transform2(t, Transform2.Mode.TARGET));
	}

	@Override
	public void setCount(Tween t, int count) {		
		owner.sendToAll(new Transform2(t, Transform2.Mode.LAYER));
	}
	
	private final ServerPlayerList owner;

    PlayerList$1(ServerPlayerList owner) {
        this.owner = owner;
    }
}
