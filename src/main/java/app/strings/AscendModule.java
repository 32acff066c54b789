package app.strings;

import com.google.common.eventbus.Subscribe;

/**
 * Lets the player climb up walls: walking against one lifts the player.
 */
public class AscendModule extends Feature {
    public AscendModule() {
        super(new Descriptor("Ascend", 0, ItemCategory.MOVEMENT));
    }

    @Subscribe
    public void onMovement(ParticleState event) {
        if (minecraft.player.isCollidedHorizontally) {
            minecraft.player.motionY = 0.2D;
        }
    }
}
