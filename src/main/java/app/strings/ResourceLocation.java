package app.strings;

/**
 * A resource name, "namespace:path", under the name that the renderers and screens use;
 * ResourceIdentifier holds the behaviour.
 */
public class ResourceLocation extends ResourceIdentifier {
    public ResourceLocation(String name) {
        super(name);
    }

    public ResourceLocation(String namespace, String path) {
        super(namespace, path);
    }
}
