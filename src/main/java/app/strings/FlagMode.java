package app.strings;

/** What presses a plate (FlagSetting): any entity (PRIMARY), or living ones only (SECONDARY). */
public enum FlagMode {
    PRIMARY,
    SECONDARY
}
