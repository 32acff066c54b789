package app.strings;

// The entries of the map options screen (MapView); each button shows its template and current value.
public enum Phase {
    RESET,
    RELOAD_TOGGLE,
    SECOND_RELOAD_TOGGLE,
    PRIMARY_SCALE,
    SECONDARY_SCALE,
    ZOOM,
    CACHE_RESET,
    LABEL_0,
    LABEL_1,
    LABEL_2,
    LABEL_3,
    LABEL_4,
    LABEL_5,
    LABEL_6,
    LABEL_7,
    LABEL_8,
    DEFAULT_ITEM;

    public String getTemplate() {
        return "options.map." + this.name().toLowerCase();
    }
}
