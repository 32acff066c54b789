/*
 * Drives a live broadcast through the tv.twitch stream library. The constructor creates the core
 * and stream objects, initialize starts the core, and login stores the credentials. Repeated pump
 * calls then advance a state machine from AUTHENTICATED through login and ingest-server lookup to
 * READY_TO_BROADCAST. From there startBroadcast allocates frame buffers and starts the stream;
 * callers take a buffer, capture into it and submit it, while stopVideo, resumeBroadcast,
 * stopBroadcast, logout and shutdown wind things back. After construction this class changes the
 * shared state field only through setState, which notifies the listener, and its log and
 * crash-report text comes from 29 DES-encrypted strings reached through lazily linked call sites
 * held in Linkage cells.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tv.twitch.AuthToken;
import tv.twitch.Core;
import tv.twitch.ErrorCode;
import tv.twitch.MessageLevel;
import tv.twitch.StandardCoreAPI;
import tv.twitch.broadcast.ArchivingState;
import tv.twitch.broadcast.AudioDeviceType;
import tv.twitch.broadcast.AudioParams;
import tv.twitch.broadcast.ChannelInfo;
import tv.twitch.broadcast.DesktopStreamAPI;
import tv.twitch.broadcast.EncodingCpuUsage;
import tv.twitch.broadcast.FrameBuffer;
import tv.twitch.broadcast.IStatCallbacks;
import tv.twitch.broadcast.IStreamCallbacks;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.IngestServer;
import tv.twitch.broadcast.PixelFormat;
import tv.twitch.broadcast.StartFlags;
import tv.twitch.broadcast.Stream;
import tv.twitch.broadcast.StreamInfo;
import tv.twitch.broadcast.StreamInfoForSetting;
import tv.twitch.broadcast.UserInfo;
import tv.twitch.broadcast.VideoParams;

public class BroadcastController
{
    /**
     * Receives onStateChanged, onAuthFailed and onStarted calls. Every call site checks it for
     * null, and setState and logout also catch exceptions it throws.
     */
    protected BroadcastCallbacks listener;
    /**
     * Passed as the first argument to core.initialize, so it must be set before initialize is
     * called.
     */
    protected String streamName;
    protected String ingestUrl;
    protected String channelName;
    /**
     * startBroadcast combines this with isAudioSupported to decide whether audio, mic capture and
     * playback capture are enabled.
     */
    protected boolean useAudio;
    protected Core core;
    protected Stream stream;
    /**
     * Holds every buffer allocated by allocateFrameBuffers. freeFrameBuffers frees exactly these
     * and then clears both lists.
     */
    protected List frameBuffers;
    /**
     * Holds the buffers still available to callers. takeFrameBuffer removes from its end, and
     * captureFrame reports its size as the free count.
     */
    protected List pendingFrames;
    /**
     * Set by initialize once the core starts and cleared by shutdown. While it is false, pump
     * returns at once and login does not move to AUTHENTICATED.
     */
    protected boolean started;
    /**
     * Checked by updateStreamInfo and logout. logout clears it, and returns false if it was
     * already clear.
     */
    protected boolean initialized;
    /**
     * True only while shutdown runs logout, which makes logout skip the listener's onStarted call.
     */
    protected boolean stopRequested;
    protected BroadcastState state;
    /**
     * Set by login and reset by logout. It is the default channel for updateStreamInfo and the
     * channel passed to stream info requests.
     */
    protected String channelId;
    protected VideoParams videoParams;
    protected AudioParams audioParams;
    /**
     * Starts as an empty, non-null list in the constructor and is handed to each BandwidthTester
     * created by startEncoder.
     */
    protected IngestList ingestList;
    /**
     * Passed to stream.start. Only setIngestServer assigns it, so it stays null unless a caller
     * chooses a server.
     */
    protected IngestServer ingestServer;
    /**
     * Sent with every authenticated stream request. logout replaces it with a fresh AuthToken.
     */
    protected AuthToken authToken;
    protected ChannelInfo channelInfo;
    protected UserInfo userInfo;
    protected StreamInfo streamInfo;
    protected ArchivingState archivingState;
    /**
     * The System.nanoTime value of the last stream-info request, which pollStreamInfo compares
     * against to space out requests.
     */
    protected long lastPollTime;
    /**
     * Written only when initialize fails, recording the code that caused the failure; getLastError
     * returns it.
     */
    private ErrorCode errorCode;
    /**
     * Assigned by startEncoder together with the INGEST_TESTING state, and set back to null by the
     * pump call that finds it finished.
     */
    protected BandwidthTester encoder;
    /**
     * initialize registers these callbacks on the stream; they are removed when initialize fails
     * and again in shutdown.
     */
    protected IStreamCallbacks streamCallbacks;
    protected IStatCallbacks statCallbacks;
    /**
     * Base value for every string key in this class; each method XORs it with its own constant
     * pair. The static initializer reads it, which works because static fields and blocks
     * initialize in textual order and this field comes first.
     */
    private static final long cipherSeed = Bootstrap3.create(0x2c315b23005ca2abL ^ 0xfdd1c967d4767c40L,
            0x303e54e6e48d906dL ^ 0xe0ef2d34698597e3L, MethodHandles.lookup().lookupClass())
            .derive(0x732527afae37e11eL ^ 0x7325392dd366a276L);
    /**
     * Maps a thread id to that thread's cipher, key factory and IV, so decryptString builds these
     * objects once per thread.
     */
    private static final Map threadCipherCache = new HashMap<>(13);
    /**
     * Holds the 29 strings produced by the static initializer; decryptString decrypts each one a
     * second time with a key supplied by the caller.
     */
    private static final String[] encryptedStrings;
    /**
     * A cache parallel to encryptedStrings; a slot is filled the first time it is decrypted and
     * then returned as is.
     */
    private static final String[] decodedStrings;
    /**
     * Receives every error and warning message, with a prefix; captureFrame copies its snapshot
     * into crash reports.
     */
    private static final RingBuffer typeRegistry;
    private static final Logger logger;
    /**
     * The number of buffers allocateFrameBuffers creates for each broadcast; the constructor sets
     * it to 3.
     */
    protected final int frameCount;
    protected final int maxPending;
    /**
     * Holds the most recent message passed to logError.
     */
    private String lastError;
    
    public void setListener(final BroadcastCallbacks listener) {
        this.listener = listener;
    }
    
    /**
     * Requests fresh stream info for the stored channel and token, throttled by lastPollTime. A
     * failed request is only logged.
     */
    protected void pollStreamInfo() {
        // The key built here is XORed with further constants at the call below to form the format
        // string's decryption key; every logging method repeats this pattern.
        final long key = cipherSeed ^ (0x15c7235989421a1bL ^ 0x15c74ea8ce1de336L);
        final long nanoTime = System.nanoTime();
        // refresh the stream info at most every 30 seconds
        if ((nanoTime - this.lastPollTime) / 1000000000L >= 30L) {
            // The timestamp is updated before the request, so a failed request also waits a full
            // interval before the next try.
            this.lastPollTime = nanoTime;
            final ErrorCode streamInfo = this.stream.getStreamInfo(this.authToken, this.channelId);
            if (ErrorCode.failed(streamInfo)) {
                this.logError(String.format(streamInfoFailedFormat(1147409470 ^ 1147431150,
                        0x2ff054970e567cbcL ^ 0x73e368cbdcdde389L ^ key), ErrorCode.getString(streamInfo)));
            }
        }
    }
    
    /**
     * Sends a title and game for a channel. Returns false without any request unless initialized;
     * otherwise it logs a failure through checkResult and returns whether the library reported
     * success.
     */
    public boolean updateStreamInfo(String channelId, String gameName, String streamTitle) {
        if (!this.initialized) {
            return false;
        }
        // A null or empty channel falls back to the logged-in one. For example,
        // updateStreamInfo(null, "Chess", null) targets the stored channel with game "Chess" and
        // an empty title.
        if (channelId == null || channelId.equals("")) {
            channelId = this.channelId;
        }
        if (gameName == null) {
            gameName = "";
        }
        if (streamTitle == null) {
            streamTitle = "";
        }
        final StreamInfoForSetting streamInfoForSetting = new StreamInfoForSetting();
        streamInfoForSetting.streamTitle = streamTitle;
        streamInfoForSetting.gameName = gameName;
        final ErrorCode streamInfo = this.stream.setStreamInfo(this.authToken, channelId, streamInfoForSetting);
        this.checkResult(streamInfo);
        return ErrorCode.succeeded(streamInfo);
    }
    
    /**
     * Sends one action metadata event at the given stream time. There is no state check here; a
     * failure code from the library is logged and yields false.
     */
    public boolean sendActionMetadata(final String name, final long streamTime, final String description, final String data) {
        final long key = cipherSeed ^ (0xa0f0e52cad222777L ^ 0xa0f0c5d91f99960eL);
        final ErrorCode actionMetaData = this.stream.sendActionMetaData(this.authToken, name, streamTime, description, data);
        if (ErrorCode.failed(actionMetaData)) {
            this.logError(String.format(actionMetaDataFailedFormat(-2121996298 ^ -2122016077,
                    0x4f0c57a8398c69b7L ^ 0x72d6c232780fbf5cL ^ key), ErrorCode.getString(actionMetaData)));
            return false;
        }
        return true;
    }
    
    /**
     * Only leaves PAUSED, and only by changing the local state; no library call is made. Returns
     * false in any other state.
     */
    public boolean resumeBroadcast() {
        if (!this.isPaused()) {
            return false;
        }
        this.setState(BroadcastState.BROADCASTING);
        return true;
    }
    
    public IngestServer getIngestServer() {
        return this.ingestServer;
    }
    
    /**
     * Submits a captured frame. A paused broadcast is resumed first; any other state that is not
     * broadcasting returns TTV_EC_STREAM_NOT_STARTED without touching the stream.
     */
    public ErrorCode submitFrame(final FrameBuffer frameBuffer) {
        final long key = cipherSeed ^ (0x1020fe72ae47d192L ^ 0x1020a23fd6b21513L);
        if (this.isPaused()) {
            this.resumeBroadcast();
        }
        else if (!this.isBroadcasting()) {
            return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
        }
        final ErrorCode submitVideoFrame = this.stream.submitVideoFrame(frameBuffer);
        // Non-success codes are split in two. Codes the library still counts as succeeded are
        // logged as warnings; failed codes are logged as errors and stop the broadcast.
        if (submitVideoFrame != ErrorCode.TTV_EC_SUCCESS) {
            final String string = ErrorCode.getString(submitVideoFrame);
            if (ErrorCode.succeeded(submitVideoFrame)) {
                this.logWarning(String.format(submitFrameWarningFormat(1317095310 ^ 1317090300,
                        0x1de42e48bb8dd01eL ^ 0x6d44186c775b7a2aL ^ key), string));
            }
            else {
                this.logError(String.format(submitFrameErrorFormat(-853230951 ^ -853217401,
                        0x955146fb73ed5187L ^ 0xc128ae4a67215ac8L ^ key), string));
                this.stopBroadcast();
            }
            // The listener's onAuthFailed receives every non-success code, whether it was a
            // warning or an error.
            if (this.listener != null) {
                this.listener.onAuthFailed(submitVideoFrame);
            }
        }
        return submitVideoFrame;
    }
    
    /**
     * Hands out the most recently added free buffer. After allocating b0, b1 and b2, three calls
     * return b2, b1 and b0, and a fourth logs an error and returns null.
     */
    public FrameBuffer takeFrameBuffer() {
        final long key = cipherSeed ^ (0xf136725d570b50e9L ^ 0xf136536f4df1df89L);
        if (this.pendingFrames.size() == 0) {
            this.logError(String.format(noFreeFrameBufferFormat(-1835915852 ^ -1835898861,
                    0x64cdf2e0d5481a54L ^ 0x1c65ac6889b5c25eL ^ key), new Object[0]));
            return null;
        }
        // Reading and removing at the last index means no elements shift in the list.
        final FrameBuffer frameBuffer = (FrameBuffer)this.pendingFrames.get(this.pendingFrames.size() - 1);
        this.pendingFrames.remove(this.pendingFrames.size() - 1);
        return frameBuffer;
    }
    
    /**
     * Must be called regularly to make progress. Each call polls library tasks, advances a running
     * ingest test, and performs at most one state step. It does nothing until initialize has set
     * started.
     */
    public void pump() {
        final long key = cipherSeed ^ (0x20b31cac05120290L ^ 0x20b310dad6576214L);
        if (this.stream == null) {
            return;
        }
        if (!this.started) {
            return;
        }
        // Tasks are polled first on every call; a failure is logged, but the rest of pump still
        // runs.
        ErrorCode errorCode = this.stream.pollTasks();
        this.checkResult(errorCode);
        // When the test finishes, the tester is dropped and the state returns to
        // READY_TO_BROADCAST, so the switch below then has nothing to do on this call.
        if (this.isEncoding()) {
            this.encoder.process();
            if (this.encoder.isFinished()) {
                this.encoder = null;
                this.setState(BroadcastState.READY_TO_BROADCAST);
            }
        }
        switch (this.state) {
            case AUTHENTICATED: {
                // The state moves to LOGGING_IN before the request, so the next pump does not send
                // a second login while the first is pending.
                this.setState(BroadcastState.LOGGING_IN);
                errorCode = this.stream.login(this.authToken);
                if (ErrorCode.failed(errorCode)) {
                    this.logError(String.format(loginFailedFormat(1984828651 ^ 1984832915,
                            0xec104a230b9e7bf4L ^ 0xd9a74e19657f30d4L ^ key), ErrorCode.getString(errorCode)));
                }
                break;
            }
            case LOGGED_IN: {
                // FINDING_INGEST_SERVER is set before asking for servers. On failure the state is
                // reset to LOGGED_IN so the next pump retries the request.
                this.setState(BroadcastState.FINDING_INGEST_SERVER);
                errorCode = this.stream.getIngestServers(this.authToken);
                if (ErrorCode.failed(errorCode)) {
                    this.setState(BroadcastState.LOGGED_IN);
                    this.logError(String.format(ingestServersFailedFormat(1869599576 ^ 1869609061,
                            0xfc7b403174cb4a29L ^ 0xee447d0a4c381b48L ^ key), ErrorCode.getString(errorCode)));
                }
                break;
            }
            case RECEIVED_INGEST_SERVERS: {
                // READY_TO_BROADCAST is set first, then user info, stream info and archiving state
                // are requested. Their failures are logged but do not undo the state.
                this.setState(BroadcastState.READY_TO_BROADCAST);
                errorCode = this.stream.getUserInfo(this.authToken);
                if (ErrorCode.failed(errorCode)) {
                    this.logError(String.format(userInfoFailedFormat(-2105888998 ^ -2105883624,
                            0x84badec64942ae78L ^ 0x88c67679de39bf23L ^ key), ErrorCode.getString(errorCode)));
                }
                this.pollStreamInfo();
                errorCode = this.stream.getArchivingState(this.authToken);
                if (ErrorCode.failed(errorCode)) {
                    this.logError(String.format(archivingStateFailedFormat(1464833148 ^ 1464839391,
                            0x884f194e36043f43L ^ 0xf2814a2d1c107da6L ^ key), ErrorCode.getString(errorCode)));
                }
                break;
            }
            // While live or paused, only the throttled stream-info refresh runs.
            case BROADCASTING:
            case PAUSED: {
                this.pollStreamInfo();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Passes the value straight to the playback device; this method checks no range.
     */
    public void setPlaybackVolume(final float volume) {
        this.stream.setVolume(AudioDeviceType.TTV_PLAYBACK_DEVICE, volume);
    }
    
    // Decrypts the string for the call site once and then binds the site to the constant result.
    private static Object linkStringConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
        // args are packed by the collector built in bootstrapStringSite: args[0] is the int id and
        // args[1] the long key of the first call.
        final String value = decryptString((Integer)args[0], (Long)args[1]);
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // After retargeting, the site discards its two arguments, so later calls return the first
        // result even when given a different key.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }
    
    /**
     * Builds a site of the requested type whose first target is the handle from targetHandle, with
     * lookup, site and name bound in front. That handle's type matches linkStringConstant, which
     * later replaces the target with a constant.
     */
    private static CallSite bootstrapStringSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = targetHandle();
            // asCollector packs the site's trailing parameters into the final Object[] parameter,
            // so a call (7, k) reaches the handle as (lookup, site, name, [7, k]).
            methodHandle = methodHandle.asCollector(Object[].class, methodType.parameterCount());
            final Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = mutableCallSite;
            leading[2] = s;
            // explicitCastArguments adapts the Object return and the boxed parameters to the exact
            // site type, which callers using invokeExact require.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, leading), methodType));
        }
        catch (Exception ex) {
            // Wraps any linking failure in a message built from the site name and its type.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(methodType.toString()).toString(), ex);
        }
        return mutableCallSite;
    }
    
    /**
     * Reads the current frame's pixels into the given buffer. Any Throwable is turned into a crash
     * report and thrown as a PayloadException.
     */
    public void captureFrame(final FrameBuffer frameBuffer) {
        final long key = cipherSeed ^ (0x569d50128940e6b8L ^ 0x569d1ef09b51d014L);
        try {
            this.stream.captureFrameBuffer_ReadPixels(frameBuffer);
        }
        catch (Throwable t) {
            final CrashReport fromThrowable = ErrorReport.fromThrowable(t, captureFailedDescription(1149496785 ^ 1149469242,
                    0x1b47f52634580398L ^ 0x73e679431cbfc006L ^ key));
            // The category records the recent message snapshot, the buffer, and the free and
            // allocated counts; for example, 2 and 3 after one of three buffers was taken.
            final CrashReportCategory addCategory = fromThrowable.addCategory(captureCategoryName(-689004296 ^ -689011340,
                    0x89f122d33057f46bL ^ 0xdd9d2c04c82dfd9aL ^ key));
            addCategory.addEntry(recentErrorsLabel(-2033002281 ^ -2032999026, 0x54410797e6e477efL ^ 0x5e2aeb27b3f866c5L ^ key),
                    Arrays.toString(BroadcastController.typeRegistry.snapshot()));
            addCategory.addEntry(frameBufferLabel(392726650 ^ 392725288, 0x7de57d6af4671221L ^ 0x12cf7e66ba453501L ^ key), frameBuffer);
            addCategory.addEntry(freeBufferCountLabel(-1026680975 ^ -1026662258, 0xb226f037dd93d793L ^ 0xc3de048e027f8c1aL ^ key),
                    this.pendingFrames.size());
            addCategory.addEntry(allocatedBufferCountLabel(1496496425 ^ 1496489397, 0x924b02d1e6efb61fL ^ 0xbdd3a0641c5ebee3L ^ key),
                    this.frameBuffers.size());
            throw new PayloadException(fromThrowable);
        }
    }
    
    public ChannelInfo getChannelInfo() {
        return this.channelInfo;
    }
    
    /**
     * Sets defaults: audio on, state UNINITIALIZED, no credentials, empty buffer lists and a
     * non-null empty ingest list.
     */
    public BroadcastController() {
        this.maxPending = 30;
        this.frameCount = 3;
        this.lastError = null;
        this.listener = null;
        this.streamName = "";
        this.ingestUrl = "";
        this.channelName = "";
        this.useAudio = true;
        this.core = null;
        this.stream = null;
        this.frameBuffers = Lists.newArrayList();
        this.pendingFrames = Lists.newArrayList();
        this.started = false;
        this.initialized = false;
        this.stopRequested = false;
        this.state = BroadcastState.UNINITIALIZED;
        this.channelId = null;
        this.videoParams = null;
        this.audioParams = null;
        this.ingestList = new IngestList(new IngestServer[0]);
        this.ingestServer = null;
        this.authToken = new AuthToken();
        this.channelInfo = new ChannelInfo();
        this.userInfo = new UserInfo();
        this.streamInfo = new StreamInfo();
        this.archivingState = new ArchivingState();
        this.lastPollTime = 0L;
        this.encoder = null;
        // Receives this controller, so the callbacks it registers can act on this instance.
        this.streamCallbacks = new BroadcastController$1(this);
        this.statCallbacks = new BroadcastStatCallbacks();
        // Reuses an existing Core instance when one is present, otherwise creates one on
        // StandardCoreAPI; the stream is always a new DesktopStreamAPI-backed object.
        this.core = Core.getInstance();
        if (Core.getInstance() == null) {
            this.core = new Core(new StandardCoreAPI());
        }
        this.stream = new Stream(new DesktopStreamAPI());
    }
    
    /**
     * Allowed only while broadcasting or paused. A failure is logged through checkResult, and the
     * result reflects library success.
     */
    public boolean runCommercial() {
        if (!this.isBroadcasting()) {
            return false;
        }
        final ErrorCode runCommercial = this.stream.runCommercial(this.authToken);
        this.checkResult(runCommercial);
        return ErrorCode.succeeded(runCommercial);
    }
    
    /**
     * Always true here; because the method is protected, a subclass can return false to force
     * audio off in startBroadcast.
     */
    protected boolean isAudioSupported() {
        return true;
    }
    
    /**
     * PAUSED counts as broadcasting, so stopBroadcast, stopVideo, runCommercial and logout's stop
     * all apply during a pause.
     */
    public boolean isBroadcasting() {
        return this.state == BroadcastState.BROADCASTING || this.state == BroadcastState.PAUSED;
    }
    
    public StreamInfo getStreamInfo() {
        return this.streamInfo;
    }
    
    public boolean isStarted() {
        return this.started;
    }
    
    /**
     * Returns true at once if never started, and false during an ingest test. Otherwise it logs
     * out with stopRequested set, detaches both callback sets, shuts the core down, and ends in
     * UNINITIALIZED.
     */
    public boolean shutdown() {
        if (!this.started) {
            return true;
        }
        if (this.isEncoding()) {
            return false;
        }
        this.stopRequested = true;
        this.logout();
        this.stream.setStreamCallbacks((IStreamCallbacks)null);
        this.stream.setStatCallbacks((IStatCallbacks)null);
        // A core shutdown failure is only logged; the controller is still marked stopped and
        // UNINITIALIZED.
        this.checkResult(this.core.shutdown());
        this.started = false;
        this.stopRequested = false;
        this.setState(BroadcastState.UNINITIALIZED);
        return true;
    }
    
    // Decodes modified UTF-8 style bytes; a three-byte sequence cut off at the end is skipped.
    private static String bytesToString(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] value = new char[length];
        for (int i = 0; i < length; ++i) {
            final int n2 = 0xFF & array[i];
            // Bytes below 0xC0, including 0x80 through 0xBF, each become one char with the same
            // value.
            if (n2 < 0xC0) {
                value[n++] = (char)n2;
            }
            else if (n2 < 0xE0) {
                final char c = (char)((char)(n2 & 0x1F) << 6);
                ++i;
                final char c2 = (char)(c | (char)(array[i] & 0x3F));
                value[n++] = c2;
            }
            else if (i < length - 2) {
                final char c = (char)((char)(n2 & 0x0F) << 12);
                ++i;
                final char c3 = (char)(c | (char)(array[i] & 0x3F) << 6);
                ++i;
                final char c4 = (char)(c3 | (char)(array[i] & 0x3F));
                value[n++] = c4;
            }
        }
        // n counts the chars written, which is at most the input length because each char consumes
        // at least one byte.
        return new String(value, 0, n);
    }
    
    /**
     * Allocates frameCount buffers sized for the current videoParams and adds each to both lists.
     * Stops and returns false at the first invalid buffer; videoParams must already be set, as
     * startBroadcast does.
     */
    protected boolean allocateFrameBuffers() {
        final long key = cipherSeed ^ (0x8044038cd0803682L ^ 0x80444603af52feb1L);
        for (int i = 0; i < this.frameCount; ++i) {
            // Four bytes per pixel matches the RGBA format from getPixelFormat; a 1280 by 720
            // output needs 3,686,400 bytes per buffer.
            final FrameBuffer allocateFrameBuffer = this.stream.allocateFrameBuffer(this.videoParams.outputWidth * this.videoParams.outputHeight * 4);
            if (!allocateFrameBuffer.getIsValid()) {
                this.logError(String.format(invalidFrameBufferFormat(-902995804 ^ -903015901,
                        0x48c2310276839841L ^ 0x107c899877ce3826L ^ key), new Object[0]));
                return false;
            }
            this.frameBuffers.add(allocateFrameBuffer);
            this.pendingFrames.add(allocateFrameBuffer);
        }
        return true;
    }
    
    public long getStreamTime() {
        return this.stream.getStreamTime();
    }
    
    /**
     * Frees every allocated buffer, including any a caller still holds from takeFrameBuffer, then
     * empties both lists.
     */
    protected void freeFrameBuffers() {
        for (int i = 0; i < this.frameBuffers.size(); ++i) {
            ((FrameBuffer)this.frameBuffers.get(i)).free();
        }
        this.pendingFrames.clear();
        this.frameBuffers.clear();
    }
    
    /**
     * Starts an ingest test only from READY_TO_BROADCAST, and only when no test is running.
     * Returns the new tester or null; pump then drives it until it finishes.
     */
    public BandwidthTester startEncoder() {
        if (!this.isReadyToBroadcast() || this.ingestList == null) {
            return null;
        }
        if (this.isEncoding()) {
            return null;
        }
        this.encoder = new BandwidthTester(this.stream, this.ingestList);
        this.encoder.start();
        this.setState(BroadcastState.INGEST_TESTING);
        return this.encoder;
    }
    
    public ErrorCode getLastError() {
        return this.errorCode;
    }
    
    /**
     * Blocks the calling thread. It calls zeroBitrate on a running tester, then sleeps 200 ms and
     * pumps until pump drops the tester, then calls shutdown. Returns at once when UNINITIALIZED.
     */
    public void waitForCompletion() {
        if (this.state == BroadcastState.UNINITIALIZED) {
            return;
        }
        if (this.encoder != null) {
            this.encoder.zeroBitrate();
        }
        // Each round takes about 200 ms plus one pump, so a tester that finishes after one second
        // ends the loop after about five rounds.
        while (this.encoder != null) {
            try {
                Thread.sleep(200L);
            }
            catch (Exception ex) {
                // An interrupted sleep is logged and the loop carries on pumping.
                this.logError(ex.toString());
            }
            this.pump();
        }
        this.shutdown();
    }
    
    public BandwidthTester getEncoder() {
        return this.encoder;
    }
    
    /**
     * Logs a failed code using the library's text for it and returns false. Every other code,
     * including warning codes, returns true without logging.
     */
    protected boolean checkResult(final ErrorCode errorCode) {
        if (ErrorCode.failed(errorCode)) {
            this.logError(ErrorCode.getString(errorCode));
            return false;
        }
        return true;
    }
    
    /**
     * Stores the message in lastError, adds it with an error prefix to the shared message buffer,
     * and logs it at error level under StreamManager.MARKER, passing the message as a pattern
     * parameter.
     */
    protected void logError(final String lastError) {
        final long key = cipherSeed ^ (0xc94068786b1c062aL ^ 0xc94018004f5b16b5L);
        this.lastError = lastError;
        BroadcastController.typeRegistry.put(errorPrefix(46217562 ^ 46206009, 0x9926f097b71aa4f4L ^ 0xf2476fe85d679bc7L ^ key) + lastError);
        BroadcastController.logger.error(StreamManager.MARKER, errorLogPattern(1184161312 ^ 1184165086,
                0x7093f9ba4bdf67c3L ^ 0x2439fc105f2d5f64L ^ key), new Object[] { lastError });
    }
    
    public boolean isInitialized() {
        return this.initialized;
    }
    
    /**
     * Stops a live stream and forgets the channel and token, but refuses during an ingest test.
     * Returns false when not initialized, though the credentials are already cleared by then;
     * otherwise it ends in INITIALIZED and returns true.
     */
    public boolean logout() {
        if (this.isEncoding()) {
            return false;
        }
        if (this.isBroadcasting()) {
            this.stream.stop(false);
        }
        this.channelId = "";
        this.authToken = new AuthToken();
        if (!this.initialized) {
            return false;
        }
        this.initialized = false;
        // The listener's onStarted runs unless shutdown is in progress. If it throws, the
        // exception is logged and logout still finishes in INITIALIZED.
        if (!this.stopRequested) {
            try {
                if (this.listener != null) {
                    this.listener.onStarted();
                }
            }
            catch (Exception ex) {
                this.logError(ex.toString());
                this.setState(BroadcastState.INITIALIZED);
                return true;
            }
        }
        this.setState(BroadcastState.INITIALIZED);
        return true;
    }
    
    public void setRecorderVolume(final float volume) {
        this.stream.setVolume(AudioDeviceType.TTV_RECORDER_DEVICE, volume);
    }
    
    public void setStreamName(final String streamName) {
        this.streamName = streamName;
    }
    
    public boolean isEncoding() {
        return this.state == BroadcastState.INGEST_TESTING;
    }
    
    protected PixelFormat getPixelFormat() {
        return PixelFormat.TTV_PF_RGBA;
    }
    
    /**
     * Only a real change stores the state and notifies the listener. A listener exception is
     * logged, and the new state stands.
     */
    protected void setState(final BroadcastState state) {
        if (state != this.state) {
            this.state = state;
            try {
                if (this.listener != null) {
                    this.listener.onStateChanged(state);
                }
            }
            catch (Exception ex) {
                this.logError(ex.toString());
            }
        }
    }
    
    public boolean isPaused() {
        return this.state == BroadcastState.PAUSED;
    }
    
    /**
     * Closes a span opened by sendStartSpanMetadata. The id -1, which is what a failed start
     * returns, is rejected and logged before any request is sent.
     */
    public boolean sendEndSpanMetadata(final String name, final long streamTime, final long sequenceId, final String description, final String data) {
        final long key = cipherSeed ^ (0x96582fc649100a5cL ^ 0x965857e31e8cdd6bL);
        if (sequenceId == -1L) {
            this.logError(String.format(invalidSpanIdFormat(-102787352 ^ -102767904,
                    0x70003804ff285531L ^ 0x1f1797202a406ccfL ^ key), sequenceId));
            return false;
        }
        final ErrorCode endSpanMetaData = this.stream.sendEndSpanMetaData(this.authToken, name, streamTime, sequenceId, description, data);
        if (ErrorCode.failed(endSpanMetaData)) {
            this.logError(String.format(endSpanFailedFormat(-149626870 ^ -149631925,
                    0xb78f94e4912a212dL ^ 0xa7511b318a4ec098L ^ key), ErrorCode.getString(endSpanMetaData)));
            return false;
        }
        return true;
    }
    
    /**
     * Pauses video while broadcasting. A failed pause stops the whole broadcast before logging; a
     * successful one sets PAUSED. Returns whether the library succeeded.
     */
    public boolean stopVideo() {
        final long key = cipherSeed ^ (0xf1be8cc0e1381d76L ^ 0xf1bebc45f5d70588L);
        if (!this.isBroadcasting()) {
            return false;
        }
        final ErrorCode pauseVideo = this.stream.pauseVideo();
        if (ErrorCode.failed(pauseVideo)) {
            this.stopBroadcast();
            this.logError(String.format(pauseVideoFailedFormat(2103409692 ^ 2103396831,
                    0x2d315e429a0fa58fL ^ 0x20975369bef41260L ^ key), ErrorCode.getString(pauseVideo)));
        }
        else {
            this.setState(BroadcastState.PAUSED);
        }
        return ErrorCode.succeeded(pauseVideo);
    }
    
    /**
     * Starts the core once, returning false if already started. Callbacks are registered before
     * the core initializes and removed on failure, with the failing code kept for getLastError.
     * Success sets started and INITIALIZED, after which login can move on to AUTHENTICATED.
     */
    public boolean initialize() {
        final long key = cipherSeed ^ (0xdfce427a22ce1918L ^ 0xdfce71f8c9e2a959L);
        if (this.started) {
            return false;
        }
        this.stream.setStreamCallbacks(this.streamCallbacks);
        // The second argument is a system property whose name is decrypted at runtime;
        // System.getProperty gives null when that property is unset.
        final ErrorCode initialize = this.core.initialize(this.streamName, System.getProperty(corePropertyName(-631240994 ^ -631215869,
                0xf704ebc0d8b1d5c7L ^ 0x95a30eb61534909bL ^ key)));
        if (!this.checkResult(initialize)) {
            this.stream.setStreamCallbacks((IStreamCallbacks)null);
            this.errorCode = initialize;
            return false;
        }
        final ErrorCode traceLevel = this.core.setTraceLevel(MessageLevel.TTV_ML_ERROR);
        // The core has already started at this point, so a trace-level failure also shuts it down.
        if (!this.checkResult(traceLevel)) {
            this.stream.setStreamCallbacks((IStreamCallbacks)null);
            this.core.shutdown();
            this.errorCode = traceLevel;
            return false;
        }
        // A code that is neither failed nor succeeded also aborts here, after shutting the core
        // down.
        if (!ErrorCode.succeeded(traceLevel)) {
            this.errorCode = traceLevel;
            this.core.shutdown();
            return false;
        }
        this.started = true;
        this.setState(BroadcastState.INITIALIZED);
        return true;
    }
    
    /**
     * Asks the library to stop while broadcasting or paused. On failure it logs and keeps the
     * current state; on success it moves to STOPPING.
     */
    public boolean stopBroadcast() {
        final long key = cipherSeed ^ (0x30dd1ae8b79edd83L ^ 0x30dd732fc5f43346L);
        if (!this.isBroadcasting()) {
            return false;
        }
        final ErrorCode stop = this.stream.stop(true);
        if (ErrorCode.failed(stop)) {
            this.logError(String.format(stopFailedFormat(285175740 ^ 285167702,
                    0x71dca2d37a82f11aL ^ 0x429f9c026c30baf1L ^ key), ErrorCode.getString(stop)));
            return false;
        }
        this.setState(BroadcastState.STOPPING);
        return ErrorCode.succeeded(stop);
    }
    
    /**
     * Needs non-null params and READY_TO_BROADCAST. It copies the params, builds audio settings,
     * allocates buffers and then starts the stream. Each failure clears videoParams and
     * audioParams so a retry begins fresh; success moves to STARTING.
     */
    public boolean startBroadcast(final VideoParams videoParams) {
        final long key = cipherSeed ^ (0xfc9536392c96d6dcL ^ 0xfc9573714ea8cfceL);
        if (videoParams == null || !this.isReadyToBroadcast()) {
            return false;
        }
        this.videoParams = videoParams.clone();
        (this.audioParams = new AudioParams()).audioEnabled = (this.useAudio && this.isAudioSupported());
        this.audioParams.enableMicCapture = this.audioParams.audioEnabled;
        this.audioParams.enablePlaybackCapture = this.audioParams.audioEnabled;
        this.audioParams.enablePassthroughAudio = false;
        // Buffers are allocated before starting because their size comes from the videoParams
        // copied just above.
        if (!this.allocateFrameBuffers()) {
            this.videoParams = null;
            this.audioParams = null;
            return false;
        }
        final ErrorCode start = this.stream.start(videoParams, this.audioParams, this.ingestServer, StartFlags.None, true);
        if (ErrorCode.failed(start)) {
            this.freeFrameBuffers();
            this.logError(String.format(startFailedFormat(-1984136579 ^ -1984167507,
                    0x81cacc903174a70fL ^ 0xbc3c1f6053585f1bL ^ key), ErrorCode.getString(start)));
            this.videoParams = null;
            this.audioParams = null;
            return false;
        }
        this.setState(BroadcastState.STARTING);
        return true;
    }
    
    /**
     * Returns the library's span id for a later sendEndSpanMetadata. A result of -1 signals
     * failure and is logged, but it is still returned to the caller.
     */
    public long sendStartSpanMetadata(final String name, final long streamTime, final String description, final String data) {
        final long key = cipherSeed ^ (0xd1097619ab18ac21L ^ 0xd1097cbeb5bf5a0eL);
        final long startSpanMetaData = this.stream.sendStartSpanMetaData(this.authToken, name, streamTime, description, data);
        if (startSpanMetaData == -1L) {
            this.logError(String.format(startSpanFailedFormat(190396364 ^ 190389429,
                    0x60092ce1818d0c95L ^ 0x3440bb23ccc3cb16L ^ key), new Object[0]));
        }
        return startSpanMetaData;
    }
    
    public boolean isReadyToBroadcast() {
        return this.state == BroadcastState.READY_TO_BROADCAST;
    }
    
    public IngestList getIngestList() {
        return this.ingestList;
    }
    
    /**
     * Refuses during an ingest test. Otherwise logout runs first, so a login that fails validation
     * leaves no credentials behind; valid input stores the channel and token.
     */
    public boolean login(final String channelId, final AuthToken authToken) {
        final long key = cipherSeed ^ (0x647a16021331fe6fL ^ 0x647a45ca91567bc6L);
        if (this.isEncoding()) {
            return false;
        }
        this.logout();
        if (channelId == null || channelId.isEmpty()) {
            this.logError(invalidChannelMessage(263491806 ^ 263493566, 0x813eff7a9cbe69c6L ^ 0x863a1e16356c71dbL ^ key));
            return false;
        }
        if (authToken == null || authToken.data == null || authToken.data.isEmpty()) {
            this.logError(invalidAuthTokenMessage(317405284 ^ 317412238, 0x498115ae6af371L ^ 0x2eb52a62b97687e9L ^ key));
            return false;
        }
        this.channelId = channelId;
        this.authToken = authToken;
        // Only a started controller enters AUTHENTICATED, which is the state pump acts on; call
        // initialize before login for pump to perform the login.
        if (this.isStarted()) {
            this.setState(BroadcastState.AUTHENTICATED);
        }
        return true;
    }
    
    public void setIngestServer(final IngestServer ingestServer) {
        this.ingestServer = ingestServer;
    }
    
    /**
     * Works like logError but logs at warning level with a warning prefix, and leaves lastError
     * unchanged.
     */
    protected void logWarning(final String s) {
        final long key = cipherSeed ^ (0xbd39facf1471a3dfL ^ 0xbd398db2f63c5b7aL);
        BroadcastController.typeRegistry.put(warningPrefix(-800745014 ^ -800731678, 0x419427d071412427L ^ 0x775bcb06504c126fL ^ key) + s);
        BroadcastController.logger.warn(StreamManager.MARKER, warningLogPattern(1478171794 ^ 1478188665,
                0xed95533263fed9a4L ^ 0xe6da0d7cae867924L ^ key), new Object[] { s });
    }
    
    /**
     * Asks the library for the largest resolution allowed by the given bitrate, frame rate, bits
     * per pixel and aspect ratio, taking the width from index 0 and the height from index 1. The
     * other fields are fixed: high CPU use, adaptive bitrate on, no flip, and the format from
     * getPixelFormat.
     */
    public VideoParams computeVideoParams(final int maxKbps, final int targetFps, final float bitsPerPixel, final float aspectRatio) {
        final int[] maxResolution = this.stream.getMaxResolution(maxKbps, targetFps, bitsPerPixel, aspectRatio);
        final VideoParams videoParams = new VideoParams();
        videoParams.maxKbps = maxKbps;
        videoParams.encodingCpuUsage = EncodingCpuUsage.TTV_ECU_HIGH;
        videoParams.pixelFormat = this.getPixelFormat();
        videoParams.targetFps = targetFps;
        videoParams.outputWidth = maxResolution[0];
        videoParams.outputHeight = maxResolution[1];
        videoParams.disableAdaptiveBitrate = false;
        videoParams.verticalFlip = false;
        return videoParams;
    }
    
    // Decrypts and caches one string; cipher objects are kept per thread.
    private static String decryptString(final int id, final long key) {
        try {
            // The slot index is the id XOR the key's low 15 bits XOR a fixed value; each caller's
            // constants must land in 0 to 28, or the array access throws.
            final int n = id ^ (int)(key & 0x7FFFL) ^ (-1265977196 ^ -1265970866);
            // Only the first request for a slot decrypts; every later request returns the cached
            // string, whatever key it passes.
            if (BroadcastController.decodedStrings[n] == null) {
                Object[] value;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    value = (Object[])BroadcastController.threadCipherCache.get(threadId);
                    if (value == null) {
                        value = new Object[3];
                        value[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        value[1] = SecretKeyFactory.getInstance("DES");
                        value[2] = new IvParameterSpec(new byte[8]);
                        BroadcastController.threadCipherCache.put(threadId, value);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("", ex);
                }
                // Key bytes are taken most significant first: 0x0102030405060708 gives 01 through
                // 08, because shifting left by i*8 and then unsigned right by 56 isolates byte i.
                final byte[] array = new byte[8];
                array[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    array[i] = (byte)(key << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array);
                final SecretKey generateSecret = ((SecretKeyFactory)value[1]).generateSecret(desKeySpec);
                ((Cipher)value[0]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec)value[2]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, turning the stored
                // string back into ciphertext bytes.
                final byte[] bytes = BroadcastController.encryptedStrings[n].getBytes("ISO-8859-1");
                BroadcastController.decodedStrings[n] = bytesToString(((Cipher)value[0]).doFinal(bytes));
            }
            return BroadcastController.decodedStrings[n];
        }
        catch (Throwable t) {
            // Any failure, checked or not, is passed on unchanged through rethrow.
            throw rethrow(t);
        }
    }
    
    /**
     * The cast to T is erased, so the original throwable leaves unwrapped while the compiler
     * treats it as unchecked. The RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    static {
        try {
            // The key for the string table, derived from cipherSeed the same way as every other
            // key.
            final long key = cipherSeed ^ (0xfb43bf7b254a66eL ^ 0xfb43c17f84082a4L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Two data blocks of encrypted segments; each later segment is prefixed by its length character.
            final String[] encrypted = new String[29];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int segmentLength = 40;
            int position = -1;
            boolean lastBlock = false;
            // Each round decrypts one segment. When the first block is used up, the second block's
            // data and starting length are loaded and the loop continues; after the second block
            // it stops. No more than 29 segments may be produced in total.
            while (true) {
                ++position;
                // position starts at -1 and is incremented first, so the first segment covers 0 to
                // 40. The char at 40 gives the next length L, and that segment covers 41 to 41 +
                // L.
                final String segment = data.substring(position, position + segmentLength);
                // Each decrypted segment is decoded and interned, becoming one entry of
                // encryptedStrings.
                encrypted[count++] = bytesToString(cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
                if ((position += segmentLength) < dataLength) {
                    segmentLength = data.charAt(position);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                data = "";
                dataLength = "".length();
                segmentLength = 32;
                position = -1;
                lastBlock = true;
            }
            // The fields are assigned only after every segment is decrypted; any failure is
            // rethrown and makes class initialization fail.
            encryptedStrings = encrypted;
            decodedStrings = new String[29];
            logger = LogManager.getLogger();
            // The logger and the message buffer are created here, so logError and logWarning work
            // only after this block completes.
            typeRegistry = new RingBuffer(String.class, 50);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * The type (Lookup, String, MethodType) to CallSite, which is bootstrapStringSite's signature.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * The type (int, long) to String, which every string call site has and every accessor invokes
     * exactly.
     */
    private static MethodType stringSiteType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Resolves a static handle of bootstrapType once and caches it in cell 1. A lookup failure is
     * converted to a LinkageError and cached as well, so every later call rethrows that same error
     * through get.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BroadcastController.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Matches linkStringConstant's parameter list and its Object return type.
     */
    private static MethodType targetType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Uses the same caching scheme in cell 16 with targetType; bootstrapStringSite uses the result
     * as the first target of each string site.
     */
    private static MethodHandle targetHandle() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, MethodHandles.lookup().findStatic(BroadcastController.class, "", targetType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(16, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Creates its call site once through the bootstrap handle and keeps it in cell 0, then invokes
     * it with id and key. The first call decrypts the string and later calls get the constant. The
     * accessors below follow the same pattern, each with its own cell. This string is the format
     * pollStreamInfo fills with the error text.
     */
    private static String streamInfoFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to be exactly (int, long) to String, which the
            // parameters and the cast supply; any other shape throws WrongMethodTypeException.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            // Link errors and call failures leave unchanged through Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 2, holding the format sendActionMetadata fills with the error text on failure.
     */
    private static String actionMetaDataFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 3, holding the format submitFrame uses for codes that still count as succeeded.
     */
    private static String submitFrameWarningFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 4, holding the format submitFrame uses before stopping the broadcast.
     */
    private static String submitFrameErrorFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 5, holding the message takeFrameBuffer logs when no buffer is free; it is formatted
     * with no arguments.
     */
    private static String noFreeFrameBufferFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 6, holding the format pump uses when the login request fails.
     */
    private static String loginFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 7, holding the format pump uses when the ingest server request fails.
     */
    private static String ingestServersFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 8, holding the user info failure format used in the RECEIVED_INGEST_SERVERS step.
     */
    private static String userInfoFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 9, holding the archiving state failure format used in that same step.
     */
    private static String archivingStateFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 10, holding the description captureFrame gives the crash report.
     */
    private static String captureFailedDescription(final int id, final long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 11, holding the category name captureFrame adds to the report.
     */
    private static String captureCategoryName(final int id, final long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 12, holding the label for the recent message snapshot.
     */
    private static String recentErrorsLabel(final int id, final long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 13, holding the label for the buffer entry.
     */
    private static String frameBufferLabel(final int id, final long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 14, holding the label for the count of free buffers.
     */
    private static String freeBufferCountLabel(final int id, final long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 15, holding the label for the count of allocated buffers; cell 16 is skipped because it
     * holds the target handle.
     */
    private static String allocatedBufferCountLabel(final int id, final long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 17, holding the message allocateFrameBuffers logs for an invalid buffer.
     */
    private static String invalidFrameBufferFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 18, holding the prefix logError puts in front of each message it buffers.
     */
    private static String errorPrefix(final int id, final long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 19, holding the pattern logError passes to the logger.
     */
    private static String errorLogPattern(final int id, final long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 20, holding the format sendEndSpanMetadata uses for the rejected id.
     */
    private static String invalidSpanIdFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 21, holding the format used when the end-span request fails.
     */
    private static String endSpanFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 22, holding the format stopVideo uses when the pause fails.
     */
    private static String pauseVideoFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 23, holding the system property name that initialize reads.
     */
    private static String corePropertyName(final int id, final long key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 24, holding the format stopBroadcast uses when the stop fails.
     */
    private static String stopFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 25, holding the format startBroadcast uses when the start fails.
     */
    private static String startFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 26, holding the message sendStartSpanMetadata logs for the id -1.
     */
    private static String startSpanFailedFormat(final int id, final long key) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 27, holding the message login logs for a missing or empty token.
     */
    private static String invalidAuthTokenMessage(final int id, final long key) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 28, holding the message login logs for a missing or empty channel.
     */
    private static String invalidChannelMessage(final int id, final long key) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 29, holding the prefix logWarning puts in front of each message it buffers.
     */
    private static String warningPrefix(final int id, final long key) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 30, the last slot, holding the pattern logWarning passes to the logger.
     */
    private static String warningLogPattern(final int id, final long key) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    // Lazily linked call sites and method handles, one cell each; a link failure is kept and rethrown on use.
    private static final class Linkage
    {
        /**
         * 31 slots: cells 0, 2 to 15 and 17 to 30 hold the 29 string sites, cell 1 the bootstrap
         * handle, and cell 16 the target handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(31);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet writes only into an empty cell, and the method returns whatever the cell
         * then holds, so when two threads race both end up using the first stored entry.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        
        /**
         * A cached link failure is rethrown on every use instead of being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals the requested type in arguments[2]. Errors pass through
         * unchanged; any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Requires a bootstrap with at least two parameters, the first of type Lookup. It runs the
         * bootstrap and converts the result to the class given in arguments[2] through an identity
         * handle, wrapping errors the same way site does.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Maps a reflective exception to a matching LinkageError. A LinkageError cause is returned
         * as is; IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
         * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else
         * becomes IncompatibleClassChangeError. The message is copied, and the cause, or the
         * exception itself when it has none, is attached.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        /**
         * Throws the given throwable unchanged through an erased cast, in the same way rethrow
         * does for the outer class.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
