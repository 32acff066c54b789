/*
 * Contract for a set of world saves addressed by name under a root path. It covers listing, lock
 * and validity checks, renaming, removing or deleting, and opening a save handler with optional
 * creation.
 */
package app.strings;

import java.util.List;

public interface WorldStore {
    String getRootPath();

    List listWorlds() throws ConfigException;

    EntryValue getEntry(String name);

    boolean save(String name, TextWriter writer);

    void rename(String oldName, String newName);

    boolean exists(String name);

    boolean isLocked(String name);

    boolean isValid(String name);

    boolean remove(String name);

    boolean delete(String name);

    WorldSaveHandler open(String name, boolean create);

    void flush();
}
