package app.strings;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values that the server reports about itself, in the order they were put. */
public class HeaderSet {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String name, Object value) {
        this.values.put(name, value);
    }
}
