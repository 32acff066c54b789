/*
 * Manages one world's folder: it creates the folder, then reads and writes the gzipped level file,
 * the per-player files and named data files. The constructor writes the current time to
 * session.lock, and close() reads it back to detect a later opener. Level and player writes go to
 * a temporary file first and are renamed into place only after the write succeeds. getResources
 * returns this object, whose listResources names the saved players.
 */
package app.strings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A world's folder in the saves directory: its level file, its saved data, the players' files and
 * a lock file that tells whether this process still holds the save.
 */
public class StoreBase implements WorldSaveHandler, ResourceProvider {
    private static final Logger LOGGER = LogManager.getLogger();
    private final File worldDirectory;
    private final File playersDirectory;
    private final File dataDirectory;
    private final String worldName;
    /**
     * The value written to session.lock and compared in close(). It is taken when the object is
     * created, so two handlers opened at different milliseconds write different tokens.
     */
    private final long startTime = System.currentTimeMillis();

    public StoreBase(File savesDirectory, String worldName, boolean storePlayers) {
        this.worldName = worldName;
        this.worldDirectory = new File(savesDirectory, worldName);
        this.worldDirectory.mkdirs();
        this.playersDirectory = new File(this.worldDirectory, "playerdata");
        this.dataDirectory = new File(this.worldDirectory, "data");
        this.dataDirectory.mkdirs();
        // The players folder may not exist when storePlayers is false. Player saves then fail and
        // are logged, and listResources gets null from list(), which it treats as empty.
        if (storePlayers) {
            this.playersDirectory.mkdirs();
        }
        // A later handler on the same world overwrites this token, which is how close() on the
        // earlier handler notices the takeover.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(this.worldDirectory, "session.lock")))) {
            out.writeLong(this.startTime);
        } catch (IOException e) {
            throw new RuntimeException("Failed to write the session lock of " + worldName, e);
        }
    }

    @Override
    public String getWorldName() {
        return this.worldName;
    }

    @Override
    public File getWorldDirectory() {
        return this.worldDirectory;
    }

    @Override
    public ResourceProvider getResources() {
        return this;
    }

    @Override
    public void flush() {
    }

    @Override
    public File getFile(String name) {
        // For example, "villages" maps to data/villages.dat in the world folder.
        return new File(this.dataDirectory, name + ".dat");
    }

    /** This folder keeps no chunks of its own; the region format (DiskStore) does. */
    @Override
    public Backend open(WorldRenderer renderer) {
        throw new RuntimeException("This save format keeps no chunk storage");
    }

    /** Checks that no other process has taken the save since it was opened here. */
    @Override
    public void close() throws SecretException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(this.worldDirectory, "session.lock")))) {
            // Any other token means the file was rewritten after this constructor ran.
            if (in.readLong() != this.startTime) {
                throw new SecretException("Another process has taken this save; stopping");
            }
        } catch (IOException e) {
            throw new SecretException("Could not read the session lock; stopping");
        }
    }

    /** The level file, or its previous copy when it can't be read. */
    @Override
    public EntryValue getEntry() {
        // The current file is tried first and the old copy only when the current one is missing or
        // fails to parse. If both fail the method returns null.
        File[] files = {new File(this.worldDirectory, "level.dat"), new File(this.worldDirectory, "level.dat_old")};
        for (File file : files) {
            if (!file.exists()) {
                continue;
            }
            try (InputStream in = new FileInputStream(file)) {
                // Only the "Data" compound is kept, matching the root layout that writeEntry
                // produces.
                return new EntryValue(Parser.readGzip(in).getCompound("Data"));
            } catch (Exception e) {
                LOGGER.error("Could not read " + file, e);
            }
        }
        return null;
    }

    @Override
    public void setEntry(EntryValue entry) {
        this.writeEntry(entry, null);
    }

    /** Writes the level file with the player's data, keeping the previous one as level.dat_old. */
    @Override
    public void writeEntry(EntryValue entry, CompoundTag player) {
        CompoundTag data = entry.toTag();
        // A null player writes the level data alone, which is how setEntry calls it.
        if (player != null) {
            data.setTag("Player", player);
        }
        CompoundTag root = new CompoundTag();
        root.setTag("Data", data);
        // Writing to level.dat_new first means a failed write returns early and leaves level.dat
        // and level.dat_old untouched.
        File written = new File(this.worldDirectory, "level.dat_new");
        File old = new File(this.worldDirectory, "level.dat_old");
        File current = new File(this.worldDirectory, "level.dat");
        try (OutputStream out = new FileOutputStream(written)) {
            Parser.writeGzip(root, out);
        } catch (IOException e) {
            LOGGER.error("Could not write " + written, e);
            return;
        }
        // Rotation order: drop the old backup, move the current file to the backup name, and
        // remove any current file the rename left behind so the name is free. Then the new file
        // takes the current name.
        old.delete();
        current.renameTo(old);
        current.delete();
        written.renameTo(current);
    }

    @Override
    public void save(Player player) {
        CompoundTag tag = new CompoundTag();
        player.writeToNBT(tag);
        // The player is serialized to a .tmp file so that a failed write keeps the previous .dat
        // file.
        File temp = new File(this.playersDirectory, player.getUniqueID() + ".dat.tmp");
        File file = new File(this.playersDirectory, player.getUniqueID() + ".dat");
        try (OutputStream out = new FileOutputStream(temp)) {
            Parser.writeGzip(tag, out);
        } catch (IOException e) {
            LOGGER.warn("Failed to save the data of player " + player.getUniqueID(), e);
            return;
        }
        // The target is deleted first, because renameTo may refuse to replace an existing file on
        // some platforms.
        file.delete();
        temp.renameTo(file);
    }

    /** Reads the player's saved data into the player; null where none is saved. */
    @Override
    public CompoundTag read(Player player) {
        File file = new File(this.playersDirectory, player.getUniqueID() + ".dat");
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            CompoundTag tag = Parser.readGzip(in);
            // Besides returning the tag, this loads it into the player, so the caller gets the
            // player already restored.
            player.readFromNBT(tag);
            return tag;
        } catch (Exception e) {
            // An unreadable file is logged and reported as null, the same as no saved data.
            LOGGER.warn("Failed to load the data of player " + player.getUniqueID(), e);
            return null;
        }
    }

    @Override
    public String[] listResources() {
        List names = new ArrayList();
        String[] files = this.playersDirectory.list();
        if (files != null) {
            for (String name : files) {
                if (name.endsWith(".dat")) {
                    // Removes the four-character ".dat" suffix, so "abc.dat" yields "abc". Names
                    // ending in ".dat.tmp" are skipped by the endsWith test.
                    names.add(name.substring(0, name.length() - 4));
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }
}
