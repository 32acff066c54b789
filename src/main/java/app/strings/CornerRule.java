/*
 * Claims a square of four free cells (this cell, its left and back neighbours, and the left
 * neighbour's back neighbour): accepts checks that each is reachable through an open side and
 * unlinked, then create marks all four linked and wraps the cell in a CornerOutcome.
 */
package app.strings;

import java.util.Random;

class CornerRule implements FeatureFactory {

    @Override
    public MazeBuilder create (Direction direction, MazeCell cell, Random rng) {
        cell.linked = true;
        cell.neighbors[Direction.LEFT.index()].linked = true;
        cell.neighbors[Direction.BACK.index()].linked = true;
        // Reaches the diagonal cell through the left neighbour, the same path accepts checks, so
        // call accepts first.
        cell.neighbors[Direction.LEFT.index()].neighbors[Direction.BACK.index()].linked = true;
        return new CornerOutcome(direction, cell, rng);
    }

    @Override
    public boolean accepts(MazeCell n) {
        return !(!n.openSides[Direction.LEFT.index()] ||
            n.neighbors[Direction.LEFT.index()].linked ||
            !n.openSides[Direction.BACK.index()] ||
            n.neighbors[Direction.BACK.index()].linked ||
            !n.neighbors[Direction.LEFT.index()].openSides[Direction.BACK.index()] ||
            n.neighbors[Direction.LEFT.index()].neighbors[Direction.BACK.index()].linked);
    }

}
