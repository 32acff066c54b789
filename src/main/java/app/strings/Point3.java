package app.strings;

public class Point3 {
    private final double z;
    private final double y;
    private final double x;

    public double distance(Point3 other){
        // Euclidean distance: from (0,0,0) to (1,2,2) the squared deltas sum to 1+4+4=9, so the
        // result is 3.
        return Math.sqrt(Math.pow(this.x-other.x, 2) + Math.pow(this.y-other.y, 2) + Math.pow(this.z-other.z, 2));
    }

    public double getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "["+x+";"+y+";"+z+"]";
    }

    public Point3 add(Point3 other){
        return add(other.getX(), other.getY(), other.getZ());
    }
    public Point3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public Vector3 toDoubleTriple() {
        return new Vector3(x, y, z);
    }

    public double getY() {
        return y;
    }

    /**
     * Rounds each coordinate toward negative infinity, so (-0.5, 1.7, 2.0) becomes (-1.0, 1.0,
     * 2.0).
     */
    public Point3 floor(){
        return new Point3(Math.floor(x), Math.floor(y), Math.floor(z));
    }

    public Point3 add(double x, double y, double z) {
        return new Point3(this.x + x, this.y + y, this.z + z);
    }
    public double getX() {
        return x;
    }
}
