package app.strings;

/**
 * The corners of each block face, in the order that a baked quad stores them: seen from outside
 * the block, top left, bottom left, bottom right, top right. A corner names, for x, y and z,
 * which entry of a {minX, minY, minZ, maxX, maxY, maxZ} array (indexed by Constants) it takes.
 */
public enum FaceVertexOrder {
    DOWN(corner(Constants.keyE, Constants.keyThree, Constants.keyFour), corner(Constants.keyE, Constants.keyThree, Constants.keyTwo),
            corner(Constants.keyF, Constants.keyThree, Constants.keyTwo), corner(Constants.keyF, Constants.keyThree, Constants.keyFour)),
    UP(corner(Constants.keyE, Constants.keySix, Constants.keyTwo), corner(Constants.keyE, Constants.keySix, Constants.keyFour),
            corner(Constants.keyF, Constants.keySix, Constants.keyFour), corner(Constants.keyF, Constants.keySix, Constants.keyTwo)),
    NORTH(corner(Constants.keyF, Constants.keySix, Constants.keyTwo), corner(Constants.keyF, Constants.keyThree, Constants.keyTwo),
            corner(Constants.keyE, Constants.keyThree, Constants.keyTwo), corner(Constants.keyE, Constants.keySix, Constants.keyTwo)),
    SOUTH(corner(Constants.keyE, Constants.keySix, Constants.keyFour), corner(Constants.keyE, Constants.keyThree, Constants.keyFour),
            corner(Constants.keyF, Constants.keyThree, Constants.keyFour), corner(Constants.keyF, Constants.keySix, Constants.keyFour)),
    WEST(corner(Constants.keyE, Constants.keySix, Constants.keyTwo), corner(Constants.keyE, Constants.keyThree, Constants.keyTwo),
            corner(Constants.keyE, Constants.keyThree, Constants.keyFour), corner(Constants.keyE, Constants.keySix, Constants.keyFour)),
    EAST(corner(Constants.keyF, Constants.keySix, Constants.keyFour), corner(Constants.keyF, Constants.keyThree, Constants.keyFour),
            corner(Constants.keyF, Constants.keyThree, Constants.keyTwo), corner(Constants.keyF, Constants.keySix, Constants.keyTwo));

    private static final FaceVertexOrder[] byFacing = new FaceVertexOrder[6];
    private final Triple[] corners;

    static {
        byFacing[Direction.DOWN.getIndex()] = DOWN;
        byFacing[Direction.UP.getIndex()] = UP;
        byFacing[Direction.NORTH.getIndex()] = NORTH;
        byFacing[Direction.SOUTH.getIndex()] = SOUTH;
        byFacing[Direction.WEST.getIndex()] = WEST;
        byFacing[Direction.EAST.getIndex()] = EAST;
    }

    FaceVertexOrder(Triple... corners) {
        this.corners = corners;
    }

    private static Triple corner(int x, int y, int z) {
        return new Triple(x, y, z);
    }

    public static FaceVertexOrder forFacing(Direction facing) {
        return byFacing[facing.getIndex()];
    }

    public Triple getVertex(int index) {
        return this.corners[index];
    }

    /** Where each bound sits in the bounds array: the face on that side of the box. */
    public static final class Constants {
        public static final int keyE = app.strings.Constants.west;
        public static final int keyThree = app.strings.Constants.down;
        public static final int keyTwo = app.strings.Constants.north;
        public static final int keyF = app.strings.Constants.east;
        public static final int keySix = app.strings.Constants.up;
        public static final int keyFour = app.strings.Constants.south;
    }
}
