package app.strings;

/**
 * a listener for the string, boolean and float values of the elements
 */

public interface ValueListener {
    /**
     * Widgets built by PagedGui receive this listener together with their element id.
     */
    void onStringValue(int elementId, String value);

    void onBooleanValue(int elementId, boolean value);

    void onFloatValue(int elementId, float value);
}
