package app.strings;

import java.awt.Color;

public class ColorUtil2
{
    public static int packArgb(int r, int g, int b, int a)
    {
        return (a << 24)
            | (r << (0xA8A79467 ^ 0xA8A79477))
            | (g << (0x3A12C47C ^ 0x3A12C474))
            | b;
    }
    
    /** Packs an opaque RGB value */
    public static int packRgb(int r, int g, int b)
    {
        return packArgb(r, g, b, 255);
    }
    
    /** Converts a color to its packed RGB value */
    public static int toRgb(Color color)
    {
        return color.getRGB();
    }
    
    /** Generates a color cycling rainbow based on the current time */
    public static int rainbow(int offset, int skew)
    {
        return Color.HSBtoRGB((float) ((System.currentTimeMillis() + skew) % offset) / offset, 1, 1);
    }
}
