package app.strings;

/**
 * Reads the parent's world info, shares its scoreboard, and copies the parent's tween changes onto
 * its own tween.
 */
public class LinkedContext extends Element2 {

    private Element2 parentContext;

    public LinkedContext(Server server, WorldSaveHandler saveHandler, int dimensionId, Element2 parent, Profiler profiler) {
        // The parent must be non-null; its world info is read before this object is built.
        super(server, saveHandler, new DelegatingPathState(parent.getWorldInfo()), dimensionId, profiler);
        this.parentContext = parent;
        Tween tween = parent.getTween();
        // every change on the parent's tween is repeated on this context's own tween
        tween.addListener(new PatchSink() {
            // Listener methods feed differently named setters (flags to step, size to target,
            // count to level, alpha to easing, rotation to scale), so keep each pairing when
            // editing.
            @Override
            public void setFlags(Tween source, int value) {
                getTween().setStep(value);
            }

            @Override
            public void setSize(Tween source, double value) {
                getTween().setTarget(value);
            }

            @Override
            public void setCount(Tween source, int value) {
                getTween().setLevel(value);
            }

            @Override
            public void setAlpha(Tween source, double value) {
                getTween().setEasing(value);
            }

            @Override
            public void setPosition2d(Tween source, double x, double y) {
                getTween().setOffset(x, y);
            }

            @Override
            public void setRotation(Tween source, double value) {
                getTween().setScale(value);
            }

            @Override
            public void setPositionAt(Tween source, double x, double y, long time) {
                getTween().animateTo(x, y, time);
            }
        });
    }

    @Override
    protected void release() throws SecretException {
    }

    @Override
    public World prepare() {
        // The scoreboard is the parent's; the villages were loaded or made for this dimension when
        // the world was built.
        this.scoreboard = this.parentContext.getScoreboard();
        return this;
    }
}
