package app.strings;

import java.lang.invoke.MethodHandles;

/**
 * A class dealing with scaling and resizing of user interface: the largest whole scale at which
 * the GUI still gets at least 320 by 240 units, and the display size in those units.
 */
public class AspectRatio {

    /**
     * The 64-bit key.
     */
    private static final long key = Bootstrap3.create(0x72621435f951b26dL ^ 0xf2fce418a2518aa2L, 0x7d879b5d675690b6L ^ 0xbdcd7346f9936637L, MethodHandles.lookup().lookupClass()).scale(0x53c9e0294e03be32L ^ 0x53c98c7ba06f2edbL);
    private final double reducedHeight;
    private final double reducedWidth;
    private int width;
    private int height;
    private int scale;

    /**
     * Returns the height.
     *
     * @return The height.
     */
    public int getHeight() {
        return this.height;
    }

    public int getScaledHeight() {
        return this.height;
    }

    /**
     * Returns the scale.
     *
     * @return The scale.
     */
    public int getScale() {
        return this.scale;
    }

    public int getScaleFactor() {
        return this.scale;
    }

    /**
     * Returns the width.
     *
     * @return The width.
     */
    public int getWidth() {
        return this.width;
    }

    public int getScaledWidth() {
        return this.width;
    }

    /**
     * Constructs the scaled layout.
     *
     * @param minecraft Minecraft
     */
    public AspectRatio(GameClient minecraft) {
        this(minecraft, minecraft.displayWidth, minecraft.displayHeight);
    }

    /**
     * Returns the reduced width.
     *
     * @return The reduced width.
     */
    public double getReducedWidth() {
        return this.reducedWidth;
    }

    /**
     * Constructs the scaled layout.
     *
     * @param minecraft Minecraft
     * @param width     The real width.
     * @param height    The real height.
     */
    public AspectRatio(GameClient minecraft, int width, int height) {
        final long key = AspectRatio.key ^ (0x9f43a355d119fce8L ^ 0x9f43ea3dcb2ddd5eL);

        this.width = width;
        this.height = height;
        this.scale = 1;
        boolean flag = minecraft.prefersEvenScale();
        int maxScale = minecraft.settings.guiScale;
        // A configured scale of zero means no upper limit besides the display size
        if (maxScale == 0) {
            maxScale = 1000;
        }
        // Raise the scale while the next step still leaves at least 320x240 scaled pixels, up to
        // maxScale. A display smaller than that keeps scale 1. For example, 1920x1080 stops at 4,
        // because 1080 / 5 = 216 is below 240.
        while (scale < maxScale && this.width / (scale + 1) >= 320 && this.height / (scale + 1) >= 240) {
            scale++;
        }
        // An odd scale above 1 drops by one, so 3 becomes 2; scale never falls below 1.
        if (flag && scale % 2 != 0 && scale != 1) {
            scale--;
        }
        // Both fields use the real size, so they must be set before width and height are
        // overwritten.
        this.reducedWidth = (double) this.width / scale;
        this.reducedHeight = (double) this.height / scale;
        // Rounded up, so 1366 / 3 = 455.33 gives width 456.
        this.width = MathHelper.ceilDouble(reducedWidth);
        this.height = MathHelper.ceilDouble(reducedHeight);
    }

    /**
     * Returns the reduced height.
     *
     * @return The reduced height.
     */
    public double getReducedHeight() {
        return this.reducedHeight;
    }
}
