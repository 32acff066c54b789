package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server's ban lists. ProfileList reads its entries back as SerializableProfile, whose string
 * table is hidden, so the file round trip runs through the address ban list that ServerPlayerList
 * builds on the same EntryStore.
 */
public class ProfileListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static EntryStore addressBans(File file) {
        return new EntryStore(file) {
            @Override
            protected JsonSerializable createEntry(JsonObject json) {
                return new PlayerListPayload(json);
            }
        };
    }

    @Test
    public void bansAreSavedAndLoadedBack() throws IOException {
        File file = new File(this.folder.getRoot(), "banned-ips.json");
        Date until = new Date(System.currentTimeMillis() + 3_600_000L);
        PlayerListPayload permanent = new PlayerListPayload("127.0.0.2", null, "Admin", null, "spam");
        PlayerListPayload timed = new PlayerListPayload("127.0.0.3", null, null, until, null);
        EntryStore bans = addressBans(file);
        bans.addEntry(permanent);
        bans.addEntry(timed);

        EntryStore loaded = addressBans(file);
        loaded.readFile();
        assertEquals(2, loaded.getKeys().length);
        assertEquals(json(permanent), json(loaded.getEntry("127.0.0.2")));
        assertEquals(json(timed), json(loaded.getEntry("127.0.0.3")));
        assertEquals("forever", json(permanent).get("expires").getAsString());
    }

    private static JsonObject json(JsonSerializable entry) {
        JsonObject json = new JsonObject();
        entry.serialize(json);
        return json;
    }

    @Test
    public void expiredBansAreDroppedOnLookup() throws IOException {
        File file = new File(this.folder.getRoot(), "banned-ips.json");
        EntryStore bans = addressBans(file);
        bans.addEntry(new PlayerListPayload("127.0.0.4", null, null, new Date(System.currentTimeMillis() - 60_000L), null));
        bans.addEntry(new PlayerListPayload("127.0.0.5", null, null, null, null));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("127.0.0.4"));

        EntryStore loaded = addressBans(file);
        loaded.readFile();
        assertNull(loaded.getEntry("127.0.0.4"));
        assertNotNull(loaded.getEntry("127.0.0.5"));
        assertEquals(1, loaded.getKeys().length);
    }
}
