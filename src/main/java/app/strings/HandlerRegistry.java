package app.strings;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The texture manager: keeps the textures by resource name, loads each from the resources on first
 * use and binds it.
 */
public class HandlerRegistry {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Map<ResourceLocation, Texture2> textures = Maps.newHashMap();
    private final ContentProvider resources;

    public HandlerRegistry(ContentProvider resources) {
        this.resources = resources;
    }

    public void bindTexture(ResourceLocation location) {
        Texture2 texture = this.textures.get(location);
        if (texture == null) {
            texture = new LoadingEntry(location instanceof ResourceIdentifier ? (ResourceIdentifier) location : new ResourceIdentifier(location.toString()));
            this.loadTexture(location, texture);
        }
        GlStateManager.bindTexture(texture.getTextureId());
    }

    public void activate(ResourceLocation location) {
        this.bindTexture(location);
    }

    public void bind(ResourceLocation location) {
        this.bindTexture(location);
    }

    /** Loads the texture and keeps it under the name; false when it could not be read. */
    public boolean loadTexture(ResourceLocation location, Texture2 texture) {
        boolean loaded = true;
        try {
            texture.load(this.resources);
        } catch (IOException e) {
            LOGGER.warn("Failed to load texture: " + location, e);
            loaded = false;
        }
        this.textures.put(location, texture);
        return loaded;
    }

    public boolean addEntry(ResourceLocation location, Texture2 texture) {
        return this.loadTexture(location, texture);
    }

    public Texture2 getTexture(ResourceLocation location) {
        return this.textures.get(location);
    }

    public Texture2 getHandler(ResourceLocation location) {
        return this.getTexture(location);
    }

    public void deleteTexture(ResourceLocation location) {
        Texture2 texture = this.textures.remove(location);
        if (texture != null) {
            GlStateManager.deleteTexture(texture.getTextureId());
        }
    }

    public void flush(ResourceLocation location) {
        this.deleteTexture(location);
    }
}
