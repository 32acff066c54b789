package app.strings;

import com.google.common.eventbus.Subscribe;

/**
 * Keeps the player from taking fall damage: while the player falls, the server is told that the
 * player stands on the ground.
 */
public class NoFallModule extends Feature {
    public NoFallModule() {
        super(new Descriptor("NoFall", 0, ItemCategory.PLAYER));
    }

    @Subscribe
    public void onMovement(ParticleState event) {
        if (minecraft.player.fallDistance > 2.0F) {
            minecraft.getNetwork().send(new MobEntity2(true));
        }
    }
}
