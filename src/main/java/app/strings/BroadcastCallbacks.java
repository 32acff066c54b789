/*
 * Declares the callbacks through which broadcast events reach an implementer: auth token and
 * game-list results paired with an ErrorCode, start and stop failures and successes, resets, state
 * changes, ingest lists, auth failures and stream info.
 */
package app.strings;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;
import tv.twitch.broadcast.GameInfo;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.StreamInfo;

public interface BroadcastCallbacks
{

    void onAuthTokenReceived(ErrorCode result, AuthToken authToken);

    void onStartFailed(ErrorCode result);

    void onStarted();

    void onStopFailed(ErrorCode result);

    void onStopped();

    void onReset();

    void onStateChanged(BroadcastState state);

    void onIngestListReceived(IngestList list);

    void onAuthFailed(ErrorCode result);

    void onStreamInfoReceived(StreamInfo info);

    void onGamesReceived(ErrorCode result, GameInfo[] games);
}
