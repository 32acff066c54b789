/*
 * Keeps six ordered coordinates and derives new boxes from them: the constructor sorts each pair
 * so a min is never above its max, and every method that changes the box builds a fresh one
 * through it. The collision helpers clip a movement along one axis against this box only when the
 * two boxes already overlap on the other two axes, so a caller can clip X, Y and Z in turn. The
 * overlap and point tests use strict comparisons, so boxes that only touch at a face do not count
 * as meeting. calculateIntercept walks the six face planes to find the nearest crossing of a
 * segment.
 */
package app.strings;

/**
 * An axis-aligned box in world space, used for collision, selection and entity bounds.
 * Boxes are immutable: each operation returns a new one.
 */
public class BoundingBox {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    /**
     * Sorting each pair lets the corners come in any order; for example (3, 0, 0, 1, 2, 2) gives
     * minX 1 and maxX 3.
     */
    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /**
     * The block coordinates are used as they are, so a box from one position to the same position
     * has zero size.
     */
    public BoundingBox(BlockPos from, BlockPos to) {
        this(from.getX(), from.getY(), from.getZ(), to.getX(), to.getY(), to.getZ());
    }

    public static BoundingBox fromBounds(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new BoundingBox(x1, y1, z1, x2, y2, z2);
    }

    /** Stretches the box by the given amounts, towards the sign of each. */
    public BoundingBox addCoord(double x, double y, double z) {
        double x1 = this.minX, y1 = this.minY, z1 = this.minZ, x2 = this.maxX, y2 = this.maxY, z2 = this.maxZ;
        // A negative amount moves only the min side and a positive one only the max side, while
        // zero leaves both; for example minX 0, maxX 1 with x = -2 gives minX -2, maxX 1.
        if (x < 0.0) x1 += x; else if (x > 0.0) x2 += x;
        if (y < 0.0) y1 += y; else if (y > 0.0) y2 += y;
        if (z < 0.0) z1 += z; else if (z > 0.0) z2 += z;
        return new BoundingBox(x1, y1, z1, x2, y2, z2);
    }

    /** Grows the box by the given amounts on both sides of each axis. */
    public BoundingBox expand(double x, double y, double z) {
        // Negative amounts shrink the box, and the constructor re-sorts any side that passes the
        // other; for example X 0..1 expanded by -1 gives 1 and 0, stored again as 0..1.
        return new BoundingBox(this.minX - x, this.minY - y, this.minZ - z, this.maxX + x, this.maxY + y, this.maxZ + z);
    }

    public BoundingBox grow(double x, double y, double z) {
        return this.expand(x, y, z);
    }

    public BoundingBox inflate(double x, double y, double z) {
        return this.expand(x, y, z);
    }

    public BoundingBox contract(double x, double y, double z) {
        // Shrinking goes through expand with negated amounts, so the same re-sorting applies when
        // an amount exceeds half the size.
        return this.expand(-x, -y, -z);
    }

    public BoundingBox union(BoundingBox other) {
        // The smallest box holding both; for example X ranges 0..1 and 3..4 give 0..4.
        return new BoundingBox(Math.min(this.minX, other.minX), Math.min(this.minY, other.minY), Math.min(this.minZ, other.minZ),
                Math.max(this.maxX, other.maxX), Math.max(this.maxY, other.maxY), Math.max(this.maxZ, other.maxZ));
    }

    public BoundingBox offset(double x, double y, double z) {
        return new BoundingBox(this.minX + x, this.minY + y, this.minZ + z, this.maxX + x, this.maxY + y, this.maxZ + z);
    }

    /** How far an other box moving by offsetX along X may go before it meets this box. */
    public double calculateXOffset(BoundingBox other, double offsetX) {
        // The movement is clipped only when the boxes overlap strictly in Y and Z; otherwise the
        // other box passes by and the offset comes back unchanged.
        if (other.maxY > this.minY && other.minY < this.maxY && other.maxZ > this.minZ && other.minZ < this.maxZ) {
            // Moving in +X from wholly on the min side, the move is cut to the gap; for example
            // other.maxX 2, this.minX 2.5 and offsetX 1 give 0.5.
            if (offsetX > 0.0 && other.maxX <= this.minX) {
                offsetX = Math.min(offsetX, this.minX - other.maxX);
            } else if (offsetX < 0.0 && other.minX >= this.maxX) {
                // Both values are negative here, so Math.max keeps the shorter move back towards
                // this box's max side.
                offsetX = Math.max(offsetX, this.maxX - other.minX);
            }
        }
        return offsetX;
    }

    public double calculateYOffset(BoundingBox other, double offsetY) {
        // Same rule as the X case, with X and Z as the axes that must overlap.
        if (other.maxX > this.minX && other.minX < this.maxX && other.maxZ > this.minZ && other.minZ < this.maxZ) {
            if (offsetY > 0.0 && other.maxY <= this.minY) {
                offsetY = Math.min(offsetY, this.minY - other.maxY);
            } else if (offsetY < 0.0 && other.minY >= this.maxY) {
                offsetY = Math.max(offsetY, this.maxY - other.minY);
            }
        }
        return offsetY;
    }

    public double calculateZOffset(BoundingBox other, double offsetZ) {
        // Same rule as the X case, with X and Y as the axes that must overlap.
        if (other.maxX > this.minX && other.minX < this.maxX && other.maxY > this.minY && other.minY < this.maxY) {
            if (offsetZ > 0.0 && other.maxZ <= this.minZ) {
                offsetZ = Math.min(offsetZ, this.minZ - other.maxZ);
            } else if (offsetZ < 0.0 && other.minZ >= this.maxZ) {
                offsetZ = Math.max(offsetZ, this.maxZ - other.minZ);
            }
        }
        return offsetZ;
    }

    public boolean intersectsWith(BoundingBox other) {
        // Strict comparisons mean boxes that share only a face, edge or corner do not intersect.
        return other.maxX > this.minX && other.minX < this.maxX && other.maxY > this.minY && other.minY < this.maxY
                && other.maxZ > this.minZ && other.minZ < this.maxZ;
    }

    public boolean intersects(BoundingBox other) {
        return this.intersectsWith(other);
    }

    public boolean isVecInside(Vector3 vec) {
        // A point lying on the surface counts as outside.
        return vec.x > this.minX && vec.x < this.maxX && vec.y > this.minY && vec.y < this.maxY
                && vec.z > this.minZ && vec.z < this.maxZ;
    }

    public boolean contains(Vector3 vec) {
        return this.isVecInside(vec);
    }

    /**
     * Where the segment from start to end first enters this box, with the face it crosses, or null
     * when it misses.
     */
    public Context calculateIntercept(Vector3 start, Vector3 end) {
        double best = Double.MAX_VALUE;
        Vector3 hit = null;
        Direction face = null;
        // Planes and faces line up by index: entries 2k and 2k+1 are the min and max planes of
        // axis k, which is why the axis is i / 2.
        double[] planes = {this.minX, this.maxX, this.minY, this.maxY, this.minZ, this.maxZ};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        for (int i = 0; i < 6; ++i) {
            int axis = i / 2;
            double from = axis == 0 ? start.x : axis == 1 ? start.y : start.z;
            double to = axis == 0 ? end.x : axis == 1 ? end.y : end.z;
            // A segment with no change along this axis never crosses its planes, and skipping it
            // also avoids dividing by zero.
            if (to - from == 0.0) {
                continue;
            }
            // t is the fraction of the way from start to end at which the segment reaches the
            // plane; values outside 0..1 lie beyond the segment's ends.
            double t = (planes[i] - from) / (to - from);
            if (t < 0.0 || t > 1.0) {
                continue;
            }
            Vector3 point = new Vector3(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t, start.z + (end.z - start.z) * t);
            // The point already lies on the plane of its own axis, so only the other two axes are
            // checked, with inclusive bounds so edges and corners count.
            boolean inside = (axis == 0 || point.x >= this.minX && point.x <= this.maxX)
                    && (axis == 1 || point.y >= this.minY && point.y <= this.maxY)
                    && (axis == 2 || point.z >= this.minZ && point.z <= this.maxZ);
            // Keeping the smallest t gives the first face crossed from start; a start inside the
            // box still reports the face it leaves through.
            if (inside && t < best) {
                best = t;
                hit = point;
                face = faces[i];
            }
        }
        return hit == null ? null : new Context(hit, face);
    }

    public double getAverageEdgeLength() {
        // The mean of the three side lengths; for example sizes 1, 2 and 3 give 2.
        return (this.maxX - this.minX + this.maxY - this.minY + this.maxZ - this.minZ) / 3.0;
    }

    @Override
    public String toString() {
        return "box[" + this.minX + ", " + this.minY + ", " + this.minZ + " -> " + this.maxX + ", " + this.maxY + ", " + this.maxZ + "]";
    }
}
