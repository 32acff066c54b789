package app.strings;

/**
 * Maps {@link Direction} constants to the case numbers of a switch.
 */
final class EnumOrdinalMap {
    static final int[] directionCases = new int[Direction.values().length];

    static {
        try {
            directionCases[Direction.NORTH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing from the enum at run time
        }
        try {
            directionCases[Direction.SOUTH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant missing from the enum at run time
        }
        try {
            directionCases[Direction.WEST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // constant missing from the enum at run time
        }
        try {
            directionCases[Direction.EAST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            // constant missing from the enum at run time
        }
    }
}
