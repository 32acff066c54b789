package app.strings;

/**
 * The window's size in screen units, under the name that the chat uses; AspectRatio holds it.
 */
public class ScaledResolution extends AspectRatio {
    public ScaledResolution(GameClient client, int displayWidth, int displayHeight) {
        super(client, displayWidth, displayHeight);
    }
}
