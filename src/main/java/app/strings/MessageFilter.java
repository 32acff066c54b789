package app.strings;

/**
 * The module that hides the player's own name in all text the client draws: while it is on, the
 * name is drawn scrambled (the obfuscated format) wherever it appears.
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
        return ChatFormat.OBFUSCATED + GameClient.getInstance().player.getName() + ChatFormat.RESET;
    }
}
