package app.strings;

/** A step run over the block atlas, such as asking it for the sprites of a set of textures. */
public interface Visitor2 {
    void visit(TileMap2 atlas);
}
