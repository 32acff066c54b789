/*
 * Immutable value holding an offset, a Direction.Axis side, a float scale and a visibility flag,
 * each set once by the constructor.
 */
package app.strings;

public class Placement3 {
    public final float scale;
    public final Direction.Axis side;
    public final javax.vecmath.Q offset;
    public final boolean visible;
    
    public Placement3(final javax.vecmath.Q offset, final Direction.Axis side, final float scale, final boolean visible) {
        this.offset = offset;
        this.side = side;
        this.scale = scale;
        this.visible = visible;
    }
}
