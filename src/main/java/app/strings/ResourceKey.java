package app.strings;

/**
 * A resource location with a variant (`namespace:path#variant`), the key of a baked model.
 */
public class ResourceKey extends ResourceIdentifier {
    private final String variant;

    public ResourceKey(String location, String variant) {
        super(0, split(location));
        this.variant = variant.toLowerCase();
    }

    public ResourceKey(ResourceIdentifier location, String variant) {
        this(location.toString(), variant);
    }

    @Override
    public String toString() {
        return super.toString() + '#' + this.variant;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResourceKey) || !super.equals(other)) {
            return false;
        }
        return this.variant.equals(((ResourceKey) other).variant);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + this.variant.hashCode();
    }
}
