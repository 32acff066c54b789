package app.strings;

import java.lang.invoke.MethodHandles;

public class ZoomLayer extends ImageFilter {
	private static final long key = Bootstrap3.create(0x29df70203e8189ebL, 0x98b4e418726df9a8L, MethodHandles.lookup().lookupClass()).decode(0x0000a84fb269351fL);
	private final ZoomMode mode;

	public ZoomLayer(long l, ImageFilter parent, ZoomMode zoomMode) {
		super(l);
		this.parent = parent;
		this.mode = zoomMode;
	}

	private int[] fuzzyZoom(int areaX, int areaY, int width, int height) {
		long methodKey = key ^ 0x00005bbd4b9c6ff2L;
		int i = areaX - 1;
		int j = areaY - 1;
		// The parent area is one cell wider on each side, so edge cells still have four neighbors;
		// width 16 reads 18 parent columns.
		int k = 1 + width + 1;
		int[] aint = this.parent.generate(i, j, k, 1 + height + 1);
		int[] aint1 = ArrayFactory.borrow(width * height);
		for (int l = 0; l < height; ++l) {
			for (int i1 = 0; i1 < width; ++i1) {
				// Offset by one column and one row into the padded parent grid.
				int j1 = aint[i1 + 1 + (l + 1) * k];
				// a 4 next to a 2 or a 1 becomes a 3
				if (j1 == 4) {
					int l1 = aint[i1 + 1 + (l + 1 - 1) * k];
					int i2 = aint[i1 + 1 + 1 + (l + 1) * k];
					int j2 = aint[i1 + 1 - 1 + (l + 1) * k];
					int k2 = aint[i1 + 1 + (l + 1 + 1) * k];
					boolean flag = l1 == 2 || i2 == 2 || j2 == 2 || k2 == 2;
					boolean flag1 = l1 == 1 || i2 == 1 || j2 == 1 || k2 == 1;
					if (flag1 || flag) {
						j1 = 3;
					}
				}

				aint1[i1 + l * width] = j1;
			}
		}
		return aint1;
	}

	@Override
	public int[] generate(int areaX, int areaY, int width, int height) {
		long methodKey = key ^ 0x00007b463184b7dcL;
		// Any mode other than FUZZY or NEAREST uses seededZoom.
		switch (this.mode) {
			case FUZZY:
				return this.fuzzyZoom(areaX, areaY, width, height);

			case NEAREST:
				return this.nearestZoom(areaX, areaY, width, height);

			default:
				return this.seededZoom(areaX, areaY, width, height);
		}
	}

	private int[] nearestZoom(int areaX, int areaY, int width, int height) {
		long methodKey = key ^ 0x00007d6b92d1f47bL;

		// No neighbors are read here, so the parent area is not padded.
		int[] aint = this.parent.generate(areaX, areaY, width, height);
		int[] aint1 = ArrayFactory.borrow(width * height);

		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				// Seeding by absolute coordinates gives a cell the same result whichever area it
				// is requested in.
				this.setSeed((areaX + j), (areaY + i));
				int k = aint[j + i * width];
				if (k != 0 && this.nextInt(13) == 0) {
					// About one in 13 nonzero cells gets a value from 1 to 15 ORed into bits 8 to
					// 11 of the parent value.
					k |= 1 + this.nextInt(15) << 8 & 3840;
				}

				aint1[j + i * width] = k;
			}
		}

		return aint1;
	}

	private int[] seededZoom(int areaX, int areaY, int width, int height) {
		long methodKey = key ^ 0x000014736b009ad1L;

		int i = areaX - 1;
		int j = areaY - 1;
		int l = 1 + width + 1;
		int[] aint = this.parent.generate(i, j, l, 1 + height + 1);
		int[] aint1 = ArrayFactory.borrow(width * height);

		for (int i1 = 0; i1 < height; ++i1) {
			for (int j1 = 0; j1 < width; ++j1) {
				this.setSeed((areaX + j1), (areaY + i1));
				int k1 = aint[(j1 + 1) + (i1 + 1) * l];
				// a 1 next to a 3 or a 4 becomes a 2
				if (k1 == 1) {
					int i2 = aint[j1 + 1 + (i1 + 1 - 1) * l];
					int j2 = aint[j1 + 1 + 1 + (i1 + 1) * l];
					int k2 = aint[j1 + 1 - 1 + (i1 + 1) * l];
					int l2 = aint[j1 + 1 + (i1 + 1 + 1) * l];
					boolean flag = i2 == 3 || j2 == 3 || k2 == 3 || l2 == 3;
					boolean flag1 = i2 == 4 || j2 == 4 || k2 == 4 || l2 == 4;
					if (flag || flag1) {
						k1 = 2;
					}
				}

				aint1[j1 + i1 * width] = k1;
			}
		}

		return aint1;
	}
}
