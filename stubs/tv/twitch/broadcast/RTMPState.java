// Stand-in for the broadcast SDK (not served by any registry): no broadcast service is reached.
package tv.twitch.broadcast;

public enum RTMPState {
    Invalid, Idle, Initialize, Handshake, Connect, CreateStream, Publish, SendVideo, Shutdown, Error;

    public static RTMPState lookupValue(int value) {
        RTMPState[] states = values();
        return value >= 0 && value < states.length ? states[value] : Invalid;
    }
}
