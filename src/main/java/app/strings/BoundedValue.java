package app.strings;

/**
 * A number setting of a module that a slider edits: its value stays between a minimum and a
 * maximum. It may name a unit that is shown beside it, and whether it keeps all its decimals.
 */
public class BoundedValue extends LabeledValue {
    private final double minValue;
    private final double maxValue;
    private final Assets source;
    private final boolean exact;

    public BoundedValue(String label, Object key, double value, double minValue, double maxValue) {
        this(label, key, value, minValue, maxValue, null, false);
    }

    public BoundedValue(String label, Object key, double value, double minValue, double maxValue, Assets source) {
        this(label, key, value, minValue, maxValue, source, false);
    }

    public BoundedValue(String label, Object key, double value, double minValue, double maxValue, Assets source, boolean exact) {
        super(label, key, Double.valueOf(value));
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.source = source;
        this.exact = exact;
    }

    @Override
    public Double getValue() {
        return (Double)super.getValue();
    }

    public double getMinValue() {
        return this.minValue;
    }

    public double getMaxValue() {
        return this.maxValue;
    }

    /** Sets the value, held to the range. */
    public void setValue(double value) {
        this.replaceValue(Double.valueOf(Math.max(this.minValue, Math.min(this.maxValue, value))));
    }

    public void setStoredValue(Double value) {
        this.replaceValue(value);
    }

    /** Whether the value is shown with all its decimals rather than one. */
    public boolean isEnabled() {
        return this.exact;
    }

    public boolean hasSource() {
        return this.source != null;
    }

    public Assets getSource() {
        return this.source;
    }
}
