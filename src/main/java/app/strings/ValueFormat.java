package app.strings;

import org.lwjgl.input.Keyboard;

/** How a key code is shown: the key's name, or the number of a mouse button (codes below 0). */
public class ValueFormat {

    public static String format(int keyCode) {
        return keyCode < 0 ? "Mouse " + (keyCode + 101) : Keyboard.getKeyName(keyCode);
    }
}
