package app.strings;

/** Which way the packet carried by a {@link TypedHolder} event travels. */
public enum HolderType {
    INBOUND
}
