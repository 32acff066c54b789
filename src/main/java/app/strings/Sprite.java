package app.strings;

/**
 * A texture whose pixels are kept in memory: the caller writes them and uploads them again.
 */
public class Sprite extends AbstractTexture {
    private final int[] textureData;
    private final int width;
    private final int height;

    public Sprite(int width, int height) {
        this.width = width;
        this.height = height;
        this.textureData = new int[width * height];
        Camera.upload(this.getTextureId(), this.textureData, width, height, false, false);
    }

    public int getGlTextureId() {
        return this.getTextureId();
    }

    public int[] getTextureData() {
        return this.textureData;
    }

    public void updateTexture() {
        ImageLoader.uploadPixels(this.getTextureId(), this.textureData, this.width, this.height);
    }
}
