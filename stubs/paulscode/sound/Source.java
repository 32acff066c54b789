// Stand-in for the sound library (not served by any registry): keeps what its callers set and read back; no audio device is driven.
package paulscode.sound;

import java.net.URL;

// One named sound: where it plays from and how, and whether it is playing or paused.
public class Source {
    public final String sourcename;
    public final URL filenameURL;
    public final boolean streaming;
    public boolean priority;
    public boolean toLoop;
    public boolean preLoad;
    public float positionX;
    public float positionY;
    public float positionZ;
    public int attenuationModel;
    public float distanceOrRolloff;
    public float gain = 1.0F;
    public float pitch = 1.0F;
    private boolean playing;
    private boolean paused;

    public Source(boolean priority, boolean streaming, boolean toLoop, String sourcename, URL filenameURL,
            float x, float y, float z, int attenuationModel, float distanceOrRolloff) {
        this.priority = priority;
        this.streaming = streaming;
        this.toLoop = toLoop;
        this.sourcename = sourcename;
        this.filenameURL = filenameURL;
        this.positionX = x;
        this.positionY = y;
        this.positionZ = z;
        this.attenuationModel = attenuationModel;
        this.distanceOrRolloff = distanceOrRolloff;
    }

    public void setPosition(float x, float y, float z) {
        this.positionX = x;
        this.positionY = y;
        this.positionZ = z;
    }

    public void play() {
        this.playing = true;
        this.paused = false;
        this.preLoad = false;
    }

    public void pause() {
        if (this.playing) {
            this.playing = false;
            this.paused = true;
        }
    }

    public void stop() {
        this.playing = false;
        this.paused = false;
    }

    public boolean playing() {
        return this.playing;
    }

    public boolean paused() {
        return this.paused;
    }
}
