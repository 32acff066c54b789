package app.strings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * A texture made of several images drawn one over the other in the order named, such as a horse
 * with its markings and armour. A null name is skipped.
 */
public class CustomTexture extends AbstractTexture {
    private final String[] layers;

    public CustomTexture(String... layers) {
        this.layers = layers;
    }

    @Override
    public void load(Application resources) throws IOException {
        BufferedImage result = null;
        for (String name : this.layers) {
            if (name == null) {
                continue;
            }
            try (InputStream in = resources.openEntryFor(new ResourceIdentifier(name)).openStream()) {
                BufferedImage image = ImageLoader.readImage(in);
                if (result == null) {
                    result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                }
                result.getGraphics().drawImage(image, 0, 0, null);
            }
        }
        if (result != null) {
            ImageLoader.uploadImage(this.getTextureId(), result);
        }
    }
}
