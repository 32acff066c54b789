package app.strings;

/** What a group of mobs spawned together shares; the first one's spawn hook returns it and hands it to the next. */
public interface EntityData {
}
