package app.strings;

/**
 * A texture kept under a fixed name that has no pixels of its own to load; it only holds its GL name.
 */
public class DefaultTextureHandle extends AbstractTexture {
}
