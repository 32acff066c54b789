/*
 * Builds a grid of int values from a parent filter's output, choosing one of three passes by the
 * zoom mode fixed at construction. The fuzzy and seeded passes request the parent area grown by
 * one cell on every side, so each output cell has up, down, left and right neighbours. The nearest
 * pass reads a same-sized area and may OR a random tag into a cell.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

public class ZoomLayer extends ImageFilter {
	private static final long key = Bootstrap3.create(0x29df70203e8189ebL, 0x98b4e418726df9a8L, MethodHandles.lookup().lookupClass()).decode(0x0000a84fb269351fL);
	private final ZoomMode mode;

	public ZoomLayer(long seed, ImageFilter parent, ZoomMode zoomMode) {
		super(seed);
		this.parent = parent;
		this.mode = zoomMode;
	}

	private int[] fuzzyZoom(int areaX, int areaY, int width, int height) {
		long methodKey = key ^ 0x00005bbd4b9c6ff2L;
		int parentX = areaX - 1;
		int parentY = areaY - 1;
		// Padding example: width 3 gives parentWidth 5, so output cell x = 0, y = 0 reads parent
		// index 1 + 1 * 5 = 6.
		int parentWidth = 1 + width + 1;
		int[] parentValues = this.parent.generate(parentX, parentY, parentWidth, 1 + height + 1);
		int[] result = ArrayFactory.borrow(width * height);
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				int value = parentValues[x + 1 + (y + 1) * parentWidth];
				// a 4 next to a 2 or a 1 becomes a 3
				if (value == 4) {
					int up = parentValues[x + 1 + (y + 1 - 1) * parentWidth];
					int right = parentValues[x + 1 + 1 + (y + 1) * parentWidth];
					int left = parentValues[x + 1 - 1 + (y + 1) * parentWidth];
					int down = parentValues[x + 1 + (y + 1 + 1) * parentWidth];
					boolean nextToTwo = up == 2 || right == 2 || left == 2 || down == 2;
					boolean nextToOne = up == 1 || right == 1 || left == 1 || down == 1;
					if (nextToOne || nextToTwo) {
						value = 3;
					}
				}

				result[x + y * width] = value;
			}
		}
		return result;
	}

	@Override
	public int[] generate(int areaX, int areaY, int width, int height) {
		long methodKey = key ^ 0x00007b463184b7dcL;
		switch (this.mode) {
			case FUZZY:
				return this.fuzzyZoom(areaX, areaY, width, height);

			case NEAREST:
				return this.nearestZoom(areaX, areaY, width, height);

			// Every mode other than FUZZY and NEAREST falls through to the seeded pass.
			default:
				return this.seededZoom(areaX, areaY, width, height);
		}
	}

	private int[] nearestZoom(int areaX, int areaY, int width, int height) {
		long methodKey = key ^ 0x00007d6b92d1f47bL;

		int[] parentValues = this.parent.generate(areaX, areaY, width, height);
		int[] result = ArrayFactory.borrow(width * height);

		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				// Seeding from areaX + x and areaY + y ties each draw to the cell's absolute
				// position rather than to its place in the requested window.
				this.setSeed((areaX + x), (areaY + y));
				int value = parentValues[x + y * width];
				// Zero cells are never tagged; other cells are tagged only when nextInt(13)
				// returns 0.
				if (value != 0 && this.nextInt(13) == 0) {
					// Parsed as ((1 + n) << 8) & 3840, so only bits 8 to 11 change; for example, n
					// = 4 ORs in 5 << 8 = 1280.
					value |= 1 + this.nextInt(15) << 8 & 3840;
				}

				result[x + y * width] = value;
			}
		}

		return result;
	}

	private int[] seededZoom(int areaX, int areaY, int width, int height) {
		long methodKey = key ^ 0x000014736b009ad1L;

		int parentX = areaX - 1;
		int parentY = areaY - 1;
		int parentWidth = 1 + width + 1;
		int[] parentValues = this.parent.generate(parentX, parentY, parentWidth, 1 + height + 1);
		int[] result = ArrayFactory.borrow(width * height);

		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				this.setSeed((areaX + x), (areaY + y));
				int value = parentValues[(x + 1) + (y + 1) * parentWidth];
				// a 1 next to a 3 or a 4 becomes a 2
				if (value == 1) {
					// Offsets of minus and plus one row stay inside the padded grid because the
					// centre row is y + 1.
					int up = parentValues[x + 1 + (y + 1 - 1) * parentWidth];
					int right = parentValues[x + 1 + 1 + (y + 1) * parentWidth];
					int left = parentValues[x + 1 - 1 + (y + 1) * parentWidth];
					int down = parentValues[x + 1 + (y + 1 + 1) * parentWidth];
					boolean nextToThree = up == 3 || right == 3 || left == 3 || down == 3;
					boolean nextToFour = up == 4 || right == 4 || left == 4 || down == 4;
					if (nextToThree || nextToFour) {
						value = 2;
					}
				}

				result[x + y * width] = value;
			}
		}

		return result;
	}
}
