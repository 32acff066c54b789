/*
 * Reads the base image, then blends each pattern over the pixel array in list order, pairing the
 * names and dyes that share an index, and finally uploads the result under this texture's id.
 * Every layer works on the same int array, so a later pattern covers the blend of all earlier
 * ones. Patterns that are missing, or whose size differs from the base, are passed over and leave
 * the pixels unchanged.
 */
package app.strings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * A banner's texture: the base picture with each pattern laid over it in turn, every pattern
 * coloured by its dye (the pattern's grey level times the dye's map colour, its own alpha kept).
 */
public class LayeredTexture extends AbstractTexture {
    private final ResourceIdentifier base;
    private final List layerNames;
    private final List colors;

    public LayeredTexture(ResourceIdentifier base, List layerNames, List colors) {
        this.base = base;
        this.layerNames = layerNames;
        this.colors = colors;
    }

    @Override
    public void load(Application resources) throws IOException {
        this.release();
        BufferedImage baseImage = ImageLoader.readImage(resources.openEntryFor(this.base).openStream());
        int width = baseImage.getWidth();
        int height = baseImage.getHeight();
        // Drawing the base into a fresh ARGB image gives a buffer of the base's size whose pixels
        // carry an alpha channel.
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        result.getGraphics().drawImage(baseImage, 0, 0, null);
        int[] pixels = new int[width * height];
        result.getRGB(0, 0, width, height, pixels, 0, width);
        // Stops at the shorter list, so extra names or extra dyes are ignored.
        for (int i = 0; i < this.layerNames.size() && i < this.colors.size(); ++i) {
            String name = (String) this.layerNames.get(i);
            BitMasks dye = (BitMasks) this.colors.get(i);
            // A null name or dye skips only that layer; the layers after it are still applied.
            if (name == null || dye == null) {
                continue;
            }
            BufferedImage pattern = ImageLoader.readImage(resources.openEntryFor(new ResourceIdentifier(name)).openStream());
            // Pixel p is read at (p % width, p / width), so only a pattern of exactly the base's
            // size lines up; any other size is skipped.
            if (pattern == null || pattern.getWidth() != width || pattern.getHeight() != height) {
                continue;
            }
            int color = dye.getCategory().bits;
            for (int p = 0; p < pixels.length; ++p) {
                int mask = pattern.getRGB(p % width, p / width);
                int alpha = mask >>> 24 & 255;
                if (alpha == 0) {
                    continue;
                }
                // the grey level of the pattern shades the dye colour
                int grey = mask & 255;
                // Example: dye red 200 and grey 128 give 200 * 128 / 255 = 100, so a mid-grey
                // pattern yields half the dye.
                int r = (color >> 16 & 255) * grey / 255;
                int g = (color >> 8 & 255) * grey / 255;
                int b = (color & 255) * grey / 255;
                int under = pixels[p];
                // Alpha-over blend. With alpha 128, pattern red 100 and underlying red 50:
                // (100*128 + 50*127) / 255 = 75.
                int mixedR = (r * alpha + (under >> 16 & 255) * (255 - alpha)) / 255;
                int mixedG = (g * alpha + (under >> 8 & 255) * (255 - alpha)) / 255;
                int mixedB = (b * alpha + (under & 255) * (255 - alpha)) / 255;
                // The result is as opaque as the more opaque of pattern and underlying pixel.
                int mixedA = Math.max(alpha, under >>> 24 & 255);
                pixels[p] = mixedA << 24 | mixedR << 16 | mixedG << 8 | mixedB;
            }
        }
        // Written back once, after every layer has been blended.
        result.setRGB(0, 0, width, height, pixels, 0, width);
        ImageLoader.uploadImage(this.getTextureId(), result);
    }
}
