package app.strings;

/**
 * A resource name under the name that the registries and resource packs use; ResourceLocation holds
 * the behaviour, and the two compare equal when they name the same resource.
 */
public class ResourceIdentifier extends ResourceLocation {
    public ResourceIdentifier(String namespace, String path) {
        super(namespace, path);
    }

    public ResourceIdentifier(String name) {
        super(name);
    }

    protected ResourceIdentifier(int unused, String[] resourceName) {
        super(unused, resourceName);
    }
}
