package app.strings;

/** A creature that a player can own. */
public interface Pet {
   /** The id of the owning player, or an empty string. */
   String getOwnerId();

   Entity2 getOwnerEntity();
}
