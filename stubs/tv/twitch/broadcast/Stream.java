// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;

// No stream is ever started: the calls that need the service answer that it is not initialised.
public class Stream {
    private IStreamCallbacks streamCallbacks;
    private IStatCallbacks statCallbacks;
    private final float[] volumes = new float[AudioDeviceType.values().length];

    public Stream(DesktopStreamAPI api) {
    }

    public IStreamCallbacks getStreamCallbacks() {
        return this.streamCallbacks;
    }

    public void setStreamCallbacks(IStreamCallbacks callbacks) {
        this.streamCallbacks = callbacks;
    }

    public IStatCallbacks getStatCallbacks() {
        return this.statCallbacks;
    }

    public void setStatCallbacks(IStatCallbacks callbacks) {
        this.statCallbacks = callbacks;
    }

    /**
     * Returns success without calling any registered callback, whereas in the SDK this call
     * delivers finished requests to the callbacks.
     */
    public ErrorCode pollTasks() {
        return ErrorCode.TTV_EC_SUCCESS;
    }

    public ErrorCode pollStats() {
        return ErrorCode.TTV_EC_SUCCESS;
    }

    public ErrorCode login(AuthToken token) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode getIngestServers(AuthToken token) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode getUserInfo(AuthToken token) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode getStreamInfo(AuthToken token, String channel) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode setStreamInfo(AuthToken token, String channel, StreamInfoForSetting info) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode getArchivingState(AuthToken token) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode runCommercial(AuthToken token) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode start(VideoParams video, AudioParams audio, IngestServer server, StartFlags flags, boolean async) {
        return ErrorCode.TTV_EC_NOT_INITIALIZED;
    }

    public ErrorCode stop(boolean async) {
        return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }

    public ErrorCode pauseVideo() {
        return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }

    public ErrorCode submitVideoFrame(FrameBuffer frame) {
        return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }

    public ErrorCode sendActionMetaData(AuthToken token, String name, long streamTime, String description, String data) {
        return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }

    // Returns the span id, or -1 when no span was started.
    public long sendStartSpanMetaData(AuthToken token, String name, long streamTime, String description, String data) {
        return -1L;
    }

    public ErrorCode sendEndSpanMetaData(AuthToken token, String name, long streamTime, long spanId, String description, String data) {
        return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }

    public long getStreamTime() {
        return 0L;
    }

    public FrameBuffer allocateFrameBuffer(int size) {
        return new FrameBuffer(size);
    }

    public ErrorCode randomizeFrameBuffer(FrameBuffer frame) {
        byte[] data = frame.getData();
        if (data == null) {
            return ErrorCode.TTV_EC_NOT_INITIALIZED;
        }
        new java.util.Random().nextBytes(data);
        return ErrorCode.TTV_EC_SUCCESS;
    }

    public ErrorCode captureFrameBuffer_ReadPixels(FrameBuffer frame) {
        return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }

    /**
     * Only stores the level in volumes, which nothing reads, whereas the SDK changes the volume of
     * that device.
     */
    public void setVolume(AudioDeviceType device, float volume) {
        this.volumes[device.ordinal()] = volume;
    }

    public void getDefaultParams(VideoParams params) {
        if (params.pixelFormat == null) {
            params.pixelFormat = PixelFormat.TTV_PF_BGRA;
        }
        if (params.encodingCpuUsage == null) {
            params.encodingCpuUsage = EncodingCpuUsage.TTV_ECU_HIGH;
        }
    }

    // The largest frame that the bitrate carries at the given rate and bits per pixel, in the aspect ratio.
    public int[] getMaxResolution(int maxKbps, int fps, float bitsPerPixel, float aspectRatio) {
        double pixels = maxKbps * 1000.0 / (fps * (double) bitsPerPixel);
        int height = (int) Math.sqrt(pixels / aspectRatio);
        int width = (int) (height * aspectRatio);
        return new int[] {width - width % 16, height - height % 16};
    }
}
