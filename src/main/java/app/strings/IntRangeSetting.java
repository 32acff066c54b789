package app.strings;

/** The name some files give to an integer block property, {@link IntegerProperty}. */
public class IntRangeSetting extends IntegerProperty {
    protected IntRangeSetting(String name, int minValue, int maxValue) {
        super(name, minValue, maxValue);
    }

    public static IntRangeSetting of(String name, int minValue, int maxValue) {
        return new IntRangeSetting(name, minValue, maxValue);
    }

    public static IntRangeSetting create(String name, int minValue, int maxValue) {
        return of(name, minValue, maxValue);
    }
}
