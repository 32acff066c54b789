// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

public enum AudioDeviceType {
    TTV_PLAYBACK_DEVICE, TTV_RECORDER_DEVICE, TTV_PASSTHROUGH_DEVICE
}
