package app.strings;

import java.io.IOException;

import org.lwjgl.opengl.GL11;

/**
 * A texture with a GL name that is made on first use and deleted on release.
 */
public abstract class AbstractTexture implements Texture2 {
    protected int glTextureId = -1;

    @Override
    public int getTextureId() {
        if (this.glTextureId == -1) {
            this.glTextureId = GL11.glGenTextures();
        }
        return this.glTextureId;
    }

    /** Loads the texture; a subclass overrides this or the form that takes the general resource view. */
    @Override
    public void load(ContentProvider resources) throws IOException {
        this.load((Application) resources);
    }

    public void load(Application resources) throws IOException {
    }

    public int getTexture() {
        return this.getTextureId();
    }

    public void release() {
        if (this.glTextureId != -1) {
            GlStateManager.deleteTexture(this.glTextureId);
            this.glTextureId = -1;
        }
    }
}
