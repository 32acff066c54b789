/*
 * Names each reason that streaming is unavailable and builds its translation keys once, when the
 * constants are created.
 */
package app.strings;

/**
 * Why streaming could not start; each reason has a translated description, and some a link label.
 */
public enum InitState {
    UNSUPPORTED_OS_WINDOWS(true),
    UNSUPPORTED_OS_MAC(true),
    UNSUPPORTED_OS_OTHER(true),
    UNSUPPORTED_GRAPHICS(true),
    MISSING_KEY(false),
    OFFLINE_SESSION(false),
    START_REJECTED(false),
    START_FAILED(false),
    INIT_ERROR(false),
    ERROR_CODE(false),
    KNOWN_ERROR(false),
    GENERIC_ERROR(false);

    private final ChatMessage2 description;
    private final ChatMessage2 linkLabel;

    InitState(boolean hasLink) {
        // MISSING_KEY gives "stream.unavailable.missing_key".
        String key = "stream.unavailable." + this.name().toLowerCase();
        this.description = new ChatMessage(key);
        // Only the four UNSUPPORTED entries get a link label; getLinkLabel returns null for every
        // other entry.
        this.linkLabel = hasLink ? new ChatMessage(key + ".link") : null;
    }

    public ChatMessage2 getDescription() {
        return this.description;
    }

    public ChatMessage2 getLinkLabel() {
        return this.linkLabel;
    }
}
