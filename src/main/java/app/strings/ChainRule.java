package app.strings;

import java.util.Random;

class ChainRule implements FeatureFactory {

    @Override
    public MazeBuilder create (Direction direction, MazeCell cell, Random rng) {
        // Link this cell with its left neighbour if possible, otherwise start from the right neighbour
        MazeCell neighbor = cell.openSides[Direction.LEFT.index()] && !cell.neighbors[Direction.LEFT.index()].linked
                ? cell
                : cell.neighbors[Direction.RIGHT.index()];

        // Claims the chosen cell and its left neighbour, the pair handed to GeneMutation2.
        neighbor.linked = true;
        neighbor.neighbors[Direction.LEFT.index()].linked = true;
        return new GeneMutation2(direction, neighbor, rng);
    }

    @Override
    public boolean accepts(MazeCell n) {
        // Checks the left side first, so the neighbour is read only when open.
        return n.openSides[Direction.LEFT.index()]
            && !n.neighbors[Direction.LEFT.index()].linked;
    }
}
