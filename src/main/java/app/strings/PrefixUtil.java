package app.strings;

/**
 * Builds prefixes out of a base prefix and a part that follows it.
 */
public final class PrefixUtil {
    private PrefixUtil() {
    }

    // The part alone where there is no base.
    public static String combine(String base, String part) {
        return base == null ? part : base + part;
    }
}
