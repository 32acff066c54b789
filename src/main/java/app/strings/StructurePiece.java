package app.strings;

public abstract class StructurePiece {
}
