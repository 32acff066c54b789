package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The server's ban lists. ProfileList reads its entries back as SerializableProfile, and the address
 * ban list as EncryptedSetting, whose string tables are hidden, so the file round trip runs through
 * their EntryStore with TimedEntry, the dated entry under EncryptedSetting; the test's entry writes
 * the address under a name of its own.
 */
public class ProfileListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static EntryStore addressBans(File file) {
        return new EntryStore(file) {
            @Override
            protected JsonSerializable createEntry(JsonObject json) {
                return new AddressBan(json.get("ip").getAsString(), json);
            }
        };
    }

    private static final class AddressBan extends TimedEntry {
        AddressBan(String address, String source, Date expires, String reason) {
            super(address, null, source, expires, reason);
        }

        AddressBan(String address, JsonObject json) {
            super(address, json);
        }

        @Override
        protected void serialize(JsonObject json) {
            json.addProperty("ip", (String) this.getProfile());
            super.serialize(json);
        }
    }

    @Test
    public void bansAreSavedAndLoadedBack() throws IOException {
        File file = new File(this.folder.getRoot(), "banned-ips.json");
        Date until = new Date(System.currentTimeMillis() + 3_600_000L);
        AddressBan permanent = new AddressBan("127.0.0.2", "Admin", null, "spam");
        AddressBan timed = new AddressBan("127.0.0.3", null, until, null);
        EntryStore bans = addressBans(file);
        bans.addEntry(permanent);
        bans.addEntry(timed);

        EntryStore loaded = addressBans(file);
        loaded.readFile();
        assertEquals(2, loaded.getKeys().length);
        assertEquals(json(permanent), json(loaded.getEntry("127.0.0.2")));
        assertEquals(json(timed), json(loaded.getEntry("127.0.0.3")));
        assertFalse(json(permanent).has("expires"));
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
        bans.addEntry(new AddressBan("127.0.0.4", null, new Date(System.currentTimeMillis() - 60_000L), null));
        bans.addEntry(new AddressBan("127.0.0.5", null, null, null));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("127.0.0.4"));

        EntryStore loaded = addressBans(file);
        loaded.readFile();
        assertNull(loaded.getEntry("127.0.0.4"));
        assertNotNull(loaded.getEntry("127.0.0.5"));
        assertEquals(1, loaded.getKeys().length);
    }
}
