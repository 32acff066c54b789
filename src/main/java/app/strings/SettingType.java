package app.strings;

/**
 * What a setting may hold: any value, one of its preset words, or nothing.
 */
public enum SettingType {
    ANY,
    PRESET,
    EMPTY;
}
