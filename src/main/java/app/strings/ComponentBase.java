package app.strings;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import org.lwjgl.input.Keyboard;

/**
 * A screen under the name that the chat, menu and option screens use; Screen holds the behaviour.
 * Beside it stand the keyboard and clipboard helpers of the text fields.
 */
public class ComponentBase extends Screen {
    /** Control, or command on a Mac. */
    public static boolean isCtrlDown() {
        boolean mac = StringCipher.detectOs() == OperatingSystemType.SECOND_MATCH;
        return mac ? Keyboard.isKeyDown(Keyboard.KEY_LMETA) || Keyboard.isKeyDown(Keyboard.KEY_RMETA)
                : Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL);
    }

    public static boolean isShiftDown() {
        return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
    }

    private static boolean isAltDown() {
        return Keyboard.isKeyDown(Keyboard.KEY_LMENU) || Keyboard.isKeyDown(Keyboard.KEY_RMENU);
    }

    public static boolean isCutKey(int keyCode) {
        return keyCode == Keyboard.KEY_X && isCtrlDown() && !isShiftDown() && !isAltDown();
    }

    public static boolean isPasteKey(int keyCode) {
        return keyCode == Keyboard.KEY_V && isCtrlDown() && !isShiftDown() && !isAltDown();
    }

    public static boolean isCopyKey(int keyCode) {
        return keyCode == Keyboard.KEY_C && isCtrlDown() && !isShiftDown() && !isAltDown();
    }

    public static boolean isSelectAllKey(int keyCode) {
        return keyCode == Keyboard.KEY_A && isCtrlDown() && !isShiftDown() && !isAltDown();
    }

    /** The text on the system clipboard, or "" when there is none. */
    public static String getClipboard() {
        try {
            Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return (String) contents.getTransferData(DataFlavor.stringFlavor);
            }
        } catch (Exception e) {
            // no clipboard, or no text on it
        }
        return "";
    }

    public static void setClipboard(String text) {
        try {
            StringSelection selection = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
        } catch (Exception e) {
            // no clipboard to write to
        }
    }
}
