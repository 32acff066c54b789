package app.strings;

import tv.twitch.ErrorCode;
import tv.twitch.broadcast.IngestServer;
import tv.twitch.chat.ChatUserInfo;

/**
 * A StreamingClient that carries a Throwable and reports an idle, unusable client: its listener is
 * StreamingListener.ERROR, every status check answers false, lookups return null, zero or an empty
 * array, and every action method does nothing. The held error is exposed through getError, so a
 * caller that receives this object can find out why no working client is available.
 */
public class ErrorCallback implements StreamingClient {
	/**
	 * Set once by the constructor and never reassigned; the constructor does not check it, so it
	 * may be null.
	 */
	private final Throwable error;
	
	
	@Override
	public StreamingListener getListener() {
		return StreamingListener.ERROR;
	}
	@Override
	public BandwidthTester getStreamStatus() {
		return null;
	}
	@Override
	public boolean isStreaming() {
		// The constant is XORed with itself, so the cast yields zero and the comparison answers
		// false, the same as the plain false checks.
		return (int)(0x3DABA848DAE0FA33L ^ 0x3DABA848DAE0FA33L)!=0;
	}
	@Override
	public boolean isPaused() {
		return false;
	}
	@Override
	public boolean isRecording() {
		return false;
	}
	@Override
	public boolean isAuthenticated() {
		return (int)(0xFCBBD0AAC04A25E3L ^ 0xFCBBD0AAC04A25E3L)!=0;
	}
	@Override
	public boolean isConnected() {
		return false;
	}
	@Override
	public boolean isChatConnected() {
		return (int)(0xD87832BB319CE2AL ^ 0xD87832BB319CE2AL)!=0;
	}
	@Override
	public boolean isStarting() {
		return false;
	}
	@Override
	public boolean isEncoding() {
		return (int)(0x3E023B4DBF45884FL ^ 0x3E023B4DBF45884FL)!=0;
	}
	@Override
	public boolean canStream() {
		return false;
	}
	@Override
	public ChatUserInfo getChatUser(String name) {
		return null;
	}
	@Override
	public void reconnect() {}
	@Override
	public int getDroppedFrames() {
		// A constant XORed with itself gives zero, so no dropped frames are ever reported.
		return (int)(0xE2E37CFB351E580BL ^ 0xE2E37CFB351E580BL);
	}
	@Override
	public void submitFrame(Attribute attribute, long value) {}
	@Override
	public void flushQueue() {}
	@Override
	public void refreshAuth() {}
	@Override
	public void configureStream(Attribute attribute, long first, long second) {}
	@Override
	public void startStream() {}
	@Override
	public void endSession() {}
	@Override
	public void clearState() {}
	@Override
	public void initialize() {}
	@Override
	public void shutdown() {}
	@Override
	public void release() {}
	@Override
	public void stopChat() {}
	@Override
	public void setMuted(boolean muted) {}
	@Override
	public void setStreamKey(String key) {}
	@Override
	public String getStreamKey() {
		return null;
	}
	@Override
	public IngestServer[] getIngestServers() {
		// The length expression also reduces to zero, so callers get an empty array they can loop
		// over instead of null.
		return new IngestServer[(int)(0xDCAA2FE2C89E538FL ^ 0xDCAA2FE2C89E538FL)];
	}
	@Override
	public ErrorCode getLastError() {
		return null;
	}
	/**
	 * Returns exactly the throwable given to the constructor.
	 */
	public Throwable getError() {
		return error;
	}
	public ErrorCallback(Throwable error) {
		super();
		this.error = error;
	}
	
}
