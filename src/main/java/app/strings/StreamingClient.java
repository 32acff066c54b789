/*
 * Declares the control surface of a streaming client: status queries such as whether it can
 * stream, is authenticated, connected or paused; access to the listener, bandwidth tester, ingest
 * servers, stream key, last error and dropped-frame count; and operations to initialize, start,
 * reconnect, mute, end and release streaming, plus per-frame attribute submission.
 */
package app.strings;

import tv.twitch.ErrorCode;
import tv.twitch.broadcast.IngestServer;
import tv.twitch.chat.ChatUserInfo;

public interface StreamingClient {
    boolean canStream();

    boolean isStreaming();

    boolean isAuthenticated();

    boolean isChatConnected();

    boolean isEncoding();

    boolean isRecording();

    boolean isPaused();

    boolean isConnected();

    boolean isStarting();


    ErrorCode getLastError();


    StreamingListener getListener();

    BandwidthTester getStreamStatus();

    IngestServer[] getIngestServers();

    String getStreamKey();

    void setStreamKey(String key);

    int getDroppedFrames();


    void stopChat();

    void initialize();

    void release();

    void shutdown();

    void flushQueue();


    void startStream();

    void reconnect();

    void clearState();

    void endSession();

    void refreshAuth();

    void setMuted(boolean mute);

    ChatUserInfo getChatUser(String userName);

    void submitFrame(Attribute attr, long l);

    /**
     * The attribute as a span of the stream's metadata, from the first time to the second; submitFrame
     * sends it at one time.
     */
    void configureStream(Attribute attr, long surface, long l);
}
