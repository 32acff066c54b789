/*
 * Lets a slider's owner build its whole caption from id, label and value.
 */
package app.strings;

public interface ValueFormatter {
    String formatValue(int layer, String key, float value);
}
