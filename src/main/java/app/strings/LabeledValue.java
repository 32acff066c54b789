package app.strings;

/**
 * A setting of a module: its label, the module it belongs to and its current value.
 */
public class LabeledValue {
    private final String label;
    private final Object key;
    private Object value;

    public LabeledValue(String label, Object key, Object value) {
        this.label = label;
        this.key = key;
        this.value = value;
    }

    public String getLabel() {
        return this.label;
    }

    // The module that the setting belongs to.
    public Object getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }

    public void replaceValue(Object value) {
        this.value = value;
    }
}
