package app.strings;

/**
 * The client's item and block texture atlas: the sprites that rules and models ask for are
 * stitched into it on load.
 */
public class TextureMap extends TileMap2 {

    public TextureMap(String basePath) {
        super(basePath);
    }

    /** The sprite of that name, asking for it to be stitched on the next load. */
    public TileLayer resolveName(String name) {
        return this.getLayer(name);
    }
}
