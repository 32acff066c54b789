/*
 * Interface with no methods, implemented by TextureAnimation.
 */
package app.strings;

public interface LayerSource {
}
