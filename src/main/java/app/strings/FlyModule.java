package app.strings;

import com.google.common.eventbus.Subscribe;

/**
 * Lets the player fly while the module is on.
 */
public class FlyModule extends Feature {
    public FlyModule(Descriptor descriptor) {
        super(descriptor);
    }

    @Subscribe
    public void onMovement(ParticleState event) {
        minecraft.player.capabilities.flying = true;
    }

    @Override
    public void end() {
        if (minecraft.player != null && !minecraft.player.capabilities.creative) {
            minecraft.player.capabilities.flying = false;
        }
    }
}
