package app.strings;

/**
 * For a block face, which vertex of a quad (in FaceVertexOrder) sits at each corner of the
 * face's NeighborTable frame: top left, top right, bottom right, bottom left.
 */
public final class CornerIndex {
    private static final CornerIndex[] byFacing = new CornerIndex[6];
    private final int[] vertices = new int[4];

    static {
        for (Direction face : Direction.values()) {
            byFacing[face.getIndex()] = new CornerIndex(face);
        }
    }

    private CornerIndex(Direction face) {
        Direction[] sides = NeighborTable.forDirection(face).sides;
        FaceVertexOrder order = FaceVertexOrder.forFacing(face);
        Direction[][] corners = {{sides[0], sides[3]}, {sides[0], sides[2]}, {sides[1], sides[2]}, {sides[1], sides[3]}};
        for (int corner = 0; corner < 4; ++corner) {
            for (int vertex = 0; vertex < 4; ++vertex) {
                if (touches(order.getVertex(vertex), corners[corner][0]) && touches(order.getVertex(vertex), corners[corner][1])) {
                    this.vertices[corner] = vertex;
                }
            }
        }
    }

    /** Whether the vertex lies on that side of the quad's box. */
    private static boolean touches(Triple vertex, Direction side) {
        int index = side.getIndex();
        return vertex.first == index || vertex.second == index || vertex.third == index;
    }

    public static CornerIndex forDirection(Direction face) {
        return byFacing[face.getIndex()];
    }

    public static int first(CornerIndex corners) {
        return corners.vertices[0];
    }

    public static int second(CornerIndex corners) {
        return corners.vertices[1];
    }

    public static int third(CornerIndex corners) {
        return corners.vertices[2];
    }

    public static int fourth(CornerIndex corners) {
        return corners.vertices[3];
    }
}
