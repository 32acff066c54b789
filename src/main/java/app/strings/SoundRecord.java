package app.strings;

/**
 * The sounds of the screens under the name that the sound sliders use; Scrollbar holds them.
 */
public class SoundRecord {
    public static Scrollbar create(ResourceIdentifier location, float pitch) {
        return Scrollbar.createNarrow(location, pitch);
    }
}
