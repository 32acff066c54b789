package app.strings;

/**
 * A point in 2D space.
 */
public class Point {
    /**
     * Get the x-coordinate of the point.
     *
     * @return the x-coordinate of the point.
     */
    public double getX() {
        return x;
    }

    private final double x;

    /**
     * The valid flag is stored apart from the coordinates, so an invalid point still keeps its x
     * and y.
     */
    protected Point(double x, double y, boolean isValid) {
        this.x = x;
        this.y = y;
        this.valid = isValid;
    }

    /**
     * Get the y-coordinate of the point.
     *
     * @return the y-coordinate of the point.
     */
    public double getY() {
        return y;
    }

    private final double y;

    /**
     * Is this point a valid point.
     *
     * @return true if the point is valid.
     */
    public boolean isValid() {
        return valid;
    }

    private final boolean valid;
}
