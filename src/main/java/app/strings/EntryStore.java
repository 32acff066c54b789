package app.strings;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A list of entries kept in a JSON file (an array of objects), each found by the key that
 * {@link #keyOf} gives for the value it wraps. Expired entries are dropped as the list is used.
 */
public abstract class EntryStore {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final File file;
    private final Map<String, JsonSerializable> items = new LinkedHashMap<>();
    private boolean enabled = true;

    public EntryStore(File file) {
        this.file = file;
    }

    protected abstract JsonSerializable createEntry(JsonObject json);

    protected String keyOf(Object value) {
        return value.toString();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addEntry(JsonSerializable entry) {
        this.items.put(this.keyOf(entry.getProfile()), entry);
        this.save();
    }

    public JsonSerializable getEntry(Object value) {
        this.removeExpired();
        return this.items.get(this.keyOf(value));
    }

    public void removeEntry(Object value) {
        this.items.remove(this.keyOf(value));
        this.save();
    }

    public String[] getKeys() {
        return this.items.keySet().toArray(new String[0]);
    }

    protected boolean containsItem(Object value) {
        return this.items.containsKey(this.keyOf(value));
    }

    protected Map getItems() {
        return this.items;
    }

    private void removeExpired() {
        List<String> expired = new ArrayList<>();
        for (Map.Entry<String, JsonSerializable> entry : this.items.entrySet()) {
            if (entry.getValue().isActive()) {
                expired.add(entry.getKey());
            }
        }
        for (String key : expired) {
            this.items.remove(key);
        }
    }

    public void save() {
        JsonArray array = new JsonArray();
        for (JsonSerializable entry : this.items.values()) {
            JsonObject json = new JsonObject();
            entry.serialize(json);
            array.add(json);
        }
        try {
            Files.write(GSON.toJson(array), this.file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Could not save the list " + this.file, e);
        }
    }

    public void readFile() throws IOException {
        if (!this.file.exists()) {
            return;
        }
        JsonElement root = new JsonParser().parse(Files.toString(this.file, StandardCharsets.UTF_8));
        this.items.clear();
        if (root != null && root.isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray()) {
                JsonSerializable entry = this.createEntry(element.getAsJsonObject());
                if (entry.getProfile() != null) {
                    this.items.put(this.keyOf(entry.getProfile()), entry);
                }
            }
        }
    }
}
