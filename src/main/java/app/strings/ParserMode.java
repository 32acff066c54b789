package app.strings;

/**
 * The flow flag under the name that the tag text parser reads it by; Flags holds it.
 */
public final class ParserMode {
    private ParserMode() {
    }

    public static int current() {
        return Flags.current();
    }
}
