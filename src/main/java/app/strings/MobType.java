package app.strings;

/** What kind of creature a mob is, for the enchantments and effects that treat kinds differently. */
public enum MobType {
   UNDEFINED,
   UNDEAD,
   ARTHROPOD
}
