package app.strings;

import com.google.common.eventbus.Subscribe;

/**
 * Tells the server the held item each tick, so that it never acts on a stale one.
 */
public class SyncModule extends Feature {
    public SyncModule(Descriptor descriptor) {
        super(descriptor);
    }

    @Subscribe
    public void onMovement(ParticleState event) {
        minecraft.playerController.syncCurrentPlayItem();
    }
}
