package app.strings;

/**
 * A texture that is both loaded from the resources and updated every tick.
 */
public interface ReloadableTexture extends Texture2, Reloadable {
}
