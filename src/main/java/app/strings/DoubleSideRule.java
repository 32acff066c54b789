package app.strings;

import java.util.Random;

class DoubleSideRule implements FeatureFactory {

    @Override
    public boolean accepts(MazeCell n) {
        // Short-circuit order matters: each neighbour is read only after its side is known open.
        // Forward and back are opposite sides, so the block is three cells in a row: forward, this and back.
        // Accepts only when all of them are free.
        return !(!n.openSides[Direction.FORWARD.index()] ||
            n.neighbors[Direction.FORWARD.index()].linked ||
            !n.openSides[Direction.BACK.index()] ||
            n.neighbors[Direction.BACK.index()].linked ||
            !n.neighbors[Direction.FORWARD.index()].openSides[Direction.BACK.index()] ||
            n.neighbors[Direction.FORWARD.index()].neighbors[Direction.BACK.index()].linked);
    }

    @Override
    public MazeBuilder create (Direction direction, MazeCell cell, Random rng) {
        cell.linked = true;

        // Marks the same cells that accepts checked (forward's back is this cell), so call accepts first.
        cell.neighbors[Direction.FORWARD.index()].linked = true;
        cell.neighbors[Direction.BACK.index()].linked = true;
        cell.neighbors[Direction.FORWARD.index()].neighbors[Direction.BACK.index()].linked = true;
        return new DoubleSideOutcome(direction, cell, rng);
    }

}
