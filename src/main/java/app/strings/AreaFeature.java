package app.strings;

public abstract class AreaFeature extends StructurePiece {
}
