package app.strings;

/**
 * Shares the parent's navigator, registry and settings, and copies the parent's tween changes onto
 * its own tween.
 */
public class LinkedContext extends Element2 {

    private Element2 parentContext;

    public LinkedContext(Server server, WorldSaveHandler saveHandler, int dimensionId, Element2 parent, Profiler profiler) {
        // The parent must be non-null; its navigator is read before this object is built.
        super(server, saveHandler, new DelegatingPathState(parent.getNavigator()), dimensionId, profiler);
        this.parentContext = parent;
        LayerComposer tween = parent.getTween();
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
        // Registry and settings come from the parent before the lookup, so the holder is found in
        // the shared registry.
        GamePlugin plugin = parentContext.getGameRules();
        registry = plugin;
        Config config = parentContext.getGameRules();
        settings = config;
        String key = ContextHolder.keyOf(keySource);

        // The first context with this key creates and stores the holder; later ones attach to it.
        ContextHolder holder = (ContextHolder) registry.get(ContextHolder.class, key);
        if (holder == null) {
            contextHolder = new ContextHolder(this);
            registry.put(key, contextHolder);
            return this;
        }
        contextHolder = holder;
        holder.attach(this);

        return this;
    }
}
