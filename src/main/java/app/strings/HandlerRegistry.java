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
    private final Map<ResourceIdentifier, Texture2> textures = Maps.newHashMap();
    private final ContentProvider resources;

    public HandlerRegistry(ContentProvider resources) {
        this.resources = resources;
    }

    public void bindTexture(ResourceIdentifier location) {
        Texture2 texture = this.textures.get(location);
        if (texture == null) {
            texture = new LoadingEntry(location);
            this.loadTexture(location, texture);
        }
        GlStateManager.bindTexture(texture.getTextureId());
    }

    public void activate(ResourceIdentifier location) {
        this.bindTexture(location);
    }

    public void bind(ResourceIdentifier location) {
        this.bindTexture(location);
    }

    /** Loads the texture and keeps it under the name; false when it could not be read. */
    public boolean loadTexture(ResourceIdentifier location, Texture2 texture) {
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

    public boolean addEntry(ResourceIdentifier location, Texture2 texture) {
        return this.loadTexture(location, texture);
    }

    public Texture2 getTexture(ResourceIdentifier location) {
        return this.textures.get(location);
    }

    public Texture2 getHandler(ResourceIdentifier location) {
        return this.getTexture(location);
    }

    public void deleteTexture(ResourceIdentifier location) {
        Texture2 texture = this.textures.remove(location);
        if (texture != null) {
            GlStateManager.deleteTexture(texture.getTextureId());
        }
    }

    public void flush(ResourceIdentifier location) {
        this.deleteTexture(location);
    }
}
