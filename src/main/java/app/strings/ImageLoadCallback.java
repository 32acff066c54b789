/*
 * Adapts an entity and a resource key to the ImageFilter3 callbacks: apply copies each image onto
 * a larger ARGB canvas through ImageLoader.copyImage, and reset hands the key back to the entity.
 */
package app.strings;

import java.awt.image.BufferedImage;

final class ImageLoadCallback implements ImageFilter3 {
    final ResourceIdentifier key;
    final Entity2             listener;
    TileRenderer          cache;
    public static boolean             assertionsDisabled = false;

    ImageLoadCallback(Entity2 component, ResourceIdentifier key) {
        this.listener = component;
        this.key = key;
        this.cache = new TileRenderer();
    }

    @Override
    public BufferedImage apply(BufferedImage input) {
        return ImageLoader.copyImage(input);
    }

    @Override
    public void reset() {
        this.listener.setImage(this.key);
    }
}
