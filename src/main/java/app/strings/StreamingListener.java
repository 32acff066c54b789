package app.strings;

/**
 * Why a streaming client could not start: its sign-in was refused, or something else went wrong.
 */
public enum StreamingListener {
    REJECTED,
    ERROR
}
