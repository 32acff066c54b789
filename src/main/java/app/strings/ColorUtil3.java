package app.strings;

/** Splits a packed 0xAARRGGBB colour into its channels. */
public class ColorUtil3 {
    /** Red, green, blue and alpha, each 0 to 1. */
    public static float[] toRgb(int color) {
        return new float[] {(color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, (color >> 24 & 255) / 255.0F};
    }
}
