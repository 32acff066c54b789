/*
 * Abstract base for pieces built on AreaFeature, passing parent structure start and depth upward.
 */
package app.strings;

public abstract class AbstractPiece extends AreaFeature {
    public static boolean assertionsOff;

    public AbstractPiece() {
    }

    protected AbstractPiece(final StructureStart parent, final int depth) {
        super(parent, depth);
    }
}
