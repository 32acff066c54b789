package app.strings;

/**
 * The sixteen whole-quarter rotations that a block model variant may ask for: first about the X
 * axis, then about the Y axis, by 0, 90, 180 or 270 degrees.
 */
public enum Baker implements Transform {
    X0_Y0(0, 0), X0_Y90(0, 90), X0_Y180(0, 180), X0_Y270(0, 270),
    X90_Y0(90, 0), X90_Y90(90, 90), X90_Y180(90, 180), X90_Y270(90, 270),
    X180_Y0(180, 0), X180_Y90(180, 90), X180_Y180(180, 180), X180_Y270(180, 270),
    X270_Y0(270, 0), X270_Y90(270, 90), X270_Y180(270, 180), X270_Y270(270, 270);

    public static final Baker IDENTITY = X0_Y0;
    private final int quartersX;
    private final int quartersY;
    private final javax.vecmath.l matrix = new javax.vecmath.l();

    Baker(int degreesX, int degreesY) {
        this.quartersX = degreesX / 90;
        this.quartersY = degreesY / 90;
        // The columns are where the three axes turn to, so the matrix turns a position the same
        // way transform turns a face.
        Vector3i x = this.transform(Direction.EAST).getDirectionVec();
        Vector3i y = this.transform(Direction.UP).getDirectionVec();
        Vector3i z = this.transform(Direction.SOUTH).getDirectionVec();
        this.matrix.a = x.getX();
        this.matrix.e = x.getY();
        this.matrix.i = x.getZ();
        this.matrix.b = y.getX();
        this.matrix.f = y.getY();
        this.matrix.j = y.getZ();
        this.matrix.c = z.getX();
        this.matrix.g = z.getY();
        this.matrix.k = z.getZ();
    }

    /** The rotation for these angles in degrees, or null where they are not whole quarters. */
    public static Baker of(int degreesX, int degreesY) {
        if (degreesX % 90 != 0 || degreesY % 90 != 0) {
            return null;
        }
        int quartersX = Math.floorMod(degreesX / 90, 4);
        int quartersY = Math.floorMod(degreesY / 90, 4);
        return values()[quartersX * 4 + quartersY];
    }

    @Override
    public javax.vecmath.l getBounds() {
        return this.matrix;
    }

    @Override
    public Direction transform(Direction face) {
        for (int i = 0; i < this.quartersX; ++i) {
            face = face.rotateAround(Direction.Axis.X);
        }
        for (int i = 0; i < this.quartersY; ++i) {
            face = face.rotateAround(Direction.Axis.Y);
        }
        return face;
    }

    /** Where a corner of a face lands among the corners of the turned face: turning a face about its own axis moves each corner on by one per quarter. */
    @Override
    public int transformAt(Direction face, int vertex) {
        if (face.getAxis() == Direction.Axis.X) {
            vertex = (vertex + this.quartersX) % 4;
        }
        for (int i = 0; i < this.quartersX; ++i) {
            face = face.rotateAround(Direction.Axis.X);
        }
        if (face.getAxis() == Direction.Axis.Y) {
            vertex = (vertex + this.quartersY) % 4;
        }
        return vertex;
    }
}
