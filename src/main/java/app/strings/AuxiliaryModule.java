package app.strings;

import com.google.common.eventbus.Subscribe;

/**
 * Keeps the player sprinting while walking forward.
 */
public class AuxiliaryModule extends Feature {
    public AuxiliaryModule(Descriptor descriptor) {
        super(descriptor);
    }

    @Subscribe
    public void onMovement(ParticleState event) {
        if (minecraft.settings.forward.isKeyDown() && !minecraft.player.isSneaking()) {
            minecraft.player.setSprinting(true);
        }
    }
}
