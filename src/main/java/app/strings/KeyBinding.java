package app.strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An action bound to a key: the client passes the key events on, and the game asks whether the action's
 * key is held or was pressed.
 */
public class KeyBinding {
    private static final List<KeyBinding> ALL = new ArrayList<>();
    private static final Map<Integer, KeyBinding> BY_KEY = new HashMap<>();
    private static final Set<String> CATEGORIES = new LinkedHashSet<>();

    private final String name;
    private final int defaultKey;
    private final String category;
    private int key;
    private boolean down;
    private int presses;

    public KeyBinding(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.key = defaultKey;
        this.category = category;
        ALL.add(this);
        BY_KEY.put(defaultKey, this);
        CATEGORIES.add(category);
    }

    // The categories of the bindings, in the order they were made.
    public static Set<String> getNames() {
        return CATEGORIES;
    }

    // Builds the table from key to binding again after keys were changed; unbound ones (key 0) stay out.
    public static void reindexAll() {
        BY_KEY.clear();
        for (KeyBinding binding : ALL) {
            if (binding.key != 0) {
                BY_KEY.put(binding.key, binding);
            }
        }
    }

    public static void onTick(int key) {
        KeyBinding binding = BY_KEY.get(key);
        if (binding != null) {
            ++binding.presses;
        }
    }

    public static void setKeyState(int key, boolean down) {
        KeyBinding binding = BY_KEY.get(key);
        if (binding != null) {
            binding.down = down;
        }
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.category;
    }

    // The key that the binding starts with.
    public int getId() {
        return this.defaultKey;
    }

    public int getIndex() {
        return this.key;
    }

    public void setIndex(int key) {
        this.key = key;
    }

    public int getCode() {
        return this.key;
    }

    public boolean isKeyDown() {
        return this.down;
    }

    // Takes one press of the key, if one is left.
    public boolean isPressed() {
        if (this.presses == 0) {
            return false;
        }
        --this.presses;
        return true;
    }
}
