/*
 * Contract for one opened world save. It gives the name and directory, per-player resources, and
 * the stored EntryValue with tag-paired writes. It also offers flush and a close that may throw
 * SecretException.
 */
package app.strings;

import java.io.File;

public interface WorldSaveHandler {
    String getWorldName();

    File getWorldDirectory();

    ResourceProvider getResources();

    void flush();

    File getFile(String name);

    Backend open(WorldRenderer renderer);

    void writeEntry(EntryValue entry, CompoundTag tag);

    EntryValue getEntry();

    void setEntry(EntryValue entry);

    void close() throws SecretException;
}
