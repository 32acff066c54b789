/*
 * An image filter: apply returns a processed image, and reset is a separate hook.
 */
package app.strings;

import java.awt.image.BufferedImage;

public interface ImageFilter3 {

    void reset();

    BufferedImage apply(BufferedImage image);

}
