package app.strings;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.lwjgl.opengl.GL11;

/**
 * Texture uploads under the names that textures and sprites call, done by ImageLoader, and the
 * item last drawn for the shader pass.
 */
public class Camera {
    public static ItemStack renderedItem;

    /** An array of size pixels, each set to value. */
    public static int[] createBuffer(int size, int value) {
        int[] pixels = new int[size];
        Arrays.fill(pixels, value);
        return pixels;
    }

    /** Makes the texture width by height and fills it with the pixels. */
    public static void upload(int textureId, int[] pixels, int width, int height, boolean linear, boolean clamp) {
        ImageLoader.allocateTexture(textureId, width, height);
        ImageLoader.setTextureParameters(linear, false);
        ImageLoader.uploadPixels(textureId, pixels, width, height);
        ImageLoader.setLinearFilter(clamp);
    }

    /** Writes a sprite frame, all its mipmap levels, at x, y of the bound texture. */
    public static void renderLayer(int[][] levels, int width, int height, int x, int y, boolean linear, boolean clamp) {
        ImageLoader.downsampleLevels(levels, width, height, x, y, linear, clamp);
    }

    public static void uploadFrame(Object levels, int width, int height, int x, int y, boolean linear, boolean clamp) {
        renderLayer((int[][])levels, width, height, x, y, linear, clamp);
    }

    public static void uploadImage(int textureId, BufferedImage image, boolean linear, boolean clamp, ContentProvider resources, ResourceIdentifier location, int texture) {
        ImageLoader.uploadImageFiltered(textureId, image, linear, clamp);
    }

    public static void bindTexture(Texture2 texture) {
        GlStateManager.bindTexture(texture.getTextureId());
    }

    public static void bindTextureForUpdate(HandlerRegistry textures, ResourceIdentifier location) {
        textures.bindTexture(location);
    }

    /** Applies the filters chosen in the map view settings (nearest or linear) to the bound texture. */
    public static void refresh() {
        GL11.glTexParameteri(3553, 10241, MapViewSettings.firstChoiceIndex == 1 ? 9729 : 9728);
        GL11.glTexParameteri(3553, 10240, MapViewSettings.secondChoiceIndex == 1 ? 9729 : 9728);
    }
}
