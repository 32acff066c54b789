package app.strings;

/** Which way a packet travels, seen from the server: INBOUND to it, OUTBOUND from it. */
public enum ConnectionState {
    INBOUND,
    OUTBOUND
}
