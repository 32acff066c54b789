// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

public class AudioParams {
    public boolean audioEnabled;
    public boolean enableMicCapture;
    public boolean enablePlaybackCapture;
    public boolean enablePassthroughAudio;
}
