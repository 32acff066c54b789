package app.strings;

/**
 * The steps of a bandwidth test against the ingest servers.
 */
public enum TestState {
    UNINITIALIZED,
    STARTING,
    CONNECTING,
    TESTING,
    DONE_TESTING_SERVER,
    FINISHED,
    CANCELLING,
    CANCELLED,
    FAILED
}
