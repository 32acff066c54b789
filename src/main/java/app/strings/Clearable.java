package app.strings;

/** Something that holds items and can be emptied at once. */
public interface Clearable {
    void clear();
}
