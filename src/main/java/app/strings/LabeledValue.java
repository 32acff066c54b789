package app.strings;

/**
 * A setting of a module under the name that its option lists use; ChartContext holds it.
 */
public class LabeledValue extends ChartContext {
    public LabeledValue(String label, Object key, Object value) {
        super(label, key, value);
    }
}
