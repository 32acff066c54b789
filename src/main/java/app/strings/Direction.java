/*
 * Models the six block faces. Each constant stores its opposite and its horizontal slot as indexes
 * into shared lookup arrays, which the static block fills after construction. Turning, name lookup
 * and index lookup all work through those arrays and the per-face offset vector. Axis and Plane
 * group faces so they can serve as Guava predicates. Plane also iterates or picks faces at random.
 * Many members are aliases of one another and return the same stored value.
 */
package app.strings;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The six faces of a block: an index (down, up, north, south, west, east), the opposite face,
 * a horizontal index, an axis and the unit offset.
 */
public enum Direction implements Named {
    /**
     * Arguments are: index, index of the opposite face, horizontal slot (-1 for vertical faces),
     * name, axis direction, axis and unit offset.
     */
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    /**
     * The horizontal slots are south 0, west 1, north 2 and east 3. fromAngle depends on this
     * order: yaw 0 faces south and yaw 90 faces west.
     */
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    // the sides of a cell seen from inside it, used by the maze and grid builders
    public static final Direction BACK = SOUTH;
    public static final Direction FORWARD = NORTH;
    public static final Direction LEFT = WEST;
    public static final Direction RIGHT = EAST;
    public static final Direction SIDE = EAST;
    /**
     * Aliases for the faces along the x and z axes. Each is the same constant, so == comparisons
     * against them behave like the originals.
     */
    public static final Direction POSITIVE_X = EAST;
    public static final Direction NEGATIVE_X = WEST;
    public static final Direction POSITIVE_Z = SOUTH;
    public static final Direction NEGATIVE_Z = NORTH;
    public static final Direction DEFAULT = NORTH;
    // a stem's facing while it points at no fruit
    public static final Direction NEUTRAL = UP;
    public static final Direction FIRST = DOWN;
    public static final Direction SECOND = UP;
    public static final Direction EXCLUDED = UP;
    public static final Direction UNKNOWN = UP;
    public static final Direction defaultFacing = NORTH;

    /**
     * A single shared array that getOpposite and byIndex index into. Writing to it would change
     * every lookup.
     */
    public static final Direction[] VALUES = values();
    /**
     * Filled by the static block and indexed by horizontal slot, so the vertical faces are left
     * out.
     */
    public static final Direction[] HORIZONTALS = new Direction[4];
    private static final Map<String, Direction> NAME_LOOKUP = Maps.newHashMap();

    private final int index;
    private final int opposite;
    private final int horizontalIndex;
    private final String name;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vector3i directionVec;

    Direction(int index, int opposite, int horizontalIndex, String name, AxisDirection axisDirection, Axis axis,
              int x, int y, int z) {
        this.index = index;
        this.opposite = opposite;
        this.horizontalIndex = horizontalIndex;
        this.name = name;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.directionVec = new Vector3i(x, y, z);
    }

    static {
        // This block comes after the field initialisers above it, so HORIZONTALS and NAME_LOOKUP
        // already exist when it fills them.
        for (Direction direction : values()) {
            if (direction.horizontalIndex >= 0) {
                HORIZONTALS[direction.horizontalIndex] = direction;
            }
            NAME_LOOKUP.put(direction.name, direction);
        }
    }

    public int getIndex() {
        return this.index;
    }

    public int index() {
        return this.index;
    }

    public int getHorizontalIndex() {
        return this.horizontalIndex;
    }

    // A hanging entity's facing, stored and turned into a yaw by this number.
    public int getId() {
        return this.horizontalIndex;
    }

    public AxisDirection getAxisDirection() {
        return this.axisDirection;
    }

    public Axis getAxis() {
        return this.axis;
    }

    public Direction getOpposite() {
        // Opposites are stored as indexes. NORTH holds 3, so VALUES[3] gives SOUTH.
        return VALUES[this.opposite];
    }

    public Direction opposite() {
        return this.getOpposite();
    }

    /** The next horizontal face clockwise seen from above. */
    public Direction rotateY() {
        // Turns only horizontal faces. DOWN and UP have no turn about Y and throw.
        switch (this) {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("No clockwise turn about Y for " + this);
        }
    }

    public Direction rotateYCCW() {
        switch (this) {
            case NORTH: return WEST;
            case EAST: return NORTH;
            case SOUTH: return EAST;
            case WEST: return SOUTH;
            default: throw new IllegalStateException("No counter-clockwise turn about Y for " + this);
        }
    }

    /**
     * The X cycle is north, down, south, up; the Z cycle (the default branch) is east, down, west,
     * up. Faces lying on the axis stay put. A null axis throws at the switch.
     */
    public Direction rotateAround(Axis axis) {
        switch (axis) {
            case X:
                if (this == WEST || this == EAST) return this;
                return this == NORTH ? DOWN : this == DOWN ? SOUTH : this == SOUTH ? UP : NORTH;
            case Y:
                if (this == UP || this == DOWN) return this;
                return this.rotateY();
            default:
                if (this == NORTH || this == SOUTH) return this;
                return this == EAST ? DOWN : this == DOWN ? WEST : this == WEST ? UP : EAST;
        }
    }

    public int getFrontOffsetX() {
        return this.directionVec.getX();
    }

    public int getFrontOffsetY() {
        return this.directionVec.getY();
    }

    public int getFrontOffsetZ() {
        return this.directionVec.getZ();
    }

    public int getOffsetX() {
        return this.directionVec.getX();
    }

    public int getOffsetY() {
        return this.directionVec.getY();
    }

    public int getOffsetZ() {
        return this.directionVec.getZ();
    }

    public Vector3i getDirectionVec() {
        return this.directionVec;
    }

    public String getName() {
        return this.name;
    }

    public String getName2() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public Axis getShape() {
        return this.axis;
    }

    public Axis getConnectionShape() {
        return this.axis;
    }

    public Axis getOrientation() {
        return this.axis;
    }

    public int horizontalIndex() {
        return this.horizontalIndex;
    }

    public int getMetaBits() {
        return this.horizontalIndex;
    }

    public Direction rotateClockwise() {
        return this.rotateY();
    }

    public Direction clockwise() {
        return this.rotateY();
    }

    public Direction counterClockwise() {
        return this.rotateYCCW();
    }

    public Direction rotateRight() {
        return this.rotateY();
    }

    public Direction getClockWise() {
        return this.rotateY();
    }

    public Direction rotate() {
        return this.rotateY();
    }

    public Direction getRight() {
        return this.rotateY();
    }

    public Direction rotateCounterClockwise() {
        return this.rotateYCCW();
    }

    public Direction rotateLeft() {
        return this.rotateYCCW();
    }

    public Direction getLeft() {
        return this.rotateYCCW();
    }

    public int getStepX() {
        return this.directionVec.getX();
    }

    public int getStepY() {
        return this.directionVec.getY();
    }

    public int getStepZ() {
        return this.directionVec.getZ();
    }

    public int getXOffset() {
        return this.directionVec.getX();
    }

    public int getYOffset() {
        return this.directionVec.getY();
    }

    public int getZOffset() {
        return this.directionVec.getZ();
    }

    public int offsetX() {
        return this.directionVec.getX();
    }

    public int offsetY() {
        return this.directionVec.getY();
    }

    public int offsetZ() {
        return this.directionVec.getZ();
    }

    public Vector3i getVector() {
        return this.directionVec;
    }

    public Vector3i getOffset() {
        return this.directionVec;
    }

    public static Direction byName(String name) {
        // null gives null. Names are lower-cased with Locale.ROOT, so "NORTH" finds NORTH. An
        // unknown name gives null.
        return name == null ? null : NAME_LOOKUP.get(name.toLowerCase(Locale.ROOT));
    }

    public static Direction fromName(String name) {
        return byName(name);
    }

    public static Direction fromString(String name) {
        return byName(name);
    }

    public static Direction byIndex(int index) {
        // Remainder first, then absolute value, so negative indexes mirror rather than wrap. 7
        // gives 1 (UP), and -1 also gives UP, not EAST.
        return VALUES[Math.abs(index % VALUES.length)];
    }

    public static Direction fromIndex(int index) {
        return byIndex(index);
    }

    public static Direction getFront(int index) {
        return byIndex(index);
    }

    public static Direction fromId(int id) {
        return byIndex(id);
    }

    public static Direction byHorizontalIndex(int index) {
        // Same scheme over four slots: 5 and -1 both give slot 1, WEST.
        return HORIZONTALS[Math.abs(index % HORIZONTALS.length)];
    }

    public static Direction fromHorizontalIndex(int index) {
        return byHorizontalIndex(index);
    }

    public static Direction fromHorizontal(int index) {
        return byHorizontalIndex(index);
    }

    /** The horizontal face that a yaw angle in degrees looks at. */
    public static Direction fromAngle(double angle) {
        // Divides by 90, rounds half up, and masks with & 3 so negative angles wrap. 90 gives 1.5,
        // floored to 1, WEST. -90 gives -0.5, floored to -1, masked to 3, EAST. 45 gives exactly
        // 1, so a boundary rounds up to WEST.
        return byHorizontalIndex((int) Math.floor(angle / 90.0 + 0.5) & 3);
    }

    public static Direction fromYaw(double yaw) {
        return fromAngle(yaw);
    }

    public static Direction random(Random random) {
        // Each of the six faces is equally likely.
        return values()[random.nextInt(values().length)];
    }

    public static Direction getFacingFromAxis(AxisDirection axisDirection, Axis axis) {
        // Each pair of axis direction and axis matches exactly one face. A null argument matches
        // nothing and reaches the exception.
        for (Direction direction : values()) {
            if (direction.getAxisDirection() == axisDirection && direction.getAxis() == axis) {
                return direction;
            }
        }
        throw new IllegalArgumentException("No such direction: " + axisDirection + " " + axis);
    }

    public static enum Axis implements Predicate<Direction>, Named {
        X("x", Plane.HORIZONTAL),
        Y("y", Plane.VERTICAL),
        Z("z", Plane.HORIZONTAL);

        public static final Axis VERTICAL = Y;
        public static final Axis vertical = Y;
        public static final Axis STRAIGHT = Y;
        public static final Axis FLAT = X;

        private final String name;
        private final Plane plane;

        Axis(String name, Plane plane) {
            this.name = name;
            this.plane = plane;
        }

        public boolean isVertical() {
            return this.plane == Plane.VERTICAL;
        }

        public boolean isHorizontal() {
            return this.plane == Plane.HORIZONTAL;
        }

        public Plane getPlane() {
            return this.plane;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public boolean apply(Direction direction) {
            // null gives false. Otherwise the face passes when it lies along this axis.
            return direction != null && direction.getAxis() == this;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public static enum AxisDirection {
        POSITIVE(1),
        NEGATIVE(-1);

        private final int offset;

        AxisDirection(int offset) {
            this.offset = offset;
        }

        public int getOffset() {
            return this.offset;
        }
    }

    /** A set of faces: the four horizontal ones, the two vertical ones or all six. */
    public static enum Plane implements Predicate<Direction>, Iterable<Direction> {
        HORIZONTAL,
        VERTICAL,
        ALL;

        public static final Plane SIDES = HORIZONTAL;
        public static final Plane HORIZONTALS = HORIZONTAL;
        public static final Plane DEFAULT = HORIZONTAL;
        public static final Plane directions = HORIZONTAL;

        /**
         * Builds a new array on each call. Horizontal faces come clockwise (north, east, south,
         * west), which differs from the horizontal slot order.
         */
        public Direction[] facings() {
            switch (this) {
                case HORIZONTAL: return new Direction[]{NORTH, EAST, SOUTH, WEST};
                case VERTICAL: return new Direction[]{UP, DOWN};
                default: return Direction.values();
            }
        }

        public Direction random(Random random) {
            Direction[] facings = this.facings();
            return facings[random.nextInt(facings.length)];
        }

        public Direction pick(Random random) {
            return this.random(random);
        }

        public Direction pickRandom(Random random) {
            return this.random(random);
        }

        public Direction randomDirection(Random random) {
            return this.random(random);
        }

        @Override
        public boolean apply(Direction direction) {
            // ALL accepts any non-null face. The other two compare the plane of the face's axis.
            return direction != null && (this == ALL || direction.getAxis().getPlane() == this);
        }

        @Override
        public Iterator<Direction> iterator() {
            return Iterators.forArray(this.facings());
        }
    }
}
