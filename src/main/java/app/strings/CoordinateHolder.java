/*
 * Stores a block coordinate and two Registry-built Unit keys.
 */
package app.strings;

public class CoordinateHolder {
    public final Unit secondaryKey;
    public final int blockY;
    public final int blockZ;
    public final Unit primaryKey;
    public final int blockX;

    public CoordinateHolder(int x, int y, int z) {
        this.blockX = x;
        this.blockY = y;
        this.blockZ = z;
        // Both Registry calls run after the coordinates are set; secondaryKey is still null during
        // both.
        this.primaryKey = Registry.createNamed(this);
        this.secondaryKey = Registry.createEntity(this);
    }
}
