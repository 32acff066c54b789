package app.strings;

/**
 * An action bound to a key, under the name that the settings and screens use; NamedEntry2 holds the
 * behaviour: the client passes the key events on, and the game asks whether the action's key is held.
 */
public class KeyBinding extends NamedEntry2 {
    public KeyBinding(String name, int defaultKey, String category) {
        super(name, defaultKey, category);
    }

    public static void onTick(int key) {
        touch(key);
    }

    public static void setKeyState(int key, boolean down) {
        setVisible(key, down);
    }

    public int getCode() {
        return this.getIndex();
    }

    public boolean isKeyDown() {
        return this.isVisible();
    }

    // Whether the key is held, as the movement input (Damper) reads it.
    public boolean isPressed() {
        return this.isVisible();
    }
}
