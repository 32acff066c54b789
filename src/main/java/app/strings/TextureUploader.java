package app.strings;

/**
 * The texture helpers under the name that the screenshot, download and pipeline code use;
 * ImageLoader holds them.
 */
public class TextureUploader extends ImageLoader {
}
