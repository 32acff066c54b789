package app.strings;

/**
 * Custom colours that resource packs may give to biomes, text, dyes and effects. The colour maps are
 * the ones set here; with none set, each lookup answers the colour that the caller already has, and
 * the resolvers are null so that the fallbacks compute the default colours.
 */
public class ColorUtil {
    private static ColorMap primary;
    private static ColorMap secondary;
    private static ColorMap water;
    private static ColorMap color;
    private static ColorMap conditional;

    /** Drops the colour maps of the packs that were loaded before. */
    public static void reload() {
        primary = null;
        secondary = null;
        water = null;
        color = null;
        conditional = null;
    }

    public static ColorMap primaryResolver() {
        return primary;
    }

    public static ColorMap secondaryResolver() {
        return secondary;
    }

    public static ColorMap waterColorResolver() {
        return water;
    }

    public static ColorMap colorResolver() {
        return color;
    }

    public static ColorMap conditionalResolver() {
        return conditional;
    }

    public static Biome biomeAt(WorldAccess world, BlockPos pos) {
        return world.getTile(pos);
    }

    /** The colour of a sign's text, the given one when the packs set none. */
    public static int adjust(int textColor) {
        return textColor;
    }

    public static int adjustColor(int index, int color) {
        return color;
    }

    public static int getTextColor(int index, int color) {
        return color;
    }

    /** The colour of an experience orb at the given timer, or -1 when the packs set none. */
    public static int getColor(float timer) {
        return -1;
    }

    public static float[] tint(BitMasks dye, float[] colors) {
        return colors;
    }

    public static float[] customize(BitMasks dye, float[] colors) {
        return colors;
    }
}
