// Stand-in for the sound library (not served by any registry): keeps what its callers set and read back; no audio device is driven.
package paulscode.sound;

public class SoundSystemConfig {
    // Every call on a SoundSystem holds this lock.
    public static final Object THREAD_SYNC = new Object();
    private static SoundSystemLogger logger = new SoundSystemLogger();

    public static SoundSystemLogger getLogger() {
        return logger;
    }

    public static void setLogger(SoundSystemLogger logger) {
        SoundSystemConfig.logger = logger;
    }
}
