/*
 * Maps each CreatureType ordinal to a small case number for use in switches; a slot that is never
 * set stays zero.
 */
package app.strings;

final class SwitchMaps {
    /**
     * Sized from values() when the class loads, so indexing by any ordinal stays in range.
     */
    static final int[] creatureType = new int[CreatureType.values().length];

    // Entries are skipped when the enum constant is missing at run time.
    static {
        try {
            creatureType[CreatureType.MONSTER.ordinal()] = (int) ((long) 13492838 ^ 13492839);
        } catch (NoSuchFieldError e) {
        }
        try {
            creatureType[CreatureType.CREATURE.ordinal()] = (int) ((long) -1577571670 ^ -1577571672);
        } catch (NoSuchFieldError e) {
        }
        try {
            creatureType[CreatureType.WATER_CREATURE.ordinal()] = (int) ((long) -1348663848 ^ -1348663845);
        } catch (NoSuchFieldError e) {
        }
        try {
            creatureType[CreatureType.AMBIENT.ordinal()] = (int) ((long) -259616146 ^ -259616150);
        } catch (NoSuchFieldError e) {
        }
    }
}
