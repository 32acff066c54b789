package app.strings;

/**
 * The steps of a broadcast session, from start-up to streaming.
 */
public enum BroadcastState {
    UNINITIALIZED,
    INITIALIZED,
    AUTHENTICATED,
    LOGGING_IN,
    LOGGED_IN,
    FINDING_INGEST_SERVER,
    RECEIVED_INGEST_SERVERS,
    READY_TO_BROADCAST,
    STARTING,
    BROADCASTING,
    STOPPING,
    PAUSED,
    INGEST_TESTING
}
