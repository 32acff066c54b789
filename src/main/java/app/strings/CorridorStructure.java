/*
 * Builds one enclosed structure piece in a 13-wide, 14-tall, 13-deep box turned to a facing.
 * create checks the box against the world and the pieces already placed before building a piece,
 * and addChildren asks the base class to attach one follow-on piece. generate fills the box in
 * stages: walls, a fenced top rim, inner side posts, stepped foundations and a centre column, and
 * the top of that column is then written straight to the world. A flag count read early in
 * generate cuts each later stage short, and the static halted switch aborts creation and
 * generation.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

/**
 * Enclosed 13x14x13 structure piece: layered walls, a fenced top rim, stepped
 * foundations and a centre block that is handed to the world after placement.
 */
public class CorridorStructure extends BasePieceGenerator {
	/**
	 * Computed once when the class loads; create and generate each combine it with a constant into
	 * a local value.
	 */
	private static final long decodeKey = Bootstrap3.create(0xf172ed9d261b9fb9L ^ 0x9ee8912d082a8f16L, 0x6ff09ebd45a4c2f8L ^ 0x86f8c3370b110c36L, MethodHandles.lookup().lookupClass()).scale(0xd543feacd4f11337L ^ 0xd543e006d020be9aL);
	// When set, generation aborts with a NullPointerException.
	public static boolean halted;

	@Override
	public void addChildren(StructurePiece StructurePiece, List list, Random random) {
		// The cast means a parent piece that is not a SlotGroup fails with ClassCastException
		// before any placement.
		this.placeNextPiece((SlotGroup)StructurePiece, list, random, 5, 3, true);
	}

	/**
	 * Callers must handle null, which means no piece fits here; a non-null result is new and not
	 * yet added to list.
	 */
	public static CorridorStructure create(List list, Random random, int x, int y, int z, Direction orientation, int genDepth) {
		long key = decodeKey ^ (0xcc79cc273ac49b8eL ^ 0xcc799d65f56ca283L);

		// The offsets -5, -3, 0 and sizes 13, 14, 13 set where the box lies relative to x, y, z,
		// and orientation turns it.
		Box box = Box.createRotated(x, y, z, -5, -3, 0, 13, 14, 13, orientation);

		try {
			// The eligibility check runs before the overlap scan, so an ineligible box never scans
			// the list.
			if (!isEligible(box)) {
				return null;
			} else if (StructurePiece.findIntersecting(list, box) != null) {
				return null;
			} else {
				if (halted) {
					throw null;
				}
				CorridorStructure piece = new CorridorStructure(genDepth, random, box, orientation);
				if (halted) {
					throw null;
				}
				return piece;
			}
		} catch (PayloadException e) {
			// wrapException returns its argument, so the exception is rethrown unchanged.
			throw wrapException(e);
		}
	}

	public CorridorStructure(int genDepth, Random random, Box boundingBox, Direction orientation) {
		super(genDepth);
		this.orientation = orientation;
		this.boundingBox = boundingBox;
	}

	@Override
	public boolean generate(World flags, Random random, Box box) {
		long key = decodeKey ^ (0xc2995e0ee452ee20L ^ 0xc2992e4189f03ddaL);
		// Lays a solid slab over the full footprint at y 3..4, then fills y 5..13 with Config; the
		// wall fills below overwrite parts of that volume.
		fillWithBlocks(flags, box, 0, 3, 0, 12, 4, 12, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		fillWithBlocks(flags, box, 0, 5, 0, 12, 13, 12, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
		// a non-zero value cuts each of the stages below short
		int count = Flags.flagCount();
		// Side walls take x 0..1 and 11..12; the front and back walls at z 0..1 and 11..12 are
		// built as two piers each, with a lintel from y 9 over the x 5..7 gap.
		fillWithBlocks(flags, box, 0, 5, 0, 1, 12, 12, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		fillWithBlocks(flags, box, 11, 5, 0, 12, 12, 12, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		fillWithBlocks(flags, box, 2, 5, 11, 4, 12, 12, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		fillWithBlocks(flags, box, 8, 5, 11, 10, 12, 12, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		fillWithBlocks(flags, box, 5, 9, 11, 7, 12, 12, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		fillWithBlocks(flags, box, 2, 5, 0, 4, 12, 1, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		fillWithBlocks(flags, box, 8, 5, 0, 10, 12, 1, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		fillWithBlocks(flags, box, 5, 9, 0, 7, 12, 1, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		fillWithBlocks(flags, box, 2, 11, 2, 10, 12, 10, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		// A single row at y 8 in the front gap, below that lintel.
		fillWithBlocks(flags, box, 5, 8, 0, 7, 8, 0, Blocks.secondaryBlock.getDefaultState(), Blocks.secondaryBlock.getDefaultState(), false);

		int xi;
		int zi;
		rim:
		{
			// xi takes 1, 3, 5, 7, 9, 11: paired posts at y 10..11 on every edge, and at y 13
			// primary on odd positions with secondary on the next even one; for example xi = 11
			// puts secondary at 12.
			for(xi = 1; xi <= 11; xi += 2) {
				fillWithBlocks(flags, box, xi, 10, 0, xi, 11, 0, Blocks.secondaryBlock.getDefaultState(), Blocks.secondaryBlock.getDefaultState(), false);
				fillWithBlocks(flags, box, xi, 10, 12, xi, 11, 12, Blocks.secondaryBlock.getDefaultState(), Blocks.secondaryBlock.getDefaultState(), false);
				fillWithBlocks(flags, box, 0, 10, xi, 0, 11, xi, Blocks.secondaryBlock.getDefaultState(), Blocks.secondaryBlock.getDefaultState(), false);
				fillWithBlocks(flags, box, 12, 10, xi, 12, 11, xi, Blocks.secondaryBlock.getDefaultState(), Blocks.secondaryBlock.getDefaultState(), false);
				placeBlock(flags, Blocks.primaryBlock.getDefaultState(), xi, 13, 0, box);
				placeBlock(flags, Blocks.primaryBlock.getDefaultState(), xi, 13, 12, box);
				placeBlock(flags, Blocks.primaryBlock.getDefaultState(), 0, 13, xi, box);
				placeBlock(flags, Blocks.primaryBlock.getDefaultState(), 12, 13, xi, box);
				placeBlock(flags, Blocks.secondaryBlock.getDefaultState(), xi + 1, 13, 0, box);
				placeBlock(flags, Blocks.secondaryBlock.getDefaultState(), xi + 1, 13, 12, box);
				placeBlock(flags, Blocks.secondaryBlock.getDefaultState(), 0, 13, xi + 1, box);
				placeBlock(flags, Blocks.secondaryBlock.getDefaultState(), 12, 13, xi + 1, box);
				// With a non-zero count only the xi = 1 pass runs, and the corner blocks after the
				// loop are skipped.
				if (count != 0) {
					break rim;
				}
			}

			placeBlock(flags, Blocks.secondaryBlock.getDefaultState(), 0, 13, 0, box);
			placeBlock(flags, Blocks.secondaryBlock.getDefaultState(), 0, 13, 12, box);
			placeBlock(flags, Blocks.secondaryBlock.getDefaultState(), 0, 13, 0, box);
			placeBlock(flags, Blocks.secondaryBlock.getDefaultState(), 12, 13, 0, box);
		}

		sides:
		{
			// xi takes 3, 5, 7 and 9, giving four posts at y 7..8 on each inner side wall.
			for(xi = 3; xi <= 9; xi += 2) {
				fillWithBlocks(flags, box, 1, 7, xi, 1, 8, xi, Blocks.secondaryBlock.getDefaultState(), Blocks.secondaryBlock.getDefaultState(), false);
				fillWithBlocks(flags, box, 11, 7, xi, 11, 8, xi, Blocks.secondaryBlock.getDefaultState(), Blocks.secondaryBlock.getDefaultState(), false);
				if (count != 0) {
					break sides;
				}
			}

			// Two crossing slabs at y 2, then legs at y 0..1 under the four arms of the cross.
			fillWithBlocks(flags, box, 4, 2, 0, 8, 2, 12, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
			fillWithBlocks(flags, box, 0, 2, 4, 12, 2, 8, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
			fillWithBlocks(flags, box, 4, 0, 0, 8, 1, 3, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
			fillWithBlocks(flags, box, 4, 0, 9, 8, 1, 12, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
			fillWithBlocks(flags, box, 0, 0, 4, 3, 1, 8, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
			fillWithBlocks(flags, box, 9, 0, 4, 12, 1, 8, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
		}

		// Starting at local y -1, columns run down under the front and back arms: x 4..8 with z
		// 0..2, mirrored to 12 - zi, so zi = 2 also covers z 10.
		for(xi = 4; xi <= 8; ++xi) {
			// The count check comes before the inner loop, so a non-zero count places no front or
			// back columns.
			if (count != 0) {
				break;
			}
			for(zi = 0; zi <= 2; ++zi) {
				fillDownwards(flags, Blocks.primaryBlock.getDefaultState(), xi, -1, zi, box);
				fillDownwards(flags, Blocks.primaryBlock.getDefaultState(), xi, -1, 12 - zi, box);
			}
		}

		centre:
		{
			// Same as above for the left and right arms: x 0..2 mirrored to 12 - xi, with z 4..8.
			for(xi = 0; xi <= 2; ++xi) {
				if (count != 0) {
					break centre;
				}
				for(zi = 4; zi <= 8; ++zi) {
					fillDownwards(flags, Blocks.primaryBlock.getDefaultState(), xi, -1, zi, box);
					fillDownwards(flags, Blocks.primaryBlock.getDefaultState(), 12 - xi, -1, zi, box);
				}
			}

			// Centre: a 3x3 plate at y 5, a Config column at x = z = 6 from y 1 to 4, primary at y
			// 0 and tertiary at y 5.
			fillWithBlocks(flags, box, 5, 5, 5, 7, 5, 7, Blocks.primaryBlock.getDefaultState(), Blocks.primaryBlock.getDefaultState(), false);
			fillWithBlocks(flags, box, 6, 1, 6, 6, 4, 6, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), false);
			placeBlock(flags, Blocks.primaryBlock.getDefaultState(), 6, 0, 6, box);
			placeBlock(flags, Blocks.tertiaryBlock.getDefaultState(), 6, 5, 6, box);
		}

		// Converts local (6, 5, 6), the tertiary block just placed, into world coordinates,
		// because setBlockState takes a world position.
		BlockPos blockPos = new BlockPos(this.getOffsetX(6, 6), this.getOffsetY(5), this.getOffsetZ(6, 6));
		boolean inside;
		try {
			inside = box.containsPoint(blockPos);
			// With a non-zero count the method returns whether that point lies in box instead of
			// true.
			if (count != 0) {
				return inside;
			}
			// A point outside box skips the direct write but still reports success.
			if (!inside) {
				return true;
			}
		} catch (PayloadException e) {
			throw wrapException(e);
		}

		try {
			if (halted) {
				throw null;
			}
			// Writes the tertiary block straight to the world at that position, passing 2 through
			// to setBlockState.
			flags.setBlockState(blockPos, Blocks.tertiaryBlock.getDefaultState(), 2);
		} catch (PayloadException e) {
			throw wrapException(e);
		}

		if (halted) {
			throw null;
		}
		return true;
	}

	private static PayloadException wrapException(PayloadException exception) {
		return exception;
	}

	/**
	 * Leaves orientation and boundingBox unset and passes no depth to the base class.
	 */
	public CorridorStructure() {}

}
