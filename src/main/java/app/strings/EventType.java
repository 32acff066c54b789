package app.strings;

/**
 * What a player list packet does to its entries.
 */
public enum EventType {
    ADD_PLAYER,
    UPDATE_GAME_MODE,
    UPDATE_LATENCY,
    UPDATE_DISPLAY_NAME,
    REMOVE_PLAYER
}
