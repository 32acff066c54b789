package app.strings;

import org.lwjgl.input.Keyboard;

/**
 * Names the key or mouse button of a binding for display: mouse buttons are stored below zero.
 */
public class InformationReport {
    public static String getDisplayString(int code) {
        return code < 0 ? "Button " + (code + 101) : Keyboard.getKeyName(code);
    }
}
