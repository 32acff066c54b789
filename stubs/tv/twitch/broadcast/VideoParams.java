// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

public class VideoParams implements Cloneable {
    public int outputWidth;
    public int outputHeight;
    public PixelFormat pixelFormat;
    public int maxKbps;
    public int targetFps;
    public EncodingCpuUsage encodingCpuUsage;
    public boolean disableAdaptiveBitrate;
    public boolean verticalFlip;

    @Override
    public VideoParams clone() {
        try {
            return (VideoParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
