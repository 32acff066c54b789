package app.strings;

/** The kinds of rail cart: the one to ride, and those that carry a chest, a furnace, TNT, a spawner, a hopper or a command block. */
public enum CreatureKind {
   RIDEABLE,
   CHEST,
   FURNACE,
   TNT,
   SPAWNER,
   HOPPER,
   COMMAND_BLOCK
}
