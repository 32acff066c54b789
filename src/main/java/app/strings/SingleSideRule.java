package app.strings;

import java.util.Random;

class SingleSideRule implements FeatureFactory {

    @Override
    public MazeBuilder create (Direction direction, MazeCell cell, Random rng) {
        // Claims this cell and the one above it, the pair accepts requires to be unlinked.
        cell.linked = true;
        cell.neighbors[Direction.UP.index()].linked = true;

        return new GenomeMutator(direction, cell, rng);
    }

    @Override
    public boolean accepts(MazeCell n) {
        return n.openSides[Direction.UP.index()]
            && !n.neighbors[Direction.UP.index()].linked;
    }

}
