package app.strings;

/**
 * A rectangle on the screen, from its left top corner to its right bottom corner.
 */
public class Bounds {
    public final double left;
    public final double top;
    public final double right;
    public final double bottom;

    public Bounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean contains(int x, int y) {
        return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
    }

    public boolean isHovered(int mouseX, int mouseY) {
        return this.contains(mouseX, mouseY);
    }
}
