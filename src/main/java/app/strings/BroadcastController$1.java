/*
 * Receives each asynchronous result of the stream library, writes it into fields of its owning
 * BroadcastController, moves the owner's state and tells the owner's listener when one is set.
 * Success mostly advances the state (authenticated, logged in, ingest servers received,
 * broadcasting), while failure falls back to an earlier state and logs the error text. A failed
 * start and a successful stop both drop the video and audio parameters and free the frame buffers.
 * The buffer unlock handler returns a submitted buffer to the owner's pending queue so it can be
 * filled again.
 */
package app.strings;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;
import tv.twitch.broadcast.ArchivingState;
import tv.twitch.broadcast.ChannelInfo;
import tv.twitch.broadcast.FrameBuffer;
import tv.twitch.broadcast.GameInfo;
import tv.twitch.broadcast.GameInfoList;
import tv.twitch.broadcast.IStreamCallbacks;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.IngestServer;
import tv.twitch.broadcast.StreamInfo;
import tv.twitch.broadcast.UserInfo;

/**
 * Carries the results of the stream's requests back into the controller's state and on to its listener.
 */
class BroadcastController$1 implements IStreamCallbacks
{
    /**
     * The controller whose package-visible fields and state every callback writes.
     */
    final BroadcastController owner;

    BroadcastController$1(final BroadcastController owner) {
        this.owner = owner;
    }

    @Override
    public void requestAuthTokenCallback(final ErrorCode result, final AuthToken authToken) {
        if (ErrorCode.succeeded(result)) {
            this.owner.authToken = authToken;
            this.owner.setState(BroadcastState.AUTHENTICATED);
        }
        else {
            // The failure branch blanks the data of the token already held instead of taking the
            // one passed in.
            this.owner.authToken.data = "";
            this.owner.setState(BroadcastState.INITIALIZED);
            this.owner.logError(ErrorCode.getString(result));
        }
        if (this.owner.listener != null) {
            // The listener hears both outcomes and tells them apart by the result code.
            this.owner.listener.onAuthTokenReceived(result, authToken);
        }
    }

    @Override
    public void loginCallback(final ErrorCode result, final ChannelInfo channelInfo) {
        if (ErrorCode.succeeded(result)) {
            this.owner.channelInfo = channelInfo;
            // initialized records a successful login; stopCallback reads it to choose between
            // READY_TO_BROADCAST and INITIALIZED.
            this.owner.initialized = true;
            this.owner.setState(BroadcastState.LOGGED_IN);
        }
        else {
            this.owner.initialized = false;
            this.owner.setState(BroadcastState.INITIALIZED);
            this.owner.logError(ErrorCode.getString(result));
            // Unlike the token callback, the listener hears of a login only when it fails.
            if (this.owner.listener != null) {
                this.owner.listener.onAuthFailed(result);
            }
        }
    }

    @Override
    public void getIngestServersCallback(final ErrorCode result, final IngestList ingestList) {
        if (ErrorCode.succeeded(result)) {
            this.owner.ingestList = ingestList;
            final IngestServer[] servers = ingestList.getServers();
            // The first server listed becomes the chosen ingest server, and an empty list leaves
            // it null.
            this.owner.ingestServer = servers.length > 0 ? servers[0] : null;
            this.owner.setState(BroadcastState.RECEIVED_INGEST_SERVERS);
            if (this.owner.listener != null) {
                this.owner.listener.onIngestListReceived(ingestList);
            }
        }
        else {
            // Failure returns to LOGGED_IN, the state held before the ingest search.
            this.owner.setState(BroadcastState.LOGGED_IN);
            this.owner.logError(ErrorCode.getString(result));
        }
    }

    @Override
    public void getUserInfoCallback(final ErrorCode result, final UserInfo userInfo) {
        // A failed result is ignored, so the previously held user info stays.
        if (ErrorCode.succeeded(result)) {
            this.owner.userInfo = userInfo;
        }
    }

    @Override
    public void getStreamInfoCallback(final ErrorCode result, final StreamInfo streamInfo) {
        if (ErrorCode.succeeded(result)) {
            this.owner.streamInfo = streamInfo;
            if (this.owner.listener != null) {
                this.owner.listener.onStreamInfoReceived(streamInfo);
            }
        }
    }

    @Override
    public void getArchivingStateCallback(final ErrorCode result, final ArchivingState state) {
        if (ErrorCode.succeeded(result)) {
            this.owner.archivingState = state;
        }
    }

    @Override
    public void runCommercialCallback(final ErrorCode result) {
        // Calls that return no data only pass their result to the owner's check.
        this.owner.checkResult(result);
    }

    @Override
    public void setStreamInfoCallback(final ErrorCode result) {
        this.owner.checkResult(result);
    }

    @Override
    public void getGameNameListCallback(final ErrorCode result, final GameInfoList list) {
        this.owner.checkResult(result);
        if (this.owner.listener != null) {
            // A null list becomes an empty array, so the listener always receives an array.
            this.owner.listener.onGamesReceived(result, list == null ? new GameInfo[0] : list.list);
        }
    }

    // The stream is done with a submitted frame buffer: it is free for the next frame again.
    @Override
    public void bufferUnlockCallback(final long buffer) {
        // The buffer comes back as a raw address, so the owner's wrappers are searched for the one
        // with that address and it goes back into pendingFrames.
        for (final Object frame : this.owner.frameBuffers) {
            if (((FrameBuffer)frame).getAddress() == buffer) {
                this.owner.pendingFrames.add(frame);
            }
        }
    }

    @Override
    public void startCallback(final ErrorCode result) {
        if (ErrorCode.succeeded(result)) {
            this.owner.setState(BroadcastState.BROADCASTING);
        }
        else {
            // A failed start gives back the parameters and buffers set up for it and returns to
            // READY_TO_BROADCAST.
            this.owner.videoParams = null;
            this.owner.audioParams = null;
            this.owner.freeFrameBuffers();
            this.owner.setState(BroadcastState.READY_TO_BROADCAST);
            this.owner.logError(ErrorCode.getString(result));
            if (this.owner.listener != null) {
                this.owner.listener.onStartFailed(result);
            }
        }
    }

    @Override
    public void stopCallback(final ErrorCode result) {
        if (ErrorCode.succeeded(result)) {
            this.owner.videoParams = null;
            this.owner.audioParams = null;
            this.owner.freeFrameBuffers();
            // After a stop, the state depends on whether the earlier login had succeeded.
            this.owner.setState(this.owner.initialized ? BroadcastState.READY_TO_BROADCAST : BroadcastState.INITIALIZED);
            if (this.owner.listener != null) {
                this.owner.listener.onStopped();
            }
        }
        else {
            // A failed stop sets READY_TO_BROADCAST but keeps the parameters and buffers.
            this.owner.setState(BroadcastState.READY_TO_BROADCAST);
            this.owner.logError(ErrorCode.getString(result));
            if (this.owner.listener != null) {
                this.owner.listener.onStopFailed(result);
            }
        }
    }

    @Override
    public void sendActionMetaDataCallback(final ErrorCode result) {
        // Metadata results, like the other data-less calls, go only to checkResult.
        this.owner.checkResult(result);
    }

    @Override
    public void sendStartSpanMetaDataCallback(final ErrorCode result) {
        this.owner.checkResult(result);
    }

    @Override
    public void sendEndSpanMetaDataCallback(final ErrorCode result) {
        this.owner.checkResult(result);
    }
}
