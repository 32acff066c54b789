package app.strings;

/** The spawn categories a biome keeps its spawn lists under. */
public enum CreatureType {
    MONSTER,
    CREATURE,
    WATER_CREATURE,
    AMBIENT;
}
