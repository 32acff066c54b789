/*
 * Describes a slider element: besides the shared id, text and enabled state it keeps a value
 * range, a step size and a ValueFormatter style, which PagedGui passes to the SliderWidget it
 * builds.
 */
package app.strings;

public class SliderSpec extends ElementSpec {
    private final ValueFormatter style;
    private final float maxValue;
    private final float minValue;
    private final float stepSize;

    public float getStepSize() {
        return stepSize;
    }

    public ValueFormatter getStyle() {
        return style;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * The constructor takes max before min and stores both as given; it does not check their
     * order.
     */
    public SliderSpec(
            int elementId,
            String text,
            boolean enabled,
            ValueFormatter style,
            float maxValue,
            float minValue,
            float stepSize) {
        super(elementId, text, enabled);
        this.style = style;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.stepSize = stepSize;
    }
}
