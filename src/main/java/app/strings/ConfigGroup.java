package app.strings;

import java.util.Map;

/**
 * A shader option that stands for a group of others: each of its values is a profile, a set of values
 * of those options. rebuild() shows the profile that the options now match, and keeps its value where
 * they match none. It has no help text of its own.
 */
public class ConfigGroup extends CipherString {
    private final Map<String, Map<CipherString, String>> profiles;

    public ConfigGroup(String name, String label, Map<String, Map<CipherString, String>> profiles, String current) {
        super(name, label, current, profiles.keySet().toArray(new String[0]), current, null);
        this.profiles = profiles;
    }

    // Selects the profile whose values all the options of the group hold now.
    public void rebuild() {
        for (Map.Entry<String, Map<CipherString, String>> profile : this.profiles.entrySet()) {
            boolean matches = true;
            for (Map.Entry<CipherString, String> value : profile.getValue().entrySet()) {
                if (!value.getValue().equals(value.getKey().getCurrent())) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                this.selectOption(profile.getKey());
                return;
            }
        }
    }
}
