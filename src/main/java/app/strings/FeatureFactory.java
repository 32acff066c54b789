/*
 * Declares a check on a maze cell and a builder factory taking direction, cell and randomness.
 */
package app.strings;

import java.util.Random;

interface FeatureFactory {
   boolean accepts(MazeCell cell);

   MazeBuilder create(Direction direction, MazeCell cell, Random random);
}
