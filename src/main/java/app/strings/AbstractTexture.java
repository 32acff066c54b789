package app.strings;

import java.io.IOException;

import org.lwjgl.opengl.GL11;

/**
 * A texture with a GL name that is made on first use and deleted on release.
 */
public abstract class AbstractTexture implements Texture2 {
    protected int glTextureId = -1;
    protected boolean blur;
    protected boolean mipmap;
    private boolean blurLast;
    private boolean mipmapLast;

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

    /** Sets the texture's filters: linear when blurred, and reading the mip levels when mipmapped. */
    public void setBlurMipmap(boolean blur, boolean mipmap) {
        this.blurLast = this.blur;
        this.mipmapLast = this.mipmap;
        this.blur = blur;
        this.mipmap = mipmap;
        int minFilter;
        int magFilter;
        if (blur) {
            minFilter = mipmap ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_LINEAR;
            magFilter = GL11.GL_LINEAR;
        } else {
            minFilter = mipmap ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_NEAREST;
            magFilter = GL11.GL_NEAREST;
        }
        GlStateManager.bindTexture(this.getTextureId());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
    }

    /** Puts back the filters that the last setBlurMipmap replaced. */
    public void restoreLastBlurMipmap() {
        this.setBlurMipmap(this.blurLast, this.mipmapLast);
    }
}
