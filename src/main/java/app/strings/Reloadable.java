package app.strings;

/**
 * A texture that the texture manager updates every tick, such as an animated one.
 */
public interface Reloadable {
    void reload();
}
