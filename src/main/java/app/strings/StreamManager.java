package app.strings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

import com.mojang.authlib.properties.Property;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;
import tv.twitch.broadcast.FrameBuffer;
import tv.twitch.broadcast.GameInfo;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.IngestServer;
import tv.twitch.broadcast.StreamInfo;
import tv.twitch.chat.ChatUserInfo;

/**
 * The client's streaming: a broadcast through BroadcastController and a chat, both signed in by a
 * LoginThread with the token that the session holds. Without a token nothing signs in, and the
 * broadcast service (a stand-in under stubs/) is never reached.
 */
public class StreamManager implements StreamingClient, BroadcastCallbacks {
    private static final Logger LOGGER = LogManager.getLogger();
    public static final Marker MARKER = MarkerManager.getMarker("STREAM");

    private final BroadcastController controller = new BroadcastController();
    private final Chat chat = new Chat();
    private StreamingListener failure;
    private ErrorCode lastError;
    private int droppedFrames;
    private boolean muted;

    public StreamManager(Property token) {
        this.controller.setListener(this);
        if (token != null && token.getValue() != null && !token.getValue().isEmpty()) {
            new LoginThread(this, "Stream authenticator", token).start();
        }
    }

    static Logger logger() {
        return LOGGER;
    }

    static BroadcastController controller(StreamManager stream) {
        return stream.controller;
    }

    static Chat session(StreamManager stream) {
        return stream.chat;
    }

    // The sign-in was refused or failed.
    static void setFailure(StreamManager stream, StreamingListener reason) {
        stream.failure = reason;
    }

    public boolean canStream() {
        return this.failure == null && this.controller.isReadyToBroadcast();
    }

    public boolean isStreaming() {
        return this.controller.isBroadcasting();
    }

    public boolean isAuthenticated() {
        return this.chat.account != null;
    }

    public boolean isChatConnected() {
        return this.chat.connected;
    }

    public boolean isEncoding() {
        return this.controller.isEncoding();
    }

    public boolean isRecording() {
        return this.controller.isBroadcasting() && !this.muted;
    }

    public boolean isPaused() {
        return this.controller.isPaused();
    }

    public boolean isConnected() {
        return this.controller.isInitialized();
    }

    public boolean isStarting() {
        return this.controller.isStarted() && !this.controller.isBroadcasting();
    }

    public ErrorCode getLastError() {
        return this.lastError != null ? this.lastError : this.controller.getLastError();
    }

    public StreamingListener getListener() {
        return this.failure;
    }

    public BandwidthTester getStreamStatus() {
        return this.controller.getEncoder();
    }

    public IngestServer[] getIngestServers() {
        return this.controller.getIngestList() == null ? new IngestServer[0] : this.controller.getIngestList().getServers();
    }

    // The channel that the chat signed in to (ChatUserBadges names it).
    public String getStreamKey() {
        return this.chat.account;
    }

    // A line for the channel's chat (ChatUserBadges sends its commands for a user this way).
    public void setStreamKey(String line) {
        this.chat.send(line);
    }

    public int getDroppedFrames() {
        return this.droppedFrames;
    }

    public void stopChat() {
        this.chat.disconnect();
    }

    public void initialize() {
        this.controller.startEncoder();
    }

    public void release() {
        this.controller.waitForCompletion();
    }

    public void shutdown() {
        LOGGER.debug(MARKER, "Shutdown streaming");
        this.controller.stopBroadcast();
        this.chat.disconnect();
        this.controller.shutdown();
    }

    // Each frame: the controller's tasks run, and while broadcasting the frame drawn is read into a free
    // frame buffer and handed on; a frame with no free buffer, or one the stream refuses, is dropped.
    public void flushQueue() {
        this.controller.pump();
        if (this.controller.isBroadcasting()) {
            FrameBuffer frame = this.controller.takeFrameBuffer();
            if (frame != null) {
                this.controller.captureFrame(frame);
            }
            if (frame == null || ErrorCode.failed(this.controller.submitFrame(frame))) {
                ++this.droppedFrames;
            }
        }
    }

    public void startStream() {
        if (this.canStream()) {
            this.controller.startBroadcast(this.controller.computeVideoParams(1000, 30, 0.1F, 16.0F / 9.0F));
        }
    }

    public void reconnect() {
        this.chat.disconnect();
        this.chat.connect();
    }

    public void clearState() {
        this.failure = null;
    }

    public void endSession() {
        this.controller.stopBroadcast();
    }

    public void refreshAuth() {
        this.controller.resumeBroadcast();
    }

    public void setMuted(boolean mute) {
        this.muted = mute;
        this.controller.setRecorderVolume(mute ? 0.0F : 1.0F);
    }

    public ChatUserInfo getChatUser(String userName) {
        // No chat service is reached, so no user of it is known.
        return null;
    }

    // An event of the game at a time of the stream, sent beside the video as its metadata.
    public void submitFrame(Attribute attr, long time) {
        this.controller.sendActionMetadata(attr.getName(), time, attr.getDisplayName(), attr.getExtrasJson());
    }

    // An event that lasts from one time of the stream to another, sent as a span of metadata.
    public void configureStream(Attribute attr, long start, long end) {
        long span = this.controller.sendStartSpanMetadata(attr.getName(), start, attr.getDisplayName(), attr.getExtrasJson());
        this.controller.sendEndSpanMetadata(attr.getName(), end, span, attr.getDisplayName(), attr.getExtrasJson());
    }

    // The controller's events: a failure is kept as the last error; the state changes are logged.
    public void onAuthTokenReceived(ErrorCode result, AuthToken authToken) {
        this.keepError(result);
    }

    public void onStartFailed(ErrorCode result) {
        this.keepError(result);
    }

    public void onStopFailed(ErrorCode result) {
        this.keepError(result);
    }

    public void onAuthFailed(ErrorCode result) {
        this.keepError(result);
    }

    public void onGamesReceived(ErrorCode result, GameInfo[] games) {
        this.keepError(result);
    }

    private void keepError(ErrorCode result) {
        if (ErrorCode.failed(result)) {
            this.lastError = result;
        }
    }

    public void onStateChanged(BroadcastState state) {
        LOGGER.debug(MARKER, "Broadcast state: " + state);
    }

    // Nothing in the client reads these: the stream info, games and ingest list are read from the controller.
    public void onStarted() {
    }

    public void onStopped() {
    }

    public void onReset() {
    }

    public void onIngestListReceived(IngestList list) {
    }

    public void onStreamInfoReceived(StreamInfo info) {
    }

    /**
     * The stream's chat: who signed in and with which token. No chat service is reached (the SDK is a
     * stand-in), so it does not connect.
     */
    static class Chat {
        String account;
        AuthToken token;
        boolean connected;

        void setAccount(String account) {
            this.account = account;
        }

        void setToken(AuthToken token) {
            this.token = token;
        }

        void connect() {
            this.connected = false;
            LOGGER.debug(MARKER, "No chat service to connect " + this.account + " to");
        }

        void disconnect() {
            this.connected = false;
        }

        void send(String line) {
            LOGGER.debug(MARKER, "No chat service to send " + line + " to");
        }
    }
}
