// Stand-in for the sound library (not served by any registry): keeps what its callers set and read back; no audio device is driven.
package paulscode.sound;

import java.util.HashMap;

// The sources by name, and the listener that hears them.
public class Library {
    private final HashMap<String, Source> sources = new HashMap<>();
    public final float[] listenerPosition = new float[3];
    // look x, y, z then up x, y, z
    public final float[] listenerOrientation = {0.0F, 0.0F, -1.0F, 0.0F, 1.0F, 0.0F};
    public float masterVolume = 1.0F;

    public HashMap<String, Source> getSources() {
        return this.sources;
    }
}
