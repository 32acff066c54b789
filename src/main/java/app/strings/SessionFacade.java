/*
 * Reads a key=value language table once, at class initialization, into a static map that the
 * lookups only read. An unknown key comes back as itself, and a pattern that does not fit its
 * arguments yields an error text.
 */
package app.strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

/** Server-side translation of text keys, read from the language table on the class path. */
public class SessionFacade {
    private static final String TABLE = "/lang/en_US.lang";
    private static final Map<String, String> translations = load();

    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        InputStream in = SessionFacade.class.getResourceAsStream(TABLE);
        if (in == null) {
            return table;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int split = line.indexOf('=');
                // Blank lines, # lines and lines with no = after the first character are skipped.
                // Only the first = splits, so a=b=c maps a to b=c.
                if (!line.isEmpty() && line.charAt(0) != '#' && split > 0) {
                    table.put(line.substring(0, split), line.substring(split + 1));
                }
            }
        } catch (IOException e) {
            // A read failure empties the table, so every key then comes back unchanged.
            table.clear();
        }
        return table;
    }

    public static String localize(String key) {
        String value = translations.get(key);
        return value == null ? key : value;
    }

    public static String localize(String key, Object[] args) {
        String pattern = localize(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    public static boolean hasTranslation(String key) {
        return translations.containsKey(key);
    }
}
