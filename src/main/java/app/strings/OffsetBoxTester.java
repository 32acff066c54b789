/*
 * Shifts box coordinates by a stored origin and passes them to a Frustum's intersectsBox, so boxes
 * are tested relative to that origin.
 */
package app.strings;

/**
 * The camera: tests boxes relative to an origin, which stays at zero until visitPoint is called.
 */
public class OffsetBoxTester implements Visitor3 {
	private double originX;
	private double originY;
	private double originZ;
	private Frustum delegate;
	public static boolean assertionsDisabled;

	public OffsetBoxTester(Frustum frustum) {
		delegate = frustum;
	}

	public OffsetBoxTester() {
		// Uses the shared MatrixCalculator, whose getInstance recomputes its planes.
		this(MatrixCalculator.getInstance());
	}

	@Override
	public boolean visitBox(BoundingBox box) {
		return testBounds(box.minX, box.minY, box.minZ, box.maxX,
				box.maxY, box.maxZ);
	}

	@Override
	public void visitPoint(double x, double y, double z) {
		originX = x;
		originY = y;
		originZ = z;
	}

	public boolean testBounds(double minX, double minY, double minZ, double maxX, double maxY,
			double maxZ) {
		// Subtracting the same origin from both corners moves the box without resizing it.
		return delegate.intersectsBox(minX - originX, minY - originY, minZ - originZ, maxX
				- originX, maxY - originY, maxZ - originZ);
	}
}
