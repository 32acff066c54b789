package app.strings;

/**
 * Specification of an element shown in a PagedGui: its id, text and enabled state.
 */

public class ElementSpec {
    /**
     * PagedGui registers the widget it builds under this id, and getElement looks it up by the
     * same id.
     */
    private final int elementId;
    private final String text;
    private final boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }

    public int getElementId() {
        return elementId;
    }

    public ElementSpec(int elementId, String text, boolean enabled) {
        this.elementId = elementId;
        this.text = text;
        this.enabled = enabled;
    }
}
