package app.strings;

/**
 * Stand-in for the shader-pack renderer, which this client does not contain: no shader pack is ever
 * loaded, so there is never a shadow pass, a pack has no options to show or save, and the item
 * being drawn, the entity tint and uniform updates are only noted.
 */
public class Shaders {
    // The names under which the pack list shows "no pack" and the pack inside the client.
    public static final String NULL_NAME = "(none)";
    public static final String CLASSPATH_NAME = "(built-in)";
    public static boolean isShadowPass;
    public static ItemStack itemToRender;
    // Face brightness of baked quads; with no shader pack these are the plain shades.
    public static float shadeDown = 0.5F;
    public static float shadeNorthSouth = 0.8F;
    public static float shadeEastWest = 0.6F;

    /** The shader pack line of the crash report: none is ever loaded. */
    public static String getSummary() {
        return "none";
    }

    // The hurt and creeper-flash tint, which a shader program would read.
    public static void setEntityColor(float red, float green, float blue, float alpha) {
    }

    /** A pack's text for the key; with no pack's language files, the given text. */
    public static String buildTooltip(String key, String text) {
        return text;
    }

    /** The options of the named options screen of the loaded pack: none. */
    public static CipherString[] parse(String screen) {
        return new CipherString[0];
    }

    /** The options screen shown first; a pack names it, so with none there is no such screen. */
    public static String currentSource() {
        return null;
    }

    /** Saves the pack's option values; there are none. */
    public static void refresh() {
    }

    /** Reloads the pack after its options changed; there is none. */
    public static void flush() {
    }

    public static void onUniformUpdated(String name) {
    }
}
