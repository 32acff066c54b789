/*
 * Builds a table from Direction ordinals to the case numbers 1 to 4, filled once in the static
 * initializer, so a switch over Direction can look up its case by ordinal.
 */
package app.strings;

final class BqOrdinalMap {
    /**
     * Sized by the count of Direction constants; any slot not assigned below keeps the default 0.
     */
    static final int[] $SwitchMap$app$strings$Direction = new int[Direction.values().length];
    private static boolean assertionsOff;

    static {
        // Each entry sits in its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0 while the rest still fill.
        try {
            $SwitchMap$app$strings$Direction[Direction.NORTH.ordinal()] = 1;
            if (assertionsOff) {
                throw null;
            }
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$strings$Direction[Direction.SOUTH.ordinal()] = 2;
            if (assertionsOff) {
                throw null;
            }
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$strings$Direction[Direction.WEST.ordinal()] = 3;
            if (assertionsOff) {
                throw null;
            }
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$strings$Direction[Direction.EAST.ordinal()] = 4;
            if (assertionsOff) {
                throw null;
            }
        }
        catch (NoSuchFieldError e) {
        }
    }
}
