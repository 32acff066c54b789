package app.strings;

/** The experience orb under the name the furnace output slot uses; the orb itself is Baby. */
public class XpOrb extends Baby {
    public XpOrb(World world, double x, double y, double z, int value) {
        super(world, x, y, z, value);
    }

    /** The largest orb value that fits in the given amount of experience. */
    public static int getXPSplit(int value) {
        return Baby.tierFor(value);
    }
}
