package app.strings;

/**
 * A world module that the module list registers under a hidden name. The font renderer asks it, while
 * it is on, what to draw in place of the player's own name; no file shows that text, so the name
 * stays as it is.
 */
public class MessageFilter extends Feature {
    private static MessageFilter instance;

    public MessageFilter(Descriptor host) {
        super(host);
        instance = this;
    }

    public static boolean isEnabled() {
        return instance != null && instance.isRegistered();
    }

    /** What the player's name is drawn as. */
    public static String getReplacement() {
        return GameClient.getInstance().player.getName();
    }
}
