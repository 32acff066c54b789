package app.strings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.lwjgl.input.Keyboard;

// The bindings are global, so each test takes keys of its own.
public class KeyBindingTest {

    @Test
    public void keyEventsReachTheBindingOfTheirKey() {
        KeyBinding jump = new KeyBinding("test.jump", Keyboard.KEY_F9, "test.keys");
        KeyBinding.setKeyState(Keyboard.KEY_F9, true);
        // Held, as the movement input reads it.
        assertTrue(jump.isKeyDown() && jump.isPressed());
        KeyBinding.setKeyState(Keyboard.KEY_F9, false);
        assertFalse(jump.isKeyDown());

        // Each press is taken once.
        KeyBinding.onTick(Keyboard.KEY_F9);
        KeyBinding.onTick(Keyboard.KEY_F9);
        assertTrue(jump.advance());
        assertTrue(jump.advance());
        assertFalse(jump.advance());
    }

    @Test
    public void aChangedKeyCountsOnlyAfterReindexing() {
        KeyBinding drop = new KeyBinding("test.drop", Keyboard.KEY_F10, "test.keys");
        drop.setIndex(Keyboard.KEY_F11);
        KeyBinding.onTick(Keyboard.KEY_F11);
        assertFalse(drop.advance());

        KeyBinding.reindexAll();
        KeyBinding.onTick(Keyboard.KEY_F10);
        assertFalse(drop.advance());
        KeyBinding.onTick(Keyboard.KEY_F11);
        assertTrue(drop.advance());
    }

    @Test
    public void unboundAndUnknownKeysReachNoBinding() {
        KeyBinding first = new KeyBinding("test.first", Keyboard.KEY_F12, "test.keys");
        KeyBinding second = new KeyBinding("test.second", Keyboard.KEY_F13, "test.keys");
        // Escape on the controls screen unbinds a binding by setting its key to 0 (KEY_NONE).
        first.setIndex(Keyboard.KEY_NONE);
        second.setIndex(Keyboard.KEY_NONE);
        KeyBinding.reindexAll();

        // Keyboard events of keys that LWJGL does not know come with key 0.
        KeyBinding.setKeyState(Keyboard.KEY_NONE, true);
        KeyBinding.onTick(Keyboard.KEY_NONE);
        KeyBinding.onTick(Keyboard.KEY_F14);
        assertFalse(first.isKeyDown() || second.isKeyDown());
        assertFalse(first.advance() || second.advance());
    }
}
