/*
 * Places the blocks of one piece: generate fills stepped wall bands and two end walls, then cuts
 * air openings where the root cell's north, west or east side is open, and returns true.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class CheckRule extends MazeBuilder {
  public static boolean assertionsDisabled;
  private static final long salt = Bootstrap3.forClass(0x9ba3902f2fe081fdL ^ 0x62e09f5d82e48d4eL, 0xf6e2c7daa1c3d052L ^ 0x6ea2be3f6e175397L, MethodHandles.lookup().lookupClass()).derive(0xd4b8c09f001d450fL ^ 0xd4b84257e0f9acaaL);

  public CheckRule () {}

  private static PayloadException rethrow (final PayloadException failure) {return failure;}

  public CheckRule (final Direction pin, final MazeCell surface) {super(1, pin, surface, 1, 1, 1);}

  @Override
  public boolean generate (final World ctx, final Random rnd, final Box bounds) {
    final long __key = CheckRule.salt ^ (0xa8c939a7233f73fcL ^ 0xa8c90c7c46406058L);
    // At middle value 3 the first value covers 0–2 and 5–7, leaving 3–4; the pairs of fills at 2
    // and 1 leave 2–5 and 1–6, so the gap widens as the middle value drops.
    fillWithBlocks(ctx, bounds, 0, 3, 0, 2, 3, 7, super.wallBlock, super.wallBlock, false);
    fillWithBlocks(ctx, bounds, 5, 3, 0, 7, 3, 7, super.wallBlock, super.wallBlock, false);
    try {
      fillWithBlocks(ctx, bounds, 0, 2, 0, 1, 2, 7, super.wallBlock, super.wallBlock, false);
      fillWithBlocks(ctx, bounds, 6, 2, 0, 7, 2, 7, super.wallBlock, super.wallBlock, false);
      fillWithBlocks(ctx, bounds, 0, 1, 0, 0, 1, 7, super.wallBlock, super.wallBlock, false);
      fillWithBlocks(ctx, bounds, 7, 1, 0, 7, 1, 7, super.wallBlock, super.wallBlock, false);
      // The far end at third value 7 is closed across its full width, while the near end at 0 gets
      // only 1–2 and 5–6, leaving 3–4 open, so south needs no check.
      fillWithBlocks(ctx, bounds, 0, 1, 7, 7, 3, 7, super.wallBlock, super.wallBlock, false);
      fillWithBlocks(ctx, bounds, 1, 1, 0, 2, 3, 0, super.wallBlock, super.wallBlock, false);
      fillWithBlocks(ctx, bounds, 5, 1, 0, 6, 3, 0, super.wallBlock, super.wallBlock, false);
      // Openings come after all wall fills so their air boxes overlap blocks already placed, each
      // two wide over middle values 1–2.
      boolean opening = this.rootCell.openSides[Direction.NORTH.index()];
      if (opening) {
        if (assertionsDisabled) {
          throw null;
        }
        fillWithBlocks(ctx, bounds, 3, 1, 7, 4, 2, 7, super.airBlock, super.airBlock, false);
        if (assertionsDisabled) {
          throw null;
        }
      }
      opening = this.rootCell.openSides[Direction.WEST.index()];
      if (opening) {
        if (assertionsDisabled) {
          throw null;
        }
        fillWithBlocks(ctx, bounds, 0, 1, 3, 0, 2, 4, super.airBlock, super.airBlock, false);
        if (assertionsDisabled) {
          throw null;
        }
      }
      opening = this.rootCell.openSides[Direction.EAST.index()];
      if (opening) {
        if (assertionsDisabled) {
          throw null;
        }
        fillWithBlocks(ctx, bounds, 6, 1, 3, 7, 2, 4, super.airBlock, super.airBlock, false);
        if (assertionsDisabled) {
          throw null;
        }
      }
      // The result is always true, whichever sides are open.
      return true;
    } catch (final PayloadException failure) {
      // rethrow hands back the same exception, so it propagates unchanged.
      throw rethrow(failure);
    }
  }

}
