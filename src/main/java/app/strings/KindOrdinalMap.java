package app.strings;

// Maps Phase ordinals to the cases of MapView.handleEvent; a phase without an action reads 0.
final class KindOrdinalMap {
    static final int[] phaseOrdinals = new int[Phase.values().length];

    static {
        phaseOrdinals[Phase.RESET.ordinal()] = 1;
        phaseOrdinals[Phase.RELOAD_TOGGLE.ordinal()] = 2;
        phaseOrdinals[Phase.SECOND_RELOAD_TOGGLE.ordinal()] = 3;
        phaseOrdinals[Phase.PRIMARY_SCALE.ordinal()] = 4;
        phaseOrdinals[Phase.SECONDARY_SCALE.ordinal()] = 5;
        phaseOrdinals[Phase.ZOOM.ordinal()] = 6;
        phaseOrdinals[Phase.CACHE_RESET.ordinal()] = 8;
        phaseOrdinals[Phase.LABEL_0.ordinal()] = 10;
    }
}
