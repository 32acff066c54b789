package app.strings;

/** The steps of a player's login on the server. */
public enum LoginState {
    HELLO,
    KEY,
    AUTHENTICATING,
    READY_TO_ACCEPT,
    ACCEPTED
}
