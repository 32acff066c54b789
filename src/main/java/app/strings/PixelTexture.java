/*
 * Keeps a texture's pixels in an int array in memory and copies them to a GL texture on demand.
 * The constructor reserves GL storage of the given size with nearest filtering. upload sends the
 * whole array, so callers change the array from getPixels and then call upload or uploadPixels.
 */
package app.strings;

import java.awt.image.BufferedImage;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * A texture whose pixels live in memory: the program draws into them and uploads them again.
 */
public class PixelTexture extends AbstractTexture {
    private final int[] pixels;
    private final int width;
    private final int height;

    public PixelTexture(BufferedImage image) {
        this(image.getWidth(), image.getHeight());
        // getRGB fills the array row by row with ARGB ints, which BGRA with
        // UNSIGNED_INT_8_8_8_8_REV reads as they are.
        image.getRGB(0, 0, image.getWidth(), image.getHeight(), this.pixels, 0, image.getWidth());
        this.upload();
    }

    public PixelTexture(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        GlStateManager.bindTexture(this.getTextureId());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        // Null data only allocates storage; glTexSubImage2D in upload fills it later.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, (IntBuffer) null);
    }

    @Override
    public void load(ContentProvider resources) {
    }

    /** Sends the pixels to GL. */
    public void upload() {
        IntBuffer buffer = DisplayListUtil.createIntBuffer(this.pixels.length);
        buffer.put(this.pixels);
        // flip sets the limit to the pixel count and the position to zero, so GL reads from the
        // start.
        buffer.flip();
        GlStateManager.bindTexture(this.getTextureId());
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, this.width, this.height, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, buffer);
    }

    public void uploadPixels() {
        this.upload();
    }

    public int[] getPixels() {
        // Returns the live array; changes reach GL at the next upload.
        return this.pixels;
    }
}
