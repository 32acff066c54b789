package app.strings;

import com.google.common.eventbus.Subscribe;

import org.lwjgl.input.Keyboard;

/**
 * Lets the player walk while a screen is open: the movement keys are read from the keyboard.
 */
public class KeyBindUpdater extends Feature {
    public KeyBindUpdater(Descriptor descriptor) {
        super(descriptor);
    }

    @Subscribe
    public void onMovement(ParticleState event) {
        if (minecraft.currentScreen == null) {
            return;
        }
        GameSettings settings = minecraft.settings;
        for (KeyBinding binding : new KeyBinding[] {settings.forward, settings.backward, settings.left, settings.right, settings.jump}) {
            KeyBinding.setKeyState(binding.getCode(), Keyboard.isKeyDown(binding.getCode()));
        }
    }
}
