package app.strings;

/**
 * The kind of creature a mob is, as the damage enchantments tell them apart: none in particular,
 * undead (HIGH) or arthropod (LOW).
 */
public enum Tier {
    NONE,
    HIGH,
    LOW
}
