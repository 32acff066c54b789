package app.strings;

/** What a player does to the block it points at, or to the item it holds, as {@link AnimationPacket} reports it. */
public enum AnimationType {
    START_DIGGING,
    ABORT_DIGGING,
    STOP_DIGGING,
    DROP_ALL_ITEMS,
    DROP_ITEM,
    RELEASE_USE_ITEM
}
