/*
 * Builds a fixed set of Blocks.Config fills inside its box and attaches rooms one block past that
 * box. createBoundingBox sizes a candidate box from a start point and a direction, and returns
 * null if the box overlaps a piece already in the list. The constructor then stores that box and
 * the direction. generate fills during placement, and addChildren reads orientation and
 * boundingBox, so both must be set before either runs. Nothing is written to or read from the tag.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class BranchPiece extends StructurePiece {
	private static final long cipherKey = Bootstrap3.forClass(0x3ac1a73ec210debcL ^ 0x182f8ddefd4e67bcL, 0xc14535bbd916461dL ^ 0xb1f2a7bfc1cce035L, MethodHandles.lookup().lookupClass()).deriveKey(0x360b39f595d27df2L ^ 0x360bba172450994eL);
	public static boolean $assertionsDisabled$;

	public BranchPiece() {
	}

	/**
	 * genDepth goes to the superclass; addChildren reads it back through getGenDepth and hands it
	 * to each attached room.
	 */
	public BranchPiece(int genDepth, Random random, Box boundingBox, Direction orientation) {
		super(genDepth);
		this.orientation = orientation;
		this.boundingBox = boundingBox;
	}

	/**
	 * Returns false without filling when isInsideBounds reports true for the given box. Otherwise
	 * it makes two fixed fills and five stepped fills, then returns true.
	 */
	@Override
	public boolean generate(World flags, Random random, Box box) {
		long key = cipherKey ^ (0xae26e033a2fd01eeL ^ 0xae2692909cc61d98L);
		try {
			if (this.isInsideBounds(flags, box)) {
				return (int) ((long) -14837334 ^ -14837334) != 0;
			}
		} catch (PayloadException ex) {
			throw unwrap(ex);
		}

		// The coordinate arguments evaluate to (0, 5, 0, 2, 7, 1), with Blocks.Config for both
		// block states and false as the final flag.
		fillWithBlocks(flags, box, (int) ((long) 425446506 ^ 425446506), (int) ((long) -281215602 ^ -281215605), (int) ((long) 2146550470 ^ 2146550470), (int) ((long) -145500840 ^ -145500838), (int) ((long) -1846376910 ^ -1846376907), (int) ((long) 492377173 ^ 492377172), Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) -17619809 ^ -17619809) != 0);
		// The coordinates evaluate to (0, 0, 7, 2, 2, 8), with the same block states and flag.
		fillWithBlocks(flags, box, (int) ((long) -282200421 ^ -282200421), (int) ((long) 1607890827 ^ 1607890827), (int) ((long) -1064466196 ^ -1064466197), (int) ((long) 1759459805 ^ 1759459807), (int) ((long) 370731035 ^ 370731033), (int) ((long) 751692614 ^ 751692622), Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) 2006116270 ^ 2006116270) != 0);
		// clear one descending stair step per row
		for (int step = (int) ((long) 1923777557 ^ 1923777557); step < (int) ((long) -841508059 ^ -841508064); ++step) {
			// The loop runs for step 0 through 4, so top falls from 5 to 1.
			int top = (int) ((long) 964878641 ^ 964878644) - step;
			int lowering;
			try {
				// Steps 0 to 3 lower the bottom bound by 1. Step 4 lowers it by 0, so the last two
				// slices share a lower bound of 1.
				if (step >= (int) ((long) 1062607887 ^ 1062607883)) {
					lowering = (int) ((long) -1593527707 ^ -1593527707);
				} else {
					if ($assertionsDisabled$) {
						throw null;
					}

					lowering = (int) ((long) 223234312 ^ 223234313);
					if ($assertionsDisabled$) {
						throw null;
					}
				}
			} catch (PayloadException ex) {
				throw unwrap(ex);
			}
			// The ranges are (0, top - lowering, 2 + step, 2, 7 - step, 2 + step). Step 0 gives
			// (0, 4, 2, 2, 7, 2) and step 4 gives (0, 1, 6, 2, 3, 6): each slice is one unit
			// thick, moves one unit along the third coordinate, and its span shrinks.
			fillWithBlocks(flags, box, (int) ((long) -1665826832 ^ -1665826832), top - lowering, (int) ((long) 1748154694 ^ 1748154692) + step, (int) ((long) -1957707038 ^ -1957707040), (int) ((long) -201887918 ^ -201887915) - step, (int) ((long) 1156061783 ^ 1156061781) + step, Blocks.Config.getDefaultState(), Blocks.Config.getDefaultState(), (int) ((long) 1464180113 ^ 1464180113) != 0);
			if ($assertionsDisabled$) {
				throw null;
			}
		}

		return (int) ((long) 560940434 ^ 560940435) != 0;
	}

	/**
	 * Callers must handle a null result before building a BranchPiece from it. random is not read
	 * here.
	 */
	public static Box createBoundingBox(List list, Random random, int x, int y, int z, Direction direction) {
		long key = cipherKey ^ (0x69a4854e45a09cdaL ^ 0x69a4a1310de6aa4eL);
		// The vertical span is y - 5 to y + 2 for every direction; the switch only sets the
		// horizontal extent.
		Box box = new Box(x, y - (int) ((long) -1593704971 ^ -1593704976), z, x, y + (int) ((long) 588808176 ^ 588808178), z);
		// Each direction gives a 3 by 9 footprint: NORTH x..x+2 and z-8..z, SOUTH x..x+2 and
		// z..z+8, WEST x-8..x and z..z+2, EAST x..x+8 and z..z+2. Any other value leaves a single
		// column at x, z.
		switch (direction) {
		case NORTH:
			box.maxX = x + (int) ((long) 895260785 ^ 895260787);
			box.minZ = z - (int) ((long) -1018041400 ^ -1018041408);

			if ($assertionsDisabled$) {
				throw null;
			}

			break;
		case SOUTH:
			box.maxX = x + (int) ((long) -1743371193 ^ -1743371195);
			box.maxZ = z + (int) ((long) 435971337 ^ 435971329);

			if ($assertionsDisabled$) {
				throw null;
			}

			break;
		case WEST:
			box.minX = x - (int) ((long) 1081312308 ^ 1081312316);
			box.maxZ = z + (int) ((long) 940623852 ^ 940623854);

			if ($assertionsDisabled$) {
				throw null;
			}

			break;
		case EAST:
			box.maxX = x + (int) ((long) 668683233 ^ 668683241);
			box.maxZ = z + (int) ((long) -325052164 ^ -325052162);

			break;
		default:
			break;
		}

		try {
			// The overlap check sees only the pieces already in list at this call, so the result
			// depends on what was added before it.
			return StructurePiece.findIntersecting(list, box) != null ? null : box;
		} catch (PayloadException ex) {
			throw unwrap(ex);
		}
	}

	/**
	 * Each room starts one block beyond this box on its side: NORTH passes minZ - 1, SOUTH maxZ +
	 * 1, WEST minX - 1 and EAST maxX + 1. The other coordinates come from minX, minY and minZ, and
	 * every room gets this piece's depth.
	 */
	@Override
	public void addChildren(StructurePiece piece, List list, Random random) {
		long key = cipherKey ^ (0xb2527feca29d1bd0L ^ 0xb2521d18e0adcde0L);
		// With flag 0, only the case matching orientation attaches a room. With a non-zero flag, a
		// NORTH piece attaches four rooms and an EAST piece attaches one.
		int flags = Flags.getFlag();
		int depth = this.getGenDepth();
		int zero = flags;

		try {
			// A piece with no orientation attaches nothing.
			if (this.orientation == null) {
				return;
			}
			Direction key2 = orientation;

			// a non-zero flag lets each case run on into the next one
			switch (key2) {
				case NORTH:
					StringPool.attachRoom(piece, list, random, this.boundingBox.minX, this.boundingBox.minY,
							this.boundingBox.minZ - (int) ((long) -952667895 ^ -952667896), Direction.NORTH, depth);
					if (zero == 0) {
						return;

					}

					if ($assertionsDisabled$) {
						throw null;
					}
				case SOUTH:
					StringPool.attachRoom(piece, list, random, this.boundingBox.minX, this.boundingBox.minY,
							this.boundingBox.maxZ + (int) ((long) -711969861 ^ -711969862), Direction.SOUTH, depth);
					if (zero == 0) {
						return;

					}

					if ($assertionsDisabled$) {
						throw null;
					}
				case WEST:
					StringPool.attachRoom(piece, list, random, this.boundingBox.minX - (int) ((long) 2080209011 ^ 2080209010),
							this.boundingBox.minY, this.boundingBox.minZ, Direction.WEST, depth);
					if (zero == 0) {
						return;

					}

					if ($assertionsDisabled$) {
						throw null;
					}
				case EAST:
					StringPool.attachRoom(piece, list, random, this.boundingBox.maxX + (int) ((long) 1744757973 ^ 1744757972),
							this.boundingBox.minY, this.boundingBox.minZ, Direction.EAST, depth);
					if ($assertionsDisabled$) {
						throw null;
					}
					break;

				default:
					break;
			}
		} catch (PayloadException ex) {
			throw unwrap(ex);
		}
	}

	/**
	 * Returns its argument unchanged, so each catch rethrows the same PayloadException.
	 */
	private static PayloadException unwrap(PayloadException ex) {
		return ex;
	}

	@Override
	protected void writeAdditional(CompoundTag tag) {
	}

	@Override
	protected void readAdditional(CompoundTag tag) {
	}
}
