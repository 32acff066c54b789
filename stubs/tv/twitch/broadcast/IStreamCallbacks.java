// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;

public interface IStreamCallbacks {
    void requestAuthTokenCallback(ErrorCode result, AuthToken authToken);
    void loginCallback(ErrorCode result, ChannelInfo channelInfo);
    void getIngestServersCallback(ErrorCode result, IngestList ingestList);
    void getUserInfoCallback(ErrorCode result, UserInfo userInfo);
    void getStreamInfoCallback(ErrorCode result, StreamInfo streamInfo);
    void getArchivingStateCallback(ErrorCode result, ArchivingState state);
    void runCommercialCallback(ErrorCode result);
    void setStreamInfoCallback(ErrorCode result);
    void getGameNameListCallback(ErrorCode result, GameInfoList list);
    void bufferUnlockCallback(long buffer);
    void startCallback(ErrorCode result);
    void stopCallback(ErrorCode result);
    void sendActionMetaDataCallback(ErrorCode result);
    void sendStartSpanMetaDataCallback(ErrorCode result);
    void sendEndSpanMetaDataCallback(ErrorCode result);
}
