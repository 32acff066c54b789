package app.strings;

/**
 * The in-memory texture (PixelTexture) under the name and members that the world renderer's white
 * texture uses: the caller writes the pixels and uploads them again.
 */
public class Sprite extends PixelTexture {
    public Sprite(int width, int height) {
        super(width, height);
    }

    public int getGlTextureId() {
        return this.getTextureId();
    }

    public int[] getTextureData() {
        return this.getPixels();
    }

    public void updateTexture() {
        this.upload();
    }
}
