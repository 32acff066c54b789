package app.strings;

import java.io.File;

/**
 * The client's settings under the name that most of the client uses; Context2 holds them.
 */
public class GameSettings extends Context2 {
    public GameSettings(File gameDir) {
        super(gameDir);
    }
}
