/*
 * Enlarges a parent map four times in each direction using a jittered nearest-point rule.
 * generateRegion asks the parent for a quarter-scale region with a margin. It expands each parent
 * cell into a 4x4 block, where each output cell copies the value of whichever of four jittered
 * corner points lies closest. It then copies the requested window out of that enlarged buffer.
 * Both the enlarged buffer and the result come from ArrayFactory.borrow.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class VoronoiLayer extends ImageFilter {

	public VoronoiLayer(long worldSeed, ImageFilter parent) {
		super(worldSeed);
		this.parent = parent;
	}

	@Override
	public int[] generateRegion(int x, int z, int width, int depth) {
		long s = salt ^ (0x55f1e67af12675cbL ^ 0x55f1dc9250ecec32L);
		// Shifting by 2 before dividing centres the window: a request at x=5 becomes 3, reads
		// parent column 3>>2=0, and later starts 3 cells (3&3) into the enlarged buffer.
		x -= 2;
		z -= 2;
		int parentX = x >> 2;
		int parentZ = z >> 2;
		// The two extra parent cells cover the shift and the right and bottom neighbours each cell
		// needs; width 16 gives parentWidth 6 and zoomedWidth (6-1)<<2=20.
		int parentWidth = (width >> 2) + 2;
		int parentDepth = (depth >> 2) + 2;
		int[] source = this.parent.generateRegion(parentX, parentZ, parentWidth, parentDepth);
		int zoomedWidth = parentWidth - 1 << 2;
		int[] zoomed = ArrayFactory.borrow(zoomedWidth * (parentDepth - 1 << 2));

		for (int cellZ = 0; cellZ < parentDepth - 1; ++cellZ) {
			int cellX = 0;
			// The left corner values are read only at the start of each row; after that they are
			// carried over from the previous cell's right corners at the end of each step.
			int topLeft = source[cellX + cellZ * parentWidth];
			int bottomLeft = source[cellX + (cellZ + 1) * parentWidth];

			for (; cellX < parentWidth - 1; ++cellX) {
				double jitter = 3.6D;
				// one jittered feature point per corner of the parent cell
				this.sample((long) (cellX + parentX << 2), (long) (cellZ + parentZ << 2));
				// Each feature point starts at its corner of the 4x4 block (0 or 4 on each axis)
				// and is offset by (noise(1024)/1024 - 0.5) times the jitter of 3.6. Its two draws
				// follow a sample call at that corner's position at zoomed scale.
				double topLeftX = (this.noise(1024) / 1024.0D - 0.5D) * jitter;
				double topLeftZ = (this.noise(1024) / 1024.0D - 0.5D) * jitter;
				this.sample((long) (cellX + parentX + 1 << 2), (long) (cellZ + parentZ << 2));
				double topRightX = (this.noise(1024) / 1024.0D - 0.5D) * jitter + 4.0D;
				double topRightZ = (this.noise(1024) / 1024.0D - 0.5D) * jitter;
				this.sample((long) (cellX + parentX << 2), (long) (cellZ + parentZ + 1 << 2));
				double bottomLeftX = (this.noise(1024) / 1024.0D - 0.5D) * jitter;
				double bottomLeftZ = (this.noise(1024) / 1024.0D - 0.5D) * jitter + 4.0D;
				this.sample((long) (cellX + parentX + 1 << 2), (long) (cellZ + parentZ + 1 << 2));
				double bottomRightX = (this.noise(1024) / 1024.0D - 0.5D) * jitter + 4.0D;
				double bottomRightZ = (this.noise(1024) / 1024.0D - 0.5D) * jitter + 4.0D;
				int topRight = source[cellX + 1 + cellZ * parentWidth] & 255;
				int bottomRight = source[cellX + 1 + (cellZ + 1) * parentWidth] & 255;

				for (int row = 0; row < 4; ++row) {
					int index = ((cellZ << 2) + row) * zoomedWidth + (cellX << 2);

					// every output cell takes the value of the nearest feature point
					for (int column = 0; column < 4; ++column) {
						double distTopLeft = (row - topLeftZ) * (row - topLeftZ) + (column - topLeftX) * (column - topLeftX);
						double distTopRight = (row - topRightZ) * (row - topRightZ) + (column - topRightX) * (column - topRightX);
						double distBottomLeft = (row - bottomLeftZ) * (row - bottomLeftZ) + (column - bottomLeftX) * (column - bottomLeftX);
						double distBottomRight = (row - bottomRightZ) * (row - bottomRightZ) + (column - bottomRightX) * (column - bottomRightX);
						// A point wins only with a strictly smallest squared distance, so any tie
						// falls through to the bottom-right value.
						if (distTopLeft < distTopRight && distTopLeft < distBottomLeft && distTopLeft < distBottomRight) {
							zoomed[index++] = topLeft;
						} else if (distTopRight < distTopLeft && distTopRight < distBottomLeft && distTopRight < distBottomRight) {
							zoomed[index++] = topRight;
						} else if (distBottomLeft < distTopLeft && distBottomLeft < distTopRight && distBottomLeft < distBottomRight) {
							zoomed[index++] = bottomLeft;
						} else {
							zoomed[index++] = bottomRight;
						}
					}
				}

				topLeft = topRight;
				bottomLeft = bottomRight;
			}
		}

		int[] target = ArrayFactory.borrow(width * depth);

		for (int row = 0; row < depth; ++row) {
			// The x&3 and z&3 offsets place the window's start inside the first block, matching
			// the shift of 2 above; each row copies width values.
			System.arraycopy(zoomed, (row + (z & 3)) * zoomedWidth + (x & 3), target, row * width, width);
		}

		return target;
	}

	private static final long salt = Bootstrap3.forClass(0x20f1521869950b90L ^ 0x8415e6b8d4c67bffL,
			0x70c75f7c5c242389L ^ 0xc4886ab0cb54fc7L, MethodHandles.lookup().lookupClass())
			.derive(0xba04a35719b1110cL ^ 0xba04ec8382c04985L);
}
