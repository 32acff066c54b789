package app.strings;

import com.google.common.eventbus.Subscribe;

/**
 * Runs the game faster while the player walks on the ground; turning it off sets the clock back.
 */
public class SpeedModule extends Feature {
    public SpeedModule(Descriptor descriptor) {
        super(descriptor);
    }

    @Subscribe
    public void onMovement(ParticleState event) {
        minecraft.timer.scale = minecraft.player.onGround ? 1.3F : 1.0F;
    }
}
