package app.strings;

/** Marks a living thing that spawns on its own in the world, as animals and monsters do. */
public interface Base {
}
