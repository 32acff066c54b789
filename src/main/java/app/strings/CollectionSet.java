package app.strings;

import java.util.HashSet;

/** A set of names kept as a player's progress, such as the biomes that the player has seen. */
public class CollectionSet extends HashSet {
}
