/*
 * Offers the same MazeGenerator2 creation as the other factory, but accepts only a cell whose
 * west, east, north, south and up sides are all closed.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class RuleFactoryAlt implements FeatureFactory {
  private static final long salt = Bootstrap3.forClass(0x6b9109e5da59efd5L ^ 0x53c3a1215095a1bbL, 0x842a398b44972247L ^ 0xa813e24619328f4aL, MethodHandles.lookup().lookupClass()).derive(0x9178e64ed0bdc2eL ^ 0x917c24b543aa1b3L);
  public static boolean assertionsDisabled;

  private static PayloadException rethrow (final PayloadException failure) {return failure;}

  @Override
  public MazeBuilder create (final Direction pin, final MazeCell surface, final Random rnd) {
    // The cell is flagged linked before the generator is built, so the constructor already sees it
    // linked.
    surface.linked = true;
    return new MazeGenerator2(pin, surface, rnd);
  }

  @Override
  public boolean accepts (final MazeCell surface) {
    final long __key = RuleFactoryAlt.salt ^ (0xd5c23ebe1a5d346dL ^ 0xd5c278de412c2f33L);
    boolean opening;
    try {
      // Down is never read, so a cell open only downward still passes. Every listed side must be
      // closed.
      opening = surface.openSides[Direction.WEST.index()];
      // The first open side found returns false; for a cell open only north, the west and east
      // checks pass and the north check rejects it.
      if (opening) {
        return false;
      }
      if (assertionsDisabled) {
        throw null;
      }
      opening = surface.openSides[Direction.EAST.index()];
      if (assertionsDisabled) {
        throw null;
      }
      if (opening) {
        return false;
      }
      if (assertionsDisabled) {
        throw null;
      }
      opening = surface.openSides[Direction.NORTH.index()];
      if (assertionsDisabled) {
        throw null;
      }
      if (opening) {
        return false;
      }
      if (assertionsDisabled) {
        throw null;
      }
      opening = surface.openSides[Direction.SOUTH.index()];
      if (assertionsDisabled) {
        throw null;
      }
      if (opening) {
        return false;
      }
      if (assertionsDisabled) {
        throw null;
      }
      opening = surface.openSides[Direction.UP.index()];
      if (assertionsDisabled) {
        throw null;
      }
      if (opening) {
        return false;
      }
      if (assertionsDisabled) {
        throw null;
      }
      // Reached only when all five checks found a closed side, so the reused flag becomes the true
      // result.
      opening = true;
    } catch (final PayloadException failure) {
      // rethrow returns its argument, so the caught exception is thrown again as is.
      throw rethrow(failure);
    }
    if (assertionsDisabled) {
      throw null;
    }
    return opening;
  }

}
