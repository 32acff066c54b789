package app.strings;

import java.io.File;

/**
 * The settings that the client holds; its callers reach them under all three names.
 */
public class GameOptions extends GameSettings {
    public GameOptions(File gameDir) {
        super(gameDir);
        this.options = this;
    }
}
