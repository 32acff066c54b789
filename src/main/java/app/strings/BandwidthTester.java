/*
 * Runs a bandwidth test that streams randomized video frames to each ingest server in turn and
 * stores a measured bitrate on each server. start() saves the stream's stat and stream callbacks,
 * installs its own, allocates three frame buffers and enters STARTING. The caller then calls
 * process() repeatedly, which moves each server through CONNECTING, TESTING and
 * DONE_TESTING_SERVER until the test is FINISHED or CANCELLED, and then release() frees the
 * buffers and restores the saved callbacks. StatCallbacks and StreamCallbacks write straight into
 * this object's protected fields (rtmpState, bytesSent, started, stopping, cancelled,
 * currentServer), so state changes come both from process() and from callbacks fired by the
 * stream.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import tv.twitch.ErrorCode;
import tv.twitch.broadcast.AudioParams;
import tv.twitch.broadcast.EncodingCpuUsage;
import tv.twitch.broadcast.FrameBuffer;
import tv.twitch.broadcast.IStatCallbacks;
import tv.twitch.broadcast.IStreamCallbacks;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.IngestServer;
import tv.twitch.broadcast.PixelFormat;
import tv.twitch.broadcast.RTMPState;
import tv.twitch.broadcast.StartFlags;
import tv.twitch.broadcast.Stream;
import tv.twitch.broadcast.VideoParams;

/**
 * Performs a bandwidth test against ingest servers.
 *
 */
public class BandwidthTester {
    /**
     * Set once in the static initializer from decrypted bytes and printed before the error code
     * when a stop request fails.
     */
    private static final String logPrefix;
    protected IStatCallbacks savedStatCallbacks;
    protected AudioParams audioParams;
    /**
     * Set by zeroBitrate; submitFrame then ends the current server, and stopCallback moves the
     * test to CANCELLING.
     */
    protected boolean bitrateZeroed;
    protected IngestServer currentServer;
    protected boolean stopping;
    protected List frameBuffers;
    protected IStreamCallbacks savedStreamCallbacks;
    protected boolean started;
    protected long startTimeMs;
    protected IngestList ingestList;
    /**
     * Each server is tested for at most this many milliseconds, counted from startTimeMs; it is
     * also the divisor for serverProgress.
     */
    protected long testDurationMs = 8000;
    protected long lastUpdateMs = 2000;
    protected boolean ready;
    protected boolean reconnecting;
    protected IStreamCallbacks streamCallbacks;
    /**
     * Notified by setState only on a real change; null means no notifications are sent.
     */
    protected StateListener2 listener = null;
    /**
     * True from startServer until StreamCallbacks.startCallback clears it; while it is set,
     * process() does nothing.
     */
    protected boolean cancelled;
    protected int frameIndex;
    protected IStatCallbacks statCallbacks;
    /**
     * -1 until start(); afterwards the index into ingestList.getServers() of the server under
     * test, and equal to the array length once all servers are done.
     */
    protected int serverIndex = -1;
    protected float serverProgress;
    protected TestState state = TestState.UNINITIALIZED;
    /**
     * Cumulative byte count written by StatCallbacks for the current connection; startServer
     * resets it to 0.
     */
    protected long bytesSent = 0;
    protected Stream stream = null;
    protected float totalProgress;
    /**
     * The bytesSent value last used for a bitrate, so the bitrate is only recomputed when the
     * count grows.
     */
    protected long lastSentBytes = 0;
    protected RTMPState rtmpState = RTMPState.Invalid;
    protected VideoParams videoParams = null;

    /**
     * Constructor.
     *
     * @param stream     Stream to use to perform the bandwidth test
     * @param ingestList List of ingest servers to run the test against
     */
    public BandwidthTester(Stream stream, IngestList ingestList) {
        // The callback objects are made once and point back to this tester; start() installs them
        // on the stream.
        statCallbacks = new StatCallbacks(this);
        streamCallbacks = new StreamCallbacks(this);

        this.stream = stream;
        this.ingestList = ingestList;
    }

    /**
     * Sets the state.
     *
     * @param nextState New state
     */
    protected void setState(TestState nextState) {
        // A transition to the current state is ignored, so the listener sees each change only
        // once.
        if (nextState == state) {
            return;
        }

        state = nextState;

        if (listener != null) {
            listener.onStateChanged(this, nextState);
        }
    }

    /**
     * Update the progress indicator.
     */
    protected void updateProgress() {
        long currentSpanMs = getElapsedMillis();

        switch (state) {
            case STARTING:
            case CONNECTING:
            case UNINITIALIZED:
            case FINISHED:
            case CANCELLED:
            case FAILED:
                //0% complete during these state. Calculated differently below.
                serverProgress = 0.0f;
                break;

            case DONE_TESTING_SERVER:
                serverProgress = 1.0f;
                break;

            default:
                // Fraction of the fixed test time used so far, e.g. 2000 ms into an 8000 ms test
                // gives 0.25.
                serverProgress = (float) currentSpanMs / (float) testDurationMs;
        }

        switch (state) {
            case FINISHED:
            case CANCELLED:
            case FAILED:
                totalProgress = 1.0f;
                break;

            default:
                //Calc total progress by ( fraction of servers processed ) + ( fraction of current server).
                totalProgress = (float) serverIndex / (float) ingestList.getServers().length;
                totalProgress += serverProgress / (float) ingestList.getServers().length;
        }
    }

    /**
     * Stop the test against the specified server.
     *
     * @param server Server
     */
    protected void stopServer(IngestServer server) {
        // While a start is pending, this only marks the tester ready and leaves the stream alone.
        if (cancelled) {
            ready = true;
            return;
        }

        // After a reported start, the stream is asked to stop; stopping holds process() back until
        // stopCallback clears it.
        if (started) {
            stopping = true;

            ErrorCode result = stream.stop(true);
            // When the stop request fails, the stop callback is run directly so the tester still
            // reaches DONE_TESTING_SERVER and currentServer is cleared.
            if (ErrorCode.failed(result)) {
                streamCallbacks.stopCallback(ErrorCode.TTV_EC_SUCCESS);
                System.out.println(logPrefix + result.toString());
            }

            stream.pollStats();
        }
        else {
            // The stream never started, so nothing is stopped; running the callback directly still
            // advances the state.
            streamCallbacks.stopCallback(ErrorCode.TTV_EC_SUCCESS);
        }
    }

    /**
     * Start the test against the specified server
     *
     * @param server ingest server
     * @return true if success.
     */
    protected boolean startServer(IngestServer server) {
        // Per-server counters are reset before the asynchronous start; cancelled stays true until
        // startCallback runs, so process() waits.
        reconnecting = false;
        bytesSent = 0;
        rtmpState = RTMPState.Idle;
        currentServer = server;
        cancelled = true;

        setState(TestState.CONNECTING);

        ErrorCode result = stream.start(videoParams, audioParams, server, StartFlags.TTV_Start_BandwidthTest, true);

        // A failed start request skips this server: the state goes to DONE_TESTING_SERVER with
        // currentServer still set, so the next process() call stops it, and the call after that
        // moves on.
        if (ErrorCode.failed(result)) {
            cancelled = false;
            reconnecting = false;
            setState(TestState.DONE_TESTING_SERVER);
            return false;
        }

        lastSentBytes = bytesSent;

        // The bitrate starts at zero and is only raised by submitFrame once data flows.
        server.bitrateKbps = 0.0f;
        frameIndex = 0;
        return true;
    }

    /**
     * Starts the test.
     */
    public void start() {
        // Runs once; later calls do nothing because the state never returns to UNINITIALIZED.
        if (state != TestState.UNINITIALIZED) {
            return;
        }

        serverIndex = 0;
        bitrateZeroed = false;
        ready = false;
        started = false;
        cancelled = false;
        stopping = false;

        // The stream's current callbacks are kept so that release() can put them back.
        savedStatCallbacks = stream.getStatCallbacks();
        stream.setStatCallbacks(statCallbacks);
        savedStreamCallbacks = stream.getStreamCallbacks();
        stream.setStreamCallbacks(streamCallbacks);

        videoParams = new VideoParams();
        videoParams.targetFps = 60;
        videoParams.maxKbps = 3500;
        videoParams.outputWidth = 1280;
        videoParams.outputHeight = 720;
        videoParams.pixelFormat = PixelFormat.TTV_PF_BGRA;
        videoParams.encodingCpuUsage = EncodingCpuUsage.TTV_ECU_HIGH;
        videoParams.disableAdaptiveBitrate = true;
        videoParams.verticalFlip = false;
        stream.getDefaultParams(videoParams);

        audioParams = new AudioParams();
        audioParams.audioEnabled = false;
        audioParams.enableMicCapture = false;
        audioParams.enablePlaybackCapture = false;
        audioParams.enablePassthroughAudio = false;

        frameBuffers = Lists.newArrayList();
        // Three buffers are sized outputWidth * outputHeight * 4 (four bytes per BGRA pixel), read
        // after getDefaultParams; at 1280x720 each is 3,686,400 bytes.
        for (int frameIndex = 0; frameIndex < 3; ++frameIndex) {
            FrameBuffer frameBuffer = stream.allocateFrameBuffer(videoParams.outputWidth * videoParams.outputHeight * 4);
            // If any allocation is invalid, release() frees the buffers already added and restores
            // the callbacks before the test fails.
            if (!frameBuffer.getIsValid()) {
                release();
                setState(TestState.FAILED);
                return;
            }

            frameBuffers.add(frameBuffer);
            stream.randomizeFrameBuffer(frameBuffer);
        }

        setState(TestState.STARTING);

        startTimeMs = System.currentTimeMillis();
    }

    /**
     * Public method to process the test.
     */
    public void process() {
        // Returns early while a start (cancelled) or a stop (stopping) is pending, so that the
        // callbacks can finish the transition.
        if (isFinished() || state == TestState.UNINITIALIZED || cancelled || stopping) {
            return;
        }

        switch (state) {
            case TESTING:
            case CONNECTING:
                submitFrame(currentServer);
                break;
            case STARTING:
            case DONE_TESTING_SERVER:
                // A null currentServer means no server has begun yet or stopCallback has cleared
                // the last one, so the next server is chosen.
                if (currentServer == null) {
                    startTimeMs = 0;
                    ready = false;
                    reconnecting = true;

                    // In STARTING the index stays 0 so that the first server is tested; from
                    // DONE_TESTING_SERVER it moves forward by one.
                    if (state != TestState.STARTING) {
                        ++serverIndex;
                    }

                    if (serverIndex < ingestList.getServers().length) {
                        currentServer = ingestList.getServers()[this.serverIndex];

                        startServer(currentServer);
                    }
                    else {
                        setState(TestState.FINISHED);
                    }
                    break;
                }

                if (ready || !reconnecting) {
                    currentServer.bitrateKbps = 0.0f;
                }
                // The stop is asynchronous; stopCallback later clears currentServer, so a later
                // call moves on to the next server.
                stopServer(currentServer);
                break;

            // CANCELLING, set by stopCallback after zeroBitrate, ends the whole test.
            case CANCELLING:
                setState(TestState.CANCELLED);
                break;
        }

        updateProgress();

        // Releases once the test ends; later process() calls return early through isFinished.
        // FAILED is not handled here because start() already released.
        if (state == TestState.CANCELLED || state == TestState.FINISHED) {
            release();
        }
    }

    /**
     * @return The current server's progress.
     */
    public float getServerProgress() {
        return serverProgress;
    }

    /**
     * @return The time elapsed since the start of the test.
     */
    protected long getElapsedMillis() {
        return System.currentTimeMillis() - startTimeMs;
    }

    /**
     * @return The index of the server currently being tested.
     */
    public int getServerIndex() {
        return serverIndex;
    }

    /**
     * Sets the listener to fire off events on.
     *
     * @param listener Listener to fire events on
     */
    public void setListener(StateListener2 listener) {
        this.listener = listener;
    }

    /**
     * @return Returns the ingest server currently being tested, or Null if none.
     */
    public IngestServer getCurrentServer() {
        return currentServer;
    }

    /**
     * Submits a video frame to the stream.
     *
     * @param server Server to use
     * @return False if the frame could not be submitted.
     */
    protected boolean submitFrame(IngestServer server) {
        // Ends the current server early when ready is set or the bitrate has been zeroed.
        if (ready || bitrateZeroed) {
            setState(TestState.DONE_TESTING_SERVER);
            return true;
        }

        // The time limit counts from startTimeMs, which startCallback resets when the stream
        // actually starts.
        if (getElapsedMillis() >= testDurationMs) {
            setState(TestState.DONE_TESTING_SERVER);
            return true;
        }

        if (cancelled || stopping) {
            return true;
        }

        ErrorCode submitResult = stream.submitVideoFrame((FrameBuffer) frameBuffers.get(frameIndex));
        if (ErrorCode.failed(submitResult)) {
            reconnecting = false;
            setState(TestState.DONE_TESTING_SERVER);
            return false;
        }

        //Round robin through the frames.
        frameIndex = (frameIndex + 1) % frameBuffers.size();

        stream.pollStats();

        // A bitrate is only computed once the RTMP state reported through StatCallbacks is
        // SendVideo.
        if (rtmpState == RTMPState.SendVideo) {
            setState(TestState.TESTING);

            long spanMs = getElapsedMillis();
            if (spanMs > 0 && bytesSent > lastSentBytes) {
                // Bytes times 8 divided by milliseconds gives kilobits per second, e.g. 2,000,000
                // bytes after 4000 ms gives 16,000,000 / 4000 = 4000 kbps.
                server.bitrateKbps = (float) (bytesSent * 8L) / (float) getElapsedMillis();
                lastSentBytes = bytesSent;
            }
        }

        return true;
    }

    /**
     * Returns true if the test has finished, failed or been cancelled.
     *
     * @return Returns true if test finished.
     */
    public boolean isFinished() {
        return (state == TestState.FINISHED || state == TestState.FAILED || state == TestState.CANCELLED);
    }

    /**
     * Releases resources associated with the test.
     */
    protected void release() {
        currentServer = null;

        // frameBuffers is set to null after freeing, so a second call skips this block.
        if (frameBuffers != null) {
            for (int index = 0; index < frameBuffers.size(); ++index) {
                ((FrameBuffer) frameBuffers.get(index)).free();
            }
            frameBuffers = null;
        }

        // Callbacks are restored only if ours are still installed, so callbacks set by other code
        // in the meantime are not replaced.
        if (stream.getStatCallbacks() == statCallbacks) {
            stream.setStatCallbacks(savedStatCallbacks);
            savedStatCallbacks = null;
        }

        if (stream.getStreamCallbacks() == streamCallbacks) {
            stream.setStreamCallbacks(savedStreamCallbacks);
            savedStreamCallbacks = null;
        }
    }

    /**
     * Sets the bitrate to zero, resulting in the test being aborted.
     */
    public void zeroBitrate() {
        if (isFinished()) {
            return;
        }

        if (bitrateZeroed) {
            return;
        }

        // The flag is read by submitFrame, which ends the server, and by stopCallback, which moves
        // to CANCELLING, so the test ends once the current server stops.
        bitrateZeroed = true;

        if (currentServer == null) {
            return;
        }

        currentServer.bitrateKbps = 0.0f;
    }


    /**
     * A long obtained from Bootstrap3 with this class as an argument; the static block XORs it
     * with a constant to form the DES key.
     */
    private static final long cipherKey = Bootstrap3.create(0x24e994df84bbc679L ^ 0x6f9b4d0b80c27899L,
            0x4b016b4a9c6eceddL ^ 0xc01da42698e3953eL, MethodHandles.lookup().lookupClass())
            .scale(0x378cd5330e9edbd5L ^ 0x378c7271d210a176L);

    static {
        try {
            long key = cipherKey ^ (0x50b4856e279d988aL ^ 0x50b4975843e109feL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The 64-bit key is split into 8 bytes, most significant first.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < keyBytes.length; ++i) {
                keyBytes[i] = (byte) ((key << i * 8) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; a bad key or bad padding throws, which fails class
            // initialization.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            logPrefix = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable e) {
            // Any failure is thrown on unchanged, so loading this class fails.
            throw rethrow(e);
        }
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 style sequences. A byte below 192 is copied as is;
     * 192 to 223 combines 5 bits with 6 bits of the next byte (0xC3 0xA9 gives 3<<6 | 41 = 233);
     * higher lead bytes combine 4+6+6 bits. A three-byte lead within the last two bytes is
     * dropped, while a two-byte lead as the final byte reads past the array and throws.
     */
    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        int byteCount = bytes.length;
        char[] chars = new char[byteCount];
        for (int i = 0; i < byteCount; ++i) {
            int result = 255 & bytes[i];
            if (result < 192) {
                chars[count++] = (char) result;
            }
            else if (result < 224) {
                chars[count++] = (char) ((31 & result) << 6 | 63 & bytes[++i]);
            }
            else if (i < byteCount - 2) {
                chars[count++] = (char) ((15 & result) << 12 | (63 & bytes[++i]) << 6 | 63 & bytes[++i]);
            }
        }

        return new String(chars, 0, count);
    }

    /**
     * The cast is erased, so any Throwable, checked or not, is thrown unwrapped, and the return
     * type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
