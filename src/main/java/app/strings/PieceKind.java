package app.strings;

/** What closes the doorway of a stronghold piece: nothing, a wooden door, iron bars or an iron door. */
public enum PieceKind {
   a,
   b,
   c,
   d
}
