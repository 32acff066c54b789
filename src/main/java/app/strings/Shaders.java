package app.strings;

/**
 * Stand-in for the shader-pack renderer, which this client does not contain: with no shader pack
 * loaded there is never a shadow pass, and the item being drawn is only noted.
 */
public class Shaders {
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
}
