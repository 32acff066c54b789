package app.strings;

/**
 * The flow flag under the name that the score code reads it by; Flags holds it.
 */
public final class ModeFlags {
    private ModeFlags() {
    }

    public static int guardMode() {
        return Flags.guardMode();
    }

    public static int orderMode() {
        return Flags.current();
    }
}
