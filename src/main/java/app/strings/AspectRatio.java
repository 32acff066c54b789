package app.strings;

/**
 * The GUI's coordinate space for a display size: the largest whole scale at which the GUI still
 * gets at least 320 by 240 units, and the display size in those units.
 */
public class AspectRatio {
    private final int scaleFactor;
    private final double scaledWidth;
    private final double scaledHeight;

    public AspectRatio(GameClient client, int displayWidth, int displayHeight) {
        int scale = 1;
        while (displayWidth / (scale + 1) >= 320 && displayHeight / (scale + 1) >= 240) {
            ++scale;
        }
        this.scaleFactor = scale;
        this.scaledWidth = (double)displayWidth / (double)scale;
        this.scaledHeight = (double)displayHeight / (double)scale;
    }

    public AspectRatio(GameClient client) {
        this(client, client.displayWidth, client.displayHeight);
    }

    public int getScaledWidth() {
        return (int)Math.ceil(this.scaledWidth);
    }

    public int getScaledHeight() {
        return (int)Math.ceil(this.scaledHeight);
    }

    public int getWidth() {
        return this.getScaledWidth();
    }

    public int getHeight() {
        return this.getScaledHeight();
    }

    public double getReducedWidth() {
        return this.scaledWidth;
    }

    public double getReducedHeight() {
        return this.scaledHeight;
    }

    public int getScaleFactor() {
        return this.scaleFactor;
    }

    public int getScale() {
        return this.scaleFactor;
    }
}
