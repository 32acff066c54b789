package app.strings;

import java.util.UUID;

/** The skins that a player without a skin of its own wears; the id picks one of the two. */
public class Codec {
    private static final ResourceIdentifier PRIMARY = new ResourceIdentifier("textures/entity/steve.png");
    private static final ResourceIdentifier SECONDARY = new ResourceIdentifier("textures/entity/alex.png");

    public static ResourceIdentifier getPrimary() {
        return PRIMARY;
    }


    public static ResourceIdentifier selectFor(UUID id) {
        return (id.hashCode() & 1) == 1 ? SECONDARY : PRIMARY;
    }
}
