package app.strings;

/**
 * For each block face, the four directions that lie in its plane as seen from outside the face
 * (top, bottom, right, left), and for each corner of a quad on that face the pairs of entries of
 * the quad's bounds array whose products weight the four light quadrants at that corner.
 *
 * The bounds array holds, at a face's index, the quad's coordinate on that side of the block, and
 * six places further on one minus it.
 */
public final class NeighborTable {
    private static final NeighborTable[] byFacing = new NeighborTable[6];

    public final Direction[] sides;
    public final boolean shade;
    /** Weights for the corner between top and left, top and right, bottom and right, bottom and left. */
    public final Bound[] corners;
    public final Bound[] edges;
    public final Bound[] faces;
    public final Bound[] others;

    static {
        put(Direction.DOWN, Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST);
        put(Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST);
        put(Direction.NORTH, Direction.UP, Direction.DOWN, Direction.WEST, Direction.EAST);
        put(Direction.SOUTH, Direction.UP, Direction.DOWN, Direction.EAST, Direction.WEST);
        put(Direction.WEST, Direction.UP, Direction.DOWN, Direction.SOUTH, Direction.NORTH);
        put(Direction.EAST, Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH);
    }

    private static void put(Direction face, Direction top, Direction bottom, Direction right, Direction left) {
        byFacing[face.getIndex()] = new NeighborTable(top, bottom, right, left);
    }

    private NeighborTable(Direction top, Direction bottom, Direction right, Direction left) {
        this.sides = new Direction[] {top, bottom, right, left};
        this.shade = true;
        boolean rightPositive = right.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        boolean topPositive = top.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        this.corners = weights(left, top, rightPositive, topPositive);
        this.edges = weights(right, top, rightPositive, topPositive);
        this.faces = weights(right, bottom, rightPositive, topPositive);
        this.others = weights(left, bottom, rightPositive, topPositive);
    }

    /**
     * For a corner on sides across and along: with s its place from left to right and t from
     * bottom to top, the quadrants weigh (1-s)t, st, s(1-t) and (1-s)(1-t).
     */
    private static Bound[] weights(Direction across, Direction along, boolean rightPositive, boolean topPositive) {
        int s = rightPositive ? across.getIndex() : across.getIndex() + 6;
        int oneMinusS = rightPositive ? across.getIndex() + 6 : across.getIndex();
        int t = topPositive ? along.getIndex() : along.getIndex() + 6;
        int oneMinusT = topPositive ? along.getIndex() + 6 : along.getIndex();
        return new Bound[] {new Bound(oneMinusS), new Bound(t), new Bound(s), new Bound(t),
                new Bound(s), new Bound(oneMinusT), new Bound(oneMinusS), new Bound(oneMinusT)};
    }

    public static NeighborTable forDirection(Direction face) {
        return byFacing[face.getIndex()];
    }

    public static final class Bound {
        public final int index;

        Bound(int index) {
            this.index = index;
        }
    }
}
