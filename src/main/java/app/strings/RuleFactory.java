/*
 * Accepts every cell; create marks the cell linked before handing pin, cell and random source to a
 * new MazeGenerator2.
 */
package app.strings;

import java.util.Random;

class RuleFactory implements FeatureFactory {
  public static boolean assertionsDisabled;

  @Override
  public MazeBuilder create (final Direction pin, final MazeCell surface, final Random rnd) {
    surface.linked = true;
    return new MazeGenerator2(pin, surface, rnd);
  }

  @Override
  public boolean accepts (final MazeCell surface) {
    return true;
  }

}
