package app.strings;

import java.util.BitSet;

/**
 * Which pairs of faces of a chunk section see each other through it; none until they are set.
 */
public class PairRelation {
    private static final int COUNT = Direction.values().length;
    private final BitSet pairs = new BitSet(COUNT * COUNT);

    public boolean isRelated(Direction from, Direction to) {
        return this.pairs.get(from.ordinal() + to.ordinal() * COUNT);
    }
}
