package app.strings;

/** How the player's session was signed in; with no sign-in service, sessions are offline. */
public enum SessionToken {
    OFFLINE
}
