/*
 * Doubles the resolution of a parent map. generateRegion fetches a half-scale region with a
 * one-cell margin, turns each parent cell into a 2x2 block in a scratch buffer, then copies the
 * requested window out. stack chains zoomCount such layers over an initial filter, each seeded
 * with worldSeed plus its index. A zoomCount of zero returns initial itself; otherwise the
 * returned layer is the last one built, seeded worldSeed+zoomCount-1.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

/*
 * Zooms in the map (Note: not the "layer") by a factor of 2. Each parent cell
 * keeps its value in one corner; the two edge cells take a random pick of two
 * neighbours and the last one is smoothed using blend().
 */
public class ZoomLayer2 extends ImageFilter {

	public static ImageFilter stack(long worldSeed, ImageFilter initial, int zoomCount) {
		long s = salt ^ (0x858897b3044097b0L ^ 0x858896e9398cba11L);
		ImageFilter layer = initial;

		for (int i=0; i < zoomCount; i++) {
			layer = new ZoomLayer2(worldSeed + i, layer);
		}

		return layer;
	}

	public ZoomLayer2(long worldSeed, ImageFilter parent) {
		super(worldSeed);
		this.parent = parent;
	}

	@Override
	public int[] generateRegion(int x, int z, int width, int depth) {
		long s = salt ^ (0x48e43325b03cc8c7L ^ 0x48e4191bc77f5d31L);
		int originX = x >> 1;
		int originZ = z >> 1;
		// zClipped is the parent span along x (from width) and xClipped the span along z (from
		// depth); width 10 gives 7 parent columns and a scratch row 12 wide.
		int zClipped = (width >> 1) + 2;
		int xClipped = (depth >> 1) + 2;
		int[] source = parent.generateRegion(originX, originZ, zClipped, xClipped);
		int zClippedBlown = zClipped - 1 << 1;
		int xClippedBlow = xClipped - 1 << 1;
		int[] stuff = ArrayFactory.borrow(zClippedBlown * xClippedBlow);

		for (int z0 = 0; z0 < xClipped - 1; ++z0) {
			// offset0 and offset1 walk the two scratch rows that one parent row fills, two cells
			// per parent cell.
			int offset0 = (z0 << 1) * zClippedBlown;
			int offset1 = offset0 + zClippedBlown;
			int x0 = 0;
			int v00 = source[x0 + z0 * zClipped];
			int v01 = source[x0 + (z0 + 1) * zClipped];

			for (int x1 = x0; x1 < zClipped - 1; ++x1) {
				// sample is called with this cell's position at doubled scale before the
				// pickRandom and blend calls for that cell.
				this.sample((long) (x1 + originX << 1), (long) (z0 + originZ << 1));
				int v10 = source[x1 + 1 + z0 * zClipped];
				int v11 = source[x1 + 1 + (z0 + 1) * zClipped];
				stuff[offset0++] = v00;
				stuff[offset1++] = pickRandom(new int[] { v00, v01 });
				stuff[offset0++] = pickRandom(new int[] { v00, v10 });
				stuff[offset1++] = blend(v00, v10, v01, v11);
				v00 = v10;
				v01 = v11;
			}
		}

		int[] target = ArrayFactory.borrow(width * depth);

		for (int offsetZ = 0; offsetZ < depth; ++offsetZ) {
			// x&1 and z&1 skip the first scratch column or row for odd origins, because
			// originX=x>>1 and originZ=z>>1 round down.
			System.arraycopy(stuff, (offsetZ + (z & 1)) * zClippedBlown + (x & 1), target, offsetZ * width, width);
		}

		return target;
	}

	private static final long salt = Bootstrap3.forClass(0x962ba298d6b7b958L ^ 0x29d7047a2d30714eL,
			0xc57b5f1c9714619aL ^ 0x994b68c565a31ed1L, MethodHandles.lookup().lookupClass())
			.derive(0xa0f62b244c5fc3efL ^ 0xa0f65beea1accdb9L);
}
