package app.strings;

/** A mob that attacks from a distance, with a shot whose strength grows with the given factor. */
public interface Attacker {
   void attack(LivingEntity target, float distanceFactor);
}
