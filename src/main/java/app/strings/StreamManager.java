package app.strings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

import com.mojang.authlib.properties.Property;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;
import tv.twitch.broadcast.IngestServer;
import tv.twitch.chat.ChatUserInfo;

/**
 * The client's streaming: a broadcast through BroadcastController and a chat, both signed in by a
 * LoginThread with the token that the session holds. Without a token nothing signs in, and the
 * broadcast service (a stand-in under stubs/) is never reached.
 */
public class StreamManager implements StreamingClient {
    private static final Logger LOGGER = LogManager.getLogger();
    public static final Marker MARKER = MarkerManager.getMarker("STREAM");

    private final BroadcastController controller = new BroadcastController();
    private final Chat chat = new Chat();
    private StreamingListener failure;
    private String streamKey;
    private boolean muted;

    public StreamManager(Property token) {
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
        return this.controller.getLastError();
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

    public String getStreamKey() {
        return this.streamKey;
    }

    public void setStreamKey(String key) {
        this.streamKey = key;
    }

    public int getDroppedFrames() {
        return 0;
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

    public void flushQueue() {
        this.controller.pump();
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

    // Frames go nowhere: the broadcast service is a stand-in.
    public void submitFrame(Attribute attr, long l) {
    }

    public void configureStream(Attribute attr, long surface, long l) {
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
    }
}
