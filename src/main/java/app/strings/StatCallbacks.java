/*
 * Passes stream statistics to the owning BandwidthTester: the RTMP state and the cumulative bytes
 * sent go into its fields for submitFrame's bitrate; all other stat types are ignored.
 */
package app.strings;

import tv.twitch.broadcast.IStatCallbacks;
import tv.twitch.broadcast.RTMPState;
import tv.twitch.broadcast.StatType;

class StatCallbacks implements IStatCallbacks {
    final BandwidthTester owner;

    StatCallbacks(BandwidthTester owner) {
        this.owner = owner;
    }

    public void statCallback(StatType statType, long value) {
        switch (statType) {
            case TTV_ST_RTMPSTATE:
                owner.rtmpState = RTMPState.lookupValue((int) value);
                break;
            case TTV_ST_RTMPDATASENT:
                owner.bytesSent = value;
                break;
            default:
                break;
        }
    }
}
