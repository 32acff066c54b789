package app.strings;

/**
 * Stand-in for the shader-pack renderer, which this client does not contain: with no shader pack
 * loaded there is never a shadow pass, and the item being drawn is only noted.
 */
public class Shaders {
    public static boolean isShadowPass;
    public static ItemStack itemToRender;
}
