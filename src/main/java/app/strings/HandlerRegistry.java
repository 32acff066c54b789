package app.strings;

/**
 * The texture manager under the name that the renderers, fonts and particles use; Pipeline holds
 * the behaviour, and these are its members under the names those callers give them.
 */
public class HandlerRegistry extends Pipeline {
    public HandlerRegistry(ContentProvider resources) {
        super(resources);
    }

    public void bindTexture(ResourceIdentifier location) {
        this.activate(location);
    }

    public void bind(ResourceIdentifier location) {
        this.activate(location);
    }

    public boolean loadTexture(ResourceIdentifier location, Texture2 texture) {
        return this.registerHandler(location, texture);
    }

    public boolean addEntry(ResourceIdentifier location, Texture2 texture) {
        return this.registerHandler(location, texture);
    }

    public Texture2 getTexture(ResourceIdentifier location) {
        return this.getHandler(location);
    }

    public void deleteTexture(ResourceIdentifier location) {
        this.flush(location);
    }
}
